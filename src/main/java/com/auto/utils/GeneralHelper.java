/*
 * Shared helpers for toasts, logging under one tag, stack-trace text, database file paths and
 * copying, and network checks that defer to NetworkUtils. Also here are traffic and protocol-value
 * formatting, stopping a running service, and debug dumps of rows. No state is kept beyond the log
 * tag. The database helpers use Val.DB_NAME, MyApplication.getInstance and the shared DbUtils.db,
 * so the application and database must already be set up.
 */
package com.auto.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 通用工具：提示、日志、数据库路径。
 */
public class GeneralHelper {

	/**
	 * Every line logged by d, w and e carries this tag, so one filter shows them all.
	 */
	private static final String TAG = "override";

	public static void toastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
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
		// The PrintWriter writes into the StringWriter, so the whole trace, causes included, ends
		// up in the returned string.
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** SD卡上的数据库文件：/SD/qcwp/db/auto_king_db */
	public static String getSdDbPath() {
		return Environment.getExternalStorageDirectory() + "/qcwp/db/" + Val.DB_NAME;
	}

	/** 系统目录下的数据库文件（/data/data/包名/databases/） */
	public static String getSystemDbPath(String packageName) {
		// The path comes from the application instance, so MyApplication.onCreate must already
		// have run.
		return MyApplication.getInstance().getDatabasePath(Val.DB_NAME).getPath();
	}

	/** 把数据库文件从from复制到des */
	public static void transpostDb(Context context, String from, String des) {
		try {
			// The target directory is made first, because FileOutputStream cannot create a file in
			// a missing directory. copy then closes both streams.
			new File(des).getParentFile().mkdirs();
			FileUtils.copy(new FileInputStream(from), new FileOutputStream(des));
		} catch (IOException e) {
			// Any IOException, including a missing source file, goes to DbUtils.exceptionHandler
			// rather than to the caller.
			DbUtils.exceptionHandler(context, e);
		}
	}

	/** 没有可用的网络时返回true */
	public static boolean isNetworkUnavailable(Context context) {
		return !NetworkUtils.isNetworkAwailable(context);
	}

	/** 当前连接的是WiFi时返回true */
	public static boolean isWiFiActive(Context context) {
		return NetworkUtils.isWifiAwailable(context);
	}

	/** 有可用的网络时返回true */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAwailable(context);
	}

	/** 流量（字节）换成B、KB、MB显示 */
	public static String parseNetraffic(long bytes) {
		// Example: 1536 bytes shows as 1.50KB, and 1048576 bytes passes the second limit and shows
		// as 1.00MB.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return String.format("%.2fKB", bytes / 1024.0);
		}
		return String.format("%.2fMB", bytes / 1024.0 / 1024);
	}

	/** 协议值：ATSP6这样的AT命令取出协议号6，本来就是协议号的不变 */
	public static String changeSpValue(String spValue) {
		// Example: "ATSP6" becomes "6". null and values without the prefix pass through unchanged.
		if (spValue != null && spValue.startsWith("ATSP")) {
			return spValue.substring(4);
		}
		return spValue;
	}

	/** 停止正在运行的服务（类名） */
	public static void closeService(String className, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Every running service is checked, and each one whose class name matches is stopped by
		// its component.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				context.stopService(new Intent().setComponent(info.service));
			}
		}
	}

	/** 调试用：把表里这几列的所有行打到日志 */
	public static void printBDTableByClumn(String table, String[] columns) {
		// The cursor's columns come back in the order of columns, which is why index i pairs each
		// name with its value.
		Cursor c = DbUtils.db.query(table, columns, null, null, null, null, null);
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder(table);
			for (int i = 0; i < columns.length; i++) {
				sb.append(' ').append(columns[i]).append('=').append(c.getString(i));
			}
			d(sb.toString());
		}
		DbUtils.close(c);
	}

	/** 调试用：游标的所有行，每行一行文字 */
	public static String printCursorTable(Cursor c) {
		StringBuilder sb = new StringBuilder();
		// Reads from the cursor's current position to its end and leaves it there unclosed; the
		// caller still owns the cursor.
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
