/*
 * Creates four car tables (t_brand, t_common_brand, t_car_series, t_car_type) and fills each from
 * a SQL script on the classpath under /assets. onCreate builds the tables and then calls
 * myUpgrade. For each table in that order, myUpgrade creates the table if sqlite_master has no
 * entry for it, and runs the matching script only when the table has no rows, so filled tables are
 * left alone. onUpgrade does nothing, so raising the version does not re-seed or change the
 * schema.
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

public class DatabaseHelper2 extends SQLiteOpenHelper {
	// 版本号
	private static int DB_VERSION = 2;
	public DatabaseHelper2(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	public DatabaseHelper2(Context context, String name) {
		this(context, name, null, DB_VERSION);
	}
	//创建汽车品牌
	private void createTableCarBrand(SQLiteDatabase db){
		String execString = "";
		execString = "create table t_brand(Id integer primary key not null,";
		execString += "BrandName varchar(10)";
		execString += ")";
		db.execSQL(execString);
	}
	 //创建汽车品牌名称
	 private void createTableCarCommonBrand(SQLiteDatabase db){
	  String execString = "";
	  execString = "create table t_common_brand(Id integer primary key not null,";
	  execString += "CommonBrandName varchar(10),";
	  execString += "Bid integer";
	  execString += ")";
	  db.execSQL(execString);
	 }
	 
	 //创建汽车系列
	 private void createTableCarSeries(SQLiteDatabase db){
	  String execString = "";
	        execString = "create table t_car_series(Id integer primary key not null,";
	        execString += "SeriesName varchar(10),";
	        execString += "Cid integer";
	        execString += ")";
	     db.execSQL(execString);
	    }
	  
	    //创建汽车车型数据库
	  private void createTableCarType(SQLiteDatabase db){
	   String execString = "";
	   execString = "create table t_car_type(Id integer primary key not null,";
	   execString += "CarTypeName varchar(10),";
	   execString += "Year varchar(20),";
	   execString += "ShowValue varchar(10),";
	   execString += "Sid integer";
	   execString += ")";
	   db.execSQL(execString);
	  }

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableCarBrand(db);
		createTableCarCommonBrand(db);
		createTableCarSeries(db);
		createTableCarType(db);
		myUpgrade(db);
	}

	/**
	 * Can be called on an already-populated database: each step checks before acting, so a second
	 * call only fills tables that are still empty.
	 */
	public void myUpgrade(SQLiteDatabase db) {
		log("执行数据版本更新方法。");
		Cursor c;
		String tableName = "t_brand";
		int tableCount = 0;
		// COUNT(*) always returns exactly one row, so the loop runs once and sets tableCount to 0
		// or 1. The same variable is reused for each later table, and every query overwrites it.
		c = db.query("sqlite_master", new String[] { "COUNT(*) AS tableCount" },
				"type=? and name=?", new String[] { "table", tableName }, null,
				null, null);
		while (c.moveToNext()) {
			tableCount = c.getInt(c.getColumnIndex("tableCount"));
		}
		if (tableCount == 0) {
			createTableCarBrand(db);
		}
		// Counts every Id row only to test for emptiness; any non-zero count skips the script.
		Cursor cursor = db.rawQuery("Select Id from t_brand", null);
		int count = cursor.getCount();

		if (count == 0)
			insertCarBrandData(db, "/assets/t_brand.sql");
		
		tableName = "t_common_brand";
		c = db.query("sqlite_master", new String[] { "COUNT(*) AS tableCount" },
				"type=? and name=?", new String[] { "table", tableName }, null,
				null, null);
		while (c.moveToNext()) {
			tableCount = c.getInt(c.getColumnIndex("tableCount"));
		}
		if (tableCount == 0) {
			createTableCarCommonBrand(db);
		}
		cursor = db.rawQuery("Select Id from t_common_brand", null);
		count = cursor.getCount();

		if (count == 0)
			insertCarBrandData(db, "/assets/t_common_brand.sql");
		
		tableName = "t_car_series";
		c = db.query("sqlite_master", new String[] { "COUNT(*) AS tableCount" },
				"type=? and name=?", new String[] { "table", tableName }, null,
				null, null);

		while (c.moveToNext()) {
			tableCount = c.getInt(c.getColumnIndex("tableCount"));
		}

		if (tableCount == 0) {
			createTableCarSeries(db);
		}

		cursor = db.rawQuery("Select Id from t_car_series ", null);
		count = cursor.getCount();

		if (count == 0)
			insertCarBrandData(db, "/assets/t_car_series.sql");


		tableName = "t_car_type";
		c = db.query("sqlite_master", new String[] { "COUNT(*) AS tableCount" },
				"type=? and name=?", new String[] { "table", tableName }, null,
				null, null);

		while (c.moveToNext()) {
			tableCount = c.getInt(c.getColumnIndex("tableCount"));
		}

		if (tableCount == 0) {
			createTableCarType(db);
		}

		cursor = db.rawQuery("Select Id from t_car_type", null);
		count = cursor.getCount();

		if (count == 0)
			insertCarBrandData(db, "/assets/t_car_type.sql");

	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * The leading "/" makes getResourceAsStream resolve the path from the classpath root rather
	 * than from this class's package.
	 */
	public boolean insertCarBrandData(SQLiteDatabase db, String fileName) {
		StringBuffer buf = new StringBuffer();
		try {
			InputStream in = this.getClass().getResourceAsStream(fileName);
			if(in != null){
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line;
				// Lines are joined with no separator. A statement split across lines must break
				// where gluing the two parts still forms valid SQL.
				while ((line = reader.readLine()) != null) {
					buf.append(line);
				}
				// Backticks are stripped and the text is cut at every ';'. Each piece becomes one
				// statement, and blank pieces such as the one after a final ';' are skipped.
				String[] sqlArr = buf.toString().replace("`", "").split(";");
				for (int i = 0; i < sqlArr.length; i++) {
					String sqlStr = sqlArr[i].trim();
					if (sqlStr.equals("")) {
						continue;
					}
					try {
						db.execSQL(sqlStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
				Log.i("onCreate", "完成插入！！！fileName:"+fileName);
			}else{
				Log.e("override DatabaseHelper2",fileName+"不存在！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true whether the file was missing, a statement failed or reading threw, so
		// callers cannot detect failure from the result.
		return true;
	}
	private void log(String message) {
		Log.i("override DatabaseHelper2", ":" + message);
	}
}
