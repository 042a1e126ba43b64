// Stand-in for Baidu push: startWork records the binding; no messages are pushed.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	/** The api key the app bound with, null until startWork. */
	public static String apiKey;

	public static void startWork(Context context, int loginValue, String key) {
		// Only stores the key; no device is bound to Baidu push.
		apiKey = key;
	}
}
