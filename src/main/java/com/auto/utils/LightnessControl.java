/*
 * Reads and switches the system's automatic brightness mode and reads the stored brightness
 * through Settings.System. It sets the brightness of one activity's window only.
 */
package com.auto.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度：系统的自动亮度开关，以及当前窗口的亮度（0~255）。
 */
public class LightnessControl {

	public static boolean isAutoBrightness(Activity activity) {
		// A missing setting counts as manual.
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static void startAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public static void stopAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/** 系统设置的亮度 */
	public static int GetLightness(Activity activity) {
		// 255 when the setting is absent.
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** 当前窗口的亮度 */
	public static void SetLightness(Activity activity, int value) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Window brightness is a fraction from 0 to 1, so 255 maps to 1.0 and 128 to about 0.502.
		// The system setting is left unchanged.
		params.screenBrightness = value / 255f;
		activity.getWindow().setAttributes(params);
	}
}
