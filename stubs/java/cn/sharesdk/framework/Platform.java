// Stand-in for a ShareSDK platform (a weibo service): a share is recorded in shares and is done.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.List;

public class Platform {

	/** What a share carries. */
	public static class ShareParams {
		public String text;
		public String imagePath;
		public float longitude;
		public float latitude;
	}

	private final String name;
	/** The shares this platform was given, in order. */
	public final List<ShareParams> shares = new ArrayList<ShareParams>();

	Platform(String name) {
		this.name = name;
	}

	public synchronized void share(ShareParams params) {
		shares.add(params);
	}
}
