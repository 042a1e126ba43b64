package com.auto.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.auto.utils.DbUtils;

/**
 * 界面的父类，也存放程序共用的状态：数据库、异常记录。
 */
public class BaseActivity extends Activity {

	/** 共用的数据库，由MyApplication打开，与DbUtils.db是同一个 */
	public static SQLiteDatabase db;

	/** 把异常记到t_error_data */
	public static void exceptionHandler(Exception e) {
		DbUtils.exceptionHandler(e);
	}

	public void log(String msg) {
		Log.i("override BaseActivity", ":" + msg);
	}
}
