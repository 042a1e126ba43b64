/*
 * Process-wide holder of the logged-in user's profile, reached through getInstance(). It has only
 * plain fields with getters and setters, so whoever fills it and whoever reads it share the same
 * single object. Nothing here resets the fields, so values from an earlier user stay until a
 * setter overwrites them.
 */
package com.auto.bean;

import android.graphics.Bitmap;

/**
 * 当前登录的用户（t_user中IsLogin为0的那一行），由DbUtils.initUser填充。
 */
public class User {

	/** 试用账户的用户名 */
	public static final String tryUserName = "试用";

	/**
	 * Created when the class loads and never replaced, so getInstance() never returns null and
	 * every caller sees the same object.
	 */
	private static User instance = new User();

	private int id;
	private String userName;
	/**
	 * Stored exactly as passed to the setter; this class does no hashing or encoding.
	 */
	private String password;
	private int integral;
	private String address;
	private int age;
	private String city;
	private String county;
	private String email;
	private String fax;
	private String loginIp;
	private String mobilePhone;
	private String postcode;
	private String papersCode;
	private String papersType;
	private String province;
	private String msn;
	private String qq;
	private String realName;
	private String remark;
	private int sex;
	private String tel;
	private String trade;
	private int loginCount;
	private String portraitUrl;
	/**
	 * Held separately from portraitUrl; setting one does not change the other.
	 */
	private Bitmap header;

	/**
	 * Returns the one shared instance. There is no way to replace it, so clearing a user means
	 * resetting the fields through the setters.
	 */
	public static User getInstance() {
		return instance;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public int getIntegral() { return integral; }
	public void setIntegral(int integral) { this.integral = integral; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getCounty() { return county; }
	public void setCounty(String county) { this.county = county; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public String getLoginIp() { return loginIp; }
	public void setLoginIp(String loginIp) { this.loginIp = loginIp; }
	public String getMobilePhone() { return mobilePhone; }
	public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
	public String getPostcode() { return postcode; }
	public void setPostcode(String postcode) { this.postcode = postcode; }
	public String getPapersCode() { return papersCode; }
	public void setPapersCode(String papersCode) { this.papersCode = papersCode; }
	public String getPapersType() { return papersType; }
	public void setPapersType(String papersType) { this.papersType = papersType; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getMsn() { return msn; }
	public void setMsn(String msn) { this.msn = msn; }
	public String getQq() { return qq; }
	public void setQq(String qq) { this.qq = qq; }
	public String getRealName() { return realName; }
	public void setRealName(String realName) { this.realName = realName; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getTrade() { return trade; }
	public void setTrade(String trade) { this.trade = trade; }
	public int getLoginCount() { return loginCount; }
	public void setLoginCount(int loginCount) { this.loginCount = loginCount; }
	public String getPortraitUrl() { return portraitUrl; }
	public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
	public Bitmap getHeader() { return header; }
	public void setHeader(Bitmap header) { this.header = header; }
}
