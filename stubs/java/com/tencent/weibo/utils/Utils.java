// Stand-in for the Tencent Weibo SDK's helpers (com.tencent.weibo.utils.Utils): only intToIp.
package com.tencent.weibo.utils;

public class Utils {

	/** An IPv4 address as WifiInfo.getIpAddress gives it (first byte lowest) as "a.b.c.d". */
	public static String intToIp(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
	}
}
