/*
 * Looks up the Id of the user whose UserName is User.tryUserName.
 */
package com.auto.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.auto.bean.User;

/**
 * 用户相关的查询。
 */
public class UserUtils {

	/** 试用账户的Id，没有试用账户时返回"" */
	public static String getTryUserId(SQLiteDatabase db) {
		String id = "";
		// SQLite's IS also matches NULL against NULL. Only the first matching row is read.
		Cursor c = db.rawQuery("select Id from t_user where UserName is ?", new String[] { User.tryUserName });
		if (c.moveToNext()) {
			id = c.getString(0);
		}
		DbUtils.close(c);
		return id;
	}
}
