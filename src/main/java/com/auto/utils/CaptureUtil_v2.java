/*
 * Thin wrapper over ScreenCaptureHelper.shootWithWater that supplies the fixed scroll view id, so
 * callers pass only the activity, the directory and the name.
 */
package com.auto.utils;

import android.app.Activity;

import com.auto.activity.R;

/**
 * Screenshot with the watermark, saved as a new jpg under path (the directory is made when
 * missing); the full path is also left in MainActivity.picFilePath.
 */
public class CaptureUtil_v2 {

	/**
	 * Returns the new file's name (path + name is the picture). fileName is not used: the name is
	 * always "qcwp" plus the time. The scroll view is the layouts' R.id.scroll.
	 */
	public static String shootWithWater(Activity a, String path, String fileName) {
		return ScreenCaptureHelper.shootWithWater(a, path, fileName, R.id.scroll);
	}
}
