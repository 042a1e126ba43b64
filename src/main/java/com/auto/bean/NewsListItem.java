/*
 * Holds one news list entry as strings: title, support and oppose values, summary, image fields,
 * item id and creation date. Most fields have only getters, so focusSmallPath is the only value
 * that can change after construction.
 */
package com.auto.bean;

public class NewsListItem {
	private String title;// 标题
	private String support;// 支持率
	private String content;// 简介
	private String focusSmall;// 图片
	private String aid;// 新闻ID
	private String createDate;// 创建日期
	private String oppose;// 反对率
	private String status;// 预留
	private String focusSmallPath;// 图ID

	/**
	 * This shorter form leaves content and focusSmallPath null, and neither constructor sets
	 * status, so getStatus always returns null.
	 */
	public NewsListItem(String title, String support, String focusSmall,
			String aid, String createDate, String oppose) {
		this.title = title;
		this.support = support;
		this.focusSmall = focusSmall;
		this.aid = aid;
		this.createDate = createDate;
		this.oppose = oppose;
	}

	/**
	 * Fills every field except status.
	 */
	public NewsListItem(String title, String support, String content,
			String focusSmall, String aid, String createDate, String oppose,
			String focusSmallPath) {
		this.title = title;
		this.support = support;
		this.content = content;
		this.focusSmall = focusSmall;
		this.aid = aid;
		this.createDate = createDate;
		this.oppose = oppose;
		this.focusSmallPath = focusSmallPath;
	}

	public String getFocusSmallPath() {
		return focusSmallPath;
	}

	/**
	 * The only setter, letting an image path be attached after the item is built.
	 */
	public void setFocusSmallPath(String focusSmallPath) {
		this.focusSmallPath = focusSmallPath;
	}

	public String getTitle() {
		return title;
	}

	public String getSupport() {
		return support;
	}

	public String getContent() {
		return content;
	}

	public String getFocusSmall() {
		return focusSmall;
	}

	public String getAid() {
		return aid;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getOppose() {
		return oppose;
	}

	public String getStatus() {
		return status;
	}

}
