/*
 * Reports network availability by passing the application instance to NetworkUtils.
 */
package com.auto.bean;

import com.auto.utils.MyApplication;
import com.auto.utils.NetworkUtils;

/**
 * 网络检查的另一个名字，检查本身在NetworkUtils里。
 */
public class MyNet {

	public boolean checkNet() {
		return NetworkUtils.isNetworkAwailable(MyApplication.getInstance());
	}
}
