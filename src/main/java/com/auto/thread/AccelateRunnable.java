/*
 * Uploads acceleration log rows that are not yet uploaded to a remote JSON endpoint, sending one
 * POST per SumarizeId. It skips trial users, and it skips the upload when StartService.isUpload
 * says uploading is not allowed now. Rows are read in cursor order and collected into a form map
 * of indexed drivingCustomVos entries. A request is sent whenever the SumarizeId changes and once
 * more at the last row. Its rows are flagged IsUpload = 1 only when the reply status is 1, so
 * failed groups are picked up again on a later run.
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

public class AccelateRunnable extends DbBase implements Runnable {
	static String TAG = "override";
	String http = "http://www.upload-host.example/json/doDrivingCustom.action";
	private Context context;

	public AccelateRunnable(Context context) {
		this.context = context;
		TAG = "override " + this.getClass().getSimpleName();
	}

	@Override
	public void run() {
		try {
			if(DbUtils.isTryUserLogin(context)) {
				log("当前是否是试用户，如果是返回");
				return;
			}
			if(!StartService.isUpload(context)) {
				log("仅wifi上传时，如果没wifi则不上传");
				return;
			}
			Cursor cursor = DbUtils.getDb(context).rawQuery("select * from t_accelerate_log where IsUpload is not 1 "+DbUtils.getTryUserWhere(context), null);
			if(cursor.getCount()>0) {
				String action = "json_add";
				String vinCode = "";
				int SumarizeId = 0;
				String Longitude = "";
				String Latitude = "";
				String Time = "";
				int Type = 0;
				int tempSumarizeId = 0;
				String createDate = "";
				int vosId = -1;
				HashMap<String, String> map = null;
				while(cursor.moveToNext()) {
					SumarizeId = getInt(cursor, "SumarizeId");
					Longitude = getStr(cursor, "Longitude");
					Latitude = getStr(cursor, "Latitude");
					Time = getStr(cursor, "Time");
					Type = getInt(cursor, "Type");
					// Type values 1 and 2 are swapped before sending; any other value is passed
					// through unchanged.
					if(Type == 1) {
						Type = 2;
					} else if(Type == 2) {
						Type = 1;
					}
					// Grouping relies on rows with the same SumarizeId coming out of the cursor
					// next to each other. A change of id posts the map built so far for
					// tempSumarizeId.
					if(SumarizeId != tempSumarizeId) {
						if(map != null) {
							String result = HttpRequestProxy.doPost(http, map, "UTF-8");
							JSONObject json = (JSONObject) JSONObject.parse(result);
							String status = ""+json.get("status");
							if(status.trim().equals("1")) {
								ContentValues v = new ContentValues();
								v.put("IsUpload", 1);
								DbUtils.getDb(context).update("t_accelerate_log", v, "SumarizeId is " + tempSumarizeId, null);
							}
							map.clear();
						}
						// vosId starts at -1, so the first entry is drivingCustomVos[0], and it is
						// not reset when a new group starts.
						vosId ++;
						map = new HashMap<String, String>();
						vinCode = getStr(cursor, "VinCode");
						createDate = getStr(cursor, "SumarizeCreateTime");
						map.put("action", action);
						map.put("vinCode", vinCode);
						// The space in createDate is replaced by T to give a date-time of the form
						// dateTtime.
						map.put("createDate", createDate.replace(" ", "T"));
						map.put("drivingCustomVos["+vosId+"].type", Type+"");
						map.put("drivingCustomVos["+vosId+"].pointx", Longitude);
						map.put("drivingCustomVos["+vosId+"].pointy", Latitude);
						map.put("drivingCustomVos["+vosId+"].createDate", Time);
						tempSumarizeId = SumarizeId;
					} else {
						vosId ++;
						map.put("drivingCustomVos["+vosId+"].type", Type+"");
						map.put("drivingCustomVos["+vosId+"].pointx", Longitude);
						map.put("drivingCustomVos["+vosId+"].pointy", Latitude);
						map.put("drivingCustomVos["+vosId+"].createDate", Time.replace(" ", "T"));
					}
					// The last row's group has no later id change to trigger its upload, so it is
					// posted here.
					if(cursor.isLast()){
						String result = HttpRequestProxy.doPost(http, map, "UTF-8");
						JSONObject json = (JSONObject) JSONObject.parse(result);
						String status = ""+json.get("status");
						if(status.trim().equals("1")) {
							ContentValues v = new ContentValues();
							v.put("IsUpload", 1);
							DbUtils.getDb(context).update("t_accelerate_log", v, "SumarizeId is " + SumarizeId, null);
						}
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
