/*
 * Shows the past trips of the current car from t_travel_data_summarize, newest StartDate first,
 * each with duration, distance, fuel use, speeds, peak rpm and pedal, and counts of harsh
 * acceleration and braking taken from t_accelerate_log. show rebuilds the whole list and runs
 * again after a delete, so the numbering and the empty message stay right. It reads through the
 * shared BaseActivity.db connection and does not open its own.
 */
package com.auto.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.XmlValue;

/**
 * 驾驶历史：当前车辆以往的行程（t_travel_data_summarize），每条的时间、里程、油耗、速度和急加速/急减速次数，可以删除。
 */
public class DrivingHistoryActivity extends Activity {

	private LinearLayout list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_history);
		MyApplication.getInstance().addActivity(this);
		list = (LinearLayout) findViewById(R.id.rl_driving_history);
		findViewById(R.id.btn_driving_history_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		show();
	}

	private void show() {
		list.removeAllViews();
		// The car is found by looking up the Id of the VIN held in XmlValue.CarInfoMap, and trips
		// are filtered by that VinId.
		Cursor c = BaseActivity.db.rawQuery("select * from t_travel_data_summarize where VinId is ? order by StartDate desc",
				new String[] { DbUtils.queryVinIdByVincode(this, XmlValue.CarInfoMap.get("Vin")) });
		// The no-data text is visible only when the query returns no rows.
		findViewById(R.id.tv_driving_history_nodata).setVisibility(c.getCount() > 0 ? View.GONE : View.VISIBLE);
		// Rows are numbered from 1 in display order, so the newest trip is "行程1" and the numbers
		// shift after a delete.
		int n = 0;
		while (c.moveToNext()) {
			final String id = DbUtils.getStr(c, "Id");
			View row = getLayoutInflater().inflate(R.layout.item_driving_history, list, false);
			setText(row, R.id.tv_item_driving_history_journey, "行程" + (++n));
			setText(row, R.id.tv_item_driving_history_car, DbUtils.queryCarSeries());
			setText(row, R.id.tv_item_driving_history_time, DbUtils.getStr(c, "StartDate"));
			setText(row, R.id.tv_item_driving_history_timeCount, DateTime.calculateTime3(DbUtils.getInt(c, "CountSecond")));
			// Distance and average consumption keep one decimal; speed, rpm and pedal position
			// below are rounded to whole numbers.
			setText(row, R.id.tv_item_driving_history_dist, FormatUtils.format_1fra(DbUtils.getDouble(c, "Dist")) + "KM");
			setText(row, R.id.tv_item_driving_history_literAvg, FormatUtils.format_1fra(DbUtils.getDouble(c, "LiterAvg")) + "L/100KM");
			setText(row, R.id.tv_item_driving_history_maxspeed, FormatUtils.format_0fra(DbUtils.getDouble(c, "MaxVehicleSpeed")) + "KM/H");
			setText(row, R.id.tv_item_driving_history_speedAve, FormatUtils.format_0fra(DbUtils.getDouble(c, "VehicleSpeedAve")) + "KM/H");
			setText(row, R.id.tv_item_driving_history_maxengine, FormatUtils.format_0fra(DbUtils.getDouble(c, "MaxEngineRpm")) + "RPM");
			setText(row, R.id.tv_item_driving_history_maxposition, FormatUtils.format_0fra(DbUtils.getDouble(c, "MaxAcceleratorPedalPosition")) + "%");
			setText(row, R.id.tv_item_driving_history_accelerCount, count(id, 1) + "");
			setText(row, R.id.tv_item_driving_history_decelerCount, count(id, 2) + "");
			row.findViewById(R.id.ib_item_driving_history_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the summary row is deleted, and the list is then rebuilt from the
					// database.
					BaseActivity.db.delete("t_travel_data_summarize", "Id is ?", new String[] { id });
					show();
				}
			});
			list.addView(row);
		}
		DbUtils.close(c);
	}

	/** 这次行程急加速（1）或急减速（2）的次数 */
	private static int count(String summarizeId, int type) {
		// Counts t_accelerate_log rows linked by SumarizeId, with Type 1 or 2 passed as a string;
		// count(Id) always yields one row, so moveToNext needs no check and a trip without entries
		// gives 0.
		Cursor c = BaseActivity.db.rawQuery("select count(Id) from t_accelerate_log where SumarizeId is ? and Type is ?",
				new String[] { summarizeId, type + "" });
		c.moveToNext();
		int n = c.getInt(0);
		DbUtils.close(c);
		return n;
	}

	private static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
