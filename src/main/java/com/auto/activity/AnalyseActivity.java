/*
 * Displays driving statistics for the current vehicle. On create it rebuilds the local statistics,
 * merges them with the server's through DbUtils, then reads the merged row of t_vin_statics into
 * text views. It also reads the longest single trip from t_travel_data_summarize. If no VIN is
 * stored, it only shows a toast and leaves the fields as laid out.
 */
package com.auto.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.Val;

/**
 * 驾驶分析：当前车辆的统计（DbUtils按本地数据和服务器数据统计到t_vin_statics）。
 */
public class AnalyseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyse);
		MyApplication.getInstance().addActivity(this);
		findViewById(R.id.btn_feedback_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String vin = DbUtils.queryCarVin();
		// A null and an empty VIN both mean no vehicle has been set up. The statistics calls below
		// need a VIN, so the method stops here.
		if (vin == null || vin.length() == 0) {
			GeneralHelper.toastShort(this, "暂无车辆信息！");
			return;
		}
		// 先按本地数据重新统计，再与服务器的统计合并
		DbUtils.staticsVinData(this, vin, Val.STATIC_TYPE_LOCAL_DATA_ALL);
		DbUtils.staticsVinData(this, vin, Val.STATIC_TYPE_LOCAL_DATA_UNUPLOAD);
		DbUtils.compareVinStatics(this, vin);
		// Reads the row that compareVinStatics produced. If that row is absent, every field keeps
		// its layout text.
		Cursor c = DbUtils.getDb(this).rawQuery("select * from t_vin_statics where VinCode is ? and StaticsType is ?",
				new String[] { vin, Val.STATIC_TYPE_COMPARE_DATA + "" });
		if (c.moveToNext()) {
			setText(R.id.tv_analyse_avg, FormatUtils.format_1fra(DbUtils.getDouble(c, "AvgFuel")));
			setText(R.id.tv_analyse_counter, FormatUtils.format_1fra(DbUtils.getDouble(c, "FuelCount")));
			setText(R.id.tv_analyse_total_mileage, FormatUtils.format_1fra(DbUtils.getDouble(c, "DistCount")));
			setText(R.id.tv_analyse_accelate, FormatUtils.format_0fra(DbUtils.getDouble(c, "AccelerCount")));
			setText(R.id.tv_analyse_brake, FormatUtils.format_0fra(DbUtils.getDouble(c, "DecelerCount")));
			setText(R.id.tv_analyse_check, FormatUtils.format_0fra(DbUtils.getDouble(c, "CarCheckCount")));
			setText(R.id.tv_analyse_score, FormatUtils.format_0fra(DbUtils.getDouble(c, "CarCheckAvg")));
			// The professional-test figure is the sum of the three test counts; for example, 2 + 1
			// + 3 shows 6.
			setText(R.id.tv_analyse_profession, FormatUtils.format_0fra(DbUtils.getDouble(c, "BmtestCount")
					+ DbUtils.getDouble(c, "BltestCount") + DbUtils.getDouble(c, "ZdtestCount")));
			setText(R.id.tv_analyse_baimi, FormatUtils.format_2fra(DbUtils.getDouble(c, "BmtestBestScore")));
			setText(R.id.tv_analyse_baigongli, FormatUtils.format_2fra(DbUtils.getDouble(c, "BltestBestScore")));
			setText(R.id.tv_analyse_shache, FormatUtils.format_2fra(DbUtils.getDouble(c, "ZdtestBestScore")));
		}
		DbUtils.close(c);
		// 单次最长的行程
		c = DbUtils.getDb(this).rawQuery("select max(Dist) from t_travel_data_summarize where UserId is ? and VinId is ?",
				new String[] { DbUtils.queryUserId(this), DbUtils.queryVinIdByVincode(this, vin) });
		if (c.moveToNext()) {
			setText(R.id.tv_analyse_max_mileage, FormatUtils.format_1fra(c.getDouble(0)));
		}
		DbUtils.close(c);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
