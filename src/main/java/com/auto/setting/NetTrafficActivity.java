/*
 * Shows network traffic figures from the t_traffic table in one custom preference: today's, this
 * month's and last month's 3G and Wi-Fi totals. The database is opened once into static fields
 * that all instances share. Each bind runs three queries and formats the values with
 * GeneralHelper.parseNetraffic. Month totals are summed from every row whose Current_date contains
 * the year-month text.
 */
package com.auto.setting;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.GeneralHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

// 流量统计图表预览
public class NetTrafficActivity extends PreferenceActivity {

	/**
	 * Static, so the helper and database stay open across activity instances.
	 */
	private static DatabaseHelper dbHelper = null;
	private static SQLiteDatabase db = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			addPreferencesFromResource(R.xml.netraffic_show);

			if (null == dbHelper) {
				dbHelper = new DatabaseHelper(this, "auto_king_db");
				// The database is opened only on the call that creates the helper.
				if (null == db) {
					db = dbHelper.getWritableDatabase();
				}
			}
			Preference p = new Preference(this) {

				private TextView data_3g = null;
				private TextView data_wifi = null;
				private TextView mouth_3g = null;
				private TextView mouth_wifi = null;
				private TextView last_month_3g = null;
				private TextView last_month_wifi = null;
				private Cursor cursor = null;
				

				@Override
				protected void onBindView(View view) {
					super.onBindView(view);
					data_3g = (TextView) view.findViewById(R.id.data_3g);
					data_wifi = (TextView) view.findViewById(R.id.data_wifi);
					mouth_3g = (TextView) view.findViewById(R.id.mouth_3g);
					mouth_wifi = (TextView) view.findViewById(R.id.mouth_wifi);
					last_month_3g = (TextView) view
							.findViewById(R.id.last_month_3g);
					last_month_wifi = (TextView) view
							.findViewById(R.id.last_month_wifi);
					GeneralHelper.d("3GTextView 对象" + data_3g);
					Date date = new Date();
					// Today's rows are found by exact equality, so stored Current_date values must
					// use this yyyy-MM-dd format.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentDate = sdf.format(date);// 将当前日期转换成为字符串

					// 用来获取当日流量值
					cursor = db.query("t_traffic", new String[] { "Id",
							"Current_date", "TotalData", "WifiTotalData" },
							" Current_date = ? ",
							new String[] { currentDate }, null, null, null);

					// If several rows share today's date, the last row's values are the ones left
					// on screen.
					if (null != cursor && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							GeneralHelper.d("3G流量值"
									+ GeneralHelper.parseNetraffic(cursor.getInt(cursor.getColumnIndex("TotalData"))));
							GeneralHelper.d("TextView 对象" + data_3g);
							data_3g.setText(GeneralHelper.parseNetraffic(cursor
									.getInt(cursor.getColumnIndex("TotalData"))));  //解析流量值
							data_wifi.setText(GeneralHelper.parseNetraffic(cursor.getInt(cursor
									.getColumnIndex("WifiTotalData"))));
						}
					}

					// 用来获取本月的流量值
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");// 获取当前年月，以此来进行查询数据库
					cursor = null;
					int currentMonth3GSum = 0;// 3G 本月累计
					int currentMonthWifiSum = 0;// Wifi 本月累计

					// The LIKE pattern puts % around the year-month text, so every row whose date
					// contains it is counted.
					cursor = db.query("t_traffic", new String[] { "TotalData",
							"WifiTotalData" }, " Current_date like '%"
							+ sdf2.format(date) + "%' ", null, null, null, null);

					if ((null != cursor) && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							currentMonth3GSum += cursor.getInt(cursor
									.getColumnIndex("TotalData"));
							currentMonthWifiSum += (cursor.getInt(cursor
									.getColumnIndex("WifiTotalData")));
						}
					}
					// With no matching rows, the sums stay 0 and parseNetraffic(0) is shown.
					mouth_3g.setText(GeneralHelper.parseNetraffic(currentMonth3GSum));
					mouth_wifi.setText(GeneralHelper.parseNetraffic(currentMonthWifiSum));

					// 用来获取上一个月的流量
					int lastMonth3GSum = 0;
					int lastMonthWifiSum = 0;
					int year =  date.getYear() + 1900;
					// getMonth()从0开始，其值即为上个月的月份（从1开始）
					int month = date.getMonth();
					String lastyearStr = String.valueOf(year);
					String lastmonthStr;
					// Example: in January getMonth() is 0, which gives month 12 of the previous
					// year; in September it is 8, which gives "08".
					if (month < 1) {
						lastmonthStr = String.valueOf(12);
						lastyearStr =String.valueOf(year-1);
					} else {
						if (month < 10) {
							lastmonthStr = "0" + month;
						} else {
							lastmonthStr = String.valueOf(month);
						}
					}
					// Builds the same yyyy-MM form used for the current month's query.
					String last_month=lastyearStr + "-"+lastmonthStr;

					cursor = null;
					cursor = db.query("t_traffic", new String[] { "TotalData",
							"WifiTotalData" }, " Current_date like '%" + last_month
							+ "%' ", null, null, null, null);
					if ((null != cursor) && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							lastMonth3GSum += cursor.getInt(cursor
									.getColumnIndex("TotalData"));
							lastMonthWifiSum += cursor.getInt(cursor
									.getColumnIndex("WifiTotalData"));
						}
					}
					last_month_3g.setText(GeneralHelper.parseNetraffic(lastMonth3GSum));
					last_month_wifi.setText(GeneralHelper.parseNetraffic(lastMonthWifiSum));

				}

				protected View onCreateView(ViewGroup parent) {
					return LayoutInflater.from(getContext()).inflate(
							R.layout.netraffic_layout, parent, false);
				}
			};
			// The preference is added after the ones loaded from netraffic_show.
			getPreferenceScreen().addPreference(p);
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}

	}
}
