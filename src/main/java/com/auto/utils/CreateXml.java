/*
 * Keeps a settings file as a two-level map from element name to attribute map, with one
 * self-closing element per node under the root. xmlUpdateDemo reads the file with SAX into an
 * ordered map, or copies XmlValue.listMaps when the file is missing. It then merges the given
 * attributes into one node and rewrites the whole file through writeXml and Write. Being static
 * synchronized, two updates made through it cannot interleave their read and rewrite.
 */
package com.auto.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 配置文件files/data/resources.xml：每个设置节点一个元素，节点的设置项是它的属性，
 * &lt;resources&gt;&lt;wifi ip="NULL" port="NULL"/&gt;&lt;carInfo Vin="NULL" .../&gt;...&lt;/resources&gt;
 * 由GetXmlValue用ReadXml读回。
 */
public class CreateXml {

	/** 生成xml字符串：maps的键为节点名，值为该节点的属性 */
	public String writeXml(List<Map<String, Map<String, String>>> listMaps) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<resources>\n");
		for (Map<String, Map<String, String>> maps : listMaps) {
			for (Map.Entry<String, Map<String, String>> node : maps.entrySet()) {
				// Node and attribute names are written as given; only values go through escape.
				// The same node name in two maps of the list yields two elements.
				sb.append("\t<").append(node.getKey());
				if (node.getValue() != null) {
					for (Map.Entry<String, String> attr : node.getValue().entrySet()) {
						if (attr.getKey() == null) {
							continue;
						}
						// 空值按"NULL"保存，与XmlValue的约定一致
						String value = attr.getValue() == null ? XmlValue.NULL : attr.getValue();
						sb.append(' ').append(attr.getKey()).append("=\"");
						escape(sb, value);
						sb.append('"');
					}
				}
				sb.append("/>\n");
			}
		}
		sb.append("</resources>\n");
		return sb.toString();
	}

	/** 属性值转义；换行等写成字符引用，读回时不会被规范化成空格 */
	private static void escape(StringBuilder sb, String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\t': sb.append("&#9;"); break;
			default:
				// xml中不允许的控制字符丢弃
				if (c >= 0x20) {
					sb.append(c);
				}
			}
		}
	}

	/** 将字符串以UTF-8写入path目录下的fileName，目录不存在时先建立 */
	public void Write(String path, String fileName, String str) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// An existing file is truncated and replaced.
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), "UTF-8");
		try {
			out.write(str);
		} finally {
			// close runs even when write throws, which flushes the writer's buffer and releases
			// the file.
			out.close();
		}
	}

	/** 按行读取整个文件（UTF-8） */
	public static String readFileByLines(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets a '\n', so CRLF endings become LF and a last line without a
				// newline gains one; a missing file throws FileNotFoundException.
				sb.append(line).append('\n');
			}
			return sb.toString();
		} finally {
			reader.close();
		}
	}

	/**
	 * 更新（没有则添加）path文件中node节点上map给出的属性，其他节点不变。
	 * 文件不存在时先用XmlValue中当前的设置生成。返回true表示已保存。
	 */
	public static synchronized boolean xmlUpdateDemo(String path, String node, Map<String, String> map) {
		try {
			File file = new File(path);
			final Map<String, Map<String, String>> maps = new LinkedHashMap<String, Map<String, String>>();
			if (file.exists()) {
				// 读出所有节点及其属性
				XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				reader.setContentHandler(new DefaultHandler() {
					// depth counts open elements: the root is 1, settings nodes are 2, and
					// anything nested deeper is ignored.
					private int depth = 0;

					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes) {
						depth++;
						// 只取根元素下的一层
						if (depth != 2) {
							return;
						}
						String name = (qName != null && qName.length() > 0) ? qName : localName;
						// A repeated element name merges into one map, with later attributes
						// overwriting earlier ones of the same name.
						Map<String, String> attrs = maps.get(name);
						if (attrs == null) {
							attrs = new LinkedHashMap<String, String>();
							maps.put(name, attrs);
						}
						for (int i = 0; i < attributes.getLength(); i++) {
							String attr = attributes.getQName(i);
							if (attr == null || attr.length() == 0) {
								attr = attributes.getLocalName(i);
							}
							attrs.put(attr, attributes.getValue(i));
						}
					}

					@Override
					public void endElement(String uri, String localName, String qName) {
						depth--;
					}
				});
				// A malformed file throws here; the catch below returns false and leaves the file
				// as it was.
				reader.parse(new InputSource(new StringReader(readFileByLines(path))));
			} else {
				// 文件还没有生成：以内存中的设置为准
				for (Map<String, Map<String, String>> m : XmlValue.listMaps) {
					for (Map.Entry<String, Map<String, String>> e : m.entrySet()) {
						maps.put(e.getKey(), new LinkedHashMap<String, String>(e.getValue()));
					}
				}
			}
			Map<String, String> attrs = maps.get(node);
			if (attrs == null) {
				// 没有该节点时添加，先放入内存中的设置
				attrs = new LinkedHashMap<String, String>();
				// A new node starts from its in-memory settings, so the values in map only overlay
				// them.
				if (XmlValue.maps.get(node) != null) {
					attrs.putAll(XmlValue.maps.get(node));
				}
				maps.put(node, attrs);
			}
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> e = it.next();
				attrs.put(e.getKey(), e.getValue());
			}
			List<Map<String, Map<String, String>>> list = new ArrayList<Map<String, Map<String, String>>>();
			list.add(maps);
			CreateXml cxml = new CreateXml();
			// getAbsoluteFile ensures there is a parent directory even for a bare file name such
			// as "resources.xml".
			File dir = file.getAbsoluteFile().getParentFile();
			cxml.Write(dir.getPath(), file.getName(), cxml.writeXml(list));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Parse failures, I/O failures and null arguments all end here, so callers see only
			// true or false.
			return false;
		}
	}
}
