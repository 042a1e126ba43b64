/*
 * Keeps each of the current user's vehicles (t_vin rows) in step with the server. For each VIN,
 * run asks the server whether anything changed since the row's EndUpdateDate. Depending on the
 * answer, it starts a separate thread running UploadVinThread_v3 or UpdataLocalVinRunnable for
 * that VIN; run does not wait for these threads. uploadVinData is a static helper that posts one
 * local VIN row as form fields and, on a successful reply, writes server-assigned values back into
 * that row. Both paths work on the SQLite database obtained from DbUtils.getDb.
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
import com.auto.utils.GeneralHelper;
import com.auto.utils.HttpRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 控制上传与本地vin服务器是否有更新数据库上最新的单位数值进行更新
 */
public class IsSynchroRunnable extends DbBase implements Runnable {
	/**
	 * Static, so each new instance rewrites the single tag used by the static log method.
	 */
	static String TAG = "override";
	/**
	 * Endpoint for the has_need_update check in run; uploadVinData posts to UPLOAD_URL instead.
	 */
	String http = "http://www.carservice.example/api/doCarApi.action";
	private Context context;
	public static final String UPLOAD_URL = "http://www.carservice.example/json/doVin.action";	

	public IsSynchroRunnable(Context context) {
		super();
		this.context = context;
		TAG = "override " + getClass().getSimpleName();
	}

	@Override
	public void run() {
		try {
			// Same early exit as the other sync tasks: a try-user login or disabled uploading
			// means no VIN is checked.
			if (DbUtils.isTryUserLogin(context)
					|| !StartService.isUpload(context))
				return;

			/** 一个用户有多个vin用户有几个VIN */
			Cursor vinCursor = DbUtils
					.getDb(context)
					.rawQuery(
							"select * from t_vin where Id in (Select VinId from t_user_join_vin where t_user_join_vin.UserId = ? )",
							new String[] { DbUtils.queryUserId(context) });
			log("控制上传与下传VIN开启");
			// Every VIN joined to the user is checked with one blocking request at a time; an
			// exception for any VIN leaves the loop and goes to the exception handler.
			if (vinCursor.getCount() > 0) {
				while (vinCursor.moveToNext()) {
					// vin码
					String vinCode = getStr(vinCursor, "VinCode");
					// Vin最后更新时间
					String endUpdateDate = getStr(vinCursor,
							"EndUpdateDate");
					// A row with no EndUpdateDate is compared using a fixed fallback timestamp
					// instead of sending null.
					if (endUpdateDate == null)
						endUpdateDate = "2012-01-01 00:00:00";
					// 将当前vin码的更新数据查询对比是否需要上传或下载
					Map<String, String> params = new HashMap<String, String>();
					params.put("s", "client");
					params.put("m", "has_need_update");
					params.put("vinCode", vinCode);
					params.put("updateDate", endUpdateDate);
					String result = HttpRequestProxy.doPost(http, params,
							"UTF-8");
					// The reply is treated as a JSON object; a non-object reply fails the cast and
					// ends the loop through the catch.
					JSONObject obj = (JSONObject) JSONObject.parse(result);
					// Concatenating with an empty string makes numeric and string status values
					// compare alike: a number 1 and the string "1" both become "1", while a
					// missing status becomes "null" and matches neither branch.
					String status = ""+obj.get("status"); 
					status = status.trim();
					log("控制上传与下传VIN,当前vincode:" + vinCode + "，EndUpdateDate:" + endUpdateDate+"，"+status+"，返回信息："+result);
					// 1：上传本地vin，2：更新本地vin，其余不处理
					if ("1".equals(status)) {
						// Each action gets its own new thread, so several VINs may be uploading or
						// updating at once while this loop moves on.
						new Thread(new UploadVinThread_v3(context, vinCode)).start();
					} else if ("2".equals(status)) {
						new Thread(new UpdataLocalVinRunnable(context, vinCode)).start();
					}
				}
			}
			DbUtils.close(vinCursor);
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}
	
	public void updateLocalVinData(Context context) {
	}

	/**
	 * 上传VIN
	 */
	public static void uploadVinData(Context context, String vinCode) {
		// Looks up the t_vin row whose VinCode matches; when no row matches, nothing is sent and
		// nothing is updated.
		try {
			
				Cursor vinCurs = DbUtils
						.getDb(context)
						.rawQuery(
								"select * from t_vin where VinCode is ?",
								new String[] { vinCode });
				// If several rows share the VIN code, only the first is uploaded; its local Id is
				// kept so the later update targets exactly this row.
				if (vinCurs.getCount() > 0) {
					vinCurs.moveToNext();
					String vinId = vinCurs.getString(vinCurs.getColumnIndex("Id"));
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// carNumber is the only column always sent; each column below is added only
					// when its text is neither SQL NULL nor the word "null" in any letter case, so
					// "NULL" or "Null" is skipped too.
					params.add(new BasicNameValuePair("carNumber",vinCurs.getString(vinCurs.getColumnIndex("CarNumber"))));
					if(vinCurs.getString(vinCurs.getColumnIndex("VinCode"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("VinCode")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("vinCode",vinCurs.getString(vinCurs.getColumnIndex("VinCode"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("CalibrationId"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("CalibrationId")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("calibrationId",vinCurs.getString(vinCurs.getColumnIndex("CalibrationId"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("CalibrationIdDataSource"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("CalibrationIdDataSource")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("calibrationIdDataSource",vinCurs.getString(vinCurs.getColumnIndex("CalibrationIdDataSource"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("TotalMileage"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("TotalMileage")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("totalMileage",vinCurs.getString(vinCurs.getColumnIndex("TotalMileage"))));
					
					// SpValue is not sent as stored but is passed through
					// GeneralHelper.changeSpValue first.
					if(vinCurs.getString(vinCurs.getColumnIndex("SpValue"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("SpValue")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("spValue",GeneralHelper.changeSpValue(vinCurs.getString(vinCurs.getColumnIndex("SpValue")))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("VinCodeDataSource"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("VinCodeDataSource")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("vinCodeDataSource",vinCurs.getString(vinCurs.getColumnIndex("VinCodeDataSource"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("IsTestSteer"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("IsTestSteer")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("isTestSteer",vinCurs.getString(vinCurs.getColumnIndex("IsTestSteer"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("OwnerName"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("OwnerName")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("ownerName",vinCurs.getString(vinCurs.getColumnIndex("OwnerName"))));
				
					if(vinCurs.getString(vinCurs.getColumnIndex("BuyDate"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("BuyDate")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("buyDate",vinCurs.getString(vinCurs.getColumnIndex("BuyDate"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("CarTypeId"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("CarTypeId")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("carTypeId",vinCurs.getString(vinCurs.getColumnIndex("CarTypeId"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("ManufacturerAddress"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("ManufacturerAddress")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("manufacturerAddress",vinCurs.getString(vinCurs.getColumnIndex("ManufacturerAddress"))));
				
					if(vinCurs.getString(vinCurs.getColumnIndex("CarSeriesId"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("CarSeriesId")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("carSeriesId",vinCurs.getString(vinCurs.getColumnIndex("CarSeriesId"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("ProductiveYear"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("ProductiveYear")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("productiveYear",vinCurs.getString(vinCurs.getColumnIndex("ProductiveYear"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("Country"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("Country")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("country",vinCurs.getString(vinCurs.getColumnIndex("Country"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("LiterAvg"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("LiterAvg")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("literAvg",vinCurs.getString(vinCurs.getColumnIndex("LiterAvg"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("MaintenanceInterval"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("MaintenanceInterval")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("maintenanceInterval",vinCurs.getString(vinCurs.getColumnIndex("MaintenanceInterval"))));
				
					if(vinCurs.getString(vinCurs.getColumnIndex("CarColor"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("CarColor")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("carColor",vinCurs.getString(vinCurs.getColumnIndex("CarColor"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("FuelOilType"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("FuelOilType")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("fuelOilType",vinCurs.getString(vinCurs.getColumnIndex("FuelOilType"))));
				
					if(vinCurs.getString(vinCurs.getColumnIndex("CarPic"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("CarPic")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("carPic",vinCurs.getString(vinCurs.getColumnIndex("CarPic"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("Mid"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("Mid")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("mid",vinCurs.getString(vinCurs.getColumnIndex("Mid"))));
					
					
					if(vinCurs.getString(vinCurs.getColumnIndex("ManufacturerId"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("ManufacturerId")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("manufacturerId",vinCurs.getString(vinCurs.getColumnIndex("ManufacturerId"))));
				
					if(vinCurs.getString(vinCurs.getColumnIndex("Nick"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("Nick")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("nick",vinCurs.getString(vinCurs.getColumnIndex("Nick"))));
					
					if(vinCurs.getString(vinCurs.getColumnIndex("IsByHandInput"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("IsByHandInput")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("isByHandInput",vinCurs.getString(vinCurs.getColumnIndex("IsByHandInput"))));
				
					if(vinCurs.getString(vinCurs.getColumnIndex("Displacement"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("Displacement")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("displacement",vinCurs.getString(vinCurs.getColumnIndex("Displacement"))));
				
					// The locally stored ServiceVinId goes out under the field name id, and
					// EndUpdateDate under mobile_endUpdateDate.
					if(vinCurs.getString(vinCurs.getColumnIndex("ServiceVinId"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("ServiceVinId")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("id",vinCurs.getString(vinCurs.getColumnIndex("ServiceVinId")))); 
					if(vinCurs.getString(vinCurs.getColumnIndex("EndUpdateDate"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("EndUpdateDate")).toLowerCase().equals("null")))
					params.add(new BasicNameValuePair("mobile_endUpdateDate",vinCurs.getString(vinCurs.getColumnIndex("EndUpdateDate")))); 
					// EngineNo is sent under the all-lowercase name engineno.
					if(vinCurs.getString(vinCurs.getColumnIndex("EngineNo"))!=null&&(!vinCurs.getString(vinCurs.getColumnIndex("EngineNo")).toLowerCase().equals("null")))
						params.add(new BasicNameValuePair("engineno",vinCurs.getString(vinCurs.getColumnIndex("EngineNo"))));	
					
					// After the column fields come the owning user's name in indexed-list form,
					// userVos[0].userName, then the fixed par and action values.
					params.add(new BasicNameValuePair("userVos[0].userName",DbUtils.queryUserName(context)));		
					HttpPost request = new HttpPost(IsSynchroRunnable.UPLOAD_URL);
					params.add(new BasicNameValuePair("par", "request-post"));
					params.add(new BasicNameValuePair("action","json_vin_edit"));				
					// The list is form-URL-encoded as UTF-8, so non-ASCII text in any column
					// reaches the server intact.
					HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
					request.setEntity(entity);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(request);
						// A non-200 response leaves the local row untouched, as does any status
						// other than 1 below.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String responseData = EntityUtils.toString(response .getEntity());
							JSONObject root_Json = (JSONObject) JSONObject.parse(responseData);
							// status is read as text and parsed, so a missing or non-numeric
							// status throws, is caught below, and leaves the row unchanged.
							int status = Integer.parseInt(root_Json.getString("status").toString());
							if (status == 1)
							{
								// 用服务端返回的vin数据更新本地
								JSONObject vinVo_Json = root_Json.getJSONObject("vinVo");
								// The server's id for this VIN becomes the local ServiceVinId,
								// which later uploads send back as the id field.
								int service_vinId = vinVo_Json.getIntValue("id");
								ContentValues cv = new ContentValues();
								// Each of the four ratio columns takes the server value when
								// present and not the text "null", else a fixed default, so all
								// four are overwritten on every successful upload.
								if(vinVo_Json.getString("formula1Ratio1") != null && !"null".equals(vinVo_Json.getString("formula1Ratio1"))){
									cv.put("Formula1Ratio1", vinVo_Json.getString("formula1Ratio1"));
								}else{
									cv.put("Formula1Ratio1","3600");
								}
								if(vinVo_Json.getString("formula2Ratio1") != null && !"null".equals(vinVo_Json.getString("formula2Ratio1"))){
									cv.put("Formula2Ratio1", vinVo_Json.getString("formula2Ratio1"));
								}else{
									cv.put("Formula2Ratio1","3000");
								}
								if(vinVo_Json.getString("idlingRatio1") != null && !"null".equals(vinVo_Json.getString("idlingRatio1"))){
									cv.put("IdlingRatio1", vinVo_Json.getString("idlingRatio1"));
								}else{
									cv.put("IdlingRatio1","20");
								}
								if(vinVo_Json.getString("idlingRatio2") != null && !"null".equals(vinVo_Json.getString("idlingRatio2"))){
									cv.put("IdlingRatio2", vinVo_Json.getString("idlingRatio2"));
								}else{
									cv.put("IdlingRatio2","40");
								}
								//上传成功<=====================>更新本地vin数据
								if(vinVo_Json.getString("engineNo") != null && !"null".equals(vinVo_Json.getString("engineNo")))
									cv.put("EngineNo",vinVo_Json.getString("engineNo"));
							
								// UpdateStatus is set to "2" along with the server id; unlike the
								// ratios, EngineNo is only written when the server supplies one.
								cv.put("UpdateStatus","2");
								cv.put("ServiceVinId", service_vinId);
								// The update is keyed on the local Id captured before the request,
								// not on VinCode.
								DbUtils.getDb(context).update(
										"t_vin",
										cv,
										"Id=?",
										new String[] { vinId });

							}
						}
				}
				DbUtils.close(vinCurs);
				
		} catch (Exception e) {
			// Failures, network errors included, are only printed; the method returns normally
			// either way, and callers get no failure signal.
			e.printStackTrace();
		} 
	}

	/**
	 * Reads the static TAG that each constructor rewrites; only run logs through it.
	 */
	private static void log(String msg) {
		Log.i(TAG, ":" + msg);
	}
}
