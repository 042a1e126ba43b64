/*
 * Converts dp to pixels by the display density, rounding to nearest: 3 dp at density 1.5 is 4.5 +
 * 0.5, giving 5.
 */
package com.auto.utils;

import android.content.Context;

/**
 * dp与像素的换算。
 */
public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
