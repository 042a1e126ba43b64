/*
 * Thin aliases over NetworkUtils, plus a network type string and a check that shows a toast when
 * offline.
 */
package com.auto.utils;

import android.content.Context;

/**
 * 网络检查的另一个名字，检查本身在NetworkUtils里。
 */
public class NetUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAwailable(context);
	}

	public static boolean isNetAvailable(Context context) {
		return NetworkUtils.isNetworkAwailable(context);
	}

	public static boolean isWiFiAvailable(Context context) {
		return NetworkUtils.isWifiAwailable(context);
	}

	/** 当前网络："wifi"、"mobile"，没有网络时为"none" */
	public static String getActiveNetwork(Context context) {
		if (NetworkUtils.isWifiAwailable(context)) {
			return "wifi";
		}
		// Any connected network other than WiFi is reported as "mobile".
		return NetworkUtils.isNetworkAwailable(context) ? "mobile" : "none";
	}

	/** 有网络返回true；没有网络时提示用户 */
	public static boolean isNetworkAvailableAndToast(Context context) {
		boolean available = NetworkUtils.isNetworkAwailable(context);
		if (!available) {
			GeneralHelper.toastShort(context, "网络不可用，请检查网络连接");
		}
		return available;
	}
}
