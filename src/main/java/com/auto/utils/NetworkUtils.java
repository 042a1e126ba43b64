/*
 * Asks ConnectivityManager for the active network and reports whether it is connected and whether
 * it is WiFi.
 */
package com.auto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查。
 */
public class NetworkUtils {

	/** 有可用的网络连接时返回true */
	public static boolean isNetworkAwailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network this is null, and a network that is still connecting does not
		// count.
		return info != null && info.isConnected();
	}

	/** 当前连接的是WiFi时返回true */
	public static boolean isWifiAwailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
