/*
 * Uploads locally stored noise measurements one row at a time and marks each accepted row as
 * uploaded. run returns early for a trial login or when StartService.isUpload is false, then
 * selects the t_car_sound rows whose IsUpload is not 1, narrowed by DbUtils.getTryUserWhere. Each
 * row becomes a form post; only a status of 1 in the JSON reply sets IsUpload to 1, so rejected
 * rows are selected again on a later run.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.auto.base.DbBase;
import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传噪声数据线程
 */
public class UploadSoundMeterRunnable extends DbBase implements Runnable{
 	
	static String TAG = "override";
	String http = "http://www.vehicle-app.example/api/doNoiseTestApi.action?s=android&m=noise_test_add";

	private Context context;
	public UploadSoundMeterRunnable(Context context) {
		this.context = context;
		TAG = "override " + getClass().getSimpleName();
	}
	
	@Override
	public void run() {
		try {
			if(DbUtils.isTryUserLogin(context)||!StartService.isUpload(context)){
				return;
			}
			SQLiteDatabase db = DbUtils.getDb(context);
			String sql = "select * from t_car_sound where IsUpload is not 1 "
					+ DbUtils.getTryUserWhere(context);
			Cursor c = db.rawQuery(sql, null);
			if(c.getCount()>0){
				while(c.moveToNext()){ 
					String user = getStr(c,"UserId");
					// The UserId column holds an id, which is replaced by the user name from
					// DbUtils.queryUserNameById before sending.
					user = DbUtils.queryUserNameById(context, user);
					Map<String,String> map = new HashMap<String, String>();
					map.put("userName", user);
					map.put("vinCode", getStr(c, "VinCode"));
					map.put("minNoise", getStr(c, "MinVal"));
					map.put("maxNoise", getStr(c, "MaxVal"));
					map.put("avgNoise", getStr(c, "AvgVal"));
					map.put("minSpeed", getStr(c, "MinSpeed"));//最小车速
					map.put("maxSpeed", getStr(c, "MaxSpeed"));
					map.put("avgSpeed", getStr(c, "VehicleAvg"));
					map.put("pointx", getStr(c, "Longitude"));
					map.put("pointy", getStr(c, "Latitude"));
					// The space in CheckTime becomes T, so a value of date, space, time is sent as
					// date T time.
					map.put("createDate", getStr(c, "CheckTime").replace(" ", "T"));
					
					String httpResult = HttpRequestProxy.doPost(http, map, "UTF-8");
					// A null or non-JSON reply throws here, which ends the loop and passes to
					// exceptionHandler, so the remaining rows wait for the next run.
					JSONObject jb = (JSONObject) JSONObject.parse(httpResult);
					log("上传噪音数据返回值："+httpResult);
					if(jb.getIntValue("status")==1){
						log("上传噪音数据成功，上传返回值："+httpResult);
						
						ContentValues cv = new ContentValues();
						cv.put("IsUpload", 1);
						DbUtils.getDb(context).update("t_car_sound", cv, "id is " + getStr(c,"Id"), null);
					}
				}
			}
			DbUtils.close(c);
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}
	private static void log(String msg){
		Log.i(TAG, ":"+msg);
	}

}
