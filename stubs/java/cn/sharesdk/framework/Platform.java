// Stand-in for a ShareSDK platform (a weibo service): a share is recorded in shares and is done; the platform has an account (is authorized) once used, until removeAccount.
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
	/** Has an account: authorized on the first share, forgotten by removeAccount. */
	private boolean account;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Whether the platform has an account (was authorized). */
	public synchronized boolean isValid() {
		return account;
	}

	/** Forgets the account: the next share authorizes again. */
	public synchronized void removeAccount() {
		account = false;
	}

	/** Shares; a platform without an account is authorized first. */
	public synchronized void share(ShareParams params) {
		// The share is recorded at once, with no network call or listener callback, unlike
		// ShareSDK, whose share runs asynchronously.
		account = true;
		shares.add(params);
	}
}
