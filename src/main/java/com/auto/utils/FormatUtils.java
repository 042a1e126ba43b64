/*
 * Formats doubles with 0, 1 or 2 fixed decimals through DecimalFormat, whose default half-even
 * rounding makes format_1fra(0.25) give "0.2".
 */
package com.auto.utils;

import java.text.DecimalFormat;

/**
 * 数字显示格式：保留0、1、2位小数。
 */
public class FormatUtils {

	public static String format_0fra(double d) {
		return new DecimalFormat("0").format(d);
	}

	public static String format_1fra(double d) {
		return new DecimalFormat("0.0").format(d);
	}

	public static String format_2fra(double d) {
		return new DecimalFormat("0.00").format(d);
	}
}
