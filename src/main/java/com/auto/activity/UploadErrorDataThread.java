/*
 * Gathers every error record whose isUpload is still null, together with its VIN code, into one
 * JSON document that also holds a user name and device details. The document is posted once as the
 * "json" form field, and only while Wi-Fi is active. A response with "success" true sets isUpload
 * through db.update. Any exception ends the run with no logging.
 */
package com.auto.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.auto.service.start.StartService;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadErrorDataThread implements Runnable {

	private Context context = null;
	private static DatabaseHelper dbHelper = null;
	private static SQLiteDatabase db = null;
	public static final String UPLOAD_URL = "http://www.upload-server.example/json/doErrorData.action";
	public int requestTimeOutCount = 0;

	public UploadErrorDataThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		db = DbUtils.getDb(context);
		// Every row with IsLogin = 0 is read in turn, so userName ends up as the last such row's
		// name, or an empty string when there is none.
		Cursor cursor = db.query("t_user", new String[] {}, " IsLogin = 0 ", new String[] {}, null, null, null);
		String userName = "";
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				userName = cursor.getString(cursor.getColumnIndex("UserName"));
			}
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (GeneralHelper.isWiFiActive(context)) {
				// The left outer join keeps errors that have no matching VIN, and their vinCode is
				// sent as null.
				cursor = db
						.rawQuery(
								" select te.ErrorData as ErrorData,te.CreateDate as CreateDate,tv.vinCode as vinCode from t_error_data te left outer join t_vin tv on te.vinId = tv.id where te.isUpload isnull ",
								new String[] {});
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("userName", userName);

						JSONObject mobileInfo = new JSONObject();
						mobileInfo.put("deviceId", telephonyManager.getDeviceId());
						mobileInfo.put("brand", Build.BRAND);
						mobileInfo.put("model", Build.MODEL);
						mobileInfo.put("SDK", Build.VERSION.SDK);
						mobileInfo.put("release", Build.VERSION.RELEASE);
						jsonObj.put("mobileInfo", mobileInfo);
						int i = 0;
						JSONArray jsonArr_errors = new JSONArray();
						while (cursor.moveToNext()) {
							JSONObject errorData = new JSONObject();
							errorData.put("vinCode", cursor.getString(cursor.getColumnIndex("vinCode")));
							errorData.put("ErrorData", cursor.getString(cursor.getColumnIndex("ErrorData")));
							errorData.put("CreateDate", cursor.getString(cursor.getColumnIndex("CreateDate")));
							jsonArr_errors.put(errorData);
							// The break runs once i passes 1000, so at most 1001 errors go into
							// one request.
							if (++i > 1000) {
								break;
							}
						}
						jsonObj.put("errors", jsonArr_errors);
						Log.i("override UploadErrorDataThread:", jsonArr_errors.length() + "");
						// Upload permission is checked only after the payload is built, just
						// before any network call.
						if (!StartService.isUpload(context))
							return;
						HttpPost request = new HttpPost(UPLOAD_URL);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("json", jsonObj.toString()));
						params.add(new BasicNameValuePair("action", "upload_error_data"));
						HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
						request.setEntity(entity);

						HttpClient client = new DefaultHttpClient();
						HttpResponse response = client.execute(request);
						int httpcode = response.getStatusLine().getStatusCode();
						if (httpcode == 200) {
							String str = EntityUtils.toString(response.getEntity());
							System.out.println(str);
							JSONObject root_Json = new JSONObject(str);
							// This endpoint reports with a boolean "success" rather than a numeric
							// status, and a missing key throws into the catch.
							boolean success = root_Json.getBoolean("success");
							if (success) {
								ContentValues values = new ContentValues();
								values.put("isUpload", "1");
								db.update("t_error_data", values, "", new String[] {});
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
