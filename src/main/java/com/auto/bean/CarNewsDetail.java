/*
 * Holder for one news article's title, creation date, source name, author and body text. Values
 * are set only through the five-argument constructor; the no-argument constructor leaves all of
 * them null.
 */
package com.auto.bean;

/**
 * 一篇新闻的内容。
 */
public class CarNewsDetail {

	private String title;
	private String createDate;
	private String sourceName;
	private String author;
	private String content;

	public CarNewsDetail() {
	}

	public CarNewsDetail(String title, String createDate, String sourceName, String author, String content) {
		this.title = title;
		this.createDate = createDate;
		this.sourceName = sourceName;
		this.author = author;
		this.content = content;
	}

	public String getTitle() { return title; }
	public String getCreateDate() { return createDate; }
	public String getSourceName() { return sourceName; }
	public String getAuthor() { return author; }
	public String getContent() { return content; }
}
