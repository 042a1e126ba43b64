/*
 * Uploads the locally stored vehicle rows for one VIN to a web endpoint and, when the server
 * confirms success, writes values from its reply back into the same rows. run() stops early when
 * DbUtils.isTryUserLogin is true or StartService.isUpload is false. Otherwise it selects every
 * t_vin row whose VinCode matches, turns each row into a form-encoded POST and parses the JSON
 * reply. Only an HTTP 200 whose status is 1 changes the local row; any other outcome leaves it as
 * it was. The whole pass runs inside one try block, so the first exception ends the loop and the
 * rows after it are not sent.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.auto.service.start.StartService;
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
 * Meant to be handed to a thread or executor. It holds only the context and the VIN, and it reads
 * and writes the database through DbUtils on whatever thread runs it.
 */
public class UploadVinThread_v2 implements Runnable {
	private Context context;
	public  String vinCode;
    /**
     * Fixed endpoint used for every row's POST. Only the form parameters differ between requests.
     */
    public static final String UPLOAD_URL ="http://www.vin-upload.example/json/doVin.action";
	public  int requestTimeOutCount=0;
	
	/**
	 * The tag is static, so it is shared by all instances. Each constructor call overwrites it,
	 * and log() reads whatever value was written last.
	 */
	static String TAG="override";
	
	private  static void log(String log) {
		Log.i(TAG, ":" + log);
	}
	
	/**
	 * 新记录 交互web 成功后上传成功 必须更新 本地数据库标识
	 */

	public UploadVinThread_v2(Context context, String vinCode) {
		super();
		this.context = context;
		this.vinCode=vinCode;
		// Adds the simple class name so that log lines from this runnable can be filtered apart
		// from the rest.
		TAG="override " + getClass().getSimpleName();
	}
	
	/**
	 * Both guards return before any cursor is opened. In those cases nothing is queried, sent or
	 * closed.
	 */
	public void run() {
		if(DbUtils.isTryUserLogin(context)){
			return;
		}
 		if(!StartService.isUpload(context)){
			 return;
		}
 		// Read once before the loop. Every row's request then carries the same value under the key
 		// userVos[0].userName.
 		String userName=DbUtils.queryUserName(context);
		DbUtils.queryUserId(context);
		Cursor cursor=null;
		try {
			// The VIN is bound as a parameter. String.valueOf turns a null vinCode into the
			// four-letter text "null", so a null VIN matches only rows that hold that literal
			// text, never rows whose VinCode is SQL NULL.
			cursor=DbUtils.getDb(context).rawQuery("select * from t_vin where VinCode is ?", new String[]{String.valueOf(vinCode)});
			if(cursor.getCount()>0){
				while(cursor.moveToNext()){
					GeneralHelper.d("发现本地数据库更改>>>");
					// The local primary key is kept here so that the update after a successful
					// upload hits exactly this row, even if several rows share the VIN.
					String record_id= cursor.getString(cursor.getColumnIndex("Id"));
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("carNumber",cursor.getString(cursor.getColumnIndex("CarNumber"))));
					// Each optional column is sent only when it is neither SQL NULL nor the text
					// "null" in any letter case. For example, a CalibrationId stored as "NULL"
					// lowercases to "null" and is skipped, while "0" is sent. CarNumber above is
					// always added, even when its value is null.
					if(cursor.getString(cursor.getColumnIndex("VinCode"))!=null && !cursor.getString(cursor.getColumnIndex("VinCode")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("vinCode",cursor.getString(cursor.getColumnIndex("VinCode"))));
					}
					if(cursor.getString(cursor.getColumnIndex("CalibrationId"))!=null && !cursor.getString(cursor.getColumnIndex("CalibrationId")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("calibrationId",cursor.getString(cursor.getColumnIndex("CalibrationId"))));
					}
					if(cursor.getString(cursor.getColumnIndex("CalibrationIdDataSource"))!=null && !cursor.getString(cursor.getColumnIndex("CalibrationIdDataSource")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("calibrationIdDataSource",cursor.getString(cursor.getColumnIndex("CalibrationIdDataSource"))));
					}
					if(cursor.getString(cursor.getColumnIndex("TotalMileage"))!=null && !cursor.getString(cursor.getColumnIndex("TotalMileage")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("totalMileage",cursor.getString(cursor.getColumnIndex("TotalMileage"))));
					}  
					if(cursor.getString(cursor.getColumnIndex("SpValue"))!=null && !cursor.getString(cursor.getColumnIndex("SpValue")).toLowerCase().equals("null")){
						// SpValue is not sent as stored. It is first passed through
						// GeneralHelper.changeSpValue, and the result is what goes out as spValue.
						params.add(new BasicNameValuePair("spValue",GeneralHelper.changeSpValue(cursor.getString(cursor.getColumnIndex("SpValue")))));
					}   
					if(cursor.getString(cursor.getColumnIndex("VinCodeDataSource"))!=null && !cursor.getString(cursor.getColumnIndex("VinCodeDataSource")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("vinCodeDataSource",cursor.getString(cursor.getColumnIndex("VinCodeDataSource"))));
					}
					if(cursor.getString(cursor.getColumnIndex("IsTestSteer"))!=null && !cursor.getString(cursor.getColumnIndex("IsTestSteer")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("isTestSteer",cursor.getString(cursor.getColumnIndex("IsTestSteer"))));
					}
					if(cursor.getString(cursor.getColumnIndex("OwnerName"))!=null && !cursor.getString(cursor.getColumnIndex("OwnerName")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("ownerName",cursor.getString(cursor.getColumnIndex("OwnerName"))));
					}
					if(cursor.getString(cursor.getColumnIndex("BuyDate"))!=null && !cursor.getString(cursor.getColumnIndex("BuyDate")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("buyDate",cursor.getString(cursor.getColumnIndex("BuyDate"))));
					}
					if(cursor.getString(cursor.getColumnIndex("CarTypeId"))!=null && !cursor.getString(cursor.getColumnIndex("CarTypeId")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("carTypeId",cursor.getString(cursor.getColumnIndex("CarTypeId"))));
					}
					if(cursor.getString(cursor.getColumnIndex("ManufacturerAddress"))!=null && !cursor.getString(cursor.getColumnIndex("ManufacturerAddress")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("manufacturerAddress",cursor.getString(cursor.getColumnIndex("ManufacturerAddress"))));
					}
					if(cursor.getString(cursor.getColumnIndex("CarSeriesId"))!=null && !cursor.getString(cursor.getColumnIndex("CarSeriesId")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("carSeriesId",cursor.getString(cursor.getColumnIndex("CarSeriesId"))));
					}
					if(cursor.getString(cursor.getColumnIndex("ProductiveYear"))!=null && !cursor.getString(cursor.getColumnIndex("ProductiveYear")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("productiveYear",cursor.getString(cursor.getColumnIndex("ProductiveYear"))));
					}
					if(cursor.getString(cursor.getColumnIndex("Country"))!=null && !cursor.getString(cursor.getColumnIndex("Country")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("country",cursor.getString(cursor.getColumnIndex("Country"))));
					}
					if(cursor.getString(cursor.getColumnIndex("LiterAvg"))!=null && !cursor.getString(cursor.getColumnIndex("LiterAvg")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("literAvg",cursor.getString(cursor.getColumnIndex("LiterAvg"))));
					}
					if(cursor.getString(cursor.getColumnIndex("MaintenanceInterval"))!=null && !cursor.getString(cursor.getColumnIndex("MaintenanceInterval")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("maintenanceInterval",cursor.getString(cursor.getColumnIndex("MaintenanceInterval"))));
					}
					if(cursor.getString(cursor.getColumnIndex("CarColor"))!=null && !cursor.getString(cursor.getColumnIndex("CarColor")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("carColor",cursor.getString(cursor.getColumnIndex("CarColor"))));
					}
					if(cursor.getString(cursor.getColumnIndex("FuelOilType"))!=null && !cursor.getString(cursor.getColumnIndex("FuelOilType")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("fuelOilType",cursor.getString(cursor.getColumnIndex("FuelOilType"))));
					}
					if(cursor.getString(cursor.getColumnIndex("CarPic"))!=null && !cursor.getString(cursor.getColumnIndex("CarPic")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("carPic",cursor.getString(cursor.getColumnIndex("CarPic"))));
					}
					if(cursor.getString(cursor.getColumnIndex("Mid"))!=null && !cursor.getString(cursor.getColumnIndex("Mid")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("mid",cursor.getString(cursor.getColumnIndex("Mid"))));
					}
					if(cursor.getString(cursor.getColumnIndex("ManufacturerId"))!=null && !cursor.getString(cursor.getColumnIndex("ManufacturerId")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("manufacturerId",cursor.getString(cursor.getColumnIndex("ManufacturerId"))));
					}
					if(cursor.getString(cursor.getColumnIndex("Nick"))!=null && !cursor.getString(cursor.getColumnIndex("Nick")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("nick",cursor.getString(cursor.getColumnIndex("Nick"))));
					}
					if(cursor.getString(cursor.getColumnIndex("IsByHandInput"))!=null && !cursor.getString(cursor.getColumnIndex("IsByHandInput")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("isByHandInput",cursor.getString(cursor.getColumnIndex("IsByHandInput"))));
					}
					if(cursor.getString(cursor.getColumnIndex("Displacement"))!=null && !cursor.getString(cursor.getColumnIndex("Displacement")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("displacement",cursor.getString(cursor.getColumnIndex("Displacement"))));
					}
					if(cursor.getString(cursor.getColumnIndex("ServiceVinId"))!=null && !cursor.getString(cursor.getColumnIndex("ServiceVinId")).toLowerCase().equals("null")){
						// The local ServiceVinId column goes out under the key "id", which is the
						// same id the server returns in vinVo after a successful upload.
						params.add(new BasicNameValuePair("id",cursor.getString(cursor.getColumnIndex("ServiceVinId"))));
					}
					if(cursor.getString(cursor.getColumnIndex("EndUpdateDate"))!=null && !cursor.getString(cursor.getColumnIndex("EndUpdateDate")).toLowerCase().equals("null")){
						// Several keys differ from their column names: EndUpdateDate is sent as
						// mobile_endUpdateDate and EngineNo as engineno.
						params.add(new BasicNameValuePair("mobile_endUpdateDate",cursor.getString(cursor.getColumnIndex("EndUpdateDate"))));
					}
					if(cursor.getString(cursor.getColumnIndex("EngineNo"))!=null && !cursor.getString(cursor.getColumnIndex("EngineNo")).toLowerCase().equals("null")){
						params.add(new BasicNameValuePair("engineno",cursor.getString(cursor.getColumnIndex("EngineNo"))));
					}
					params.add(new BasicNameValuePair("userVos[0].userName",userName));
					HttpPost request=new HttpPost(UPLOAD_URL);
					
					// These two fixed fields are added to every request, after all the row data.
					params.add(new BasicNameValuePair("par","request-post"));
					params.add(new BasicNameValuePair("action","json_vin_edit"));
					log("上传VIN信息：vinCode:"+vinCode+",上传的参数值params:"+params);
					// Form-encodes the list as UTF-8, so non-ASCII text such as owner names or
					// colours survives the POST.
					HttpEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
					request.setEntity(entity);
					// A new client is created for every row, and nothing here sets a timeout on
					// it. A slow server therefore holds this runnable for as long as the client's
					// default behaviour allows.
					HttpClient client = new DefaultHttpClient(); 
					HttpResponse httpResponse = client.execute(request);
					
					log("上传VIN信息：vinCode:"+vinCode+",response.getStatusLine().getStatusCode():"+httpResponse.getStatusLine().getStatusCode());
					// Any status other than 200 is only logged. The row keeps its UpdateStatus and
					// is not retried here.
					if(httpResponse.getStatusLine().getStatusCode()==200){
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						JSONObject root_Json=new JSONObject(strResult);
						// status is read as a string and parsed. A value such as "1" gives 1.
						// Non-numeric text throws, the catch block takes over, and no update
						// happens for this row or any later row.
						int status=Integer.parseInt(root_Json.getString("status").toString());
						log("上传VIN信息：status："+status+"，str："+strResult);
						if(status==1){
							JSONObject vinVo=root_Json.getJSONObject("vinVo");
							int service_vinId=vinVo.getInt("id");
							ContentValues values = new ContentValues();
							// With org.json, a JSON null read through getString comes back as the
							// text "null". In that case, or when the server sends that text, the
							// fixed default is stored instead. A missing key throws, and the row
							// is not updated.
							if(!"null".equals(vinVo.getString("formula1Ratio1"))){
								values.put("Formula1Ratio1", vinVo.getString("formula1Ratio1"));
							}else{
								values.put("Formula1Ratio1", "3600");
							}
							if(!"null".equals(vinVo.getString("formula2Ratio1"))){
								values.put("Formula2Ratio1", vinVo.getString("formula2Ratio1"));
							}else{
								values.put("Formula2Ratio1", "3000");
							}
							if(!"null".equals(vinVo.getString("idlingRatio1"))){
								values.put("IdlingRatio1", vinVo.getString("idlingRatio1"));
							}else{
								values.put("IdlingRatio1", "20");
							}
							if(!"null".equals(vinVo.getString("idlingRatio2"))){
								values.put("IdlingRatio2", vinVo.getString("idlingRatio2"));
							}else{
								values.put("IdlingRatio2", "40");
							}
							// UpdateStatus is set to the fixed value 2, and the server's id is
							// stored alongside it. Both are written together with the four ratio
							// columns in a single update.
							values.put("UpdateStatus", "2");
							values.put("ServiceVinId",service_vinId);
							// The update is keyed on the local Id captured at the start of this
							// iteration, not on the VIN. Other rows with the same VIN are updated
							// only on their own pass through the loop.
							DbUtils.getDb(context).update("t_vin",values, "Id=?",new String[]{record_id});
							log("上传VIN信息：上传成功，更新修改状态完成！");
						}
						 
					}
					
				}
			}
		} catch (Exception e) {
			// Network, JSON and parse errors all end up here. They are printed, not rethrown, so
			// the caller of run() never sees a failure.
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including early failure. The guard covers the
			// case where rawQuery threw before a cursor was assigned.
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
}
