// Stand-in for the Tencent Weibo SDK's settings (com.tencent.weibo.utils.Configuration): the client's IP that its requests carry.
package com.tencent.weibo.utils;

public class Configuration {

	/** The phone's IP (dotted quad), sent as clientip with every request. */
	public static String wifiIp = "127.0.0.1";
}
