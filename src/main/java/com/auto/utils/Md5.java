/*
 * Hashes a string's UTF-8 bytes with MD5 and spells the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.auto.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要：服务器按小写32位十六进制比较密码。
 */
public class Md5 {

	/** 字符串按UTF-8编码后的MD5，小写32位十六进制 */
	public static String toMd5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (int i = 0; i < bytes.length; i++) {
				// Masking turns the signed byte into 0 to 255: -1 becomes 255, giving "ff", while
				// 10 gives "a", padded to "0a".
				int b = bytes[i] & 0xff;
				// 不足两位补0
				if (b < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5和UTF-8是平台必有的，不会走到这里
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
