/*
 * Shows driving statistics for one vehicle, picked by its VIN: running totals, single-trip records
 * taken from medal rows, the most recent trip summary with its hard-acceleration and hard-braking
 * counts, and the latest vehicle check. initData reads all of this from local SQLite tables into
 * fields, and bindViewData then copies those fields into the TextViews, so the two must run in
 * that order. onResume loads and binds once, then starts a loop thread that, about once a second
 * while flag is true and the left slider is closed, reloads the data and sends REFRESH to
 * UIhandler, which binds again. onPause and onDestroy clear flag to end that loop. When no
 * province is stored, a reverse geocode of MainActivity's coordinates fills in the province label
 * later.
 */
package com.auto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.QuickShareUtil;
import com.auto.utils.XmlValue;
import com.auto.view.LeftSliderLayout;
import com.auto.view.NavigationMenu;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.HashMap;
import java.util.Map;

/*
 * 驾驶习惯界面
 */
public class DrivingHabitsActivity_v2 extends TitleMenuActivity implements View.OnClickListener,
		LeftSliderLayout.OnLeftSliderLayoutStateListener {
	/**
	 * Set to this in onCreate and used for the car dialog, toasts and the share screenshot.
	 */
	private Context context;
	private LeftSliderLayout leftSliderLayout;
	private NavigationMenu navigationMenu;
	/**
	 * VIN whose data is shown. An empty string means no vehicle, and then onResume and the refresh
	 * loop skip initData. It is replaced when the user picks a car in the dialog.
	 */
	private String vincode = "";// vin码
	private Button btn_main_v3_catalogue, btn_driving_history;// 选择车辆 查询历史
	private String userId_String = "";// 用户id
	/**
	 * Numeric user id, concatenated into the medal and trip-summary queries.
	 */
	private int userId_int = 0;// 用户id
	private int vinId = 0;// VINID
	private String carType = "";// 车型
	private String carSeries = "";// 车系
	/**
	 * initData overwrites each statistic below only when its query returns a row, so a value from
	 * an earlier load stays in place if a later query finds nothing.
	 */
	private double distCount = 0;// 行程
	private double timeCount = 0;// 时长
	private int accelerCount = 0;// 急加速
	private int decelerCount = 0;// 急减速
	private double fuelCount = 0;// 累计油耗
	private double avgFuel = 0;// 平均油耗
	private int overspeedWarningCount = 0;// 超速预警次数
	private int distOnce = 0;// 单场最大行程
	private double timeOnce = 0;// 单次最大时长
	private double distLast = 0;// 最后一次行程
	private int speedAveLast = 0;// 平均速度
	private double timeCountLast = 0;// 用时
	private double literAvgLast = 0;// 平均油耗
	/**
	 * Id of the most recent trip summary row. It keys both accelerate-log count queries, so the
	 * summary query must run before them.
	 */
	private int sumarizeId = 0;// 汇总Id
	private int accelerCountLast = 0;// 最后一次急加速
	private int decelerCountLast = 0;// 最后一次急减速
	/**
	 * Row count of the latest-check query, which is 0 or 1 because of "limit 1". bindViewData uses
	 * it to choose between showing the score and offering the check button.
	 */
	private int checkCount = 0;// 体检评分个数
	private int score = 0;// 体检分数
	private int faultCodeCount = 0;// 故障码个数
	private String faultCodeList = "";// 故障码列表
	private String province = "";// 省份
	private String tempProvince = "";// 临时省份
	private Button btn_driving_habbit_share;// 分享
	private TextView tv_driving_habbit_carName, tv_driving_habbit_distCount, tv_driving_habbit_timeCount,
			tv_driving_habbit_distOnce, tv_driving_habbit_timeOnce, tv_driving_habbit_accelerCount,
			tv_driving_habbit_decelerCount, tv_driving_habbit_province, tv_driving_habbit_fuelCount,
			tv_driving_habbit_avgFuel, tv_driving_habbit_overspeedWarningCount, tv_driving_habbit_setRemind, tv_driving_habbit_last;
	private TextView tv_driving_habbit_distLast, tv_driving_habbit_speedAveLast, tv_driving_habbit_timeCountLast,
			tv_driving_habbit_literAvgLast, tv_driving_habbit_accelerCountLast, tv_driving_habbit_decelerCountLast,
			tv_driving_habbit_checkScore, tv_driving_habbit_checkInfo;// 控件声明
	private BMapManager bMapManager = null;
	private MKSearch mkSearch = null;
	/**
	 * Scrollable content area. Touches inside it are not intercepted by the left slider.
	 */
	private ScrollView sv_driving_habbit_content;

	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {// touch事拦截
		// Returns false for touches inside the scroll view, so vertical scrolling stays with the
		// scroll view. Touches anywhere else let the slider take the gesture.
		return !isViewTouched(sv_driving_habbit_content,
				ev.getRawX(), ev.getRawY());
	}

	/**
	 * Compares raw screen coordinates with getLocationOnScreen, so both share the same origin. Y
	 * includes the top edge and excludes the bottom edge, and X excludes both edges. Example: a
	 * view at (0,200) sized 480x600 contains y=200 but not y=800, and contains no point with x=0.
	 */
	private boolean isViewTouched(View view, float fX, float fY) {// Touch到SctollView 中
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int nStartY = location[1];
		int nEndY = location[1] + view.getHeight();

		int nStartX = location[0];
		int nEndX = location[0] + view.getWidth();

		return (fY >= nStartY && fY < nEndY) && (fX > nStartX && fX < nEndX);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bMapManager = new BMapManager(this.getApplication());
		setContentView(R.layout.activity_driving_habbit_v2);
		MyApplication.getInstance().addActivity(this);
		context = this;
		DbUtils.setConnectVin();// 设置当前连接的车架号
		mkSearch = new MKSearch();
		// No data is loaded here. onResume, which always follows onCreate, performs the first
		// initData and bindViewData.
		vincode = DbUtils.queryCarVin();
		log("第一次！！！" + vincode);
		initView();// 初始化控件
	}

	// 初始化控件并添加监听器
	private void initView() {
		// Every id looked up here must exist in activity_driving_habbit_v2, or a later
		// setOnClickListener or setText call fails on null.
		btn_main_v3_catalogue = (Button) findViewById(R.id.btn_main_v3_catalogue);
		btn_driving_habbit_share = (Button) findViewById(R.id.btn_driving_habbit_share);
		btn_driving_habbit_share.setOnClickListener(this);
		tv_driving_habbit_carName = (TextView) findViewById(R.id.tv_driving_habbit_carName);
		tv_driving_habbit_distCount = (TextView) findViewById(R.id.tv_driving_habbit_distCount);
		tv_driving_habbit_timeCount = (TextView) findViewById(R.id.tv_driving_habbit_timeCount);
		tv_driving_habbit_distOnce = (TextView) findViewById(R.id.tv_driving_habbit_distOnce);
		tv_driving_habbit_timeOnce = (TextView) findViewById(R.id.tv_driving_habbit_timeOnce);
		tv_driving_habbit_accelerCount = (TextView) findViewById(R.id.tv_driving_habbit_accelerCount);
		tv_driving_habbit_decelerCount = (TextView) findViewById(R.id.tv_driving_habbit_decelerCount);
		tv_driving_habbit_province = (TextView) findViewById(R.id.tv_driving_habbit_province);
		tv_driving_habbit_fuelCount = (TextView) findViewById(R.id.tv_driving_habbit_fuelCount);
		tv_driving_habbit_avgFuel = (TextView) findViewById(R.id.tv_driving_habbit_avgFuel);
		tv_driving_habbit_overspeedWarningCount = (TextView) findViewById(R.id.tv_driving_habbit_overspeedWarningCount);
		tv_driving_habbit_setRemind = (TextView) findViewById(R.id.tv_driving_habbit_setRemind);
		tv_driving_habbit_last = (TextView) findViewById(R.id.tv_driving_habbit_last);
		tv_driving_habbit_distLast = (TextView) findViewById(R.id.tv_driving_habbit_distLast);
		tv_driving_habbit_speedAveLast = (TextView) findViewById(R.id.tv_driving_habbit_speedAveLast);
		tv_driving_habbit_timeCountLast = (TextView) findViewById(R.id.tv_driving_habbit_timeCountLast);
		tv_driving_habbit_literAvgLast = (TextView) findViewById(R.id.tv_driving_habbit_literAvgLast);
		tv_driving_habbit_accelerCountLast = (TextView) findViewById(R.id.tv_driving_habbit_accelerCountLast);
		tv_driving_habbit_decelerCountLast = (TextView) findViewById(R.id.tv_driving_habbit_decelerCountLast);
		tv_driving_habbit_checkScore = (TextView) findViewById(R.id.tv_driving_habbit_checkScore);
		tv_driving_habbit_checkInfo = (TextView) findViewById(R.id.tv_driving_habbit_checkInfo);
		btn_driving_history = (Button) findViewById(R.id.btn_driving_history);
		tv_driving_habbit_carName.setOnClickListener(this);
		btn_driving_history.setOnClickListener(this);// 设置监听器
		sv_driving_habbit_content = (ScrollView) findViewById(R.id.sv_driving_habbit_content);
		leftSliderLayout = (LeftSliderLayout) findViewById(R.id.activity_driving_habbit_v2_content);
		navigationMenu = (NavigationMenu) findViewById(R.id.nevigation_menu);
		navigationMenu.setAllClickListener(NavigationMenuListener);
		navigationMenu.setUserName(DbUtils.queryUserName(context));
		navigationMenu.setUserScore(User.getInstance()
				.getIntegral());
		// The catalogue button toggles the left slider between open and closed.
		btn_main_v3_catalogue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftSliderLayout.isOpen()) {
					leftSliderLayout.close();
				} else {
					leftSliderLayout.open();
				}
			}
		});
	}

	// 初始化数据
	private void initData() {
		// initData runs on the UI thread (onResume and the car dialog) and also on the refresh
		// thread. It only writes fields, except for the province, which goes through UIhandler or
		// an asynchronous search.
		userId_String = DbUtils.queryUserId(this);// 获取用户的ID
		userId_int = DbUtils.queryUserId2(this);// 获取用户的int型ID
		vinId = Integer.valueOf(DbUtils.queryVinIdByVincode(this, vincode));// 获取vinID
		carType = DbUtils.queryCarTypeByVin(this, vincode);// 获取车的类型
		carSeries = DbUtils.queryCarSeriesByVin(this, vincode);// 获取车的系列
		/*
		 * 查询数据(驾驶统计)
		 */
		Cursor cursor1 = DbUtils.getDb(this).rawQuery("Select * from t_vin_statics where VinCode is ? and StaticsType is 5", new String[] { vincode });
		// The StaticsType 5 row for this VIN holds the running totals. Only the first matching row
		// is read.
		if (cursor1.getCount() > 0) {
			cursor1.moveToNext();
			distCount = cursor1.getDouble(cursor1.getColumnIndex("DistCount"));// 行程
			timeCount = cursor1.getDouble(cursor1.getColumnIndex("TimeCount"));// 时长
			accelerCount = cursor1.getInt(cursor1.getColumnIndex("AccelerCount"));// 急加速
			decelerCount = cursor1.getInt(cursor1.getColumnIndex("DecelerCount"));// 急减速
			fuelCount = cursor1.getDouble(cursor1.getColumnIndex("FuelCount"));// 累计油耗
			avgFuel = cursor1.getDouble(cursor1.getColumnIndex("AvgFuel"));// 平均油耗
			province = cursor1.getString(cursor1.getColumnIndex("Province"));// 省份
		}
		DbUtils.close(cursor1);
		// 判断省份是不是为空
		if (province == null || province.equals("") || province.equals("null")) {
			// The search is asynchronous, and the label changes later in onGetAddrResult. Because
			// the refresh loop calls initData every second, a new search may start on each pass
			// while province stays empty.
			getProvinceNow();// 如果为空需要去搜索
		} else {
			// initData may be running on the loop thread, so the label is set through UIhandler on
			// the main thread. The value is first copied into a final local so the Runnable can
			// capture it.
			final String provinceText = province;
			UIhandler.post(new Runnable() {
				@Override
				public void run() {
					tv_driving_habbit_province.setText("行程分布：" + provinceText);// 不为空直接设置
				}
			});
		}
		Cursor cursor8 = DbUtils.getDb(this).rawQuery("Select count(Id) from t_overspeed_warning where VinCode is ?", new String[] { vincode });
		// count(Id) returns exactly one row, and the column is read back under its literal name
		// "count(Id)".
		if (cursor8.getCount() > 0) {
			cursor8.moveToNext();
			overspeedWarningCount = cursor8.getInt(cursor8.getColumnIndex("count(Id)"));// 超速预警次数
		}
		DbUtils.close(cursor8);
		/*
		 * 单场最大行程（勋章获取）
		 */
		Cursor cursor2 = DbUtils.getDb(this).rawQuery("Select * from t_medal where UserId is " + userId_int + " and Type is 10", null);
		// The Notch value of the user's Type 10 medal row is shown as the longest single trip.
		// Only the first row is used.
		if (cursor2.getCount() > 0) {
			cursor2.moveToNext();
			distOnce = cursor2.getInt(cursor2.getColumnIndex("Notch"));// 行程
		}
		DbUtils.close(cursor2);
		/*
		 * 单次最高时长（勋章获取）
		 */
		Cursor cursor3 = DbUtils.getDb(this).rawQuery("Select * from t_medal where UserId is " + userId_int + " and Type is 30", null);
		// The Notch of the Type 30 medal row is shown as the longest single duration. It is read
		// with getInt into a double field.
		if (cursor3.getCount() > 0) {
			cursor3.moveToNext();
			timeOnce = cursor3.getInt(cursor3.getColumnIndex("Notch"));
		}
		DbUtils.close(cursor3);
		/*
		 * 最后一次数据
		 */
		Cursor cursor4 = DbUtils.getDb(this).rawQuery("select * from t_travel_data_summarize where VinId is " + vinId + " and UserId is " + userId_int
				+ " order by StartDate desc limit 1", null);
		// Newest summary for this vinId and user, chosen by StartDate descending with limit 1. Its
		// Id becomes sumarizeId for the two queries that follow.
		if (cursor4.getCount() > 0) {
			cursor4.moveToNext();
			distLast = cursor4.getDouble(cursor4.getColumnIndex("Dist"));// 行程
			speedAveLast = cursor4.getInt(cursor4.getColumnIndex("VehicleSpeedAve"));// 平均速度
			timeCountLast = cursor4.getDouble(cursor4.getColumnIndex("CountSecond"));// 用时
			literAvgLast = cursor4.getDouble(cursor4.getColumnIndex("LiterAvg"));// 平均油耗
			sumarizeId = cursor4.getInt(cursor4.getColumnIndex("Id"));// 汇总ID
		}
		DbUtils.close(cursor4);
		/*
		 * 急加速
		 */
		Cursor cursor5 = DbUtils.getDb(this).rawQuery("select count(Id) from t_accelerate_log where Type is 1 and SumarizeId is " + sumarizeId, null);
		// Counts Type 1 log rows for sumarizeId. When no summary row was found, sumarizeId still
		// holds its earlier value.
		if (cursor5.getCount() > 0) {
			cursor5.moveToNext();
			accelerCountLast = cursor5.getInt(cursor5.getColumnIndex("count(Id)"));
		}
		DbUtils.close(cursor5);
		/*
		 * 急减速
		 */
		Cursor cursor6 = DbUtils.getDb(this).rawQuery("select count(Id) from t_accelerate_log where Type is 2 and SumarizeId is " + sumarizeId, null);
		// Same count as the one above, but for Type 2 rows.
		if (cursor6.getCount() > 0) {
			cursor6.moveToNext();
			decelerCountLast = cursor6.getInt(cursor6.getColumnIndex("count(Id)"));
		}
		DbUtils.close(cursor6);
		/*
		 * 最后一次体检
		 */
		Cursor cursor7 = DbUtils
				.getDb(this)
				.rawQuery(
						"select * from t_car_check_statics where VinCode is ? order by CheckTime desc limit 1",
						new String[] { vincode });
		// The assignment inside the condition records the row count in checkCount for
		// bindViewData.
		if ((checkCount = cursor7.getCount()) > 0) {
			cursor7.moveToNext();
			score = cursor7.getInt(cursor7.getColumnIndex("Score"));// 分数
			faultCodeCount = cursor7.getInt(cursor7.getColumnIndex("FaultCodeCount"));// 故障码个数
			faultCodeList = cursor7.getString(cursor7.getColumnIndex("FaultCodeList"));// 故障码列表
		}
		DbUtils.close(cursor7);
	}

	// 绑定数据
	private void bindViewData() {
		// 基本数据显示
		tv_driving_habbit_carName.setText(carSeries + " " + carType);
		tv_driving_habbit_distCount.setText("累计行程：" + FormatUtils.format_1fra(distCount) + "公里");
		// The fractional part of timeCount is dropped by the long cast before calculateTime3
		// formats it.
		tv_driving_habbit_timeCount.setText("时长：" + DateTime.calculateTime3((long) timeCount));
		tv_driving_habbit_distOnce.setText("单次最长：" + FormatUtils.format_1fra(distOnce) + "公里");
		tv_driving_habbit_timeOnce.setText("时长：" + DateTime.calculateTime3((long) timeOnce));
		tv_driving_habbit_accelerCount.setText("累计急加速：" + accelerCount + "次");
		tv_driving_habbit_decelerCount.setText("急刹车：" + decelerCount + "次");
		tv_driving_habbit_fuelCount.setText("累计用油：" + FormatUtils.format_1fra(fuelCount) + "L");
		// 平均油耗为0时直接显示“-”
		if (avgFuel == 0) {
			// An average of exactly 0 is shown as "-" instead of a number.
			tv_driving_habbit_avgFuel.setText("平均油耗：-");
		} else {
			tv_driving_habbit_avgFuel.setText("平均油耗：" + FormatUtils.format_1fra(avgFuel) + "L/100KM");
		}
		tv_driving_habbit_overspeedWarningCount.setText("超速预警提示次数：" + overspeedWarningCount + "次");

		// 上次行程的数据
		if (BluetoothService.isConnected()
				&& SensorsService.vinCode().equals(vincode))
			tv_driving_habbit_last.setText("本次驾驶行为分析");
		else
			tv_driving_habbit_last.setText("上次驾驶行为分析");
		// The heading above reads "本次" only when Bluetooth is connected and the sensor service's
		// VIN matches vincode, and "上次" otherwise. Both cases show the same newest-summary values.
		tv_driving_habbit_distLast.setText("行程：" + FormatUtils.format_1fra(distLast) + "公里");
		tv_driving_habbit_speedAveLast.setText("平均时速：" + speedAveLast + "KM/H");
		// Formats with DateTime.calculateTime, not calculateTime3 as the totals do.
		tv_driving_habbit_timeCountLast.setText("用时：" + DateTime.calculateTime((long) timeCountLast));
		if (literAvgLast == 0) {
			tv_driving_habbit_literAvgLast.setText("平均油耗：-");
		} else {
			tv_driving_habbit_literAvgLast.setText("平均油耗：" + FormatUtils.format_1fra(literAvgLast) + "L/100KM");
		}
		tv_driving_habbit_accelerCountLast.setText("急加速：" + accelerCountLast + "次");
		tv_driving_habbit_decelerCountLast.setText("急刹车：" + decelerCountLast + "次");
		// 判断是否有体检数据，如果有数据展示体检数据，没有则展示去体检按钮
		if (checkCount > 0) {
			tv_driving_habbit_checkScore.setText("最近体检：" + score + "分");
			// The fault-code line is shown only when the latest check recorded at least one code.
			if (faultCodeCount > 0) {
				tv_driving_habbit_checkInfo.setVisibility(View.VISIBLE);
				tv_driving_habbit_checkInfo.setText("故障码：" + faultCodeList);
				tv_driving_habbit_checkInfo.setTextColor(getResources().getColor(R.color.gray_char));
			} else {
				tv_driving_habbit_checkInfo.setVisibility(View.GONE);
			}
		} else {
			tv_driving_habbit_checkScore.setText("最近暂无体检");
			// With no check on record, the "立即体检" text is visible only while this exact VIN is
			// connected. The click listener set below routes taps to the check branch of onClick.
			if (BluetoothService.isConnected()
					&& SensorsService.vinCode().equals(vincode))
				tv_driving_habbit_checkInfo.setVisibility(View.VISIBLE);// 展示体检按钮
			else
				tv_driving_habbit_checkInfo.setVisibility(View.GONE);

			tv_driving_habbit_checkInfo.setText("立即体检");
			tv_driving_habbit_checkInfo.setTextColor(getResources().getColor(R.color.bg_red3));
			tv_driving_habbit_checkInfo.setOnClickListener(this);
		}
	}

	private void getProvinceNow() {
		log("需要搜索当前省份");
		// 百度地图搜索省份
		mkSearch.init(bMapManager, new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				// Only onGetAddrResult does anything. The other callbacks of the search listener
				// are left empty.
				log("在搜索中");
				MKGeocoderAddressComponent mk = arg0.addressComponents;
				// The province is taken only when the error code arg1 is 0.
				if (arg1 == 0) {
					// 获取当前省份
					province = mk.province;
					log("当前省份" + province);
					// The label is skipped while the left slider is open, but the province field
					// is still updated.
					if (!leftSliderLayout.isOpen())
						tv_driving_habbit_province.setText("行程分布：" + province);
				}
			}
		});
		// Coordinates are passed in microdegrees: a latitude of 39.9 becomes 39900000 after
		// multiplying by 1E6 and truncating to int.
		mkSearch.reverseGeocode(new GeoPoint((int) (MainActivity.latitude * 1E6), (int) (MainActivity.longitude * 1E6)));
	}

	String Tag = "";

	public void log(String str) {
		// The tag is rebuilt on every call from the runtime class's simple name, prefixed with
		// "override ".
		Tag = "override " + this.getClass().getSimpleName();
		Log.i(Tag, ":" + str);
	}

	/**
	 * One handler for the share button, the check-info text, the history button and the car-name
	 * text, told apart by view id.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btn_driving_habbit_share) {// 分享
			// The share text is built from the fields currently loaded, with total fuel formatted
			// by format_0fra.
			String shareContent = "#汽车管家#" + carSeries + "使用汽车管家累计行驶了" + FormatUtils.format_1fra(distCount) + "公里，时长：" + DateTime.calculateTime3((long) timeCount)
					+ "，单次最长：" + FormatUtils.format_1fra(distOnce) + "公里，累计用油：" + FormatUtils.format_0fra(fuelCount) + "L，急加速："
					+ accelerCountLast + "次，急刹车：" + decelerCountLast + "次 @汽车管家@汽车网评";
			// The screenshot path and the text go to HandwritingActivity as the extras "path" and
			// "content".
			QuickShareUtil q = new QuickShareUtil(context);// 分享内容为截图和文字
			Intent intent = new Intent(this, HandwritingActivity.class);
			intent.putExtra("path", q.onlyScreenCaptrue());
			intent.putExtra("content", shareContent);
			startActivity(intent);
		} else if (v.getId() == R.id.tv_driving_habbit_checkInfo) {// 体检
			// A vehicle check needs an active Bluetooth connection. Otherwise only a short toast
			// is shown.
			if (BluetoothService.isConnected()) {
				Intent intent = new Intent(this, CarCheckingActivity_v2.class);
				startActivity(intent);
			} else {
				GeneralHelper.toastShort(this, "OBD未连接，无法进行体检！");
			}
		} else if (v.getId() == R.id.btn_driving_history) {// 查询历史记录
			Intent intent = new Intent(this, DrivingHistoryActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.tv_driving_habbit_carName) {// 选择车辆
			showSelectCarDialog();
		}
	}

	/**
	 * Each entry reads "brand series (已连接)\nVIN". The dialog callback recovers the VIN from the
	 * text after the first newline.
	 */
	String[] vinListItems = null;

	private void showSelectCarDialog() {
		/* 从数据库获得所有保存的车辆 */
		Cursor vin_cursor = BaseActivity.db.rawQuery("SELECT Brand,CarSeries,VinCode FROM t_vin ORDER BY LastUseTime DESC", null);
		if (vin_cursor.getCount() > 0) {
			vinListItems = new String[vin_cursor.getCount()];
			int index = 0;
			SensorsService.vinCode();
			while (vin_cursor.moveToNext()) {
				Map<String, String> deviceMap = new HashMap<String, String>();
				// The label stays "未知" unless Brand is non-null, non-empty and not "null".
				// CarSeries is added only after a valid Brand and is checked for null and "null"
				// only. Example: Brand "A", CarSeries "null" gives "A ".
				String BrandandCarSeries = "未知";
				if (vin_cursor.getString(vin_cursor.getColumnIndex("Brand")) != null && !vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("") && !vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("null")) {
					BrandandCarSeries = vin_cursor.getString(vin_cursor.getColumnIndex("Brand")) + " ";
					if (vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")) != null && !vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")).equals("null")) {
						BrandandCarSeries = BrandandCarSeries + vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"));
					}
				}
				String VinCode = vin_cursor.getString(vin_cursor.getColumnIndex("VinCode"));
				String connected = "";
				// 当前正连接的VIN码
				if (SensorsService.vinCode() != null && SensorsService.vinCode().length() > 0 && SensorsService.vinCode().equals(VinCode)) {
					connected = "(已连接)";
				}
				vinListItems[index] = BrandandCarSeries + " " + connected + "\n" + VinCode;
				index++;
			}
		} else {
			// A one-item placeholder stands for an empty table. The check below turns it into a
			// toast instead of a dialog.
			vinListItems = new String[] { "未发现车辆信息(请手动输入)" };
		}
		if (vinListItems[0].contains("未发现车辆信息")) {
			GeneralHelper.toastLong(context, "暂无车辆信息！");
		} else {
			new AlertDialog.Builder(context).setTitle("选择车辆").setItems(vinListItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int indexof = vinListItems[which].indexOf("\n");// 以换行符作分隔符，用以分割vin码和品牌车系及是否连接信息
					String vin = vinListItems[which].substring(indexof + 1, vinListItems[which].length());// 获取vin码
					// A VIN that is not 17 characters long has its t_vin row deleted, and the
					// dialog is rebuilt from the smaller table. Once every row is removed, the
					// toast path is taken.
					if (vin.length() != 17) {
						BaseActivity.db.execSQL("DELETE FROM t_vin WHERE VinCode is ?", new Object[] { vin });// 如果格式不符合17位直接删除
						dialog.dismiss();
						showSelectCarDialog();
					} else {
						// A valid pick updates CarInfoMap, vincode and DbUtils, then reloads and
						// rebinds on the UI thread right away instead of waiting for the loop.
						XmlValue.CarInfoMap.put("Vin", vin);
						vincode = vin;
						DbUtils.setCarInfo2(XmlValue.CarInfoMap
								.get("Vin"));
						initData();// 初始化数据
						bindViewData();// 绑定数据
						dialog.dismiss();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DbUtils.setConnectVin();// 设置当前连接的车架号
		// bindViewData still runs when vincode is empty, showing the field defaults.
		if (!vincode.equals(""))
			initData();
		bindViewData();
		// Each onResume starts a new loop thread. onPause clears flag, so the loop ends after its
		// current sleep.
		flag = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (flag) {
					try {
						// Both the reload and the REFRESH message are skipped while the left
						// slider is open.
						Thread.sleep(1000);
						log("刷新！！！！！！！");
						if(!vincode.equals("")){
							//已有车辆时刷新数据
							if(!leftSliderLayout.isOpen())
								initData();
						}
						//判断是否是打开左侧菜单
						if(!leftSliderLayout.isOpen())
							UIhandler.sendEmptyMessage(REFRESH);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears flag to end the loop, hands the car choice back through setUserSelectVin, and
		// unregisters from MyApplication.
		flag = false;
		DbUtils.setUserSelectVin();// 设置用户选择的车架号
		MyApplication.getInstance().delActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the refresh loop whenever the activity leaves the foreground.
		flag = false;
	}

	/**
	 * Created as a field on the main thread, so its messages and posted Runnables run there. That
	 * is where every view update from the loop thread happens.
	 */
	Handler UIhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH) {
				bindViewData();
			}
		}
	};

	private static final int REFRESH = 1;

	/**
	 * Shared between the main thread and the refresh thread. The loop checks it before each
	 * one-second pass.
	 */
	boolean flag = true;

	/**
	 * Slider state changes need no action here. The loop and the geocode callback read isOpen
	 * directly instead.
	 */
	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
	}
}
