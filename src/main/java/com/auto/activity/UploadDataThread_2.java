/*
 * Uploads locally stored rows that are not yet marked as uploaded from a SQLite database to a
 * server in four batches, one after another: trip summaries with their coordinate tracks, treaty
 * rows, professional test results with their detail samples, and PID readings. Each batch selects
 * rows whose upload flag is not 1 and builds a form-encoded POST per row on one shared HttpClient.
 * On a 200 reply whose JSON status is 1, it marks the row as uploaded, and the test batch also
 * stores the ranking fields returned. A 404 ends only the current batch, and an exception goes to
 * BaseActivity.exceptionHandler, after which the next batch still runs. StartService.isUpload is
 * checked again before every row, so turning uploading off stops the whole run at the next row.
 */
package com.auto.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.auto.service.start.StartService;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.UserUtils;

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
import org.json.JSONObject;

public class UploadDataThread_2 implements Runnable {

	/**
	 * Supplies the login and upload-switch checks and the database access. Assigned once in the
	 * constructor.
	 */
	private Context context = null;
	public static final String DIR = "qcwp";
	private static DatabaseHelper dbHelper = null;
	/**
	 * Static, so all instances share it. Each run reassigns it from DbUtils.getDb before it issues
	 * any query.
	 */
	private static SQLiteDatabase db = null;

	public UploadDataThread_2(Context context) {
		this.context = context;
	}

	/**
	 * Nothing is sent while a trial user is logged in or while the upload switch is off. The check
	 * happens once here and again per row inside each batch.
	 */
	@Override
	public void run() {
		// 试用用户登录时不上传
		if (DbUtils.isTryUserLogin(context) || !StartService.isUpload(context))
			return;
		db = DbUtils.getDb(context);
		Cursor cursor_summarize = null;
		HttpClient httpclient = new DefaultHttpClient();

		// 上传行程汇总
		try {
			String sql = "";
			// An empty trial-user id means there is none to exclude. Otherwise its rows are
			// filtered out; for example, an id of 7 appends "UserId is not 7".
			if (UserUtils.getTryUserId(db).equals("")) {
				sql = "select * from t_travel_data_summarize where IsUpload is not 1";
			} else {
				sql = "select * from t_travel_data_summarize where IsUpload is not 1 and UserId is not "
						+ UserUtils.getTryUserId(db);
			}
			cursor_summarize = db.rawQuery(sql, null);
			if (cursor_summarize.getCount() > 0) {
				while (cursor_summarize.moveToNext()) {
					// Returning here, rather than breaking, also skips every later batch for this
					// run.
					if (!StartService.isUpload(context))
						return;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "json_add"));

					// vinCode
					int vinId = cursor_summarize.getInt(cursor_summarize.getColumnIndex("VinId"));
					// A summary whose VinId has no t_vin row is skipped and keeps its flag. It is
					// tried again on the next run.
					Cursor cursor_vin = db.rawQuery("select VinCode from t_vin where Id is " + vinId, null);
					if (cursor_vin.getCount() == 0) {
						DbUtils.close(cursor_vin);
						continue;
					}
					cursor_vin.moveToNext();
					String vinCode = cursor_vin.getString(cursor_vin.getColumnIndex("VinCode"));
					params.add(new BasicNameValuePair("vinCode", vinCode));
					// createDate
					params.add(new BasicNameValuePair("createDate", getStrDate(cursor_summarize, "StartDate")));

					// 地图详细
					int cursor_summarizeId = cursor_summarize.getInt(cursor_summarize.getColumnIndex("Id"));
					// Coordinates are sorted by Time, so index 0 in the form is the earliest point
					// of the trip.
					Cursor cursor_t_car_coordinate = db.rawQuery("select Longitude,Latitude,Time from t_car_coordinate where TravelSummarizeId = "
							+ cursor_summarizeId + " order by Time asc", null);
					log("cursor_summarizeId:" + cursor_summarizeId);
					// A summary with no coordinates is never posted, so it stays unflagged and is
					// selected again each run.
					if (cursor_t_car_coordinate.getCount() > 0) {
						int index = 0;
						while (cursor_t_car_coordinate.moveToNext()) {
							// Indexed names such as mapPointVos[0].pointx and
							// mapPointVos[1].pointx send the points as an ordered list, with three
							// fields per point.
							params.add(new BasicNameValuePair("mapPointVos[" + index + "].pointx", cursor_t_car_coordinate
									.getString(cursor_t_car_coordinate.getColumnIndex("Longitude"))));
							params.add(new BasicNameValuePair("mapPointVos[" + index + "].pointy", cursor_t_car_coordinate
									.getString(cursor_t_car_coordinate.getColumnIndex("Latitude"))));
							params.add(new BasicNameValuePair("mapPointVos[" + index + "].createDate",
									getStrDate(cursor_t_car_coordinate, "Time")));
							index++;
						}

						// 上报地图轨迹
						String request = "http://www.upload-server.example/json/doMapPoint.action";
						HttpPost httppost = new HttpPost(request);
						HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
						httppost.setEntity(entity);
						HttpResponse response = httpclient.execute(httppost);
						int statusCode = response.getStatusLine().getStatusCode();
						// A 404 stops the summary batch only. Other statuses leave the row
						// unflagged and move on to the next row.
						if (statusCode == 404)
							break;
						if (statusCode == 200) {
							String str = EntityUtils.toString(response.getEntity());
							log(str);
							JSONObject root_Json = new JSONObject(str);
							// The status arrives as a JSON string and is parsed. A missing key or
							// non-numeric text throws and ends this batch through the catch below.
							int status = Integer.parseInt(root_Json.getString("status").toString());
							if (status == 1) {
								// The summary and all of its coordinate rows are flagged together,
								// so a track is not sent again once its summary is accepted.
								db.execSQL("UPDATE t_travel_data_summarize set IsUpload = 1 where Id = "
										+ cursor_summarizeId);
								db.execSQL("UPDATE t_car_coordinate set IsUpload = 1 where TravelSummarizeId = "
										+ cursor_summarizeId);
							}
						}

					}

				}
			}

		} catch (Exception e) {
			// Any failure, including network errors, abandons the remaining rows of this batch.
			// Their flags stay unset, so they are retried later.
			BaseActivity.exceptionHandler(e);
		}

		// 提交协议
		try {
			log("开始上传协议！！");
			// Unlike the other batches, treaty rows are not filtered by the trial-user id.
			String sql = "select * from t_treaty where IsHadUpload is not 1";
			Cursor cursor_treaty = db.rawQuery(sql, null);
			if (cursor_treaty.getCount() > 0) {
				while (cursor_treaty.moveToNext()) {
					if (!StartService.isUpload(context))
						return;
					// Each treaty row is sent with its VinCode, the thirteen ATSP columns and the
					// Obd column, copied as stored.
					String buf = "http://www.upload-server.example/json/doTestTreaty.action";
					HttpPost httppost = new HttpPost(buf);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "json_treaty_add"));
					params.add(new BasicNameValuePair("vinVo.vinCode", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("VinCode"))));
					params.add(new BasicNameValuePair("ATSP1", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP1"))));
					params.add(new BasicNameValuePair("ATSP2", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP2"))));
					params.add(new BasicNameValuePair("ATSP3", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP3"))));
					params.add(new BasicNameValuePair("ATSP4", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP4"))));
					params.add(new BasicNameValuePair("ATSP5", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP5"))));
					params.add(new BasicNameValuePair("ATSP6", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP6"))));
					params.add(new BasicNameValuePair("ATSP7", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP7"))));
					params.add(new BasicNameValuePair("ATSP8", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP8"))));
					params.add(new BasicNameValuePair("ATSP9", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP9"))));
					params.add(new BasicNameValuePair("ATSP10", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP10"))));
					params.add(new BasicNameValuePair("ATSP11", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP11"))));
					params.add(new BasicNameValuePair("ATSP12", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP12"))));
					params.add(new BasicNameValuePair("ATSP13", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("ATSP13"))));
					params.add(new BasicNameValuePair("obd", cursor_treaty.getString(cursor_treaty
							.getColumnIndex("Obd"))));
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 404)
						break;

					if (statusCode == 200) {
						String str = EntityUtils.toString(response.getEntity());
						log(str);
						JSONObject root_Json = new JSONObject(str);
						int status = Integer.parseInt(root_Json.getString("status").toString());
						if (status == 1) {
							// The row is flagged by its Id only after the server reports status 1.
							int id = cursor_treaty.getInt(cursor_treaty.getColumnIndex("Id"));
							String update_sql = "Update t_treaty set IsHadUpload = 1 where Id = " + id;
							db.execSQL(update_sql);
						}
					}

				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}

		// 提交专业测试数据

		try {
			log("开始上传专业测试数据");
			String sql;
			// The trial-user exclusion is the same as for trip summaries.
			if (UserUtils.getTryUserId(db).equals("")) {
				sql = "select * from t_profession_test where IsUpload is not 1";
			} else {
				sql = "select * from t_profession_test where IsUpload is not 1 and UserId is not "
						+ UserUtils.getTryUserId(db);
			}
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					if (!StartService.isUpload(context))
						return;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "json_add"));
					params.add(new BasicNameValuePair("vinVo.vinCode", getStr(cursor, "VinCode")));
					params.add(new BasicNameValuePair("userVo.userName", getStr(cursor, "UserName")));
					// The stored type id is sent plus one, so a stored 2 is sent as 3. A null or
					// non-numeric value throws and ends this batch.
					params.add(new BasicNameValuePair("professionTestTypeVo.id", ""
							+ (Integer.parseInt(getStr(cursor, "TestTypeId")) + 1)));
					params.add(new BasicNameValuePair("createDate", getStrDate(cursor, "TestTime").replace(" ", "T")));
					params.add(new BasicNameValuePair("maxSpeed", getStr(cursor, "MaxVehicleSpeed")));
					params.add(new BasicNameValuePair("testDist", getStr(cursor, "TestMileage")));
					params.add(new BasicNameValuePair("testTime", getStr(cursor, "TestTotalTime")));

					// 上传坐标
					params.add(new BasicNameValuePair("pointx", getStr(cursor, "Longitude")));
					params.add(new BasicNameValuePair("pointy", getStr(cursor, "Latitude")));
					// Detail samples are matched to the test by ProfessionId equal to its Id, and
					// the query also applies DbUtils.getWhereUserId.
					Cursor cur = DbUtils.getDb(context).rawQuery(
							"select * from t_profession_test_detail where " + DbUtils.getWhereUserId()
									+ " and ProfessionId is " + getStr(cursor, "Id"), null);
					if (cur.getCount() > 0) {
						int i = 0;
						while (cur.moveToNext()) {
							// The Speed, Second and Dist values are read as doubles and sent as
							// their string form, for example 12.5 becomes "12.5".
							params.add(new BasicNameValuePair("professionTestDetailVos[" + i + "].speed", ""
									+ cur.getDouble(cur.getColumnIndex("Speed"))));
							params.add(new BasicNameValuePair("professionTestDetailVos[" + i + "].time", ""
									+ cur.getDouble(cur.getColumnIndex("Second"))));
							params.add(new BasicNameValuePair("professionTestDetailVos[" + i + "].dist", ""
									+ cur.getDouble(cur.getColumnIndex("Dist"))));
							i++;
						}
					}
					// The detail cursor is closed before the request, so it is released whatever
					// the reply turns out to be.
					DbUtils.close(cur);
					String request = "http://www.upload-server.example/json/doProfessionTest.action";
					HttpPost httppost = new HttpPost(request);
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 404)
						break;
					if (statusCode == 200) {
						String str = EntityUtils.toString(response.getEntity());
						log(str);
						JSONObject root_Json = new JSONObject(str);
						int status = Integer.parseInt(root_Json.getString("status").toString());
						// All four ranking keys must be present. getString throws on a missing key
						// even when status is 1, which ends the batch before the row is flagged.
						String pm = root_Json.getString("pm").toString();
						String pmst = root_Json.getString("pmst").toString();
						String sample = root_Json.getString("sample").toString();
						String samplest = root_Json.getString("samplest").toString();
						if (status == 1) {
							String testTime = getStr(cursor, "TestTime");
							// Updates match on TestTime, not Id, so every test row with the same
							// TestTime gets the flag and the ranking values.
							db.execSQL("UPDATE t_profession_test set IsUpload = 1 where TestTime = ?",
									new Object[] { testTime });
							db.execSQL("UPDATE t_profession_test set RankSameType = ? where TestTime = ?",
									new Object[] { pmst, testTime });
							db.execSQL("UPDATE t_profession_test set Rank = ? where TestTime = ?",
									new Object[] { pm, testTime });
							DbUtils.getDb(context).execSQL(
									"UPDATE t_profession_test set Sample = ? where TestTime = ?",
									new Object[] { sample, testTime });
							DbUtils.getDb(context).execSQL(
									"UPDATE t_profession_test set SampleSameType = ? where TestTime = ?",
									new Object[] { samplest, testTime });
						}
					}

				}

			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}

		// 上传所有的PID
		try {
			log("上传所有PID测试");
			String sql;
			if (UserUtils.getTryUserId(db).equals("")) {
				// Rows without a VinId are never selected, so they stay unflagged indefinitely.
				sql = "select * from t_test_allPids where IsUpload is not 1 and VinId is not null";
			} else {
				sql = "select * from t_test_allPids where IsUpload is not 1 and VinId is not null and UserId is not "
						+ UserUtils.getTryUserId(db);
			}
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					if (!StartService.isUpload(context))
						return;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "json_add"));
					// The t_vin lookup only checks that the vehicle exists. The vinCode that is
					// sent comes from the PID row's own VinCode column.
					Cursor cursorVin = db.rawQuery("select * from t_vin where Id is " + getStr(cursor, "VinId"), null);
					if (cursorVin.getCount() == 0) {
						DbUtils.close(cursorVin);
						continue;
					}
					cursorVin.moveToNext();
					params.add(new BasicNameValuePair("vinCode", getStr(cursor, "VinCode")));
					// One field is added per entry of DatabaseHelper.allPids. Each field is named
					// by the entry, and its value comes from the column "Pid" plus that entry; for
					// an entry X, the column read is "PidX".
					for (int i = 0; i < DatabaseHelper.allPids.length; i++) {
						params.add(new BasicNameValuePair("" + DatabaseHelper.allPids[i], getStr(cursor, "Pid"
								+ DatabaseHelper.allPids[i])));
					}
					// 上报
					String request = "http://www.upload-server.example/json/doPidValue.action";
					HttpPost httppost = new HttpPost(request);
					HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 404)
						break;
					if (statusCode == 200) {
						String str = EntityUtils.toString(response.getEntity());
						log(str);
						JSONObject root_Json = new JSONObject(str);
						int status = Integer.parseInt(root_Json.getString("status").toString());
						if (status == 1) {
							// Only this PID row, matched by its Id, is flagged after status 1.
							db.execSQL("UPDATE t_test_allPids set IsUpload = 1 where Id = " + getStr(cursor, "Id"));
							GeneralHelper.printBDTableByClumn("t_profession_test", new String[] { "Id", "IsUpload" });
						}
					}
				}

			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}

	}

	/**
	 * Returns "" for a null cursor. Otherwise it replaces the space between date and time with
	 * "T". A null column value throws NullPointerException on replace.
	 */
	public String getStrDate(Cursor cursor, String clumnName) {
		String str = "";
		if (cursor != null) {
			str = cursor.getString(cursor.getColumnIndex(clumnName)).replace(" ", "T");
		}
		return str;
	}

	/**
	 * Returns "" for a null cursor. For a null column value, Cursor.getString returns null, which
	 * callers pass on as is.
	 */
	public String getStr(Cursor cursor, String clumnName) {
		String str = "";
		if (cursor != null) {
			str = cursor.getString(cursor.getColumnIndex(clumnName));
		}
		return str;
	}

	public void logError(String str) {
	}

	/**
	 * Every message is written at info level under one fixed tag, with a colon prefix.
	 */
	public void log(String str) {
		Log.i("override UploadDataThread2类", ":" + str);
	}
}
