/*
 * Uploads fault-code clearing records from t_car_check_statics rows that are not yet uploaded and
 * have a positive FaultCodeCount. It skips trial users and any time StartService.isUpload forbids
 * uploading. Each row is posted separately and is marked IsUpload = 1 by its Id only when the
 * reply status is 1.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.auto.base.DbBase;
import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;

import java.util.HashMap;

public class ClearFaultCodeUploadRunnable extends DbBase implements Runnable {
	static String TAG = "override";
	String http = "http://www.upload-host.example/api/doClearFaultCodeApi.action";
	private Context context;

	public ClearFaultCodeUploadRunnable(Context context) {
		this.context = context;
		TAG = "override " + this.getClass().getName();
	}

	@Override
	public void run() {
		try {
			if(DbUtils.isTryUserLogin(context)) {
				return;
			}
			if(!StartService.isUpload(context)) {
				return;
			}
			Cursor cursor = DbUtils.getDb(context).rawQuery("select * from t_car_check_statics where IsUpload is not 1 "+DbUtils.getTryUserWhere(context)+" and FaultCodeCount > 0", null);
			if(cursor.getCount() > 0) {
				String vinCode;
				String FaultCodeList;
				String FaultCodeCount;
				String CheckTime;
				String FixedFaultCodeCount;
				String FixedFaultCodeList;
				
				while(cursor.moveToNext()) {
					vinCode = getStr(cursor, "VinCode");
					FixedFaultCodeCount = getStr(cursor, "FixedFaultCodeCount");
					FixedFaultCodeList = getStr(cursor, "FixedFaultCodeList");
					CheckTime = getStr(cursor, "CheckTime");
					// Fixed (cleared) values are used when present. Otherwise the detected
					// FaultCodeList and FaultCodeCount are sent, and a row with no count is
					// skipped.
					if(FixedFaultCodeCount == null) {		//没有清除记录时使用检测记录的故障码
						FaultCodeList = getStr(cursor, "FaultCodeList");
						FaultCodeCount = getStr(cursor, "FaultCodeCount");
						if(FaultCodeCount == null) {
							continue;
						}
					} else {
						FaultCodeCount = FixedFaultCodeCount;
						FaultCodeList = FixedFaultCodeList;
					}
					// Counts that are empty or parse to zero, such as "0" or "0.0", are skipped. A
					// count that does not parse only prints a trace, and the row is still
					// uploaded.
					try {
						if(FaultCodeCount == null||FaultCodeCount.length()==0||Double.parseDouble(FaultCodeCount) == 0) {
							continue;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("s", "client");
					map.put("m", "add_clear_fault_code");
					map.put("vinCode", vinCode);
					// Spaces are stripped from the count, so " 3 " is sent as "3".
					map.put("faultcodeNum", FaultCodeCount.replace(" ", ""));
					map.put("faultcodes", FaultCodeList);
					map.put("clearDate", CheckTime);
					String result = HttpRequestProxy.doPost(http, map, "UTF-8");
					JSONObject json = (JSONObject) JSONObject.parse(result);
					String status = ""+json.get("status");
					// Rows that fail stay unflagged and are selected again on the next run.
					if(status.trim().equals("1")) {
						ContentValues v = new ContentValues();
						v.put("IsUpload", 1);
						DbUtils.getDb(context).update("t_car_check_statics", v, "Id is " + getStr(cursor, "Id"), null);
					}
				}
			}
			DbUtils.close(cursor);
		} catch(Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}
	
	private static void log(String str) {
		Log.i(TAG, ":" + str);
	}
}
