/*
 * SAX handler that turns every element named Node into one map of the wanted attributes and
 * appends it to the caller's list. The caller reads list once parsing has ended.
 */
package com.auto.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 读取配置文件resources.xml：每遇到一个名为Node的元素，就把array中列出的属性
 * （只取存在的）放入一个map，加到list中。
 */
public class ReadXml extends DefaultHandler {

	// 结果：每个Node元素一个map
	private List<Map<String, String>> list;
	// 要读取的属性名称
	private List<String> array;
	// 元素名称
	private String Node;

	/**
	 * list is filled in place, so the caller keeps its own reference and reads the results from it
	 * after the parse.
	 */
	public ReadXml(List<Map<String, String>> list, List<String> array, String Node) {
		this.list = list;
		this.array = array;
		this.Node = Node;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// 不区分命名空间时名称在qName中，否则在localName中
		String name = (qName != null && qName.length() > 0) ? qName : localName;
		if (!Node.equals(name)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < attributes.getLength(); i++) {
			String attr = attributes.getQName(i);
			if (attr == null || attr.length() == 0) {
				attr = attributes.getLocalName(i);
			}
			// Attributes whose names are not in array are dropped, and a repeated name in array
			// changes nothing.
			if (array.contains(attr)) {
				map.put(attr, attributes.getValue(i));
			}
		}
		// The map is added even when it is empty, so list gets exactly one entry per matching
		// element, in document order.
		list.add(map);
	}
}
