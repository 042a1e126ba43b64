/*
 * SAX handler that builds one Version from the version.xml text, taking each child element's
 * trimmed text when that element ends.
 */
package com.auto.utils;

import com.auto.bean.Version;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析服务器的version.xml：
 * &lt;version&gt;&lt;versionNum/&gt;&lt;size/&gt;&lt;updateTime/&gt;&lt;describe/&gt;&lt;downloadUrl/&gt;&lt;/version&gt;
 */
public class VersionContentHandler extends DefaultHandler {

	private Version version;
	private String tag;
	/**
	 * Collects the text of the element that is currently open.
	 */
	private StringBuilder text = new StringBuilder();

	public Version getVersion() {
		return version;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("version".equals(qName)) {
			version = new Version();
		}
		// tag remembers only the most recently opened element, so the next end tag assigns the
		// text to that element.
		tag = qName;
		// Starting fresh at each start tag keeps text from a previous element out of this one.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text into several characters calls, so the pieces are joined until the
		// end tag.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// End tags seen before a version element starts are ignored.
		if (version == null) {
			return;
		}
		String value = text.toString().trim();
		if ("versionNum".equals(tag)) {
			version.setVersionNum(value);
		} else if ("size".equals(tag)) {
			version.setSize(value);
		} else if ("updateTime".equals(tag)) {
			version.setUpdateTime(value);
		} else if ("describe".equals(tag)) {
			version.setDescribe(value);
		} else if ("downloadUrl".equals(tag)) {
			version.setDownloadUrl(value);
		}
		// Clearing tag means the closing version element sets nothing on its own.
		tag = null;
		text.setLength(0);
	}
}
