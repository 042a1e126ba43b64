// Stand-in for the Baidu map SDK's engine manager: it only holds the application context.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}
}
