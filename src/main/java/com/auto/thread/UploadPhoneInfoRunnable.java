/*
 * Runs on a background thread to report this device and the installed app to the server. run
 * checks the network, getPhoneInfo fills the instance fields with the IMEI, build data, screen
 * size, version name and package file time, and sendInfo posts them as form fields. The two calls
 * must run in that order, since sendInfo only reads what getPhoneInfo wrote. When the server
 * answers with status 1, the current version code is stored under QUERY_INSTALL_VERSION in the
 * set_configure preferences; any other answer leaves it unchanged.
 */
package com.auto.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.auto.base.DbBase;
import com.auto.bean.User;
import com.auto.utils.DbUtils;
import com.auto.utils.HttpRequestProxy;
import com.auto.utils.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传手机信息的线程 
 */
public class UploadPhoneInfoRunnable extends DbBase implements Runnable{

	/**
	 * Shared by all instances and read by the static log method; each constructor call replaces it
	 * with the prefix plus the runtime class name.
	 */
	static String TAG = "override";
	private Context context;
	
	public UploadPhoneInfoRunnable(Context context) {
		this.context = context;
		TAG = "override " + getClass().getSimpleName();
	}

	private String http = "http://www.vehicle-app.example/api/doUserApi.action?s=client&m=install.info.add";
	/**
	 * Written by getPhoneInfo and read by sendInfo; each holds the text exactly as posted, and a
	 * field never set stays null.
	 */
	private String imei,brand,model,sdk,released,screen,installVersion,installDate;
	
	@Override
	public void run() {
		try {
			// Without a network nothing is gathered or sent; any exception from either step,
			// including a failed parse of the reply, goes to DbUtils.exceptionHandler instead of
			// leaving run.
			if(NetworkUtils.isNetworkAwailable(context)){
				getPhoneInfo();
				sendInfo();
			}
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}
	
	private void sendInfo(){
		Map<String,String> map = new HashMap<String, String>();
		
		map.put("deviceId", imei);
		map.put("brand", brand);
		map.put("model", model);
		map.put("sdk", sdk);
		map.put("released", released);
		map.put("screen", screen);
		map.put("installVersion", installVersion);
		map.put("installDate", installDate);
		map.put("type", "1");
		// The username is added only when isTryUserLogin is false, so a trial login posts the
		// device fields without one.
		if(!DbUtils.isTryUserLogin(context)){
			map.put("username", User.getInstance().getUserName());
		}
		
		String httpResult = HttpRequestProxy.doPost(http, map, "UTF-8");
		
		log("上传手机信息返回值：" + httpResult);
		
		//当数据上传返回值为1时才将版本号保存到文件中
		if(httpResult==null || httpResult.equals("null") || httpResult.equals("NULL")){
			return;
		}
		JSONObject jb = (JSONObject) JSON.parse(httpResult);
		// getIntValue reads status as an int; any value other than 1 skips saving the version.
		if(jb.getIntValue("status")==1){
			try{
				SharedPreferences sp = context.getSharedPreferences("set_configure", Context.MODE_PRIVATE);
				PackageInfo pInfo=null;
				pInfo=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
				// versionCode is the integer build number, unlike the versionName that was sent as
				// installVersion.
				int nowVersion = pInfo.versionCode;
				sp.edit().putInt("QUERY_INSTALL_VERSION", nowVersion).commit();
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void getPhoneInfo(){
		TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		//获得手机IMEI号
		imei = tm.getDeviceId();
		brand = Build.BRAND;//手机品牌
		model = Build.MODEL;//手机型号
		sdk = Build.VERSION.SDK;//手机的SDK
		released = Build.VERSION.RELEASE;//系统版本号
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display= wm.getDefaultDisplay();
		int displayHeight = display.getHeight();  
		int displayWidth = display.getWidth(); 
		// Width comes first, so a display 1080 wide and 1920 high yields 1080*1920.
		screen = new StringBuilder().append(displayWidth).append("*").append(displayHeight).toString();
		try{
			PackageInfo pInfo=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			installVersion = pInfo.versionName;
			
			// sourceDir is the path of the installed package file; its last-modified time is used
			// as the install date.
			String filePath = context.getApplicationInfo().sourceDir;
			
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			long modifiedTime = new File(filePath).lastModified();    
			Date date = new Date(modifiedTime);
			installDate = sdfDate.format(date);
			
			log("imei: " + imei + " brand: " + brand + " model: " + model + " sdk: " + sdk + " released: " + released + " screen: " + screen + " version: "+installVersion + " date: "+installDate);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
	}
	private static void log(String msg) {
		Log.i(TAG, ":" + msg);
	}

}
