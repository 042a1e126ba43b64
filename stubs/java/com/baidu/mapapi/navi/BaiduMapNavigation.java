// Stand-in for the Baidu map SDK's hand-off to the Baidu Maps app: the request is recorded, nothing is launched.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

	/** The last navigation request, null until openBaiduMapNavi is called. */
	public static NaviPara lastPara;

	public static void openBaiduMapNavi(NaviPara para, Context context) {
		// The request is only recorded, whereas the Baidu SDK hands navigation to the Baidu Maps
		// app.
		lastPara = para;
	}
}
