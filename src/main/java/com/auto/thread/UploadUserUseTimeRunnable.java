/*
 * Uploads records of app use time, each with start, end and length, from t_user_use_time. After
 * the trial-login and isUpload checks, it selects rows whose IsUpload is not 1 under the
 * DbUtils.getTryUserWhere filter, posts each with a user name, and marks a row uploaded only when
 * the reply status is 1, so unaccepted rows are sent again on a later run.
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
 * 上传用户使用时间 
 */
public class UploadUserUseTimeRunnable extends DbBase implements Runnable{

	static String TAG = "override";
	private Context context;

	public UploadUserUseTimeRunnable(Context context) {
		this.context = context;
		TAG = "override " + getClass().getSimpleName();
	}
	
	private String http = "http://www.vehicle-app.example/api/doUserApi.action?s=client&m=user.login.log.add";

	@Override
	public void run() {
		try {
			if(DbUtils.isTryUserLogin(context)||!StartService.isUpload(context)){
				return;
			}
			SQLiteDatabase db = DbUtils.getDb(context);
			String sql = "select * from t_user_use_time where IsUpload is not 1 "
						+ DbUtils.getTryUserWhere(context);
			Cursor c = db.rawQuery(sql, null);
			if(c.getCount()>0){
				while(c.moveToNext()){ 
					// The row's own Id value is what is passed to queryUserNameById to find the
					// user name.
					int id = getInt(c, "Id");
					String user = DbUtils.queryUserNameById(context, id+"");
					Map<String,String> map = new HashMap<String, String>();
					
					map.put("userName", user);
					map.put("loginTime", getStr(c, "StartTime"));
					map.put("loginOutTime", getStr(c, "EndTime"));
					map.put("useTime", getStr(c, "Take"));
					
					String result = HttpRequestProxy.doPost(http, map, "UTF-8");
					
					JSONObject jb = (JSONObject) JSON.parse(result);
					
					log("上传用户使用日志返回值："+result);
					// The msg field is logged before status is checked, whatever the outcome.
					log("上传用户使用日志msg："+jb.getString("msg"));
					if(jb.getIntValue("status")==1){
						ContentValues cv = new ContentValues();
						cv.put("IsUpload", 1);
						// Marks only the row just sent, matched by its Id column.
						DbUtils.getDb(context).update("t_user_use_time", cv, "id is " + getStr(c,"Id"), null);
					}
				}
			}
			DbUtils.close(c);
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}

	private static void log(String msg) {
		Log.i(TAG, ":" + msg);
	} 
}
