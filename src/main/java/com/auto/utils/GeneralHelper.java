package com.auto.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 通用工具：提示、日志、数据库路径。
 */
public class GeneralHelper {

	private static final String TAG = "override";

	public static void toastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	/** 异常的完整堆栈文字 */
	public static String getExceptionString(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** SD卡上的数据库文件：/SD/qcwp/db/auto_king_db */
	public static String getSdDbPath() {
		return Environment.getExternalStorageDirectory() + "/qcwp/db/" + Val.DB_NAME;
	}
}
