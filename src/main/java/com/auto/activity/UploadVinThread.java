/*
 * Polls the local t_vin table and posts each of the logged-in user's changed or incomplete vehicle
 * records to the server as a form-encoded request, then writes the server's ratios and id back
 * into that row. run stops early when stop is set, when DbUtils reports a trial login, or when
 * StartService.isUpload says uploading is off. It reads UserName and Id from the first t_user row
 * with IsLogin '0', then repeats a query, upload and ten-second sleep until more than 20
 * exceptions have been caught. The SQLiteDatabase is held in a static field, so every instance
 * writes the same reference.
 */
package com.auto.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.auto.bean.User;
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
import org.json.JSONObject;

/**
 * @Package com.auto.activity
 * @Description: 线程上传车辆信息
 */
public class UploadVinThread implements Runnable {
	private static DatabaseHelper dbHelper = null;
	/**
	 * Shared by all instances and reassigned from DbUtils.getDb at the start of each run, before
	 * any query.
	 */
	private static SQLiteDatabase db = null;
	public int requestTimeOutCount = 0;
	private Context context;
	public static final String UPLOAD_URL = "http://www.carsync.example/json/doVin.action";//上传车辆信息
	
	/**
	 * Checked first in run; while this is true, run returns before touching the database or the
	 * network.
	 */
	boolean stop = true;

	/**
	 * The context is kept for the DbUtils and StartService checks and for opening the database.
	 */
	public UploadVinThread(Context context) {
		this.context = context;
	}
	@Override
	public void run() {
		if(stop)
			return;

		if (DbUtils.isTryUserLogin(context)) {
			return;
		}
		if (!StartService.isUpload(context)) {
			return;
		}
		
		db = DbUtils.getDb(context);
		// If no t_user row has IsLogin '0', both stay empty and the empty userId is bound into the
		// t_vin query.
		String userId ="";
		String userName = "";
		if(DbUtils.isTryUserLogin(context)||!StartService.isUpload(context))
			return;
		// Only the first row with IsLogin '0' is read, and a trial user name there stops the
		// upload entirely.
		Cursor cursor = db.rawQuery("Select * from t_user where IsLogin is '0'",null);
		if(cursor.getCount() > 0) {
			cursor.moveToNext();
			userName = cursor.getString(cursor.getColumnIndex("UserName"));
			userId = cursor.getString(cursor.getColumnIndex("Id"));
			if(userName.equals(User.tryUserName)){
				Log.i("override UploadVinThread", "当前是试用用户不更新VIN！");
				return;
			}
		}
		// errorCount counts caught exceptions across all passes and no successful pass resets it,
		// so the loop ends after the 21st failure: at 20 the condition still holds, at 21 it does
		// not.
		int errorCount = 0;
		boolean isFirstRequest = true;
		do {
			
			try {
				String sqlVar = "";
				// The first pass appends or 1 = 1, which makes the bracketed condition true, so
				// every vehicle linked to the user is sent once; later passes send only rows still
				// marked for upload or with missing ratios.
				if(isFirstRequest)
				{//首次轮询时不限更新状态，检查该用户的全部车辆
				sqlVar = " or 1 = 1 ";
				isFirstRequest = false;
				}
					
					//(UpdateStatus=1 or UpdateStatus ISNULL)本地车辆表格存在还没有上传的车记录
					//Formula1Ratio1 ISNULL or IdlingRatio1 ISNULL 修正本地数据库中为NULL的系数，为null只能用isnull不能用=''或是0
					String sql = " (UpdateStatus=1 or UpdateStatus ISNULL or Formula1Ratio1 ISNULL  " +
							"or IdlingRatio1 ISNULL or Formula1Ratio1 ='null' or Formula1Ratio1='null' "+sqlVar+"  ) and " +
							"Id in (Select VinId from t_user_join_vin where t_user_join_vin.UserId = ? )";
					// Selects t_vin rows linked to the user through t_user_join_vin, with userId
					// bound to the single ? placeholder.
					cursor = db.query("t_vin", new String[] {}, sql, new String[] {userId}, null, null, null);
					if (cursor != null) {
					while (cursor.moveToNext()) {
						// Re-checked before each row; if uploading has been turned off, run
						// returns at once, skipping the remaining rows and the retry loop.
						if (!StartService.isUpload(context))// 每循环判断一次是否继续上传
							return;
						GeneralHelper.d("发现本地数据库更改>>>");
						String vinId = cursor.getString(cursor.getColumnIndex("Id"));
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// CarNumber is always added; the optional columns below are added only
						// when the value is neither SQL NULL nor the text null in any letter case,
						// so a VinCode of 'NULL' is left out of the request.
						params.add(new BasicNameValuePair("carNumber", cursor.getString(cursor.getColumnIndex("CarNumber"))));
						if (cursor.getString(cursor.getColumnIndex("VinCode")) != null
								&& !cursor.getString(cursor.getColumnIndex("VinCode")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("vinCode", cursor.getString(cursor.getColumnIndex("VinCode"))));
						if (cursor.getString(cursor.getColumnIndex("CalibrationId")) != null
								&& !cursor.getString(cursor.getColumnIndex("CalibrationId")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("calibrationId", cursor.getString(cursor
									.getColumnIndex("CalibrationId"))));
						if (cursor.getString(cursor.getColumnIndex("CalibrationIdDataSource")) != null
								&& !cursor.getString(cursor.getColumnIndex("CalibrationIdDataSource")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("calibrationIdDataSource", cursor.getString(cursor
									.getColumnIndex("CalibrationIdDataSource"))));
						if (cursor.getString(cursor.getColumnIndex("TotalMileage")) != null
								&& !cursor.getString(cursor.getColumnIndex("TotalMileage")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("totalMileage", cursor.getString(cursor
									.getColumnIndex("TotalMileage"))));
						// SpValue is the one field transformed before sending, through
						// GeneralHelper.changeSpValue.
						if (cursor.getString(cursor.getColumnIndex("SpValue")) != null
								&& !cursor.getString(cursor.getColumnIndex("SpValue")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("spValue", GeneralHelper.changeSpValue(cursor.getString(cursor
									.getColumnIndex("SpValue")))));
						if (cursor.getString(cursor.getColumnIndex("VinCodeDataSource")) != null
								&& !cursor.getString(cursor.getColumnIndex("VinCodeDataSource")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("vinCodeDataSource", cursor.getString(cursor
									.getColumnIndex("VinCodeDataSource"))));
						// 试探和厂商信息
						if (cursor.getString(cursor.getColumnIndex("IsTestSteer")) != null
								&& !cursor.getString(cursor.getColumnIndex("IsTestSteer")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("isTestSteer", cursor.getString(cursor.getColumnIndex("IsTestSteer"))));
						if (cursor.getString(cursor.getColumnIndex("OwnerName")) != null
								&& !cursor.getString(cursor.getColumnIndex("OwnerName")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("ownerName", cursor.getString(cursor.getColumnIndex("OwnerName"))));
						if (cursor.getString(cursor.getColumnIndex("BuyDate")) != null
								&& !cursor.getString(cursor.getColumnIndex("BuyDate")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("buyDate", cursor.getString(cursor.getColumnIndex("BuyDate"))));
						if (cursor.getString(cursor.getColumnIndex("CarTypeId")) != null
								&& !cursor.getString(cursor.getColumnIndex("CarTypeId")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("carTypeId", cursor.getString(cursor.getColumnIndex("CarTypeId"))));
						if (cursor.getString(cursor.getColumnIndex("ManufacturerAddress")) != null
								&& !cursor.getString(cursor.getColumnIndex("ManufacturerAddress")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("manufacturerAddress", cursor.getString(cursor.getColumnIndex("ManufacturerAddress"))));
						if (cursor.getString(cursor.getColumnIndex("CarSeriesId")) != null
								&& !cursor.getString(cursor.getColumnIndex("CarSeriesId")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("carSeriesId", cursor.getString(cursor.getColumnIndex("CarSeriesId"))));
						if (cursor.getString(cursor.getColumnIndex("ProductiveYear")) != null
								&& !cursor.getString(cursor.getColumnIndex("ProductiveYear")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("productiveYear", cursor.getString(cursor.getColumnIndex("ProductiveYear"))));
						if (cursor.getString(cursor.getColumnIndex("Country")) != null
								&& !cursor.getString(cursor.getColumnIndex("Country")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("country", cursor.getString(cursor.getColumnIndex("Country"))));
						if (cursor.getString(cursor.getColumnIndex("LiterAvg")) != null
								&& !cursor.getString(cursor.getColumnIndex("LiterAvg")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("literAvg", cursor.getString(cursor.getColumnIndex("LiterAvg"))));
						if (cursor.getString(cursor.getColumnIndex("MaintenanceInterval")) != null
								&& !cursor.getString(cursor.getColumnIndex("MaintenanceInterval")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("maintenanceInterval", cursor.getString(cursor.getColumnIndex("MaintenanceInterval"))));
						if (cursor.getString(cursor.getColumnIndex("CarColor")) != null
								&& !cursor.getString(cursor.getColumnIndex("CarColor")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("carColor", cursor.getString(cursor.getColumnIndex("CarColor"))));
						if (cursor.getString(cursor.getColumnIndex("FuelOilType")) != null
								&& !cursor.getString(cursor.getColumnIndex("FuelOilType")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("fuelOilType", cursor.getString(cursor.getColumnIndex("FuelOilType"))));
						if (cursor.getString(cursor.getColumnIndex("CarPic")) != null
								&& !cursor.getString(cursor.getColumnIndex("CarPic")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("carPic", cursor.getString(cursor.getColumnIndex("CarPic"))));
						if (cursor.getString(cursor.getColumnIndex("Mid")) != null
								&& !cursor.getString(cursor.getColumnIndex("Mid")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("mid", cursor.getString(cursor.getColumnIndex("Mid"))));
						if (cursor.getString(cursor.getColumnIndex("ManufacturerId")) != null
								&& !cursor.getString(cursor.getColumnIndex("ManufacturerId")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("manufacturerId", cursor.getString(cursor.getColumnIndex("ManufacturerId"))));
						if (cursor.getString(cursor.getColumnIndex("Nick")) != null
								&& !cursor.getString(cursor.getColumnIndex("Nick")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("nick", cursor.getString(cursor.getColumnIndex("Nick"))));
						if (cursor.getString(cursor.getColumnIndex("IsByHandInput")) != null
								&& !cursor.getString(cursor.getColumnIndex("IsByHandInput")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("isByHandInput", cursor.getString(cursor.getColumnIndex("IsByHandInput"))));
						if (cursor.getString(cursor.getColumnIndex("Displacement")) != null
								&& !cursor.getString(cursor.getColumnIndex("Displacement")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("displacement", cursor.getString(cursor.getColumnIndex("Displacement"))));
						// 服务端车辆主键ID
						if (cursor.getString(cursor.getColumnIndex("ServiceVinId")) != null
								&& !cursor.getString(cursor.getColumnIndex("ServiceVinId")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("id", cursor.getString(cursor.getColumnIndex("ServiceVinId"))));
						// ServiceVinId, the server key written back after a successful upload, is
						// sent just above as id, so a row uploaded once carries that key on later
						// passes; EndUpdateDate goes out as mobile_endUpdateDate.
						if (cursor.getString(cursor.getColumnIndex("EndUpdateDate")) != null
								&& !cursor.getString(cursor.getColumnIndex("EndUpdateDate")).toLowerCase().equals("null"))
							params.add(new BasicNameValuePair("mobile_endUpdateDate", cursor.getString(cursor.getColumnIndex("EndUpdateDate"))));
						// 增加用户名信息，以标识是哪个用户修改车辆信息
						params.add(new BasicNameValuePair("userVos[0].userName", userName));
						// 准备好数据向服务端调用接口
						HttpPost request = new HttpPost(UPLOAD_URL);
						// par and action are added after the record fields and name the server
						// operation, json_vin_edit.
						params.add(new BasicNameValuePair("par", "request-post"));
						params.add(new BasicNameValuePair("action", "json_vin_edit"));
						HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
						request.setEntity(entity);
						HttpClient client = new DefaultHttpClient();
						// execute blocks this thread until a response arrives or an exception is
						// thrown, and an exception ends the whole pass.
						HttpResponse response = client.execute(request);
						int code = response.getStatusLine().getStatusCode();
						// Any non-200 code leaves the row unchanged, so if it still meets the
						// query's conditions it is sent again on the next pass.
						if (code == 200) {
							String str = EntityUtils.toString(response.getEntity());
							JSONObject root_Json = new JSONObject(str);
							// status arrives as a string inside the JSON; a missing key or
							// non-numeric text throws, which counts as an error and abandons the
							// rest of this pass.
							int status = Integer.parseInt(root_Json.getString("status").toString());
							if (status == 1) {// 调用更新服务端成功后，更新状态位为已更新
								JSONObject vinVo = root_Json.getJSONObject("vinVo");
								int service_vinId = vinVo.getInt("id");
								ContentValues cv = new ContentValues();
								// Each ratio falls back to a fixed default when the server sends
								// the text null, so after a successful upload the Formula1Ratio1
								// and IdlingRatio1 conditions in the query no longer match this
								// row.
								if (!"null".equals(vinVo.getString("formula1Ratio1")))
									cv.put("Formula1Ratio1", vinVo.getString("formula1Ratio1"));
								else
									cv.put("Formula1Ratio1", "3600");
								if (!"null".equals(vinVo.getString("formula2Ratio1")))
									cv.put("Formula2Ratio1", vinVo.getString("formula2Ratio1"));
								else
									cv.put("Formula2Ratio1", "3000");
								if (!"null".equals(vinVo.getString("idlingRatio1")))
									cv.put("IdlingRatio1", vinVo.getString("idlingRatio1"));
								else
									cv.put("IdlingRatio1", "20");
								if (!"null".equals(vinVo.getString("idlingRatio2")))
									cv.put("IdlingRatio2", vinVo.getString("idlingRatio2"));
								else
									cv.put("IdlingRatio2", "40");
								// UpdateStatus 2 marks the row as uploaded, so later passes skip
								// it unless it is set back to 1 or NULL; the server id is stored
								// as ServiceVinId for later edits.
								cv.put("UpdateStatus", "2");
								cv.put("ServiceVinId", service_vinId);
								db.update("t_vin", cv, "Id=?", new String[] { vinId });
							}
						}
					}
					}
				// An interrupt during this sleep is caught by the generic handler below and
				// counted as an error instead of ending the loop.
				Thread.sleep(10 * 1000L);
			} catch (Exception e) {
				// Any failure, whether network, JSON or database, ends the current pass; the loop
				// retries after another ten seconds.
				errorCount++;
				Log.e("UploadVinThread", "上传车辆信息失败", e);
				try {
					Thread.sleep(10 * 1000L);
				} catch (InterruptedException ie) {
					// An interrupt during the back-off sleep restores the interrupt flag and ends
					// run.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}while(errorCount <= 20);
	}
}
