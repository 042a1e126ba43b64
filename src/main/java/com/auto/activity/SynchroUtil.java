/*
 * Fetches a user's vehicle data from a remote sync endpoint and merges it into the local SQLite
 * database held in BaseActivity.db; one variant also refreshes the stored password and t_weibo
 * template text. Each public method first checks the connectivity mode the caller asks for, either
 * Wi-Fi only or any network, and returns silently if it is not met. It then posts a form-encoded
 * request with action get_synchro, parses the JSON reply and inserts or updates rows in t_vin,
 * t_user, t_weibo and t_user_join_vin. Vehicle rows are matched by server id or VIN code. Every
 * exception goes to BaseActivity.exceptionHandler, so callers get no result or error back.
 */
package com.auto.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;
import com.auto.utils.NetUtils;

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

/**
 * Stateless holder of static sync methods; the only shared state is the database handle each
 * method reads from BaseActivity.db.
 */
public class SynchroUtil {
	/**
	 * Single endpoint that all three methods post to.
	 */
	private static String REQUEST_URL = "http://www.carsync.example/json/doSynchro.action";
	/**
	 * Callers pass ABLE_WIFI or ABLE_NET as ABLE_NET_STATE; any other value fails the connectivity
	 * check and the method does nothing.
	 */
	public static int ABLE_WIFI = 1;// 返回wifi状态
	public static int ABLE_NET = 2;// 返回上网状态

	/**
	 * Sends the user name and the given VIN codes, and when the reply has status 1, upserts each
	 * returned vehicle into t_vin and links it to the local user in t_user_join_vin. The user must
	 * already exist in t_user; otherwise userId stays "" and join rows are written with an empty
	 * UserId.
	 */
	public static void updateLocalData(String username, List<String> vin_list,
			int ABLE_NET_STATE, Context context) {
		SQLiteDatabase db = BaseActivity.db;
		try {
			// With ABLE_WIFI the active network must be reported as "wifi"; with ABLE_NET any
			// available network is enough. If neither case holds, the server is never contacted.
			if ((ABLE_NET_STATE == ABLE_WIFI && NetUtils
					.getActiveNetwork(context) == "wifi")
					|| (ABLE_NET_STATE == ABLE_NET && NetUtils
							.isNetAvailable(context))) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "get_synchro"));
				params.add(new BasicNameValuePair("userVo.userName", username));
				// Indexed field names: for the list ["A","B"] this adds userVo.vin[0].vinCode=A
				// and userVo.vin[1].vinCode=B. An empty list sends only action and userName.
				for (int i = 0; i < vin_list.size(); i++) {
					params.add(new BasicNameValuePair("userVo.vin[" + i
							+ "].vinCode", vin_list.get(i)));
				}
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				HttpPost request = new HttpPost(REQUEST_URL);
				request.setEntity(entity);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				// Any status other than 200 skips all local writes without an error.
				if (response.getStatusLine().getStatusCode() == 200) {
					String str = EntityUtils.toString(response.getEntity());
					JSONObject root_Json = new JSONObject(str);
					// A non-numeric status throws NumberFormatException, which the catch below
					// handles; any value other than 1 returns without writing.
					int status = Integer.parseInt(root_Json.getString("status")
							.toString());
					if (status == 1) {
						JSONObject user_Json = new JSONObject(root_Json.get(
								"userVo").toString());
						String userId = "";
						// If several t_user rows match, the last one read wins; if none match,
						// userId stays "".
						Cursor user_cursor = db.query("t_user", new String[] {},
								"userName=?", new String[] { username }, null,
								null, null);
						if (user_cursor.getCount() > 0) {
							while (user_cursor.moveToNext()) {
								userId = user_cursor.getString(user_cursor
										.getColumnIndex("Id"));
							}
						}
						JSONArray vins_Json = new JSONArray(user_Json.get(
								"vinVos").toString());
						if (vins_Json != null && vins_Json.length() > 0) {
							for (int i = 0; i < vins_Json.length(); i++) {
								JSONObject vin_json = vins_Json
										.getJSONObject(i);
								ContentValues vin_values = new ContentValues();
								// Matching on ServiceVinId or VinCode lets a row created locally
								// without a server id still be found by its VIN. When several rows
								// match, the loop keeps the values of the last one.
								Cursor cursor = db
										.query("t_vin",new String[] { "Id,VinCode,TotalMileage,CarNumber,EndUpdateDate,ServiceVinId" }, "ServiceVinId=? Or VinCode=?",
												new String[] { vin_json.getString("id"), vin_json.getString("vinCode") }, null, null, null);
								String vinId = "";String endUpdateDate = "";String serviceVinId = "";
								while (cursor.moveToNext()) {
									vinId = cursor.getString(cursor.getColumnIndex("Id"));
									endUpdateDate = cursor.getString(cursor.getColumnIndex("EndUpdateDate"));
									cursor.getString(cursor.getColumnIndex("VinCode"));
									serviceVinId = cursor.getString(cursor.getColumnIndex("ServiceVinId"));
								}
								// org.json getString throws on a missing key, which aborts the
								// sync for the remaining vehicles. Rows already written stay,
								// since no transaction wraps the loop.
								vin_values.put("VinCode",vin_json.getString("vinCode"));
								vin_values.put("CarNumber",vin_json.getString("carNumber"));
								vin_values.put("VinCodeDataSource",vin_json.getString("vinCodeDataSource"));
								vin_values.put("CalibrationId",vin_json.getString("calibrationId"));
								vin_values.put("CalibrationIdDataSource",vin_json.getString("calibrationIdDataSource"));
								String v = vin_json.getString("spValue");
								vin_values.put("SpValue", GeneralHelper.changeSpValue(v));
								vin_values.put("TotalMileage",vin_json.getString("totalMileage"));
								vin_values.put("IsTestSteer", vin_json.getString("isTestSteer").toString());
								vin_values.put("OwnerName",vin_json.getString("ownerName"));
								vin_values.put("BuyDate", vin_json.getString("buyDate"));
								vin_values.put("ManufacturerAddress",vin_json.getString("manufacturerAddress"));
								vin_values.put("ProductiveYear",vin_json.getString("productiveYear"));
								vin_values.put("Country", vin_json.getString("country"));
								vin_values.put("LiterAvg", vin_json.getString("literAvg"));
								vin_values.put("MaintenanceInterval",vin_json.getString("maintenanceInterval"));
								vin_values.put("CarColor", vin_json.getString("carColor"));
								vin_values.put("FuelOilType",vin_json.getString("fuelOilType"));
								vin_values.put("CarPic", vin_json.getString("carPic"));
								vin_values.put("CarSeries",vin_json.getString("carSeries"));
								// Every row written through vin_values gets UpdateStatus "2",
								// whether it is inserted or updated.
								vin_values.put("UpdateStatus", "2");
								vin_values.put("ManufacturerId",vin_json.getString("manufacturerId"));
								vin_values.put("Mid", vin_json.getString("mid"));
								vin_values.put("CarTypeId",vin_json.getString("carTypeId"));
								vin_values.put("CarSeriesId",vin_json.getString("carSeriesId"));
								vin_values.put("CarType", vin_json.getString("carType"));
								vin_values.put("CarSeries",vin_json.getString("carSeries"));
								vin_values.put("Brand", vin_json.getString("brand"));
								vin_values.put("Manufacturer",vin_json.getString("manufacturer"));
								vin_values.put("IsByHandInput",vin_json.getString("isByHandInput"));
								vin_values.put("Displacement",vin_json.getString("displacement"));
								vin_values.put("Formula1Ratio1",vin_json.getString("formula1Ratio1"));
								vin_values.put("Formula2Ratio1",vin_json.getString("formula2Ratio1"));
								vin_values.put("IdlingRatio1", vin_json.getString("idlingRatio1"));
								vin_values.put("IdlingRatio2", vin_json.getString("idlingRatio2"));
								vin_values.put("ServiceVinId",vin_json.getString("id"));
								// An empty vinId means no local match. The rowid returned by
								// insert becomes vinId for the join step below. Inserted rows
								// carry no EndUpdateDate, so the next sync finds an empty stored
								// date and overwrites them.
								if ("".equals(vinId)) {
									vinId = db.insert("t_vin", null,vin_values) + "";
								} else {
									// The server's date uses a 'T' separator, so
									// yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss before it is
									// compared and stored.
									String web_endUpdateDate = vin_json.getString("endUpdateDate").replace("T", " ");
									// The row is overwritten when the stored date is null or
									// empty, or when DateTime.compare_date(server, stored) returns
									// 1.
									if (endUpdateDate==null || endUpdateDate.equals("") || DateTime.compare_date(web_endUpdateDate, endUpdateDate) == 1) {
										vin_values.put("EndUpdateDate",web_endUpdateDate);
										db.update("t_vin", vin_values,"Id=?", new String[] { vinId });
									}
									// This runs regardless of the date check. A row found by VIN
									// without a server id (null, empty or "0") gets one, so later
									// syncs can match it by id.
									if(serviceVinId==null||"".equals(serviceVinId)||"0".equals(serviceVinId)){
										ContentValues service_val = new ContentValues();
										service_val.put("ServiceVinId", vin_json.getString("id"));
										db.update("t_vin", service_val,"Id=?" , new String[]{vinId});
									}
								}
								// The link is added only when no (UserId, VinId) pair exists, so
								// repeated syncs do not duplicate it.
								Cursor cursor2 = db.query("t_user_join_vin", new String[] {},"UserId=? And VinId=?", new String[] { userId,vinId }, null, null, null);
								if (cursor2.getCount() == 0) {
									ContentValues user_join_vin_values = new ContentValues();
									user_join_vin_values.put("UserId", userId);
									user_join_vin_values.put("VinId", vinId);
									db.insert("t_user_join_vin", null,user_join_vin_values);
								}
							}
						}
					} else {
						return;
					}
				}
			}
		} catch (Exception e) {
			// Network, JSON and database errors all end here.
			BaseActivity.exceptionHandler(e);
		}
	}

	/**
	 * Sends only the user name and applies the reply without checking its status field. It updates
	 * the stored password and t_weibo TempContent, then upserts vehicles. Unlike the list variant,
	 * it writes no t_user_join_vin links.
	 */
	public static void updateLocalData(String username, int ABLE_NET_STATE,
			Context context) {
		SQLiteDatabase db = BaseActivity.db;
		try {
			if ((ABLE_NET_STATE == ABLE_WIFI && NetUtils
					.getActiveNetwork(context) == "wifi")
					|| (ABLE_NET_STATE == ABLE_NET && NetUtils
							.isNetAvailable(context))) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "get_synchro"));
				params.add(new BasicNameValuePair("userVo.userName", username));
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				HttpPost request = new HttpPost(REQUEST_URL);
				request.setEntity(entity);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String str = EntityUtils.toString(response.getEntity());
					JSONObject root_Json = new JSONObject(str);
					JSONObject userVo = root_Json.getJSONObject("userVo");
					String userId = "";
					// The password is copied only when the reply's userName and password are both
					// non-empty. Only then is userId looked up, so otherwise it stays "".
					if (userVo.getString("userName")!=null
							&&!"".equals(userVo.getString("userName"))
							&&!"".equals(userVo.getString("password"))
							&&userVo.getString("password")!=null) {
						ContentValues uservalues = new ContentValues();
						uservalues.put("Password", userVo.getString("password"));
						db.update("t_user", uservalues, "UserName=?",
								new String[] { userVo.getString("userName") });
						Cursor cursor = db.query("t_user",
								new String[] { "Id" }, "UserName=?",
								new String[] { userVo.getString("userName") },
								null, null, null);
						while (cursor.moveToNext()) {
							userId = cursor.getString(cursor
									.getColumnIndex("Id"));
						}
					}
					// getJSONArray throws if weiboVos is absent, and the vehicle step below is
					// then skipped.
					JSONArray weiboVos = userVo.getJSONArray("weiboVos");
					if (weiboVos != null && weiboVos.length() > 0) {
						for (int i = 0; i < weiboVos.length(); i++) {
							JSONObject weibo_temp = weiboVos
									.getJSONObject(i);
							weibo_temp.getString("weiboType");
							ContentValues weibovalues = new ContentValues();
							weibovalues.put("TempContent",
									weibo_temp.getString("tempContent"));
							String web_endUpdateDate = weibo_temp
									.getString("endUpdateDate").replace("T", " ");
							String endUpdateDate = "";
							// Without a userId the stored date stays "", so the update below
							// always runs, with userId "" as its filter.
							if (userId != ""
									&& !"".equals(userId)) {
								Cursor cursor = db
										.query("t_weibo",
												new String[] {
														"Id, EndUpdateDate",
														}, "WeiboType=? and userId = ?",
												new String[] {
														weibo_temp
																.getString("weiboType"),userId },
												null, null, null);
								while (cursor.moveToNext()) {
									cursor.getString(cursor
											.getColumnIndex("Id"));
									endUpdateDate = cursor.getString(cursor
											.getColumnIndex("EndUpdateDate"));
								}
							}
							if (endUpdateDate==null
									|| "".equals(endUpdateDate)
									|| DateTime.compare_date(web_endUpdateDate,endUpdateDate) == 1) {
								// Templates are only updated, never inserted. A WeiboType with no
								// row for this user changes nothing.
								db.update(
										"t_weibo",weibovalues,"WeiboType = ? and userId = ? ",
										new String[]{
												weibo_temp.getString("weiboType"),userId});
							}
						}
					}
					JSONArray vinVos = userVo.getJSONArray("vinVos");
					if (vinVos != null && vinVos.length() > 0) {
						for (int i = 0; i < vinVos.length(); i++) {
							JSONObject vin_temp = vinVos.getJSONObject(i);
							ContentValues vin_values = new ContentValues();
							// Same lookup as in the list variant: server id or VIN code, with the
							// last matching row winning.
							Cursor cursor = db
									.query("t_vin",
											new String[] { "Id, EndUpdateDate" },
											"ServiceVinId=? Or VinCode=?",
											new String[] { vin_temp
													.getString("id"), vin_temp.getString("vinCode") }, null,
											null, null);
							String vinId = "";
							String endUpdateDate = "";
							while (cursor.moveToNext()) {
								vinId = cursor.getString(cursor
										.getColumnIndex("Id"));
								endUpdateDate = cursor.getString(cursor
										.getColumnIndex("EndUpdateDate"));
							}
							vin_values.put("VinCode",
									vin_temp.getString("vinCode"));
							vin_values.put("CarNumber",
									vin_temp.getString("carNumber"));
							vin_values.put("OwnerName",
									vin_temp.getString("ownerName"));
							vin_values.put("Nick", vin_temp.getString("nick"));
							vin_values.put("BuyDate",
									vin_temp.getString("buyDate"));
							vin_values.put("ManufacturerId",
									vin_temp.getString("manufacturerId"));
							vin_values.put("Mid", vin_temp.getString("mid"));
							vin_values.put("CarSeriesId",
									vin_temp.getString("carSeriesId"));
							vin_values.put("CarTypeId",
									vin_temp.getString("carTypeId"));
							vin_values.put("ProductiveYear",
									vin_temp.getString("productiveYear"));
							vin_values.put("Country",
									vin_temp.getString("country"));
							vin_values.put("MaintenanceInterval",
									vin_temp.getString("maintenanceInterval"));
							vin_values.put("FuelOilType",
									vin_temp.getString("fuelOilType"));
							vin_values.put("CarColor",
									vin_temp.getString("carColor"));
							vin_values.put("Formula1Ratio1",
									vin_temp.getString("formula1Ratio1"));
							vin_values.put("Formula2Ratio1",
									vin_temp.getString("formula2Ratio1"));
							vin_values.put("IdlingRatio1",
									vin_temp.getString("idlingRatio1"));
							vin_values.put("IdlingRatio2",
									vin_temp.getString("idlingRatio2"));
							String web_endUpdateDate = vin_temp.getString(
									"endUpdateDate").replace("T", " ");
							// Here both insert and update sit inside the date check. A new vehicle
							// has an empty stored date, so it always passes. ServiceVinId is set
							// only on insert, so an existing row keeps whatever server id it had.
							if (endUpdateDate==null
									|| endUpdateDate.equals("")
									|| DateTime.compare_date(web_endUpdateDate,endUpdateDate) == 1) {
								vin_values.put("EndUpdateDate",
										web_endUpdateDate);
								if ("".equals(vinId)) {
									vin_values.put("ServiceVinId", vin_temp.getString("id"));
									db.insert("t_vin", null, vin_values);
								} else {
									db.update("t_vin", vin_values, "Id=?",
											new String[] { vinId });
								}
							}
						}
					} else {
						// An empty vinVos only returns early; it is the last step, so nothing else
						// is skipped.
						return;
					}
				}
			} else {
				// Connectivity check failed, so no request is sent.
				return;
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}

	/**
	 * Under the same connectivity check, posts a request carrying only the action field and reads
	 * the response status code. It writes nothing to the database and returns nothing.
	 */
	public static void updateRatio(String vinCode, int Min,
			int carSeriesId, int ABLE_NET_STATE, Context context) {
		SQLiteDatabase db = BaseActivity.db;
		try {
			if ((ABLE_NET_STATE == ABLE_WIFI && NetUtils
					.getActiveNetwork(context) == "wifi")
					|| (ABLE_NET_STATE == ABLE_NET && NetUtils
							.isNetAvailable(context))) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "get_synchro"));
				HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				HttpPost request = new HttpPost(REQUEST_URL);
				request.setEntity(entity);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				response.getStatusLine().getStatusCode();
			} else {
				return;
			}
		} catch (Exception e) {
			// Request failures are passed to the shared handler instead of being thrown to the
			// caller.
			BaseActivity.exceptionHandler(e);
		}
	}
}
