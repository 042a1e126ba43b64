/*
 * Takes screenshots and shares them. onlyScreenCaptrue saves a watermarked shot under SHARE_DIR
 * and returns its path. SceenCutAndShare and the two-argument Share both lead to the four-argument
 * Share. That method joins content and url into one text, asks boundPlatforms which platforms
 * count as bound, and either shares directly to each through ShareSDK or falls back to sendIntent.
 * The only state is the context, which must be an Activity for a screenshot.
 */
package com.auto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.auto.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screenshot of the current screen and sharing of a text with a picture. The share goes to the
 * weibos the user bound (t_weibo rows with a token, or ShareSDK platforms already authorized),
 * each through its ShareSDK platform; without a bound weibo the system's share (ACTION_SEND) is
 * offered instead.
 */
public class QuickShareUtil {

	/** 分享截图的目录（SD卡下） */
	private static final String SHARE_DIR = "/qcwp/share/";
	/** ShareSDK 平台名，下标即 t_weibo 的 WeiboType（0 新浪，1 腾讯） */
	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo" };

	/** Only kept here: callers make this object before their activity is created. */
	private Context context;

	public QuickShareUtil(Context context) {
		this.context = context;
	}

	/**
	 * Takes a screenshot (with the watermark) of the activity and returns the picture's full path,
	 * or null when the context is no activity or the picture could not be saved.
	 */
	public String onlyScreenCaptrue() {
		// A screenshot needs an activity's window, so any other context gives null at once.
		if (!(context instanceof Activity)) {
			return null;
		}
		try {
			String path = Environment.getExternalStorageDirectory() + SHARE_DIR;
			// The returned name is joined to path and checked on disk, so a name with no file
			// behind it still ends in null.
			String fileName = CaptureUtil_v2.shootWithWater((Activity) context, path, "");
			if (new File(path + fileName).exists()) {
				return path + fileName;
			}
		} catch (Exception e) {
			DbUtils.exceptionHandler(context, e);
		}
		// Reached both after an exception and when the file is missing.
		log("截屏失败");
		return null;
	}

	/** 截屏后分享：文字加截图 */
	public void SceenCutAndShare(String text) {
		Share(onlyScreenCaptrue(), text);
	}

	/** Shares the text and the picture at imagePath (null or a missing file: the text only). */
	public void Share(String imagePath, String text) {
		Share(null, imagePath, text, null);
	}

	/**
	 * Shares content with the link url after it (when given) and the picture; title is only the
	 * subject of the system share.
	 */
	public void Share(String title, String imagePath, String content, String url) {
		String text = content == null ? "" : content;
		// Example: content "hi" and url "u" give "hi u". An empty url adds nothing, and null
		// content starts from an empty text.
		if (url != null && url.length() > 0) {
			text = text + " " + url;
		}
		List<String> platforms = boundPlatforms();
		log("分享到：" + platforms + "，图片：" + imagePath);
		if (platforms.isEmpty()) {
			sendIntent(title, imagePath, text);
			return;
		}
		// 用户绑定的微博逐个直接分享
		File image = imagePath == null ? null : new File(imagePath);
		for (int i = 0; i < platforms.size(); i++) {
			Platform weibo = ShareSDK.getPlatform(context, platforms.get(i));
			Platform.ShareParams sp;
			// Any name other than the first PLATFORMS entry gets the second platform's parameter
			// class.
			if ("SinaWeibo".equals(platforms.get(i))) {
				sp = new SinaWeibo.ShareParams();
			} else {
				sp = new TencentWeibo.ShareParams();
			}
			sp.text = text;
			if (image != null && image.exists()) {
				sp.imagePath = imagePath;
			}
			// The location comes from MainActivity's static fields at the moment of sharing.
			sp.longitude = (float) MainActivity.longitude;
			sp.latitude = (float) MainActivity.latitude;
			weibo.share(sp);
		}
	}

	/**
	 * The ShareSDK names of the weibos the user bound: a t_weibo row of that type with a token
	 * (SetWeiboActivity's seed row has the token "1", which is none), or an authorized platform.
	 */
	private List<String> boundPlatforms() {
		List<String> bound = new ArrayList<String>();
		// The SDK is initialised before getPlatform is asked for either platform.
		ShareSDK.initSDK(context);
		for (int type = 0; type < PLATFORMS.length; type++) {
			// An already authorized platform skips the database lookup.
			boolean has = ShareSDK.getPlatform(context, PLATFORMS[type]).isValid();
			if (!has) {
				Cursor cursor = DbUtils.getDb(context).rawQuery(
						"select AccessToken from t_weibo where " + DbUtils.getWhereUserId() + " and WeiboType is " + type, null);
				while (cursor.moveToNext()) {
					String token = cursor.getString(0);
					// One row with a real token is enough; null, empty and "1" do not count.
					if (token != null && token.length() > 0 && !"1".equals(token)) {
						has = true;
					}
				}
				DbUtils.close(cursor);
			}
			if (has) {
				bound.add(PLATFORMS[type]);
			}
		}
		return bound;
	}

	/** 系统分享：文字，有图片时带上图片 */
	private void sendIntent(String title, String imagePath, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		File image = imagePath == null ? null : new File(imagePath);
		if (image != null && image.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(intent, "分享到");
		if (!(context instanceof Activity)) {
			// An activity started from a context that is not an activity must run in a new task.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	public void log(String str) {
		Log.i("override QuickShareUtil", ":" + str);
	}
}
