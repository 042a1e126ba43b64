/*
 * Plain holder for one software version record: version number, size, update time, description and
 * download address. All values stay the strings they were read as, and nothing here parses or
 * compares them.
 */
package com.auto.bean;

/**
 * 软件版本信息：程序自带的R.xml.version与服务器的version.xml都是这个格式。
 */
public class Version {

	private String versionNum;
	private String size;
	private String updateTime;
	private String describe;
	private String downloadUrl;

	public String getVersionNum() { return versionNum; }
	public void setVersionNum(String versionNum) { this.versionNum = versionNum; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public String getUpdateTime() { return updateTime; }
	public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
	public String getDescribe() { return describe; }
	public void setDescribe(String describe) { this.describe = describe; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
}
