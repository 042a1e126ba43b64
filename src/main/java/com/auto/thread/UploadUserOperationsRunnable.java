/*
 * Uploads two local operation logs to the same endpoint: screen usage records from
 * t_operating_interface_record and trigger events from t_operating_trigger_record. run first
 * returns for a trial login or when StartService.isUpload is false, then handles the tables in
 * turn with one pattern: select rows whose IsUpload is not 1 under the DbUtils.getTryUserWhere
 * filter, post each row, and set IsUpload to 1 only when the reply has status 1. An exception in
 * the first table skips the second, since both share one try block.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.auto.base.DbBase;
import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;

import java.util.HashMap;
import java.util.Map;

/** 
 * 上传用户操作记录
 */
public class UploadUserOperationsRunnable extends DbBase implements Runnable{
 
	static String TAG = "override";
	private Context context;
	public UploadUserOperationsRunnable(Context context) {
		this.context = context;
		TAG = "override " + getClass().getSimpleName();
	}
	
	private String http = "http://www.vehicle-app.example/api/doUserApi.action?s=client&m=user.operation.log.add";

	@Override
	public void run() {
		try {
			if(DbUtils.isTryUserLogin(context)||!StartService.isUpload(context)){
				return;
			}
			{//界面操作记录表
				SQLiteDatabase db = DbUtils.getDb(context);
				String sql = "select * from t_operating_interface_record where IsUpload is not 1 "
						+ DbUtils.getTryUserWhere(context);
				Cursor c = db.rawQuery(sql, null);
				if(c.getCount()>0){
					while(c.moveToNext()){  
						Map<String,String> map = new HashMap<String, String>();
						
						map.put("userName", getStr(c, "UserName"));
						map.put("typeId", getStr(c, "OperatingType"));
						map.put("createDate", getStr(c, "StartTime"));
						// Take is sent as the duration of the screen visit.
						map.put("time", getStr(c, "Take"));
						
						String result = HttpRequestProxy.doPost(http, map, "UTF-8");
						
						// A null or non-JSON result throws here and ends the whole run, leaving
						// that row and the rest unmarked.
						JSONObject jb = (JSONObject) JSON.parse(result);
						
						log("上传用户操作记录表1返回值："+result);
						if(jb.getIntValue("status")==1){
							
							ContentValues cv = new ContentValues();
							cv.put("IsUpload", 1);
							DbUtils.getDb(context).update("t_operating_interface_record", cv, "id is " + getStr(c,"Id"), null);
						}
					}
				}
				DbUtils.close(c);
			}
			{//触发操作记录表
				SQLiteDatabase db = DbUtils.getDb(context);
				String sql = "select * from t_operating_trigger_record where IsUpload is not 1 "
						+ DbUtils.getTryUserWhere(context);
				Cursor c = db.rawQuery(sql, null);
				if(c.getCount()>0){
					while(c.moveToNext()){  
						Map<String,String> map = new HashMap<String, String>();
						
						map.put("userName", getStr(c, "UserName"));
						map.put("typeId", getStr(c, "OperatingType"));
						map.put("createDate", getStr(c, "TriggerTime"));
						// Trigger rows have no duration column, so time is always sent as 1.
						map.put("time", "1");
						
						String result = HttpRequestProxy.doPost(http, map, "UTF-8");
						
						JSONObject jb = (JSONObject) JSON.parse(result);
						
						log("上传用户操作记录表2返回值："+result);
						if(jb.getIntValue("status")==1){
							
							ContentValues cv = new ContentValues();
							cv.put("IsUpload", 1);
							DbUtils.getDb(context).update("t_operating_trigger_record", cv, "id is " + getStr(c,"Id"), null);
						}
					}
				}
				DbUtils.close(c);
			}
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}

	private static void log(String msg){
		Log.i(TAG, ":"+msg);
	}
}
