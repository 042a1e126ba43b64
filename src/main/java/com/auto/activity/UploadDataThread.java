/*
 * Runs as a background uploader for recorded driving data. run() checks the login and upload
 * flags, opens the shared database and starts one UploadThread per row of t_user. Each
 * UploadThread loops until uploading is switched off. When the SD card is usable and Bluetooth is
 * not connected, it loads the user's vehicles and, for each one, reuses or builds a text file from
 * unsent t_travel_data rows. Over Wi-Fi it first asks the server how many bytes of that file it
 * holds, then sends either the rest or the whole file. After each pass it clears sent rows and
 * sleeps for an hour. The static db must be set by run() before any UploadThread starts, because
 * every thread reads it.
 */
package com.auto.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.start.StartService;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DbUtils;
import com.auto.utils.FileUtils;
import com.auto.utils.GeneralHelper;
import com.auto.vo.VinVo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 上传数据
 * 
 */
public class UploadDataThread implements Runnable {

	private static DatabaseHelper dbHelper = null;

	/**
	 * Shared by every UploadThread instance; assigned only in run(), before the threads are
	 * started.
	 */
	private static SQLiteDatabase db = null;

	/**
	 * Used for the upload-flag checks, the Wi-Fi check and the SharedPreferences lookup in the
	 * inner threads.
	 */
	private Context context;

	public UploadDataThread(Context context) {
		this.context = context;
	}

	/**
	 * Returns without starting anything when a try user is logged in or uploading is disabled;
	 * otherwise starts one independent upload thread per stored user.
	 */
	public void run() {
		
		
		if (DbUtils.isTryUserLogin(context))
			return;
		
		if (!StartService.isUpload(context))
			return;
		
		db = DbUtils.getDb(this.context);

		// The empty column array and empty selection query every column of every user row.
		Cursor cursor = db.query("t_user", new String[] {}, "", new String[] {}, null, null, null);

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				String username = cursor.getString(cursor.getColumnIndex("UserName"));
				int userId = cursor.getInt(cursor.getColumnIndex("Id"));
				
				// Meeting the try user's row ends the scan, so users listed after it get no
				// thread.
				if (username.equals(User.tryUserName)) {
					return;
				}
				
				// Each thread runs its own endless upload loop for this one user id and name.
				UploadThread uploadThread = new UploadThread(userId,	username);
				Thread thread = new Thread(uploadThread);
				thread.start();
			}
		}
		
		
	}

	/**
	 * Handles one user. run() loops over that user's vehicles, getFileFromDB() produces the file
	 * to send, and deleteUploadedDate() clears rows already flagged as sent.
	 */
	class UploadThread implements Runnable {

		 /**
		  * Files are kept under DIR/username on the SD card, and getFileFromDB() both scans and
		  * creates files there.
		  */
		 public static final String DIR = "qcwp";  
		private int userId;// 用户id

		private String username;// 用户名

		/**
		 * Set to VinCode_millis.txt each time a new data file is built.
		 */
		private String DATA_FILE_NAME = "";

		/**
		 * Overwritten both by run() for the vehicle query and by getFileFromDB() for the OnlyFlag
		 * query, so neither may rely on it after calling the other.
		 */
		private Cursor  cursor ;

		/**
		 * Target of the search_file query, which returns the byte count the server already holds
		 * for a file name.
		 */
		private String BASE_URL_STR = "http://www.travel-upload.example/json/doTravelData.action";
		
		/**
		 * Target of the raw file upload; the file name and total length travel as headers.
		 */
		private String UPlOAD_URL_STR = BASE_URL_STR + "?action=upload";

		/**
		 * 生成上传文件所需的最少OnlyFlag数量
		 */
		private static final int LOAD_ONLYFLAG_COUNT = 1;

		public UploadThread(int userId, String username) {
			this.userId = userId;
			this.username = username;
		}

		/**
		 * Each pass goes through all of the user's vehicles, then sleeps an hour. The break at 134
		 * and the return at 183 are the only exits, and both end the thread.
		 */
		public void run() {

			// After the first length query this client is replaced by one with a 20-second
			// connection timeout (212–214), and that one is reused afterwards.
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost();
			// Both requests are reused on every attempt; the URI, headers and entity are reset
			// before each execute.
			HttpPost httppost_upload = new HttpPost(UPlOAD_URL_STR);

			while (true) {

				try {
					boolean isSdCard = FileUtils.isSDCardAvailable();

					// sdcard可读可写且蓝牙状态不为2时才上传
					if (isSdCard && BluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
						
						if (!StartService.isUpload(context))
							break;
						
						List<VinVo> vinVoList = new ArrayList<VinVo>();
						
						cursor = null;
						
						
						
						// Picks the vehicles linked to this user through t_user_join_vin.
						cursor = db.rawQuery("Select * from t_vin where t_vin.Id in (Select VinId from t_user_join_vin where t_user_join_vin.UserId = ? )", new String[] { String.valueOf(userId)});

						if (cursor != null) {

							while (cursor.moveToNext()) {

								VinVo vinVo = new VinVo();
								vinVo.setId(cursor.getInt(cursor.getColumnIndex("Id")));
								vinVo.setVinCode(cursor.getString(cursor.getColumnIndex("VinCode")));
								vinVo.setCarNumber(cursor.getString(cursor.getColumnIndex("CarNumber")));
								vinVo.setCalibrationId(cursor.getString(cursor.getColumnIndex("CalibrationId")));
								vinVo.setCalibrationIdDataSource(cursor.getString(cursor.getColumnIndex("CalibrationIdDataSource")));
								vinVo.setTotalMileage(cursor.getString(cursor.getColumnIndex("TotalMileage")));
								// SpValue is passed through changeSpValue here when read and again
								// at 453 when written to the file.
								vinVo.setSpValue(GeneralHelper.changeSpValue(cursor.getString(cursor.getColumnIndex("SpValue"))));
								vinVo.setVinCodeDataSource(cursor.getString(cursor.getColumnIndex("VinCodeDataSource")));
								vinVo.setIsTestSteer(cursor.getString(cursor.getColumnIndex("IsTestSteer")));
								vinVo.setOwnerName(cursor.getString(cursor.getColumnIndex("OwnerName")));
								vinVo.setBuyDate(cursor.getString(cursor.getColumnIndex("BuyDate")));
								vinVo.setCarTypeId(cursor.getInt(cursor.getColumnIndex("CarTypeId")));
								vinVo.setManufacturerAddress(cursor.getString(cursor.getColumnIndex("ManufacturerAddress")));
								vinVo.setCarSeriesId(cursor.getInt(cursor.getColumnIndex("CarSeriesId")));
								vinVo.setProductiveYear(cursor.getString(cursor.getColumnIndex("ProductiveYear")));
								vinVo.setCountry(cursor.getString(cursor.getColumnIndex("Country")));
								vinVo.setLiterAvg(cursor.getString(cursor.getColumnIndex("LiterAvg")));
								vinVo.setMaintenanceInterval(cursor.getString(cursor.getColumnIndex("MaintenanceInterval")));
								vinVo.setCarColor(cursor.getString(cursor.getColumnIndex("CarColor")));
								vinVo.setFuelOilType(cursor.getString(cursor.getColumnIndex("FuelOilType")));
								vinVo.setCarPic(cursor.getString(cursor.getColumnIndex("CarPic")));
								vinVo.setMid(cursor.getInt(cursor.getColumnIndex("Mid")));
								vinVo.setManufacturerId(cursor.getInt(cursor.getColumnIndex("ManufacturerId")));
								vinVo.setNick(cursor.getString(cursor.getColumnIndex("Nick")));
								
								vinVoList.add(vinVo);
							}
						}
						
						GeneralHelper.d("获取到VIN数据：" + cursor.getCount() + "条");
						
						for (VinVo tmpVinVo : vinVoList) {
							
							// Switching uploads off mid-list ends the thread at once and leaves
							// the remaining vehicles untouched.
							if (!StartService.isUpload(context))
								return;
							
							// Returns a finished file, either left from an earlier pass or newly
							// built, or null when this vehicle has nothing to send.
							File file = getFileFromDB(tmpVinVo, db, userId, username);
							
							if(file != null){
								
								boolean uploadStatus = false;
								
								// Retries every 10 s until the server reports the full length or
								// the file is gone. While Wi-Fi is inactive nothing is sent and
								// the loop only sleeps, so this vehicle blocks the rest of the
								// list.
								while (!uploadStatus && file.exists()) {

									try {
										if(GeneralHelper.isWiFiActive(context)){
											
											long LocfileLength = file.length();
											httppost.setURI(new URI(BASE_URL_STR));
											List<NameValuePair> params = new ArrayList<NameValuePair>();
											params.add(new BasicNameValuePair("action", "search_file"));
											params.add(new BasicNameValuePair("filename", file.getName()));
											params.add(new BasicNameValuePair("fileLength",file.length()+""));
											HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
											httppost.setEntity(entity);
											HttpResponse response = httpclient.execute(httppost);
											// On a non-200 status the body stays "-1", which is
											// not a JSON object, so the parse below throws and the
											// attempt is retried after the sleep.
											String reslutStr = "-1";
											if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
												reslutStr = EntityUtils.toString(response.getEntity());
											}
											JSONObject json_obj = new JSONObject(reslutStr);
											// The byte count the server already holds for this
											// file name, which decides between the resume branch
											// and the full upload.
											long Service_filelength = json_obj.getLong("fileLength");
											httpclient = null;
											httpclient = new DefaultHttpClient();
											httpclient.getParams().setParameter("http.connection.timeout",20000);
											FileInputStream fileInputStream = new FileInputStream(file);
											
											if (Service_filelength > 0 && Service_filelength <= LocfileLength) {
												GeneralHelper.d("断点续传");
												// Resume example: with a local length of 1000 and
												// 400 on the server, 400 bytes are skipped and 600
												// sent, while the fileLength header still says 1000.
												fileInputStream.skip(Service_filelength);
												// 只发送服务器尚未收到的部分
												InputStreamEntity reqEntity = new InputStreamEntity(fileInputStream, LocfileLength - Service_filelength);
												httppost_upload.setHeader("fileName", file.getName());
												httppost_upload.setHeader("fileLength", LocfileLength+ "");
												httppost_upload.setEntity(reqEntity);
												reqEntity.setContentType("binary/octet-stream");
												response = httpclient.execute(httppost_upload);
												GeneralHelper.d("请求完毕");
												reslutStr = "";
												if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
													reslutStr = EntityUtils.toString(response.getEntity());
												}
											}else if (Service_filelength == 0) {
												GeneralHelper.d("完整上传");
												httppost_upload.setHeader("fileName",	file.getName());
												httppost_upload.setHeader("fileLength",	file.length() + "");
												InputStreamEntity reqEntity = new InputStreamEntity(fileInputStream, file.length());
												httppost_upload.setEntity(reqEntity);
												reqEntity.setContentType("binary/octet-stream");
												response = httpclient.execute(httppost_upload);
												reslutStr = "";
												if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
													reslutStr = EntityUtils.toString(response.getEntity());
												}
											}
											// The stream is closed before the reply is parsed, so
											// it is released even when parsing fails.
											fileInputStream.close();
											JSONObject json_obj2 = new JSONObject(reslutStr);
											long service_filelength2 = json_obj2.getLong("fileLength");
											
											// Points granted by the server are added to the user's
											// stored Integral as a read, add, write on t_user.
											int add_integral = json_obj2.getInt("integral");
											if(add_integral > 0){
												
												Cursor cursor_user = db.query("t_user", new String[] { "Integral" }, " id = ? ", new String[] { String.valueOf(userId) }, null, null, null);
												int integral = 0;
												if (cursor_user.getCount() > 0) {
													while (cursor_user.moveToNext()) {
														// If several rows match, the last one read supplies
														// the starting value.
														integral = cursor_user.getInt(cursor_user.getColumnIndex("Integral"));
													}
												}
												GeneralHelper.d("获取上传积分:" + add_integral);
												integral = integral + add_integral ;
												ContentValues contentVlaues = new ContentValues();
												contentVlaues.put("Integral", integral);
												db.update("t_user", contentVlaues, " Id = ?", new String[] { String.valueOf(userId) });
											}
											// Only an exact length match counts as success; the
											// file is then deleted and the retry loop ends. A
											// shorter length leads to another resume attempt.
											if(service_filelength2 == file.length()){
												
												uploadStatus = true;
												FileUtils.delFile(file);
											}
										}
									} catch (Exception e) {
										// Catching here keeps the retry loop alive after network
										// or JSON failures.
										BaseActivity.exceptionHandler(e);
										GeneralHelper.d("网络异常:" + e);
										GeneralHelper.d("e.getClass().getName()");
									}	
									// Runs after every attempt, including the successful one.
									Thread.sleep(10*1000);
								}
							}
						}
					}

				} catch (Exception e) {
					// Any failure outside the retry loop abandons the rest of this pass but still
					// reaches the cleanup and the hourly sleep below.
					try {
						BaseActivity.exceptionHandler(e);
					} catch (Exception e1) {
						System.out.println(e);
					}

					GeneralHelper.d("发生异常：" + e);
				}

				try {
					// Runs once per pass, even when nothing was uploaded, before the one-hour
					// wait.
					deleteUploadedDate();
					// 1小时上传一次数据
					Thread.sleep(60 * 60 * 1000);
				} catch (Exception e) {
					try {
						BaseActivity.exceptionHandler(e);
					} catch (Exception e1) {
						System.out.println(e);
					}

					GeneralHelper.d("发生异常：" + e);
				}

			}

		}

		/**
		 * Rows get IsUp = 1 when written into a file (598), not when the server confirms them.
		 * Deleting them here relies on the file on the SD card still holding their data.
		 */
		private void deleteUploadedDate() throws Exception {

			SharedPreferences sp = context.getSharedPreferences("set_configure",Context.MODE_PRIVATE);
			// Defaults to 0, so rows are deleted unless the setting holds a nonzero value.
			int NO_DELETE_TRAVEL = sp.getInt("NO_DELETE_TRAVEL", 0);

			if(NO_DELETE_TRAVEL == 0){
				db.execSQL("delete from t_travel_data  where IsUp = 1 ");
			}
			
		}

		/**
		 * Reuses a complete file for this VIN if one exists. Otherwise it writes a new file of one
		 * header line, one '@' summary line per trip, one '?' sample line per unsent row and an
		 * end marker, then flags those rows as sent. Any failure returns null.
		 */
		private File getFileFromDB(VinVo vinVo, SQLiteDatabase db,
				int userId, String username) {

			BufferedWriter writer = null;
			try {
				
				File file = null;
				
				GeneralHelper.d("检查是否存在未上传完成文件");
				
				
				//检查文件是否存在
				File dir_files = FileUtils.creatSDDir(DIR+File.separator+username);
				// listFiles() can return null, for example when the path is not a readable
				// directory, which the check below handles.
				File[] files = dir_files.listFiles();
				
				
				if (files != null) {
					
					for (int i = 0; i < files.length; i++) {
						
						// 判断是否为文件，排除目录
						if (files[i].isFile()) {
							String temp_filename = files[i].getName();
							int point = temp_filename.lastIndexOf(".");
							// Skips names with no dot or a leading dot, since they have no usable
							// extension.
							if (point <= 0) {
								continue;
							} else {
								String ext = temp_filename.substring(point + 1,
										temp_filename.length());// 去掉"."的文件类型
								String names = temp_filename.substring(0, point);// 去掉"."的文件名
								String[] name_params = names.split("_");
								// Matches on the text before the first underscore, so "ABC_42.txt"
								// matches VIN "ABC". If several files match, the last one in
								// listing order is used.
								if ("txt".equals(ext) && name_params[0].equals(vinVo.getVinCode()) ) {								
									file = files[i];
									GeneralHelper.d("存在未上传完成文件");
								}
							}
						} 
					}
				}
				
				//比较是否写入完成
				if(file != null && isWriterOver(file)){
					// A file that holds the end marker was fully written earlier, so it is sent
					// again without touching the database.
					GeneralHelper.d("文件已写入完成");
					return file;
				}else{
					// A file without the marker was cut short. Its rows were never flagged, since
					// flagging follows the marker, so they are written again into a fresh file.
					if(file != null){
						file.delete();
						GeneralHelper.d("文件未写入完成，删除文件重新写入");
					}
					
					cursor = null;
					// 查询未上传的数据
					cursor = db.query("t_travel_data", new String[] { "DISTINCT OnlyFlag as c " }, "  VinId = ? and UserId = ? and IsUp ISNULL ",
							new String[] { String.valueOf(vinVo.getId()),	String.valueOf(userId) }, null, null, null);
	
					if (cursor != null) {
	
						if (cursor.getCount() > 0 ) {
	
							List<Integer> onlyFlags = new ArrayList<Integer>();
	
							while (cursor.moveToNext()) {
								
								onlyFlags.add(cursor.getInt(cursor.getColumnIndex("c")));
							}
	
							// With a minimum of 1 this always holds once the count above is
							// positive.
							if (onlyFlags.size() >= LOAD_ONLYFLAG_COUNT) {
								
								
								Date date = new Date();
								
								// The VIN prefix before the underscore is what the directory scan
								// at 352 looks for.
								DATA_FILE_NAME = vinVo.getVinCode() + "_"
										+ date.getTime() + ".txt";
	
								file = FileUtils.creatSDFile(DATA_FILE_NAME, DIR
										+ File.separator + username);
	
								GeneralHelper.d("文件创建成功");
								
								StringBuffer summarize_sql = new StringBuffer();
	
								// The flag values are inlined as integers, so flags 3 and 7 give
								// "OnlyFlag in ( 3,7 )"; the two placeholders take the vehicle id
								// and the user id.
								summarize_sql.append(" VinId = ? and UserId = ? and OnlyFlag in ( ");
	
								for (int i = 0; i < onlyFlags.size(); i++) {
	
									if (i == 0) {
										summarize_sql.append(onlyFlags.get(i));
									} else {
										summarize_sql.append("," + onlyFlags.get(i));
									}
								}
	
								summarize_sql.append(" )");
	
								// Opened in append mode on the newly created file.
								writer = new BufferedWriter(
										new OutputStreamWriter(
												new FileOutputStream(file, true)));
	
								Cursor cursor_user = db.query("t_user",	new String[] { "Integral" }, " Id = ?", new String[] { String.valueOf(userId) }, null, null, null);
	
								int integral = 0;
								if (cursor_user != null && cursor_user.getCount() > 0) {
	
									while (cursor_user.moveToNext()) {
	
										integral = cursor_user.getInt(cursor_user.getColumnIndex("Integral"));
									}
								}
	
								// Sums distinct Dist values over the selected trips, so two trips
								// with the same Dist are counted once.
								Cursor cursor_travel = db.rawQuery(
										"select sum(DISTINCT Dist) as sumDist from t_travel_data_summarize where "
												+ summarize_sql.toString(),
										new String[] {
												String.valueOf(vinVo.getId()),
												String.valueOf(userId) });
	
								int uploadDist = 0;
								if (cursor_travel != null
										&& cursor_travel.getCount() > 0) {
	
									while (cursor_travel.moveToNext()) {
	
										uploadDist = cursor_travel
												.getInt(cursor_travel
														.getColumnIndex("sumDist"));
									}
								}
	
								// The header line starts with '#', carries the user name, then the
								// vehicle fields under numbered keys 0–19, with the stored
								// Integral as 20 and the summed distance as 21.
								writer.write("#u=" + username
										+ "&0=" + vinVo.getVinCode()
										+ "&1=" + vinVo.getCarNumber()
										+ "&2=" + vinVo.getTotalMileage()
										+ "&3=" + GeneralHelper.changeSpValue(vinVo.getSpValue())
										+ "&4=" + vinVo.getIsTestSteer()
										+ "&5=" + vinVo.getOwnerName()
										+ "&6=" + vinVo.getBuyDate()
										+ "&7=" + vinVo.getCarTypeId()
										+ "&8=" + vinVo.getManufacturerAddress()
										+ "&9=" + vinVo.getCarSeriesId()
										+ "&10=" + vinVo.getProductiveYear()
										+ "&11=" + vinVo.getCountry()
										+ "&12=" + vinVo.getLiterAvg()
										+ "&13=" + vinVo.getMaintenanceInterval()
										+ "&14=" + vinVo.getCarColor()
										+ "&15=" + vinVo.getFuelOilType()
										+ "&16=" + vinVo.getCarPic()
										+ "&17=" + vinVo.getMid()
										+ "&18=" + vinVo.getManufacturerId()
										+ "&19=" + vinVo.getNick() 
										+ "&20=" + integral
										+ "&21=" + uploadDist
										+ "\n");
	
								// One '@' line per trip summary row, with the fields as named
								// key=value pairs.
								Cursor cursor_s = db.query("t_travel_data_summarize", new String[] {},
										summarize_sql.toString(), 
										new String[] { String.valueOf(vinVo.getId()), String.valueOf(userId) }, 
										null, null, null);
								if (cursor_s != null && cursor_s.getCount() > 0) {
	
									while (cursor_s.moveToNext()) {
	
										StringBuffer summarizeTemp = new StringBuffer();
	
										summarizeTemp.append("@OnlyFlag="
												+ cursor_s.getString(cursor_s.getColumnIndex("OnlyFlag")));
										summarizeTemp.append("&VinId="
												+ cursor_s.getString(cursor_s.getColumnIndex("VinId")));
										summarizeTemp.append("&UserId="
												+ cursor_s.getString(cursor_s.getColumnIndex("UserId")));
										summarizeTemp.append("&LiterAvg="
												+ cursor_s.getString(cursor_s.getColumnIndex("LiterAvg")));
										summarizeTemp.append("&MaxVehicleSpeed="
												+ cursor_s.getString(cursor_s.getColumnIndex("MaxVehicleSpeed")));
										summarizeTemp.append("&VehicleSpeedAve="
												+ cursor_s.getString(cursor_s.getColumnIndex("VehicleSpeedAve")));
										summarizeTemp.append("&MaxEngineRpm="
												+ cursor_s.getString(cursor_s.getColumnIndex("MaxEngineRpm")));
										summarizeTemp.append("&EngineRpmAve="
												+ cursor_s.getString(cursor_s.getColumnIndex("EngineRpmAve")));
										summarizeTemp.append("&MaxAcceleratorPedalPosition="
												+ cursor_s.getString(cursor_s.getColumnIndex("MaxAcceleratorPedalPosition")));
										summarizeTemp.append("&AcceleratorPedalPositionAve="
												+ cursor_s.getString(cursor_s.getColumnIndex("AcceleratorPedalPositionAve")));
										summarizeTemp.append("&StartDate="
												+ cursor_s.getString(cursor_s.getColumnIndex("StartDate")));
										summarizeTemp.append("&EndDate="
												+ cursor_s.getString(cursor_s.getColumnIndex("EndDate")));
										summarizeTemp.append("&CarDist="
												+ cursor_s.getString(cursor_s.getColumnIndex("CarDist")));
										summarizeTemp.append("&Dist="
												+ cursor_s.getString(cursor_s.getColumnIndex("Dist")));
										summarizeTemp.append("&CountSecond="
												+ cursor_s.getString(cursor_s.getColumnIndex("CountSecond")));
										summarizeTemp.append("&StopSecond="
												+ cursor_s.getString(cursor_s.getColumnIndex("StopSecond")) + "\n");
	
										writer.write(summarizeTemp.toString());
	
										writer.flush();
									}
								}
								
								// One '?' line per unsent sample, in Id order. Values are
								// positional and joined by '&', so the reader depends on this
								// exact column order.
								Cursor cursor_temp = db.query("t_travel_data",
										new String[] { "OnlyFlag", "EngineLoadValue", "EngineCoolant",
												"LTFuelTrim", "STFuelTrim", "FuelPressure",
												"MAP", "EngineRpm", "VehicleSpeed", "TimingAdvance",
												"IntakeTemp", "AirFlowRate", "AcceleratorPedalPosition",
												"InstantFuel", "LKM", "Dist", "DistSubtotal", "CreateDate",
												"IdlingFuel", "LowSpeedFuel" },
										" VinId = ? and UserId = ? and IsUp ISNULL ",
										new String[] { String.valueOf(vinVo.getId()), String.valueOf(userId) },
										null, null, " Id asc ", null);
	
								if (cursor_temp.getCount() > 0) {
	
									while (cursor_temp.moveToNext()) {
	
										StringBuffer sb = new StringBuffer();
	
										sb.append("?"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("AcceleratorPedalPosition")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("AirFlowRate")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("CreateDate")));
										sb.append("&"
												+ String.format("%.4f",Double.parseDouble(cursor_temp.getString(cursor_temp.getColumnIndex("Dist")))));
										sb.append("&"
												+ String.format("%.4f",Double.parseDouble(cursor_temp.getString(cursor_temp.getColumnIndex("DistSubtotal")))));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("EngineCoolant")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("EngineLoadValue")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("EngineRpm")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("FuelPressure")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("IntakeTemp")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("LKM")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("LTFuelTrim")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("MAP")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("STFuelTrim")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("TimingAdvance")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("VehicleSpeed")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("InstantFuel")));
										sb.append("&"
												+ cursor_temp.getInt(cursor_temp.getColumnIndex("OnlyFlag")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("IdlingFuel")));
										sb.append("&"
												+ cursor_temp.getString(cursor_temp.getColumnIndex("LowSpeedFuel"))
												+ "\n");
	
										writer.write(sb.toString());
	
										writer.flush();
									}
	
								}
								
								// Written last so that isWriterOver() can tell a finished file
								// from one cut short.
								writer.write("/*over*/");
	
								writer.flush();
								
								GeneralHelper.d("TravelData写入成功");
	
								//标记为已上传
								ContentValues cv = new ContentValues();
								cv.put("IsUp",	1);
								// Flags the written rows as sent, which keeps later passes from
								// writing them again and lets deleteUploadedDate() remove them.
								db.update("t_travel_data", cv, "VinId = "+vinVo.getId()+" and UserId = " + userId + "  and IsUp ISNULL " , null);
								
								return file;
							}
						}
					}
					
				}
				
				// Reached when this vehicle has no unsent rows.
				return null;
			} catch (Exception e) {
				// Failures are reported and turned into null, so the caller simply skips this
				// vehicle for this pass.
				BaseActivity.exceptionHandler(e);
				return null;
			} finally {

				// Closes the writer on every path, including the early returns.
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						try {
							BaseActivity.exceptionHandler(e);
						} catch (Exception e1) {
							System.out.println(e);
						}
					}
				}

			}
		}
		
		/**
		 * Returns true as soon as any line contains the end marker; a file without it returns
		 * false after a full read.
		 */
		public  boolean isWriterOver(File file) throws Exception{
			
			String line;
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "utf-8"));
			
			while ((line = in.readLine()) != null) {
				if (line.indexOf("/*over*/") >= 0) {
					return true;
				}
			}
			return false;
		}
	}

}
