/*
 * Shows a full-screen image at most until it is tapped once, remembering that tap as an int under
 * key in the set_configure preferences.
 */
package com.auto.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

/**
 * 引导图：某个设置项还不是给定的值时显示一次全屏图片，点一下关闭并记下已显示。
 */
public class ShowGuideImgUtils {

	public static void showImage(Context context, final String key, final int value, int drawableId) {
		final SharedPreferences preferences = context.getSharedPreferences("set_configure", Context.MODE_PRIVATE);
		// A missing key reads as 0, so with value 0 the guide never appears.
		if (preferences.getInt(key, 0) == value) {
			return;
		}
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		ImageView image = new ImageView(context);
		image.setImageResource(drawableId);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is stored only on a tap, so a dialog closed any other way, such as the
				// back key, shows again next time.
				preferences.edit().putInt(key, value).commit();
				dialog.dismiss();
			}
		});
		dialog.setContentView(image);
		dialog.show();
	}
}
