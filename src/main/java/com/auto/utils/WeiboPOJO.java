/*
 * Each entry holds only a template key and looks the text up on every getStatus call, so a
 * template changed in XmlValue.weiboContent takes effect at once.
 */
package com.auto.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One weibo platform's default post (status): the list from getInstance is indexed by WeiboType,
 * 0 Sina and 1 Tencent, and each status is that platform's template in XmlValue.weiboContent.
 */
public class WeiboPOJO {

	/**
	 * Built once and shared by every caller.
	 */
	private static List<WeiboPOJO> instance;

	/** XmlValue.weiboContent 里模板的键 */
	private String contentKey;

	private WeiboPOJO(String contentKey) {
		this.contentKey = contentKey;
	}

	/** 新浪(0)、腾讯(1)两个微博，只建一次 */
	public static synchronized List<WeiboPOJO> getInstance() {
		// synchronized, so two first callers cannot build two lists. Index 0 holds SinaContent and
		// index 1 holds TxContent.
		if (instance == null) {
			instance = new ArrayList<WeiboPOJO>();
			instance.add(new WeiboPOJO(XmlValue.SinaContent));
			instance.add(new WeiboPOJO(XmlValue.TxContent));
		}
		return instance;
	}

	/** 微博内容模板（读当时的设置） */
	public String getStatus() {
		return XmlValue.weiboContent.get(contentKey);
	}
}
