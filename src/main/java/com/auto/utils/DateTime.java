/*
 * Converts between Date, Calendar and strings in FORMAT, and works out differences in seconds,
 * minutes and days. It also builds display strings for durations and weekdays. Each method builds
 * its own SimpleDateFormat, since that class keeps parse state and cannot be shared between
 * threads. The string-based methods parse with FORMAT through toDate, so their inputs must follow
 * that pattern. Parsing and Calendar use the default time zone and locale.
 */
package com.auto.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 时间工具：程序里的时间一律是 "yyyy-MM-dd HH:mm:ss" 格式的字符串。
 */
public class DateTime {

	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getTimeString() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/** 当前时间，yyyyMMddHHmmss（用在文件名里） */
	public static String getTimeString2() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** 今天，yyyy-MM-dd */
	public static String getDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 按格式解析，解析不了返回null */
	public static Date toDate(String str, String format) {
		try {
			// parse reads from the start and ignores trailing text. Any failure, including a null
			// str or a bad pattern, is caught and becomes null.
			return new SimpleDateFormat(format).parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	/** 两个时间相差的秒数（end - start） */
	public static int cal_secBetween(Date start, Date end) {
		// Integer division truncates toward zero, so 1999 ms gives 1, and an end before start
		// gives a negative count.
		return (int) ((end.getTime() - start.getTime()) / 1000);
	}

	public static int cal_secBetween(String start, String end) {
		return cal_secBetween(toDate(start, FORMAT), toDate(end, FORMAT));
	}

	/** 解析不了时抛出IllegalArgumentException */
	public static Calendar pars2Calender(String str) {
		Calendar c = Calendar.getInstance();
		try {
			// Unlike toDate, a failure is not swallowed: the ParseException is wrapped with the
			// offending string as its message.
			c.setTime(new SimpleDateFormat(FORMAT).parse(str));
		} catch (ParseException e) {
			throw new IllegalArgumentException(str, e);
		}
		return c;
	}

	public static Date Calendar2Date(Calendar c) {
		return c.getTime();
	}

	public static Calendar afterNDays(Calendar c, int n) {
		// Cloning leaves the caller's Calendar unchanged. add rolls over months and years, so
		// adding 1 to a month's last day gives the next month's first.
		Calendar after = (Calendar) c.clone();
		after.add(Calendar.DAY_OF_MONTH, n);
		return after;
	}

	public static String formatDate(Calendar c) {
		return new SimpleDateFormat(FORMAT).format(c.getTime());
	}

	/** 从start那天到end那天（都含）的每一天，key为yyyy-MM-dd，value为0 */
	public static HashMap<String, Integer> cal_daysMapBetween(String start, String end) throws ParseException {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Both bounds are read with the day-only pattern, so a trailing time of day is ignored and
		// the loop compares midnights.
		c.setTime(day.parse(start));
		Date last = day.parse(end);
		// The loop is inclusive: equal start and end give one key, and an end before start gives
		// an empty map.
		while (!c.getTime().after(last)) {
			map.put(day.format(c.getTime()), 0);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return map;
	}

	/** 秒数显示为“时:分:秒” */
	public static String calculateTime(long second) {
		// Example: 3725 gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 5 seconds, so "01:02:05".
		// Hours are not capped at 24.
		return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
	}

	/** 秒数显示为“X小时X分X秒” */
	public static String calculateTime3(long second) {
		// Same split without padding: 3725 gives "1小时2分5秒".
		return second / 3600 + "小时" + second % 3600 / 60 + "分" + second % 60 + "秒";
	}

	/** 比较两个时间：a晚于b返回1，早于返回-1，相同返回0 */
	public static int compare_date(String a, String b) {
		// signum turns the millisecond difference into -1, 0 or 1.
		return Long.signum(toDate(a, FORMAT).getTime() - toDate(b, FORMAT).getTime());
	}

	/** 两个时间中较晚的那个 */
	public static String compare_date2(String a, String b) {
		// On equal times a is returned.
		return compare_date(a, b) >= 0 ? a : b;
	}

	/** 两个时间的日期相差的天数 */
	public static int cal_daysBetween_v2(String a, String b) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long diff = day.parse(a).getTime() - day.parse(b).getTime();
			// Dividing by 86400000.0 and rounding absorbs 23- or 25-hour days; 23 hours gives
			// 0.958, which rounds to 1. abs makes the order of a and b irrelevant, and only the
			// date parts count.
			return (int) Math.abs(Math.round(diff / 86400000.0));
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 从time那天到date那天相差的天数 */
	public static int getBetweenDayNumber(String time, Date date) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting date and parsing it back drops its time of day. The result is positive
			// when date falls after time.
			long diff = day.parse(day.format(date)).getTime() - day.parse(time).getTime();
			return (int) Math.round(diff / 86400000.0);
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 两个时间相差的分钟数（to - from） */
	public static int getBetweenMinuteNumberByTime(Date from, Date to) {
		return (int) ((to.getTime() - from.getTime()) / 60000);
	}

	/** 星期几，如“周日” */
	public static String getDay2(Calendar c) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes the string:
		// Monday is 2, index 1, giving "周一".
		return "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/** 时间字符串的日期部分，yyyy-MM-dd */
	public static String getDateFromTimestamp(String time) {
		// Null, or a string shorter than ten characters, comes back unchanged instead of throwing.
		return time == null || time.length() < 10 ? time : time.substring(0, 10);
	}
}
