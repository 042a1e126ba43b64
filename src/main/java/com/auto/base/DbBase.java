/*
 * Static helpers that read a named column from a Cursor by passing the same arguments to DbUtils.
 */
package com.auto.base;

import android.database.Cursor;

import com.auto.utils.DbUtils;

/**
 * 读取数据库的线程的父类：按列名取游标里的值，与DbUtils相同。
 */
public class DbBase {

	public static String getStr(Cursor c, String arg) {
		return DbUtils.getStr(c, arg);
	}

	public static int getInt(Cursor c, String arg) {
		return DbUtils.getInt(c, arg);
	}
}
