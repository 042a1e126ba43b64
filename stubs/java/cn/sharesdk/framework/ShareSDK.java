// Stand-in for ShareSDK, the sharing service the app posts weibos through: it keeps one Platform
// per name, and each share a platform is given is recorded there and reported done.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		getPlatform(context, "SinaWeibo");
		getPlatform(context, "TencentWeibo");
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		return p;
	}

	/** All platforms known so far (initSDK makes SinaWeibo and TencentWeibo), in the order they were made. */
	public static synchronized Platform[] getPlatformList(Context context) {
		return platforms.values().toArray(new Platform[platforms.size()]);
	}
}
