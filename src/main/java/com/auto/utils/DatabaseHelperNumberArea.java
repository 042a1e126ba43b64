/*
 * Keeps a t_number_area table of area names and number prefixes, filled from the classpath text
 * file /assets/CarNumber.txt. Both onCreate and onUpgrade call myUpgrade. myUpgrade creates the
 * table if sqlite_master lacks it and loads the file only when the table is empty. A version
 * change therefore keeps existing rows and only refills an empty table.
 */
package com.auto.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseHelperNumberArea extends SQLiteOpenHelper {
	// 版本号
	private static int DB_VERSION = 6;

	public DatabaseHelperNumberArea(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelperNumberArea(Context context, String name) {
		this(context, name, null, DB_VERSION);
	}

	private void createTableNumberArea(SQLiteDatabase db) {
		String execString = "";
		// Id is autoincrement, so the inserts below omit it and SQLite assigns it.
		execString = "create table t_number_area(Id integer primary key autoincrement not null,";
		execString += "AreaName varchar(10),";
		execString += "NumberPre varchar(10)";
		execString += ")";
		db.execSQL(execString);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableNumberArea(db);
		myUpgrade(db);
	}

	public void myUpgrade(SQLiteDatabase db) {
		log("执行数据版本更新方法。");
		Cursor c;
		String tableName = "t_number_area";
		int tableCount = 0;
		// COUNT(*) yields one row, so tableCount ends as 0 or 1.
		c = db.query("sqlite_master", new String[] { "COUNT(*) AS tableCount" },
				"type=? and name=?", new String[] { "table", tableName }, null,
				null, null);
		while (c.moveToNext()) {
			tableCount = c.getInt(c.getColumnIndex("tableCount"));
		}
		if (tableCount == 0) {
			createTableNumberArea(db);
		}
		// limit 1 makes count 0 or 1, which is enough to test for emptiness.
		Cursor cursor = db.rawQuery("Select Id from t_number_area limit 1",
				null);
		int count = cursor.getCount();
		if (count == 0) {
			insertData(db, "/assets/CarNumber.txt");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		myUpgrade(db);
	}

	public boolean insertData(SQLiteDatabase db, String fileName) {
		try {
			InputStream in = this.getClass().getResourceAsStream(fileName);
			if (in != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line;
				// Each line is expected to be "AreaName,NumberPre". A line without a comma is
				// skipped.
				while ((line = reader.readLine()) != null) {
					// 切分出第一个字段AreaName和第二个字段NumberPre
					String[] arr = line.split(",");
					// Fields after the second are ignored; both kept values are trimmed and bound
					// as parameters.
					if (arr.length >= 2) {
						String AreaName = arr[0].trim();
						String NumberPre = arr[1].trim();
						log("AreaName:" + AreaName + ":" + NumberPre);
						db.execSQL("insert into t_number_area('AreaName','NumberPre') values "
								+ "(?,?);", new Object[] { AreaName, NumberPre });
					}
				}
				Log.i("onCreate", "完成插入！！！fileName:" + fileName);
				return true;
			} else {
				Log.e("override " + getClass().getSimpleName(), fileName
						+ "不存在！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a missing file or an exception, and still returns true.
		return true;
	}

	private void log(String message) {
		Log.i("override ", ":" + message);
	}
}
