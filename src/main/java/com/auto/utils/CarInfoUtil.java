/*
 * Static helpers over shared state: trip mileage from SensorsService, position from MainActivity's
 * static fields, distance maths and formatting through FormatUtils, and one database write that
 * copies a brand id into t_vin.
 */
package com.auto.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.auto.activity.MainActivity;
import com.auto.service.SensorsService;

/**
 * 当前车辆的里程、位置与距离。
 */
public class CarInfoUtil {

	/** 车辆当前总里程（起始里程加本次行程），KM */
	public static String getTotalDist() {
		return FormatUtils.format_0fra(SensorsService.beginMileage() + SensorsService.dist());
	}

	/** 行程长度保留一位小数，不是数字时原样返回 */
	public static String getDist(String dist) {
		try {
			// Any parse failure, such as "abc" or a null string, lands in the catch, and the input
			// comes back unchanged.
			return FormatUtils.format_1fra(Double.parseDouble(dist));
		} catch (Exception e) {
			return dist;
		}
	}

	/** 当前位置：经度、纬度 */
	public static double[] GetMyPoint() {
		// Longitude comes first, the reverse of getDistance's latitude-then-longitude parameters.
		return new double[] { MainActivity.longitude, MainActivity.latitude };
	}

	/** 两点间的距离，KM */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		// Haversine formula on a sphere of radius 6371 km, with inputs in degrees. From (0, 0) to
		// (0, 1), h = sin²(0.5°), which gives 2 × 6371 × 0.008727 ≈ 111.2 km.
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	/** 两点间的距离，公里，一位小数 */
	public static String getDistanceStr(double lat1, double lon1, double lat2, double lon2) {
		return FormatUtils.format_1fra(getDistance(lat1, lon1, lat2, lon2));
	}

	/** 当前车辆没有品牌Id时，按它的品牌名称（Mid所属的品牌）从车型库查出来存到t_vin */
	public static void setBid(SQLiteDatabase db) {
		SQLiteDatabase query = new DatabaseHelper2(MyApplication.getInstance(), "auto_king_query_db").getReadableDatabase();
		Cursor c = query.rawQuery("select Bid from t_common_brand where Id is ?", new String[] { XmlValue.CarInfoMap.get("Mid") });
		if (c.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("Bid", c.getString(0));
			db.update("t_vin", values, "VinCode is ?", new String[] { XmlValue.CarInfoMap.get("Vin") });
		}
		DbUtils.close(c);
	}
}
