/*
 * Builds the text of microblog posts about a car: test results taken from live sensor readings or
 * from a stored test row, and trip posts built from a user template. Templates come from the
 * t_weibo table for the current user and share type, fall back to defaults in
 * XmlValue.weiboContent, and then have tokens such as {车型} or {车型:...} replaced. Values come from
 * XmlValue.CarInfoMap, CarInfo and SensorsService static getters, or from a map the caller passes.
 * Each call reuses one NumberFormat, so every precision change applies to all format calls after
 * it.
 */
package com.auto.utils;

import android.database.Cursor;
import android.util.Log;

import com.auto.activity.BaseActivity;
import com.auto.bean.CarInfo;
import com.auto.bean.User;
import com.auto.service.SensorsService;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

public class ShareTextUtil {

	/**
	 * Share-channel ids and share-text kinds; the methods below compare raw numbers (0, 1, 4, 5,
	 * 6) rather than these names.
	 */
	public final static int MYSHARE_TYPE_TX = 0;
	public final static int MYSHARE_TYPE_SINA = 1;
	public final static int MYSHARE_TEXT_TREAVEL = 2;
	public final static int MYSHARE_TEXT_CHECKING = 3;
	public final static int MYSHARE_TEXT_PROFESSION_100KMH = 4;
	public final static int MYSHARE_TEXT_PROFESSION_100M = 5;
	public final static int MYSHARE_TEXT_PROFESSION_BRAKE = 6;

	/**
	 * Returns post text for a test just run, read from SensorsService, when TestTypeId is 4, 5 or
	 * 6; any other id builds a template post for shareType, and failures in that path return "".
	 */
	public static String getWeiboSendText(int shareType, int TestTypeId) {
		String info = "";
		// Only the starting mileage is used for the total shown in the test texts, while the
		// template path adds dist() for its {当前总里程} token.
		double TotalMileage = SensorsService.beginMileage();
		// DecimalFormat.getInstance follows the default locale, so grouping and decimal marks can
		// differ; for example 3.456 at two digits prints as 3.46.
		NumberFormat formater = DecimalFormat.getInstance();
		formater.setMaximumFractionDigits(2);
		formater.setMinimumFractionDigits(2);
		String testTotalTime = formater.format(SensorsService.testTotalTime());
		formater.setMaximumFractionDigits(0);
		formater.setMinimumFractionDigits(0);
		// Scales dist() by 1000 and prints it with no decimals, so 0.4 becomes 400.
		String testMileage = formater.format(SensorsService.dist() * 1000);
		// Leaves the formatter at one decimal for every later format call in this method.
		formater.setMaximumFractionDigits(1);
		formater.setMinimumFractionDigits(1);

		if (TestTypeId == 4) {
			info = "#汽车管家#本次 "
					+ XmlValue.CarInfoMap.get("CarSeries")
					+ " "
					+ XmlValue.CarInfoMap.get("CarType")
					+ "刚成功的进行了一次百公里加速测试,测试成绩如下：";
			info += "在全长" + testMileage + "米的距离中共用了" + testTotalTime
					+ "秒，";
			// The pedal sentence is added only when a positive maximum was recorded.
			if (SensorsService.maxAcceleratorPedalPosition() > 0) {
				info += "油门踏板值最高为："
						+ formater
								.format(SensorsService.maxAcceleratorPedalPosition())
						+ "%，";
			}
			info += "目前该车共行驶" + formater.format(TotalMileage) + "公里。";
			info += "微博由手机自动发出！@示例账号 @演示账号";
		} else if (TestTypeId == 6) {
			formater.setMaximumFractionDigits(1);
			formater.setMinimumFractionDigits(1);
			info = "#汽车管家#本次"
					+ XmlValue.CarInfoMap.get("CarSeries")
					+ " "
					+ XmlValue.CarInfoMap.get("CarType")
					+ "刚刚进行了一次刹车测试,测试成绩如下：";
			// This speed is joined by string concatenation rather than the formatter, so it shows
			// Java's default double text, such as 80.0.
			info += "在时速" + SensorsService.maxVehicleSpeed() + "公里/小时的状态下，";
			info += "刹车距离为" + testMileage + "米，用时" + testTotalTime + "秒，";
			info += "最高时速为"
					+ formater.format(SensorsService.maxVehicleSpeed())
					+ "公里/小时，";
			info += "目前该车共行驶" + formater.format(TotalMileage) + "公里。";
			info += "微博由手机自动发出！@示例账号 @演示账号";
		} else if (TestTypeId == 5) {
			info = "#汽车管家#本次" + XmlValue.CarInfoMap.get("CarSeries") + " "
					+ XmlValue.CarInfoMap.get("CarType") + "刚刚进行了一次百米加速测试"
					+ "，测试成绩如下：";
			// The 100-meter text always states a length of 100 rather than the measured
			// testMileage.
			info += "在全长" + 100 + "米的距离中共用了" + testTotalTime + "秒，";
			if (SensorsService.maxAcceleratorPedalPosition() > 0) {
				info += "油门踏板值最高为："
						+ formater
								.format(SensorsService.maxAcceleratorPedalPosition())
						+ "%，";
			}
			info += "最高时速为"
					+ formater.format(SensorsService.maxVehicleSpeed())
					+ "公里/小时，";
			info += "目前该车共行驶" + formater.format(TotalMileage) + "公里。";
			info += "微博由手机自动发出！@示例账号 @演示账号";
		} else {
			try {
				formater.setMaximumFractionDigits(1);
				formater.setMinimumFractionDigits(1);
				String tempLiter;
				
					// The average consumption is shown with one decimal.
					tempLiter = formater.format(CarInfo.showLastUsaLiter);
				// The production year is always this fixed text and is not read from any data.
				String productiveYear = "(未知年份)";

				User user = User.getInstance();
				String userId = String.valueOf(user.getId());
				Cursor weibo_cursor = BaseActivity.db.query("t_weibo",
						new String[] {}, "WeiboType=? And UserId=?",
						new String[] { shareType + "", userId }, null, null,
						null);

				// With several matching rows, the loop keeps the TempContent of the last one; with
				// no rows, info stays "" and the default below is used.
				if (weibo_cursor.getCount() > 0) {
					while (weibo_cursor.moveToNext()) {
						info = weibo_cursor.getString(weibo_cursor
								.getColumnIndex("TempContent"));
					}
				}
				// 如果发送内容为空，则使用默认内容
				if (info == null || info.equals("")) {
					// Share type 0 picks the Sina default and 1 picks the Tx default; any other
					// value leaves info empty.
					if (shareType == 0) {
						info = XmlValue.weiboContent.get("SinaContent");
					} else if (shareType == 1) {
						info = XmlValue.weiboContent.get("TxContent");
					}
				}
				// Each pair holds a token prefix and its replacement; a null value makes
				// String.replace throw, and the catch then returns "".
				String[][] itmes = new String[][] {
						new String[] { "{品牌",
								XmlValue.CarInfoMap.get("Brand") },
						new String[] { "{车系",
								XmlValue.CarInfoMap.get("CarSeries") },
						new String[] { "{车型", XmlValue.CarInfoMap.get("CarType") },
						new String[] { "{生产年份", productiveYear },
						new String[] { "{VIN码", SensorsService.vinCode() },
						new String[] { "{行驶里程",
								formater.format(SensorsService.dist()) },
						new String[] {
								"{行驶时间",
								DateTime.calculateTime((long) SensorsService
										.totalTime()) },
						new String[] { "{平均油耗", tempLiter + "" },
						new String[] {
								"{当前时速",
								"" + formater.format(SensorsService.vehicleSpeed()) },
						new String[] {
								"{最高时速",
								""
										+ formater.format(SensorsService
												.maxVehicleSpeed()) },
						new String[] {
								"{最高转速",
								"" + formater.format(SensorsService.maxEngineRpm()) },
						new String[] {
								"{最高油门位置",
								""
										+ formater
												.format(SensorsService
														.maxAcceleratorPedalPosition()) },
						new String[] {
								"{当前总里程",
								formater.format(SensorsService.beginMileage() + SensorsService.dist()) } };
				// Positions are searched in the unchanged info while replacements go into
				// newString, so indices stay valid as the text changes length.
				int len = info.length();
				String newString = info;
				for (int j = 0; j < itmes.length; j++) {
					if (info.indexOf(itmes[j][0]) >= 0) {
						int i = info.indexOf(itmes[j][0]);
						while (i < len) {
							// The token runs from its key to the next closing brace inclusive, so
							// "{车型}" and "{车型:xx}" are both replaced whole; with CarType "X5",
							// "开{车型}" becomes "开X5".
							int n = info.indexOf("}", i);
							String tempStr = info.substring(i, n + 1);
							newString = newString.replace(tempStr,
									itmes[j][1]);
							// The search for the next token resumes at the closing brace; -1 is
							// turned into info.length() so the loop ends.
							i = info.indexOf(itmes[j][0], n);
							if (i == -1) {
								i = info.length();
							}
						}
					}
				}
				info = newString;
			} catch (Exception ex) {
				BaseActivity.exceptionHandler(ex);
				return "";
			}
		}
		return info;
	}

	/**
	 * Builds post text from one stored t_profession_test row identified by proid, with no live
	 * sensor data; unlike the overload above, it has no catch.
	 */
	public static String getWeiboSendText(int shareType, String proid) {

		Cursor cur = BaseActivity.db.rawQuery(
				"select * from t_profession_test where Id is ?",
				new String[] { proid });
		// The row is read without checking moveToNext, so a missing row makes the reads below
		// throw to the caller.
		cur.moveToNext();
		int TestTypeId = cur.getInt(cur.getColumnIndex("TestTypeId"));
		String CarSeries = cur.getString(cur.getColumnIndex("CarSeries"));
		String CarType = cur.getString(cur.getColumnIndex("CarType"));
		Double TestMileage = cur.getDouble(cur.getColumnIndex("TestMileage"));
		Double TestTotalTime = cur
				.getDouble(cur.getColumnIndex("TestTotalTime"));
		Double MaxAcceleratorPedalPosition = cur.getDouble(cur
				.getColumnIndex("MaxAcceleratorPedalPosition"));
		Double MaxVehicleSpeed = cur.getDouble(cur
				.getColumnIndex("MaxVehicleSpeed"));
		String Rank = cur.getString(cur.getColumnIndex("Rank"));
		String TestTime = cur.getString(cur.getColumnIndex("TestTime"));
		// Cuts the time at its last colon, so "10:15:30" becomes "10:15"; a value with no colon
		// makes substring throw.
		TestTime = TestTime.substring(0, TestTime.lastIndexOf(":"));
		String info = "";
		NumberFormat formater = DecimalFormat.getInstance();
		formater.setMaximumFractionDigits(2);
		formater.setMinimumFractionDigits(2);
		String testTotalTime = formater.format(TestTotalTime);
		formater.setMaximumFractionDigits(0);
		formater.setMinimumFractionDigits(0);
		String testMileage = formater.format(TestMileage);
		formater.setMaximumFractionDigits(1);
		formater.setMinimumFractionDigits(1);

		info = "#汽车管家#本次 " + CarSeries + " " + CarType + " 于" + TestTime
				+ " 进行了";

		// Ids differ from the overload above: here 5 is the brake test and 1 is the 100-meter
		// test. Any other id gets only the heading, the rank and the closing line.
		if (TestTypeId == 4) {
			info += "一次百公里加速测试,测试成绩如下：";
			info += "在全长" + testMileage + "米的距离中共用了" + testTotalTime
					+ "秒，";
			info += "油门踏板值最高为："
					+ formater.format(MaxAcceleratorPedalPosition) + "%，";
		} else if (TestTypeId == 5) {
			formater.setMaximumFractionDigits(1);
			formater.setMinimumFractionDigits(1);

			info += "一次刹车测试,测试成绩如下：";
			// The Double is joined directly, so it prints in Java's default form, such as 80.0.
			info += "在时速" + MaxVehicleSpeed + "公里/小时的状态下刹车测试，";
			info += "刹车距离为" + testMileage + "米，用时" + testTotalTime + "秒，";

		} else if (TestTypeId == 1) {
			info += "#一次百米加速测试，测试成绩如下：";
			info += "在全长" + 100 + "米的距离中共用了" + testTotalTime + "秒，";
			info += "油门踏板值最高为："
					+ formater.format(MaxAcceleratorPedalPosition) + "%，";
			info += "最高时速为" + formater.format(MaxVehicleSpeed)
					+ "公里/小时，";
		}

		// The rank sentence is added only when Rank is non-null and non-empty.
		if (Rank != null && Rank.length() > 0)
			info += "目前在同类测试中排名：" + Rank + "，";
		info += "微博由手机自动发出！@示例账号 @演示账号";
		return info;

	}

	/**
	 * Builds a trip post from the user's template. When isShowCurrentBaiduMapAndData is false,
	 * values come from weiboData, which holds ready-made strings, and a start-date sentence is
	 * added. When it is true, values come from the live sensors. Any exception returns "".
	 */
	public static String getTravelWeiboContent(String shareType,boolean isShowCurrentBaiduMapAndData, Map<String,String> weiboData) {
		try {
			String info = "";
			NumberFormat formater = DecimalFormat.getInstance();
			formater.setMaximumFractionDigits(1);
			formater.setMinimumFractionDigits(1);

			User user = User.getInstance();
			String userId = String.valueOf(user.getId());
			Cursor weibo_cursor = BaseActivity.db.query("t_weibo",
					new String[] {}, "WeiboType=? And UserId=?", new String[] {
							shareType, userId }, null, null, null);

			if (weibo_cursor.getCount() > 0) {
				while (weibo_cursor.moveToNext()) {
					info = weibo_cursor.getString(weibo_cursor
							.getColumnIndex("TempContent"));
				}
			}

			// 如果发送内容为空，则使用默认内容
			if (info == null || info.equals("")) {
				// Any shareType other than "1" falls back to the Sina default.
				if (shareType.equals("0")) {
					info = XmlValue.weiboContent.get("SinaContent");
				} else if (shareType.equals("1")) {
					info = XmlValue.weiboContent.get("TxContent");
				} else {
					info = XmlValue.weiboContent.get("SinaContent");
				}
			}
			if (!isShowCurrentBaiduMapAndData) {
				
				String[][] itmes = new String[][] {
						new String[] { "{品牌", weiboData.get("Brand") },
						new String[] { "{车系", weiboData.get("CarSeries") },
						new String[] { "{车型", weiboData.get("CarType") },
						new String[] { "{生产年份",
								weiboData.get("ProductiveYear") },
						new String[] { "{VIN码", weiboData.get("VinCode") },
						new String[] { "{行驶里程", weiboData.get("dist") },
						new String[] { "{行驶时间", weiboData.get("totalSecond") },
						new String[] { "{平均油耗", weiboData.get("LiterAvg") },
						new String[] { "{平均时速",
								weiboData.get("VehicleSpeedAve") },
						new String[] { "{最高时速", weiboData.get("MaxVehicleSpeed") },
						new String[] { "{最高转速", weiboData.get("MaxEngineRpm") },
						new String[] { "{最高油门位置",
								weiboData.get("MaxAcceleratorPedalPosition") },
						new String[] { "{当前总里程", weiboData.get("CarDist") } };
				int len = info.length();
				String newString = info;
				for (int j = 0; j < itmes.length; j++) {
					if (info.indexOf(itmes[j][0]) >= 0) {
						int i = info.indexOf(itmes[j][0]);
						while (i < len) {
							int n = info.indexOf("}", i);
							String tempStr = info.substring(i, n + 1);
							newString = newString.replace(tempStr,
									itmes[j][1]);
							i = info.indexOf(itmes[j][0], n);
							if (i == -1) {
								i = info.length();
							}
						}
					}
				}
				// The start-date sentence goes just before the first "@" so that mentions stay at
				// the end; when "@" is absent or at position 0, it is appended instead. For
				// example, "abc@x" becomes "abc" + dateStr + "@x".
				int indexA = newString.indexOf("@");
				String startDate = weiboData.get("StartDate");
				String dateStr = "本次行程于" + startDate + "启动。";
				if (indexA > 0) {
					String info1 = newString.substring(0, indexA);
					String info2 = newString.substring(indexA,
							newString.length());
					newString = info1 + dateStr + info2;
				} else {
					newString += dateStr;
				}
				info = newString;
			} else {
				// Consumption is formatted with two decimals, then the formatter goes back to one
				// decimal for the remaining values.
				formater.setMaximumFractionDigits(2);
				formater.setMinimumFractionDigits(2);
				String tempLiter = formater.format(CarInfo.showLastUsaLiter);
				formater.setMaximumFractionDigits(1);
				formater.setMinimumFractionDigits(1);
				String[][] itmes = new String[][] {
						new String[] { "{品牌",
								XmlValue.CarInfoMap.get("Brand") },
						new String[] { "{车系",
								XmlValue.CarInfoMap.get("CarSeries") },
						new String[] { "{车型", XmlValue.CarInfoMap.get("CarType") },
						new String[] { "{生产年份",
								XmlValue.CarInfoMap.get("ProductiveYear") },
						new String[] { "{VIN码", SensorsService.vinCode() },
						new String[] { "{行驶里程",
								formater.format(SensorsService.dist()) },
						new String[] {
								"{行驶时间",
								DateTime.calculateTime((long) SensorsService
										.totalTime()) },
						new String[] { "{平均油耗", tempLiter },
						new String[] {
								"{平均时速",
								""
										+ formater.format(SensorsService
												.vehicleSpeedAve()) },
						new String[] {
								"{最高时速",
								""
										+ formater.format(SensorsService
												.maxVehicleSpeed()) },
						new String[] {
								"{最高转速",
								"" + formater.format(SensorsService.maxEngineRpm()) },
						new String[] {
								"{最高油门位置",
								""
										+ formater
												.format(SensorsService
														.maxAcceleratorPedalPosition()) },
						new String[] {
								"{当前总里程",
								formater.format(SensorsService.beginMileage() + SensorsService.dist()) } };
				int len = info.length();
				String newString = info;
				for (int j = 0; j < itmes.length; j++) {
					if (info.indexOf(itmes[j][0]) >= 0) {
						int i = info.indexOf(itmes[j][0]);
						while (i < len) {
							int n = info.indexOf("}", i);
							String tempStr = info.substring(i, n + 1);
							newString = newString.replace(tempStr,
									itmes[j][1]);
							i = info.indexOf(itmes[j][0], n);
							if (i == -1) {
								i = info.length();
							}
						}
					}
				}
				info = newString;
			}
			log(info);
			return info;
		} catch (Exception ex) {
			BaseActivity.exceptionHandler(ex);
			return "";
		}
	}

	/**
	 * Writes the message at info level under the tag "override", prefixed with
	 * "WeiboContentUtil:".
	 */
	public static void log(String message) {
		Log.i("override", "WeiboContentUtil:" + message);
	}
}
