/*
 * Uploads the locally stored details of one VIN to the server, one POST per matching row. It runs
 * only when the user is not on a trial login and uploading is enabled. It reads every t_vin row
 * for the given VIN, builds a form-parameter map from its non-empty columns, posts it as UTF-8 and
 * logs the JSON status from the reply. Any failure is caught and printed, and the cursor is always
 * closed afterwards.
 */
package com.auto.thread;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.HttpRequestProxy;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 每次上传一条
 */
public class UploadVinThread_v3 implements Runnable{
	/**
	 * Static, so every instance shares one tag; each constructor rewrites it with its own class
	 * name, and log reads whatever value is current.
	 */
	static String TAG = "override";
	/**
	 * Endpoint that every row's parameters are posted to.
	 */
	public static final String UPLOAD_URL = "http://www.qcwp.com/json/doVin.action";
	public String vinCode;
	public int requestTimeOutCount = 0;//请求超时次数
	
	private Context context;
	
	/**
	 * The VIN given here selects which t_vin rows are uploaded; it is stored as given, without a
	 * check.
	 */
	public UploadVinThread_v3(Context context, String vinCode) {
		super();
		this.context = context;
		this.vinCode = vinCode;
		TAG = "override "+this.getClass().getSimpleName();
	}
	
	public void run() {
		
		// Both conditions must hold; otherwise run returns at once and sends nothing.
		if(!DbUtils.isTryUserLogin(context) && StartService.isUpload(context)){
			
			/** 从数据库读取用户名 **/
			String userName = DbUtils.queryUserName(context);
			/** 从数据库读取用户ID **/
			DbUtils.queryUserId(context);
			// Declared outside the try so that the finally block can close it even when the query
			// or a later step throws.
			Cursor cursor = null;
			
			try {
				
				/******************* 读取数据库中该VIN码的记录 ********************/
				cursor = DbUtils.getDb(context).rawQuery("select * from t_vin where VinCode is ?", new String[]{String.valueOf(this.vinCode)});
			 	
				// With zero matching rows no request is made and nothing is logged.
				if (cursor.getCount() > 0) {
					
					// Each matching row becomes a separate request, so a VIN stored twice is
					// posted twice.
					while(cursor.moveToNext()){
						GeneralHelper.d("发现本地数据库更改>>>");
						
						cursor.getString(cursor.getColumnIndex("Id"));
						HashMap<String,String> params = new HashMap<String,String>();
						// These two fixed fields go with every request, whatever the row holds.
						params.put("par", "request-post");
						params.put("action", "json_vin_edit");
						params.put("userVos[0].userName", userName); // 用户名
						// Unlike the fields below, the plate number is put in with no check, so a
						// null column value is put into the map as null.
						params.put("carNumber", cursor.getString(cursor.getColumnIndex("CarNumber"))); // 车牌号
						// Every optional column follows the same rule: it is sent only when not
						// SQL NULL and not the text "null" in any case, so "NULL" or "Null" leaves
						// the key out of the request entirely rather than sending it empty.
						if(cursor.getString(cursor.getColumnIndex("VinCode"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("VinCode")).toLowerCase().equals("null")){//null String
							params.put("vinCode", cursor.getString(cursor.getColumnIndex("VinCode"))); // 汽车识别代码
						}
						if(cursor.getString(cursor.getColumnIndex("TotalMileage"))!=null
								&& !cursor.getString(cursor.getColumnIndex("TotalMileage")).toLowerCase().equals("null")){
							params.put("totalMileage", cursor.getString(cursor.getColumnIndex("TotalMileage"))); // 里程 50000
						}
						if(cursor.getString(cursor.getColumnIndex("SpValue"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("SpValue")).toLowerCase().equals("null")){ 
							// The stored value goes through GeneralHelper.changeSpValue before it
							// is sent, so the server receives the converted form, not the raw
							// column.
							params.put("spValue", GeneralHelper.changeSpValue(cursor.getString(cursor.getColumnIndex("SpValue")))); // 保养周期 1
						}
						if(cursor.getString(cursor.getColumnIndex("VinCodeDataSource"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("VinCodeDataSource")).toLowerCase().equals("null")){ 
							params.put("vinCodeDataSource", cursor.getString(cursor.getColumnIndex("VinCodeDataSource"))); // vin数据来源
						}
						if(cursor.getString(cursor.getColumnIndex("IsTestSteer"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("IsTestSteer")).toLowerCase().equals("null")){ 
							params.put("isTestSteer", cursor.getString(cursor.getColumnIndex("IsTestSteer"))); // 是否测试方向盘
						}
						if(cursor.getString(cursor.getColumnIndex("OwnerName"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("OwnerName")).toLowerCase().equals("null")){ 
							params.put("ownerName", cursor.getString(cursor.getColumnIndex("OwnerName")));
						}
						if(cursor.getString(cursor.getColumnIndex("BuyDate"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("BuyDate")).toLowerCase().equals("null")){ 
							// Each space becomes a "T", so a stored "yyyy-MM-dd HH:mm:ss" value is
							// sent as "yyyy-MM-ddTHH:mm:ss".
							params.put("buyDate", cursor.getString(cursor.getColumnIndex("BuyDate")).replace(" ", "T"));
						}
						
						/*************服务端同步vin信息字段*************************/
						if(cursor.getString(cursor.getColumnIndex("CarTypeId"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("CarTypeId")).toLowerCase().equals("null")){ 
							params.put("carTypeId", cursor.getString(cursor.getColumnIndex("CarTypeId"))); 
						}
						if(cursor.getString(cursor.getColumnIndex("ManufacturerAddress"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("ManufacturerAddress")).toLowerCase().equals("null")){ 
							params.put("manufacturerAddress", cursor.getString(cursor.getColumnIndex("ManufacturerAddress")));
						}
						if(cursor.getString(cursor.getColumnIndex("CarSeriesId"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("CarSeriesId")).toLowerCase().equals("null")){ 
							params.put("carSeriesId", cursor.getString(cursor.getColumnIndex("CarSeriesId")));
						}
						if(cursor.getString(cursor.getColumnIndex("ProductiveYear"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("ProductiveYear")).toLowerCase().equals("null")){ 
							params.put("productiveYear", cursor.getString(cursor.getColumnIndex("ProductiveYear")));
						}
						if(cursor.getString(cursor.getColumnIndex("Country"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("Country")).toLowerCase().equals("null")){ 
							params.put("country", cursor.getString(cursor.getColumnIndex("Country")));
						}
						if(cursor.getString(cursor.getColumnIndex("LiterAvg"))!=null // 车辆参数
								&& !cursor.getString(cursor.getColumnIndex("LiterAvg")).toLowerCase().equals("null")){ 
							params.put("literAvg", cursor.getString(cursor.getColumnIndex("LiterAvg")));
						}
						if(cursor.getString(cursor.getColumnIndex("MaintenanceInterval"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("MaintenanceInterval")).toLowerCase().equals("null")){ 
							params.put("maintenanceInterval", cursor.getString(cursor.getColumnIndex("MaintenanceInterval")));
						}
						if(cursor.getString(cursor.getColumnIndex("CarColor"))!=null // 车辆信息
								&& !cursor.getString(cursor.getColumnIndex("CarColor")).toLowerCase().equals("null")){ 
							params.put("carColor", cursor.getString(cursor.getColumnIndex("CarColor")));
						}
						if(cursor.getString(cursor.getColumnIndex("FuelOilType"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("FuelOilType")).toLowerCase().equals("null")){ 
							params.put("fuelOilType", cursor.getString(cursor.getColumnIndex("FuelOilType")));
						}
						if(cursor.getString(cursor.getColumnIndex("CarPic"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("CarPic")).toLowerCase().equals("null")){ 
							params.put("carPic", cursor.getString(cursor.getColumnIndex("CarPic")));
						}
						if(cursor.getString(cursor.getColumnIndex("Mid"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("Mid")).toLowerCase().equals("null")){ 
							params.put("mid", cursor.getString(cursor.getColumnIndex("Mid")));
						}
						if(cursor.getString(cursor.getColumnIndex("ManufacturerId"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("ManufacturerId")).toLowerCase().equals("null")){
							params.put("manufacturerId", cursor.getString(cursor.getColumnIndex("ManufacturerId"))); 
						}
						if(cursor.getString(cursor.getColumnIndex("Nick"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("Nick")).toLowerCase().equals("null")){ 
							params.put("nick", cursor.getString(cursor.getColumnIndex("Nick")));
						}
						if(cursor.getString(cursor.getColumnIndex("IsByHandInput"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("IsByHandInput")).toLowerCase().equals("null")){ 
							params.put("isByHandInput", cursor.getString(cursor.getColumnIndex("IsByHandInput"))); // 是否手填vin
						}
						if(cursor.getString(cursor.getColumnIndex("Displacement"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("Displacement")).toLowerCase().equals("null")){ 
							params.put("displacement", cursor.getString(cursor.getColumnIndex("Displacement")));
						}
						if(cursor.getString(cursor.getColumnIndex("ServiceVinId"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("ServiceVinId")).toLowerCase().equals("null")){ 
							// The server-side row id is sent under the plain key "id", not a name
							// derived from the column.
							params.put("id", cursor.getString(cursor.getColumnIndex("ServiceVinId"))); // 存在则为编辑vin信息
						}
						if(cursor.getString(cursor.getColumnIndex("EndUpdateDate"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("EndUpdateDate")).toLowerCase().equals("null")){ 
							// The local last-update time is sent under a "mobile_" prefixed key.
							params.put("mobile_endUpdateDate", cursor.getString(cursor.getColumnIndex("EndUpdateDate")));
						}
						if(cursor.getString(cursor.getColumnIndex("EngineNo"))!=null 
								&& !cursor.getString(cursor.getColumnIndex("EngineNo")).toLowerCase().equals("null")){ 
							params.put("engineno", cursor.getString(cursor.getColumnIndex("EngineNo")));
						}
						
						// The whole map is logged, user name included, before the request goes
						// out.
						log("上传VIN信息：vinCode:"+vinCode
								+",上传的参数值params:"+params.toString());
						
						String str = HttpRequestProxy.doPost(UPLOAD_URL, params, "UTF-8");
						
						log("上传VIN信息：vinCode:"+vinCode
								+",上传的参数值后返回:"+str);
						
						// If the reply is not JSON, lacks "status" or holds a non-integer status,
						// this throws and control jumps to the catch, so no later rows for this
						// VIN are sent.
						int status = Integer.parseInt(new JSONObject(str).getString("status").toString());
						log("上传VIN信息：status："+status+"，str："+str);
					}
				}
			}catch (Exception e) {
				// Any exception from the query, the POST or the parsing ends the whole run here;
				// it is only printed, and there is no retry.
				e.printStackTrace();
			}finally {
				// Runs on every path out of the try, after success or after an exception.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Every message is prefixed with ':' and logged at info level under the shared TAG.
	 */
	private static void log(String message) {
		Log.i(TAG, ":" + message);
	}
}
