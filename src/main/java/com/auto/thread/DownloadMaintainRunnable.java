/*
 * Downloads maintenance-log records from the server into the local t_car_maintain table for the
 * current user's vehicle. run picks the first VIN linked to the logged-in user and counts the
 * local maintenance rows for it. With no rows it asks the server for everything, passing ids "0";
 * otherwise it passes the server ids it already holds. insertData then writes each returned
 * record. The vincode field is shared state: run sets it, getResultFormServer sends it and
 * insertData stamps it onto every row, so the helpers only make sense after run's lookup.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.auto.base.DbBase;
import com.auto.bean.User;
import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;

import java.util.HashMap;
import java.util.Map;

public class DownloadMaintainRunnable extends DbBase implements Runnable {
	/**
	 * Static, so every constructor call overwrites the single tag that the static log method reads
	 * for all instances.
	 */
	static String TAG = "override";
	String http = "http://www.carservice.example/api/doMaintenanceLogApi.action";
	/**
	 * Set by run from the first matching t_vin row; if the user has no VIN it keeps whatever value
	 * it already held.
	 */
	private String vincode = "";
	private int count = 0;

	private Context context;

	public DownloadMaintainRunnable(Context context) {
		super();
		this.context = context;
		TAG = "override " + getClass().getSimpleName();
	}

	@Override
	public void run() {
		try {
			// Skips the whole download when DbUtils reports a try-user login or StartService
			// reports that uploading is off.
			if (DbUtils.isTryUserLogin(context)
					|| !StartService.isUpload(context))
				return;

			log("开始下传保养信息");
			// 查询当前存在的vincode
			Cursor vinCursor = DbUtils
					.getDb(context)
					.rawQuery(
							"select * from t_vin where Id in (Select VinId from t_user_join_vin where t_user_join_vin.UserId = ? )",
							new String[] { DbUtils.queryUserId(context) });
			// Only the first VIN row is read, even when the user is joined to several vehicles.
			if (vinCursor.getCount() > 0) {
				vinCursor.moveToNext();
				vincode = vinCursor.getString(vinCursor
						.getColumnIndex("VinCode"));
			}
			DbUtils.close(vinCursor);
			log("有vincode了吗？" + vincode);

			// 查询t_car_maintain表判断vin是否有保养信息
			Cursor carMaintainCursor = DbUtils.getDb(context).rawQuery(
					"Select count(ServerId) from t_car_maintain where VinCode is ?",
					new String[] { vincode });
			// An aggregate count without GROUP BY yields exactly one row, so this branch normally
			// runs; the column is looked up by its literal expression name.
			if (carMaintainCursor.getCount() > 0) {
				carMaintainCursor.moveToNext();
				count = carMaintainCursor.getInt(carMaintainCursor
						.getColumnIndex("count(ServerId)"));
				log("count!!!!!!" + count);
			}
			DbUtils.close(carMaintainCursor);

			if (count == 0) {// 本地没有保养信息，全部下传
				log("保养信息全部插入");
				// get数据
				String result = getResultFormServer("0");
				insertData(result);
			} else {
				// Builds a comma-terminated list of every stored nonzero ServerId, e.g. rows with
				// ServerId 12 and 15 give "12,15,"; the query is not filtered by VinCode.
				String ids = "";
				Cursor Cursor = DbUtils.getDb(context).rawQuery(
						"Select * from t_car_maintain where ServerId != 0",
						null);
				if (Cursor.getCount() > 0) {
					while (Cursor.moveToNext()) {
						int serverId = Cursor.getInt(Cursor
								.getColumnIndex("ServerId"));
						ids = ids + serverId + ",";
					}
				}
				DbUtils.close(Cursor);

				// 用已有记录进行服务端查询对比
				String result = getResultFormServer(ids);
				log("保养信息部分插入");
				insertData(result);
			}
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}

	/**
	 * Expects a JSON object with a numeric status, and only status 1 is processed, each element of
	 * maintenanceLogs becoming one inserted row. A null or non-object result throws here, and
	 * run's catch handles it.
	 */
	private void insertData(String result) {
		JSONObject obj = (JSONObject) JSON.parse(result);
		int status = obj.getIntValue("status");
		if (status == 1) {
			JSONArray maintenanceLogs = obj.getJSONArray("maintenanceLogs");
			for (int i = 0; i < maintenanceLogs.size(); i++) {
				JSONObject temp = maintenanceLogs.getJSONObject(i);
				// 用户名
				String userName = temp.getString("userName");
				String startTime = temp.getString("CreateDate");
				// 行车公里
				int dist = temp.getIntValue("dist");
				// 保养费用
				int cost = temp.getIntValue("Expenses");
				// 保养项目
				String items = temp.getString("Projects");
				// 备注
				String remark = temp.getString("content");
				// 保养4s店
				String maintainShop = temp.getString("DealerName");

				// 服务端id
				int serverId = temp.getIntValue("Id");
				// 保养时间
				String time = temp.getString("CreateDate") + " ";

				// 标记已经上传
				int isUpload = 1;

				ContentValues cv = new ContentValues();
				cv.put("UserName", userName);
				cv.put("VinCode", vincode);
				cv.put("Dist", dist);
				cv.put("Cost", cost);
				cv.put("Items", items);
				cv.put("Remark", remark);
				cv.put("MaintainShop", maintainShop);
				cv.put("ServerId", serverId);
				cv.put("CreateDate", startTime);
				cv.put("Time", time);
				cv.put("IsUpload", isUpload);
				DbUtils.getDb(context)
						.insert("t_car_maintain", null, cv);
				log("成功插入保养数据");
			}
		} else {
			log("获取保养信息失败");
		}

	}

	/**
	 * Posts s, m, userName, vinCode and ids as UTF-8 form fields and returns the raw response body
	 * for insertData to parse; ids is "0" for a full download or the comma list built in run.
	 */
	private String getResultFormServer(String ids) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("s", "client");
		params.put("m", "get_maintenance_log");
		params.put("userName", User.getInstance().getUserName());
		log("getResultFormServer:userName：" + User.getInstance().getUserName());
		params.put("vinCode", vincode);
		log("getResultFormServer:vinCode：" + vincode);
		params.put("ids", "" + ids);
		log("getResultFormServer:ids：" + ids);
		String result = HttpRequestProxy.doPost(http, params, "UTF-8");
		log("获取保养记录" + result);
		return result;
	}

	private static void log(String msg) {
		Log.i(TAG, ":" + msg);
	}
}
