/*
 * Loads the native library dbpw when the class initializes and exposes its native getPassword
 * function.
 */
package com.auto.utils;

public class DbPassword {

	/**
	 * 加载动态库
	 */
	static {
		System.loadLibrary("dbpw");
	}

	public native static String getPassword();
}
