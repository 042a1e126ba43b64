/*
 * Shows one trip from t_travel_data_summarize: its figures in text views, its recorded GPS points
 * drawn as a route overlay, and the distance summed over all trips. showTravel picks the trip,
 * remembers its Id for refresh, and calls drawRoute. The history button opens JourneyActivity,
 * whose result selects another trip. Share captures the screen with the shown distance as text.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.QuickShareUtil;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 行车记录：一次行程的路线（t_car_coordinate）画在地图上，以及它的里程、时间、平均速度和油耗。
 * 先显示最近（正在记录时就是当前）的行程，“历史”里（JourneyActivity）可以选别的行程。
 */
public class CarTravelActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_JOURNEY = 1;
	private MapView mapView;
	/**
	 * Id of the trip on screen. It stays null until a trip is found, and refreshing with null
	 * shows the latest trip again.
	 */
	private String summarizeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_baidu_pagerview);
		MyApplication.getInstance().addActivity(this);
		mapView = (MapView) findViewById(R.id.m_pagerview_baidu_view);
		for (int id : new int[] { R.id.m_pv_back, R.id.m_vp_btn_refresh, R.id.m_pv_btn_history_log, R.id.m_pv_im_share }) {
			findViewById(id).setOnClickListener(this);
		}
		showTravel(null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.m_pv_back) {
			finish();
		} else if (id == R.id.m_vp_btn_refresh) {
			showTravel(summarizeId);
		} else if (id == R.id.m_pv_btn_history_log) {
			startActivityForResult(new Intent(this, JourneyActivity.class), REQUEST_JOURNEY);
		} else if (id == R.id.m_pv_im_share) {
			new QuickShareUtil(this).SceenCutAndShare("本次行程" + ((TextView) findViewById(R.id.m_pv_dist)).getText());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// JourneyActivity answers with its own EXIST_JOURNEY_DATA code, not RESULT_OK, when a trip
		// was chosen.
		if (requestCode == REQUEST_JOURNEY && resultCode == JourneyActivity.EXIST_JOURNEY_DATA) {
			showTravel(data.getStringExtra("TravelSummarizeId"));
		}
	}

	/** 显示这次行程；id为null时显示最近的一次 */
	private void showTravel(String id) {
		// The latest trip is the row with the highest Id.
		Cursor c = id == null ? BaseActivity.db.rawQuery("select * from t_travel_data_summarize order by Id desc limit 1", null)
				: BaseActivity.db.rawQuery("select * from t_travel_data_summarize where Id is ?", new String[] { id });
		if (c.moveToNext()) {
			summarizeId = DbUtils.getStr(c, "Id");
			// The current-trip label appears only for the latest trip while the reading thread
			// runs, for example when opened during a drive.
			setText(R.id.m_pv_tv_currentTravel, (id == null && BaseActivity.isRun ? "当前行程：" : "行程：") + DbUtils.getStr(c, "StartDate"));
			setText(R.id.m_pv_dist, FormatUtils.format_1fra(DbUtils.getDouble(c, "Dist")) + "KM");
			setText(R.id.m_pv_traveltime, DateTime.calculateTime3(DbUtils.getInt(c, "CountSecond")));
			setText(R.id.m_pv_speedAvg, FormatUtils.format_0fra(DbUtils.getDouble(c, "VehicleSpeedAve")) + "KM/H");
			setText(R.id.m_pv_literAvg, FormatUtils.format_1fra(DbUtils.getDouble(c, "LiterAvg")) + "L/100KM");
			drawRoute();
		} else {
			setText(R.id.m_pv_tv_currentTravel, "暂无行程");
		}
		DbUtils.close(c);
		// The total sums Dist across every row of the table, not just the trip shown.
		Cursor total = BaseActivity.db.rawQuery("select sum(Dist) from t_travel_data_summarize", null);
		total.moveToNext();
		setText(R.id.m_pv_total_dist, "累计" + FormatUtils.format_1fra(total.getDouble(0)) + "KM");
		DbUtils.close(total);
	}

	/** 行程的GPS点连成路线 */
	private void drawRoute() {
		// Old overlays are cleared first so a newly chosen trip is not drawn over the previous
		// one.
		mapView.getOverlays().clear();
		Cursor c = BaseActivity.db.rawQuery("select Latitude,Longitude from t_car_coordinate where TravelSummarizeId is ? order by Id",
				new String[] { summarizeId });
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		while (c.moveToNext()) {
			// Coordinates become integer microdegrees; for example, latitude 39.915 gives
			// 39915000.
			points.add(new GeoPoint((int) (c.getDouble(0) * 1E6), (int) (c.getDouble(1) * 1E6)));
		}
		DbUtils.close(c);
		// A route needs at least two points. With fewer, the map is only refreshed and no line is
		// drawn.
		if (points.size() > 1) {
			MKRoute route = new MKRoute();
			// The first and last points serve as the route's start and end, with every point
			// forming the path.
			route.customizeRoute(points.get(0), points.get(points.size() - 1), points.toArray(new GeoPoint[points.size()]));
			RouteOverlay overlay = new RouteOverlay(this, mapView);
			overlay.setData(route);
			mapView.getOverlays().add(overlay);
			mapView.getController().animateTo(points.get(0));
		}
		mapView.refresh();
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
