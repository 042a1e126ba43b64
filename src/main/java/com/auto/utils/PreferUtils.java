/*
 * Reads app settings from the private SharedPreferences file "set_configure": each getter fetches
 * one key with a fixed default, and getSP returns the same file for other keys or edits.
 */
package com.auto.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferUtils {
	/**
	 * 是否使用网络定位
	 * @param context 
	 * @return true：使用，false：不使用
	 */
	public static boolean getIsNetLocation(Context context) {
		 // Defaults to false, so network location stays off until the key is saved.
		 return context.getSharedPreferences("set_configure", Context.MODE_PRIVATE).getBoolean("CONFIGURE_LOCATED_BY_NETWORT", false);
	}
	/***
	 * 退出标志
	 * @param context
	 * @return 保存的退出标志，默认0
	 */
	public static int getIsExit(Context context) {
		 return context.getSharedPreferences("set_configure", Context.MODE_PRIVATE).getInt("CONFIGURE_MAIN_EXIT", 0);
	}
	/***
	 * 是否只支持wifi上传
	 * @param context
	 * @return false：不仅限，true：仅限wifi连接时上传
	 */
	public static boolean getIsWifiUpload(Context context) {
		 // Unlike the other flag, this defaults to true, so uploads are Wi-Fi only until the key
		 // is saved.
		 return context.getSharedPreferences("set_configure", Context.MODE_PRIVATE).getBoolean("CONFIGURE_ONLY_WIFI_UPLOAD", true);
	}
	/***获取配置文件的SharedPreferences实例*/
	public static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences("set_configure", Context.MODE_PRIVATE);
	}
	
	

}
