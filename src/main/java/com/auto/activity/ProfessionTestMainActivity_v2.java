/*
 * Shows a vehicle-test dashboard for the selected car: its series, number, VIN and mileage, the
 * latest noise reading, and best, official, personal and beat figures for the hundred-metre,
 * zero-to-hundred-km/h and braking tests. onCreate takes the VIN from XmlValue.CarInfoMap and
 * wires the car, test, help, history and share views to one shared click listener. onResume starts
 * a thread that waits 500 ms and posts ACTION_UPDATE_UI to myHandler, which runs initUIData on the
 * main thread to read the database and fill the views. Choosing a car in the VIN dialog calls
 * initUIData directly. A test screen opens only after doBeforTest has checked trial status, the
 * Bluetooth link and points, and has then deducted points.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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

import com.auto.bean.OperationType;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.NetUtils;
import com.auto.utils.QuickShareUtil;
import com.auto.utils.XmlValue;
import com.auto.view.LeftSliderLayout;
import com.auto.view.NavigationMenu;

import java.util.HashMap;

public class ProfessionTestMainActivity_v2 extends TitleMenuActivity implements
		LeftSliderLayout.OnLeftSliderLayoutStateListener {
	TextView tv_my_car_current_car;
	TextView tv_my_car_current_number;
	TextView tv_my_car_vin;
	TextView tv_my_car_dist;
	TextView tv_professeion_v2_hektometer_beat;
	TextView tv_professeion_v2_kilometer_beat;
	TextView tv_professeion_v2_brake_beat;
	// 动力测试最佳成绩
	TextView tv_professeion_v2_hektometer_best_val;
	TextView tv_professeion_v2_kilometer_best_val;
	TextView tv_professeion_v2_brake_best_val;
	// 官方成绩
	TextView tv_professeion_v2_hektometer_official_val;
	TextView tv_professeion_v2_kilometer_official_val;
	TextView tv_professeion_v2_brake_official_val;
	// 我的成绩
	TextView tv_professeion_v2_hektometer_mine_val;
	TextView tv_professeion_v2_kilometer_mine_val;
	TextView tv_professeion_v2_brake_mine_val;

	TextView tv_professeion_v2_sound_test_speed;
	TextView tv_professeion_v2_sound_test_value;
	// 噪音测试
	TextView tv_professeion_v2_sound_test;
	// 帮助
	TextView tv_professeion_v2_hektometer_help;
	TextView tv_professeion_v2_kilometer_help;
	TextView tv_professeion_v2_brake_help;
	TextView tv_professeion_v2_sound_help;
	// 历史记录
	Button p_btn_history;
	// 当前车速
	TextView tv_my_car_speed;
	// 编辑爱车
	Button btn_main_v3_edit_car;
	// 分享
	Button btn_main_v3_share;
	// 噪音测试
	Button p_btn_sound_meter;
	// 各项测试的历史记录
	TextView tv_professeion_v2_hektometer_history;
	TextView tv_professeion_v2_kilometer_history;
	TextView tv_professeion_v2_brake_history;
	TextView tv_professeion_v2_sound_history;
	/**
	 * Set to this activity in onCreate and used for dialogs, toasts, queries and intents; being
	 * static, it refers to the most recently created instance.
	 */
	static Context context;
	/**
	 * Stays empty unless the stored VIN is non-null and does not contain "null" in any letter
	 * case.
	 */
	String PreVin = "";
	/**
	 * The share strings are copied from the best-score views after they are filled, so the share
	 * text matches what is shown, including "-" when there is no score.
	 */
	String shareBl = "";
	String shareBm = "";
	String shareZd = "";
	String shareSound = "";
	private ScrollView sv_profession_test;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profession_test_v2);
		// Assigned before initUI, because initUI passes context to DbUtils.queryUserName.
		context = this;
		MyApplication.getInstance().addActivity(this); 
		// Found here, before initUI attaches its listener; calling initUI first would leave the
		// button null when its listener is set.
		btn_main_v3_catalogue = (Button) findViewById(R.id.btn_main_v3_catalogue);
		// A VIN such as "NULL" or "null" is treated as missing and leaves PreVin empty.
		String vin = XmlValue.CarInfoMap.get("Vin"); 
		if (vin != null && !vin.toLowerCase().contains("null")) {
			PreVin = vin;
		}
		// initUI only binds views and listeners; the database values are loaded later through
		// onResume.
		initUI();
	}

	/**
	 * 初始化界面内容
	 */
	private void initUI() {
		tv_my_car_current_car = (TextView) findViewById(R.id.tv_my_car_current_car);
		tv_my_car_current_number = (TextView) findViewById(R.id.tv_my_car_current_number);
		tv_my_car_vin = (TextView) findViewById(R.id.tv_my_car_vin);
		tv_my_car_dist = (TextView) findViewById(R.id.tv_my_car_dist);
		tv_professeion_v2_hektometer_beat = (TextView) findViewById(R.id.tv_professeion_v2_hektometer_beat);
		tv_professeion_v2_kilometer_beat = (TextView) findViewById(R.id.tv_professeion_v2_kilometer_beat);
		tv_professeion_v2_brake_beat = (TextView) findViewById(R.id.tv_professeion_v2_brake_beat);
		// 动力测试最佳成绩
		tv_professeion_v2_hektometer_best_val = (TextView) findViewById(R.id.tv_professeion_v2_hektometer_best_val);
		tv_professeion_v2_kilometer_best_val = (TextView) findViewById(R.id.tv_professeion_v2_kilometer_best_val);
		tv_professeion_v2_brake_best_val = (TextView) findViewById(R.id.tv_professeion_v2_brake_best_val);
		// 官方成绩
		tv_professeion_v2_hektometer_official_val = (TextView) findViewById(R.id.tv_professeion_v2_hektometer_official_val);
		tv_professeion_v2_kilometer_official_val = (TextView) findViewById(R.id.tv_professeion_v2_kilometer_official_val);
		tv_professeion_v2_brake_official_val = (TextView) findViewById(R.id.tv_professeion_v2_brake_official_val);

		// 我的成绩
		tv_professeion_v2_hektometer_mine_val = (TextView) findViewById(R.id.tv_professeion_v2_hektometer_mine_val);
		tv_professeion_v2_kilometer_mine_val = (TextView) findViewById(R.id.tv_professeion_v2_kilometer_mine_val);
		tv_professeion_v2_brake_mine_val = (TextView) findViewById(R.id.tv_professeion_v2_brake_mine_val);

		// 噪音
		tv_professeion_v2_sound_test_speed = (TextView) findViewById(R.id.tv_professeion_v2_sound_test_speed);
		tv_professeion_v2_sound_test_value = (TextView) findViewById(R.id.tv_professeion_v2_sound_test_value);

		// 噪音测试
		tv_professeion_v2_sound_test = (TextView) findViewById(R.id.tv_professeion_v2_sound_test);

		// 帮助
		tv_professeion_v2_hektometer_help = (TextView) findViewById(R.id.tv_professeion_v2_hektometer_help);
		tv_professeion_v2_kilometer_help = (TextView) findViewById(R.id.tv_professeion_v2_kilometer_help);
		tv_professeion_v2_brake_help = (TextView) findViewById(R.id.tv_professeion_v2_brake_help);
		tv_professeion_v2_sound_help = (TextView) findViewById(R.id.tv_professeion_v2_sound_help);
		// 历史记录
		p_btn_history = (Button) findViewById(R.id.p_btn_history);
		tv_my_car_speed = (TextView) findViewById(R.id.tv_my_car_speed);
		btn_main_v3_edit_car = (Button) findViewById(R.id.btn_main_v3_edit_car);
		btn_main_v3_share = (Button) findViewById(R.id.btn_main_v3_share);
		// 噪音仪入口
		p_btn_sound_meter = (Button) findViewById(R.id.p_btn_sound_meter);

		// 各项测试的历史记录
		tv_professeion_v2_hektometer_history = (TextView) findViewById(R.id.tv_professeion_v2_hektometer_history);
		tv_professeion_v2_kilometer_history = (TextView) findViewById(R.id.tv_professeion_v2_kilometer_history);
		tv_professeion_v2_brake_history = (TextView) findViewById(R.id.tv_professeion_v2_brake_history);
		tv_professeion_v2_sound_history = (TextView) findViewById(R.id.tv_professeion_v2_sound_history);
		// 设置监听事件
		// 切换车辆操作
		tv_my_car_current_car
				.setOnClickListener(childOnClickListener);
		// 动力测试交互
		tv_professeion_v2_hektometer_mine_val
				.setOnClickListener(childOnClickListener);
		tv_professeion_v2_kilometer_mine_val
				.setOnClickListener(childOnClickListener);
		tv_professeion_v2_brake_mine_val
				.setOnClickListener(childOnClickListener);
		btn_main_v3_share.setOnClickListener(childOnClickListener);

		// history
		p_btn_history.setOnClickListener(childOnClickListener);

		// 噪音仪入口
		p_btn_sound_meter.setOnClickListener(childOnClickListener);

		// 噪音测试
		tv_professeion_v2_sound_test.setOnClickListener(childOnClickListener);

		// 动力测试帮助
		tv_professeion_v2_hektometer_help
				.setOnClickListener(childOnClickListener);
		tv_professeion_v2_kilometer_help
				.setOnClickListener(childOnClickListener);
		tv_professeion_v2_brake_help.setOnClickListener(childOnClickListener);
		tv_professeion_v2_sound_help.setOnClickListener(childOnClickListener);

		tv_professeion_v2_hektometer_history
				.setOnClickListener(childOnClickListener);
		tv_professeion_v2_kilometer_history
				.setOnClickListener(childOnClickListener);
		tv_professeion_v2_brake_history
				.setOnClickListener(childOnClickListener);
		tv_professeion_v2_sound_history
				.setOnClickListener(childOnClickListener);
		sv_profession_test = (ScrollView) findViewById(R.id.sv_profession_test);

		leftSliderLayout = (LeftSliderLayout) findViewById(R.id.profession_test_content);
		navigationMenu = (NavigationMenu) findViewById(R.id.nevigation_menu);
		navigationMenu.setAllClickListener(NavigationMenuListener);
		// 初始化用户名
		navigationMenu.setUserName(DbUtils.queryUserName(context));
		navigationMenu.setUserScore(User.getInstance().getIntegral());

		btn_main_v3_catalogue.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The catalogue button toggles the side menu open or closed.
				if (leftSliderLayout.isOpen()) {

					leftSliderLayout.close();
				} else {
					leftSliderLayout.open();
				}

			}
		});
		title = (TextView) findViewById(R.id.set_title);
	}

	Button btn_main_v3_catalogue;
	private LeftSliderLayout leftSliderLayout;
	private NavigationMenu navigationMenu;
	private TextView title;

	/**
	 * Fills the sound, car and score views from the database. It has two independent try blocks,
	 * so a failure while loading the sound data still lets the car and score section run.
	 */
	private void initUIData() {
		// 加载噪音测试
		try {
			// Sorting by CheckTime descending with limit 1 selects the newest noise record, so the
			// loop body runs at most once.
			String sql = "select * from t_car_sound order by CheckTime desc limit 1";
			Cursor cursor = DbUtils.getDb(context).rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					double VehicleAvg = cursor.getDouble(cursor
							.getColumnIndex("VehicleAvg"));
					double AvgVal = cursor.getDouble(cursor
							.getColumnIndex("AvgVal"));
					tv_professeion_v2_sound_test_speed
							.setText(FormatUtils.format_0fra(VehicleAvg)
									+ "KM/H");
					tv_professeion_v2_sound_test_value
							.setText(FormatUtils.format_0fra(AvgVal) + "Db");// 此处要显示Db
				}
			} else {
				// With no noise record, both fields show "-".
				tv_professeion_v2_sound_test_speed.setText("-");
				tv_professeion_v2_sound_test_value.setText("-");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// 加载 车系 当前里程，当前VIN码信息
			tv_my_car_current_car.setText(DbUtils.queryCarSeries());
			tv_my_car_current_number.setText(DbUtils.queryCarNumber());
			tv_my_car_vin.setText(DbUtils.queryCarVin());
			// parseDouble throws on a non-numeric distance, which jumps to the catch below and
			// leaves every score view unchanged.
			tv_my_car_dist.setText(FormatUtils.format_1fra(Double
					.parseDouble(DbUtils.queryCarDist()))
					+ "KM");

			// 加载动力测试最佳成绩
			double bmSeriesBestScore = 0;// 百米最佳成绩
			double blSeriesBestScore = 0;// 百公里最佳成绩
			double zdSeriesBestScore = 0;// 制动距离
			double bmMineScore = 0;// 百米我的最佳成绩
			double blMineScore = 0;// 百公里我的最佳成绩
			double zdMineScore = 0;// 制动我的最佳成绩
			double bmBeat = 0;// 百米打败
			double blBeat = 0;// 百公里打败
			double zdBeat = 0;// 制动打败

			// Reads the statistics row for the current VIN; String.valueOf turns a null VIN into
			// the text "null". Only the first matching row is used.
			String sql = "Select * from t_vin_statics where VinCode is ? and StaticsType is 5";
			Cursor cursor1 = DbUtils.getDb(context).rawQuery(sql,
					new String[] { String.valueOf(DbUtils.queryCarVin()) });
			if (cursor1.getCount() > 0) {
				cursor1.moveToNext();
				bmSeriesBestScore = cursor1.getDouble(cursor1
						.getColumnIndex("BmSeriesBestScore"));
				blSeriesBestScore = cursor1.getDouble(cursor1
						.getColumnIndex("BlSeriesBestScore"));
				zdSeriesBestScore = cursor1.getDouble(cursor1
						.getColumnIndex("ZdSeriesBestScore"));

				bmMineScore = cursor1.getDouble(cursor1
						.getColumnIndex("BmtestBestScore"));
				blMineScore = cursor1.getDouble(cursor1
						.getColumnIndex("BltestBestScore"));
				zdMineScore = cursor1.getDouble(cursor1
						.getColumnIndex("ZdtestBestScore"));

				bmBeat = cursor1.getDouble(cursor1
						.getColumnIndex("BmtestBestBeat"));
				blBeat = cursor1.getDouble(cursor1
						.getColumnIndex("BltestBestBeat"));
				zdBeat = cursor1.getDouble(cursor1
						.getColumnIndex("ZdtestBestBeat"));
			}
			// 加载官方数据
			double bmSeriesOfficialScore = DbUtils.queryBmScore();// 百米官方
			double blSeriesOfficialScore = DbUtils.queryBglScore();// 百公里
			double zdSeriesOfficialScore = DbUtils.queryZdScore();// 制动

			// The displayed values start as the raw local figures, so they stay raw for any test
			// whose official score is not positive.
			double show_bmSeriesBestScore = bmSeriesBestScore, show_blSeriesBestScore = blSeriesBestScore, show_zdSeriesBestScore = zdSeriesBestScore;// 最佳成绩显示
			double show_bmMineScore = bmMineScore, show_blMineScore = blMineScore, show_zdMineScore = zdMineScore;// 我的成绩显示

			if (bmSeriesOfficialScore > 0) {// 下面是计算 最佳成绩
				// The displayed best score is the official score raised by 5%, and "mine" is that
				// figure plus the gap between the local series best and my best, if I have one. Example: official
				// 8.00s gives a shown best of 8.40s; with a series best of 9.00s and mine at
				// 9.50s, mine shows 8.40 + 0.50 = 8.90s. When the official score is 0 or less, the
				// raw local values are shown instead.
				show_bmSeriesBestScore = bmSeriesOfficialScore * 1.05;// 加载最佳成绩=官方成绩*1.05
				// 加载动力我的最佳成绩=加载最佳成绩+(本地数据库此系列最佳成绩-我的成绩)
				show_bmMineScore = bmMineScore > 0 ? show_bmSeriesBestScore
						+ Math.abs(bmSeriesBestScore - bmMineScore) : 0;
			}
			// Zero-to-hundred uses the same rule as the hundred-metre test: official 5.00s shows a
			// best of 5.25s. Because of Math.abs, the personal figure is never below the shown
			// best, whichever of the two local scores is larger.
			if (blSeriesOfficialScore > 0) {
				show_blSeriesBestScore = blSeriesOfficialScore * 1.05;
				show_blMineScore = blMineScore > 0 ? show_blSeriesBestScore
						+ Math.abs(blSeriesBestScore - blMineScore) : 0;
			}
			// Braking uses the same rule with metres: official 40.00m shows 42.00m; with a series
			// best of 45m and mine at 44m, mine shows 42 + 1 = 43m. A personal score of 0 stays 0
			// and shows the challenge label.
			if (zdSeriesOfficialScore > 0) {
				show_zdSeriesBestScore = zdSeriesOfficialScore * 1.05;
				show_zdMineScore = zdMineScore > 0 ? show_zdSeriesBestScore
						+ Math.abs(zdSeriesBestScore - zdMineScore) : 0;
			}

			// 加载最佳成绩
			// 加载百米最佳成绩
			setView(tv_professeion_v2_hektometer_best_val,
					show_bmSeriesBestScore, 0);
			// The share strings must be read after setView, since they copy whatever text setView
			// has just written.
			shareBm = tv_professeion_v2_hektometer_best_val.getText()
					.toString();
			// 加载百公里最佳成绩
			setView(tv_professeion_v2_kilometer_best_val,
					show_blSeriesBestScore, 0);
			shareBl = tv_professeion_v2_kilometer_best_val.getText().toString();
			// 加载制动最佳成绩
			setView(tv_professeion_v2_brake_best_val, show_zdSeriesBestScore,
					1);
			shareZd = tv_professeion_v2_brake_best_val.getText().toString();

			// 加载官方成绩
			// 加载百米官方成绩
			setView(tv_professeion_v2_hektometer_official_val,
					bmSeriesOfficialScore, 0);
			// 加载百公里官方成绩
			setView(tv_professeion_v2_kilometer_official_val,
					blSeriesOfficialScore, 0);
			// 加载制动官方成绩
			setView(tv_professeion_v2_brake_official_val,
					zdSeriesOfficialScore, 1);

			// 加载我的最佳成绩
			// 加载百米最佳成绩
			setViewMine(tv_professeion_v2_hektometer_mine_val,
					show_bmMineScore, 0);
			// 加载百公里最佳成绩
			setViewMine(tv_professeion_v2_kilometer_mine_val,
					show_blMineScore, 0);
			// 加载制动最佳成绩
			setViewMine(tv_professeion_v2_brake_mine_val,
					show_zdMineScore, 1);
			// 加载打败的
			// 百米
			setViewBeat(tv_professeion_v2_hektometer_beat, bmBeat);
			// 百公里
			setViewBeat(tv_professeion_v2_kilometer_beat, blBeat);
			// 制动
			setViewBeat(tv_professeion_v2_brake_beat, zdBeat);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 设置成绩
	 * 
	 * @param tv
	 * @param val
	 * @param flag
	 *            0表示时间 1 表示距离
	 */
	public void setView(TextView tv, double val, int flag) {
		// Zero or negative values show "-"; any flag other than 0 gives the metre suffix.
		if (val > 0) {
			if (flag == 0) {// 时间 s
				tv.setText(FormatUtils.format_2fra(val) + "s");
			} else {// 距离 m
				tv.setText(FormatUtils.format_2fra(val) + "m");
			}
		} else {
			tv.setText("-");
		}
	}

	/**
	 * 设置成绩
	 * 
	 * @param tv
	 * @param val
	 * @param flag
	 *            0表示时间 1 表示距离
	 */
	public void setViewMine(TextView tv, double val, int flag) {
		// A positive value gets the retry suffix "再试"; zero or less shows the challenge label
		// "我来挑战" instead.
		if (val > 0) {
			if (flag == 0) {// 时间 s
				tv.setText(FormatUtils.format_2fra(val) + "s  再试");
			} else {// 距离 m
				tv.setText(FormatUtils.format_2fra(val) + "m  再试");
			}
		} else {
			tv.setText("我来挑战");
		}
	}

	/**
	 * 设置打败同车型的百分比
	 * 
	 * @param tv
	 * @param val
	 */
	public void setViewBeat(TextView tv, double val) {
		// A beat of 0 or less clears the text, so the line disappears rather than showing a zero
		// percentage.
		if (val > 0) {
			tv.setText("比同车型" + FormatUtils.format_2fra(val) + "%优秀");
		} else {
			tv.setText("");
		}
	}

	private void showMsgDialog(String text) {
		// A plain message dialog whose single confirm button only cancels it; it is used for the
		// help texts.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	private void showHelpDialog() {

	}

	/**
	 * One listener for all views on the page, dispatched by comparing the clicked view's id
	 * against each known id in turn.
	 */
	View.OnClickListener childOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.tv_my_car_add_maintain == id) {// 加载维护
				Intent it = new Intent(context, MaintainAddActivity.class);
				it.putExtra("action", "add");
				startActivity(it);
			} else if (R.id.tv_my_car_maintian_4shop == id) {
				if (NetUtils.isNetworkAvailable(context)) {
					searchShop();
				}
			} else if (R.id.tv_my_car_current_car == id) {
				// Changing the car opens the VIN list, which reloads the page data once a valid
				// VIN is chosen.
				showVinListDialog();
			} else if (R.id.btn_main_v3_edit_car == id) {
				// 编辑爱车不做处理
			} else if (R.id.tv_professeion_v2_hektometer_mine_val == id) {// 百米动力测试
				// The global suspend flag is set before any check, so it stays set even if the
				// test does not start; in this class only onDestroy resets it.
				BaseActivity.isSuspendAllThread = true;
				// The hundred-metre and zero-to-hundred tests start only when the car is
				// stationary.
				if (isSpeedIsZero()) {
					doBeforTest(Test_JS_JsActivity_v2.class);
				}
			} else if (R.id.tv_professeion_v2_kilometer_mine_val == id) {// 百公里动力测试
				BaseActivity.isSuspendAllThread = true;
				if (isSpeedIsZero()) {
					doBeforTest(Test_Gl_JsActivity_v2.class);
				}
			} else if (R.id.tv_professeion_v2_brake_mine_val == id) {// 制动
				BaseActivity.isSuspendAllThread = true;
				// Braking goes to doBeforTest with no speed check.
				doBeforTest(Test_SC_JsActivity_v2.class);
			} else if (R.id.btn_main_v3_share == id) {// 分享
				// 分享
				QuickShareUtil q = new QuickShareUtil(context);
				String content = "#汽车管家#" + DbUtils.queryCarSeries() + "在百公里测试中,最好成绩是 "
						+ shareBl + "。在百米测试中,最好成绩是 " + shareBm
						+ "。在制动测试中,最好成绩是" + shareZd
						+" @汽车管家@汽车网评";
				Intent intent = new Intent(ProfessionTestMainActivity_v2.this,
						HandwritingActivity.class);
				intent.putExtra("path", q.onlyScreenCaptrue());
				intent.putExtra("content", content);
				startActivity(intent);
				DbUtils.insertUserClick(context,
						OperationType.ShareProfesstionMain);

				Log.d("override", "噪音测试交互");
			} else if (R.id.p_btn_history == id) {
				// The general history button opens the history screen without a TestType extra.
				Intent it = new Intent(context, ProfessionHisActivity.class);
				startActivity(it);
			} else if (R.id.p_btn_sound_meter == id
					|| R.id.tv_professeion_v2_sound_test == id) {
				Intent it = new Intent(context, SoundMeterActivity.class);
				startActivity(it);
			} else if (R.id.tv_professeion_v2_hektometer_help == id) {// 百米帮助
				String help = "点击开始按钮进入预测试阶段，当车速大于0时测试开始，当车速下降时或里程达到100m时自动结束，并显示相关测试数据。";
				showMsgDialog(help);
			} else if (R.id.tv_professeion_v2_kilometer_help == id) {// 百公里帮助
				String help = "点击开始按钮进入预测试阶段，当车速大于0时测试开始，当车速下降时或车速达到100km/h时自动结束，并显示相关测试数据。";
				showMsgDialog(help);
			} else if (R.id.tv_professeion_v2_brake_help == id) {// 制动帮助
				String help = "点击开始按钮进入预测试阶段，当最高车速大于80KM/H且车速下降时测试开始，当车速下降时至0km/h时自动结束，并显示相关测试数据。";
				showMsgDialog(help);
			} else if (R.id.tv_professeion_v2_sound_help == id) {// 噪音帮助
				String help = "点击噪音测试进入测试界面，当点噪音测试时开始测试，系统测试20秒后自动结束。";
				showMsgDialog(help);
			} else if (R.id.tv_professeion_v2_hektometer_history == id) {// 百米历史
				// Each history label passes its own TestType: 1 for hundred-metre, 4 for
				// zero-to-hundred, 5 for braking and 6 for noise.
				Intent intent = new Intent(
						ProfessionTestMainActivity_v2.this,
						ProfessionHisActivity.class);
				intent.putExtra("TestType", 1);
				startActivity(intent);
			} else if (R.id.tv_professeion_v2_kilometer_history == id) {// 百公里历史
				Intent intent = new Intent(
						ProfessionTestMainActivity_v2.this,
						ProfessionHisActivity.class);
				intent.putExtra("TestType", 4);
				startActivity(intent);
			} else if (R.id.tv_professeion_v2_brake_history == id) {// 制动历史
				Intent intent = new Intent(
						ProfessionTestMainActivity_v2.this,
						ProfessionHisActivity.class);
				intent.putExtra("TestType", 5);
				startActivity(intent);
			} else if (R.id.tv_professeion_v2_sound_history == id) {// 噪音历史
				Intent intent = new Intent(
						ProfessionTestMainActivity_v2.this,
						ProfessionHisActivity.class);
				intent.putExtra("TestType", 6);
				startActivity(intent);
			}
		}
	};

	/**
	 * 测试前检查试用用户、OBD连接和积分，满足条件后扣除积分并进入测试
	 * 
	 * @param cls
	 */
	public void doBeforTest(Class cls) {
		// Checks run in this order: trial user, Bluetooth connection, then points; only when all
		// pass are the points deducted, and that happens before the test screen starts. A trial
		// user gets the dialog and no toast.
		if (showToTryUserDialog(context)) {
			if (!isConnect()) {
				GeneralUtils.toastShort(getApplicationContext(), "未连接OBD设备,无法测试!");
			} else if (!isIntegralEnough()) {
				GeneralUtils.toastShort(getApplicationContext(), "您当前积分为"
						+ User.getInstance().getIntegral()
						+ ",该功能需要100积分才能使用，您可以通过微博分享或上传行车记录来赚取积分!");
			} else {
				reduceUserIntegral();
				Intent intent = new Intent(context, cls);
				startActivity(intent);
			}
		}
	}

	/**
	 * 如果当前测试用户为王牌试用,则弹出窗口提示用户
	 * 
	 * @param context
	 * @return
	 */
	public static boolean showToTryUserDialog(final Context context) {
		// Returns false at once for a trial user while the dialog stays open, so callers stop
		// without waiting for the user's answer.
		boolean isAbleToTest = true;
		// A user counts as trial when the name equals User.tryUserName or the literal trial name
		// below.
		if (User.getInstance() != null
				&& User.getInstance().getUserName() != null
				&& (User.getInstance().getUserName()
						.equals(User.tryUserName) || User.getInstance()
						.getUserName().equals("王牌试用"))) {
			new AlertDialog.Builder(context)
					.setMessage("您当前为试用用户，无法使用该功能.\n是否登陆成为正式用户？")
					.setPositiveButton("去登陆",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The login choice broadcasts a logout action and finishes the
									// context, so the context passed in must be an Activity or
									// this cast fails.
									context.sendBroadcast(new Intent(
											"INTENT_ACTION_LOGOUT_FROM_TRY_USER"));
									((Activity) context).finish();
								}
							}).setNeutralButton("下次", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create().show();
			isAbleToTest = false;
		}
		return isAbleToTest;
	}

	/**
	 * 判断当前车速是否为0
	 * 
	 * @return
	 */
	public boolean isSpeedIsZero() {
		boolean flag = true;
		// Requests fresh readings for two codes from BluetoothService and feeds them to
		// SensorsService, so vehicleSpeed reflects a current value rather than a stale one.
		SensorsService.SensorsDataHandler(
				BluetoothService
						.getData("010D"), "010D");
		SensorsService.SensorsDataHandler(
				BluetoothService
						.getData("010C"), "010C");

		// The 0.1 threshold allows tiny readings: a speed of 0.05 passes, while 0.2 shows the
		// toast and returns false.
		if (SensorsService.vehicleSpeed() > 0.1) {
			GeneralHelper.toastShort(context, "该测试功能必须在时速等于0的时候才能使用！");
			flag = false;
		}
		return flag;
	}

	/**
	 * 判断连接是否正常
	 * 
	 * @return 蓝牙状态为2时返回true
	 */
	private boolean isConnect() {
		boolean flag = false;
		// Only STATE_CONNECTED counts; any other Bluetooth state means no test.
		if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 是否积分够
	 * 
	 * @return
	 */
	private boolean isIntegralEnough() {
		// The points are reloaded from the database first, so a deduction written by
		// reduceUserIntegral is seen here.
		queryIntegral();
		boolean flag = false;
		// The comparison is strictly greater: 101 points pass, while exactly 100 do not.
		if (User.getInstance().getIntegral() > 100) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取用户积分
	 */
	private void queryIntegral() {
		try {
			User user = User.getInstance();
			// Looks up the user by name; if no row matches, the in-memory points keep their
			// previous value. Exceptions are only printed.
			Cursor cursor = db.rawQuery("select * from t_user where UserName is ?",
					new String[] { String.valueOf(user.getUserName()) });
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				int integral = cursor.getInt(cursor
						.getColumnIndex("Integral"));
				user.setIntegral(integral);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 减去积分
	 */
	private void reduceUserIntegral() {
		User user = User.getInstance();
		int integral = 0;
		// The demo user keeps the same points; everyone else loses 100, for example 250 becomes
		// 150.
		if (user.getUserName().equals("demo_user")) {
			integral = user.getIntegral() + 0;
		} else {
			integral = user.getIntegral() - 100;
		}

		ContentValues values = new ContentValues();
		values.put("Integral", integral);
		// The new total is written only to the t_user row with the user's Id; the User singleton
		// is refreshed on the next isIntegralEnough call.
		db.update("t_user", values, "Id=?",
				new String[] { String.valueOf(user.getId()) });
	}

	/**
	 * Shared between showVinListDialog and its item listener, which reads the clicked entry back
	 * by index to recover the VIN.
	 */
	String[] vinListItems = null;

	/**
	 * 弹出选择车辆对话框
	 */
	public void showVinListDialog() {
		// 搜索vin列表
		Cursor vin_cursor = db
				.rawQuery(
						"SELECT Brand,CarSeries,VinCode FROM t_vin ORDER BY LastUseTime DESC",
						null);
		if (vin_cursor.getCount() > 0) {
			vinListItems = new String[vin_cursor.getCount()];
			int index = 0;
			while (vin_cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// 车辆信息
				String brand = "未知";
				if (vin_cursor.getString(vin_cursor.getColumnIndex("Brand")) != null
						&& !vin_cursor.getString(
								vin_cursor.getColumnIndex("Brand")).equals("")
						&& !vin_cursor.getString(
								vin_cursor.getColumnIndex("Brand")).equals(
								"null")) {
					brand = vin_cursor.getString(vin_cursor
							.getColumnIndex("Brand")) + " ";
					if (vin_cursor.getString(
							vin_cursor.getColumnIndex("CarSeries")) != null
							&& !vin_cursor.getString(
									vin_cursor.getColumnIndex("CarSeries"))
									.equals("null")) {
						brand += vin_cursor.getString(vin_cursor
								.getColumnIndex("CarSeries"));
					}
				}
				String VinCode = vin_cursor.getString(vin_cursor
						.getColumnIndex("VinCode"));
				// VIN 是否已经连接
				String info = "";
				// An entry is marked connected only when its VIN equals the VIN currently read by
				// SensorsService and Bluetooth is connected.
				if (SensorsService.vinCode() != null
						&& SensorsService.vinCode().length() > 0
						&& SensorsService.vinCode().equals(VinCode)
						&& BluetoothService.isConnected()) {
					info = "(已连接)";
				}
				// Each entry is the label, a newline, then the VIN; the item listener depends on
				// this layout to extract the VIN.
				vinListItems[index] = brand + " " + info + "\n" + VinCode;
				index++;
			}
		} else {
			// With no rows, a single placeholder entry is stored, and the check below recognises
			// it by its text.
			vinListItems = new String[] { "未发现车辆信息(请手动输入)" };
		}

		// The placeholder leads to a toast instead of an empty dialog.
		if (vinListItems[0].contains("未发现车辆信息")) {
			GeneralHelper.toastLong(context, "暂无车辆信息！");
		} else {
			new AlertDialog.Builder(context)
					.setTitle("选择车辆")
					.setItems(vinListItems,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The VIN is everything after the first newline in the chosen
									// entry.
									int indexof = vinListItems[which]
											.indexOf("\n");
									String vin = vinListItems[which]
											.substring(indexof + 1,
													vinListItems[which]
															.length());
									// VIN不是17位则删除该记录并重新弹出列表
									if (vin.length() != 17) {
										String del = "DELETE FROM t_vin WHERE VinCode is ?";
										db.execSQL(del, new Object[] { vin });
										dialog.dismiss();
										showVinListDialog();
									} else {
										// A valid VIN becomes the current car in CarInfoMap and in
										// DbUtils, and the page is reloaded at once instead of
										// waiting for onResume.
										XmlValue.CarInfoMap.put("Vin", vin);
										DbUtils.setCarInfo2(XmlValue.CarInfoMap
												.get("Vin"));
										initUIData();
										dialog.dismiss();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the data on every return to this screen, so results from a test screen appear
		// when the user comes back.
		delayUpdataUI();
	}

	/**
	 * 延时更新界面
	 */
	private void delayUpdataUI() {
		// A background thread sleeps 500 ms and then posts the update message; it posts even when
		// the sleep is interrupted.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myHandler.sendEmptyMessage(ACTION_UPDATE_UI);
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage, and through it initUIData,
	 * runs on the UI thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == ACTION_UPDATE_UI) {
				initUIData();
			}
		};
	};
	/**
	 * The message code shared by delayUpdataUI and myHandler.
	 */
	int ACTION_UPDATE_UI = 0X1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the suspend flag that the test clicks set, then removes this activity from the
		// application's activity list.
		BaseActivity.isSuspendAllThread = false;
		MyApplication.getInstance().delActivity(this);
	}

	// ========================附近保养========================================
	/**
	 * 搜索附近4S点
	 */
	public void searchShop() {
		Intent it = new Intent(context, SearchShopActivity.class);
		startActivity(it);
	}


	// 触摸点不在滚动区域内时由侧滑容器拦截
	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		// Raw screen coordinates are compared with the scroll view's on-screen rectangle: a touch
		// outside it returns true, so the slider handles it.
		return !isViewTouched(sv_profession_test, ev.getRawX(), ev.getRawY());

	}

	private boolean isViewTouched(View view, float fX, float fY) {
		int[] location = new int[2];

		view.getLocationOnScreen(location);

		int nStartY = location[1];
		int nEndY = location[1] + view.getHeight();
		int nStartX = location[0];
		int nEndX = location[0] + view.getWidth();

		// The top edge counts as inside but the left edge does not: for a 480x600 view at (0,100),
		// y=100 is inside, y=700 is outside and x=0 is outside.
		return fY >= nStartY && fY < nEndY && fX > nStartX && fX < nEndX;
	}

	/**
	 * Open and close changes of the side menu are ignored here.
	 */
	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
	}

}
