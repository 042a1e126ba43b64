/*
 * Drives a live car dashboard screen. Two background loops turn the static readings in CarInfo and
 * SensorsService into gauge angles. Each loop then posts to its own main-thread handler, which
 * updates the text, the pointer rotations and the thermometer bar heights. The loops keep running
 * while isUpdateUI is true but only do work while the onResume flag is set, so onResume, onPause
 * and onDestroy control them. A broadcast receiver and a per-tick check in myHandler keep the
 * Bluetooth connection banner in step with BluetoothService.getState(). For a fixed list of user
 * names, ten editable coefficients are loaded from the "set_configure" preferences, and each edit
 * is saved there and sent as a full set to SensorsService.initCoefficient.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auto.bean.CarInfo;
import com.auto.bean.OperationType;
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

import java.text.NumberFormat;

public class MonitorActivity extends Activity {

	/**
	 * Base of the log tag; log() appends " MonitorActivity" to it.
	 */
	String TAG = "override";

	private TextView monitor_tv_emp, monitor_tv_speed, monitor_tv_fuel, monitor_tv_currentDist, monitor_tv_speedAvg, monitor_tv_totalDist, monitor_tv_oilAvg, monitor_tv_instantOil;
	private TextView monitor_tv_car_type, monitor_tv_car_brand, monitor_tv_car_info;
	private TextView monitor_tv_time;
	private TextView monitor_tv_water_temperate, monitor_tv_temperate, monitor_tv_volage;
	private TextView monitor_tv_connect_txt;

	/**
	 * The coefficient panel, its reset button and its ten fields are looked up only in
	 * setInitcoefficient, so they stay null for users outside the allowed name list.
	 */
	private LinearLayout monitor_ll_modify_ratio;
	private Button monitor_btn_modify_ratio_reset;
	private EditText monitor_et_modify_ratio_1, monitor_et_modify_ratio_2, monitor_et_modify_ratio_3, monitor_et_modify_ratio_4, monitor_et_modify_ratio_5, monitor_et_modify_ratio_6, monitor_et_modify_ratio_7, monitor_et_modify_ratio_8, monitor_et_modify_ratio_9, monitor_et_modify_ratio_10;
	private RelativeLayout monitor_rl_connect_status;
	private Button monitor_btn_back, monitor_btn_share, monitor_btn_connect;
	private Button btn_jump_to_hud, btn_jump_to_guide;
	/**
	 * The three finger images are rotated by RotateAnimation, while the two temperature images are
	 * resized through their layout params in myHandler.
	 */
	private ImageView monitor_iv_finger_emp, monitor_iv_finger_speed, monitor_iv_finger_fuel, monitor_iv_temperate, monitor_iv_water_temperate, monitor_iv_voltage_ico, monitor_iv_car_img;

	private ProgressBar monitor_pb_connect;

	private SharedPreferences sharedPreferences;

	/**
	 * Each of these is replaced by a new instance on every handler message rather than reused.
	 */
	RotateAnimation speedAnimation, empAnimation, fuelAnimation;

	//是否更新界面线程
	private boolean isUpdateUI = false;

	/**
	 * Set at the start of onCreate, so listeners, watchers and onDestroy can use it as the Context
	 * for toasts, database calls and intents.
	 */
	Context context;

	/**
	 * Pointer angles in degrees, where 0 points straight across and negative values turn
	 * counter-clockwise. Each fromDegrees holds where the last animation ended and each toDegrees
	 * the target set by the calculate methods. So -122 and -120 are the resting angles for zero
	 * speed, zero rpm and zero pressure.
	 */
	float speed_fromDegrees = -122f, speed_toDegrees = 0f;
	float emp_fromDegrees = -120f, emp_toDegrees = 0f;
	float fuel_fromDegrees = -120f, fuel_toDegrees = 0f;

	/**
	 * Id returned by DbUtils.insertUserLookTime at the end of onCreate and passed back to
	 * updateUserLookTime in onDestroy; it stays 0 until then.
	 */
	long UserLookTimeId = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_activity2);
		// Must be true before the refresh threads start below, otherwise their while loops would
		// end on the first check.
		isUpdateUI = true;
		context = this;
		// Added to the application's activity list here and removed with delActivity in onDestroy.
		MyApplication.getInstance().addActivity(this);
		// Paired with DbUtils.setUserSelectVin, which onDestroy calls.
		DbUtils.setConnectVin();
		
		// The same preferences file holds the ten coefficients and the auto-connect flag written
		// by the connect button.
		sharedPreferences = getSharedPreferences("set_configure", MODE_PRIVATE);

		monitor_iv_finger_emp = (ImageView) findViewById(R.id.monitor_iv_finger_emp);// 显示转速的指针
		monitor_iv_finger_speed = (ImageView) findViewById(R.id.monitor_iv_finger_speed);// 显示速度的指针
		monitor_iv_finger_fuel = (ImageView) findViewById(R.id.monitor_iv_finger_fuel);// 显示燃油压力的指针
		monitor_iv_temperate = (ImageView) findViewById(R.id.monitor_iv_temperate);// 显示气温的指针
		monitor_iv_water_temperate = (ImageView) findViewById(R.id.monitor_iv_water_temperate);// 显示水温的指针
		monitor_iv_voltage_ico = (ImageView) findViewById(R.id.monitor_iv_voltage_ico);// 电瓶电压指示图
		monitor_iv_car_img = (ImageView) findViewById(R.id.monitor_iv_car_img);// 车图片

		monitor_tv_emp = (TextView) findViewById(R.id.monitor_tv_emp);// 显示转速的文本
		monitor_tv_speed = (TextView) findViewById(R.id.monitor_tv_speed);// 显示速度的文本
		monitor_tv_fuel = (TextView) findViewById(R.id.monitor_tv_fuel);// 显示燃油压力的文本

		monitor_tv_currentDist = (TextView) findViewById(R.id.monitor_tv_currentDist);// 单次里程显示
		monitor_tv_speedAvg = (TextView) findViewById(R.id.monitor_tv_speedAvg);// 平均时速显示
		monitor_tv_totalDist = (TextView) findViewById(R.id.monitor_tv_totalDist);// 总里程显示
		monitor_tv_oilAvg = (TextView) findViewById(R.id.monitor_tv_oilAvg);// 平均油耗
		monitor_tv_instantOil = (TextView) findViewById(R.id.monitor_tv_instantOil);// 瞬时油耗
		monitor_tv_time = (TextView) findViewById(R.id.monitor_tv_time);// 单次行驶时间
		monitor_tv_car_type = (TextView) findViewById(R.id.monitor_tv_car_type);// 车型
		monitor_tv_car_brand = (TextView) findViewById(R.id.monitor_tv_car_brand);// 车品牌
		monitor_tv_car_info = (TextView) findViewById(R.id.monitor_tv_car_info);// 车辆信息

		monitor_tv_water_temperate = (TextView) findViewById(R.id.monitor_tv_water_temperate);// 水温显示区域
		monitor_tv_temperate = (TextView) findViewById(R.id.monitor_tv_temperate);// 温度显示区域
		monitor_tv_volage = (TextView) findViewById(R.id.monitor_tv_volage);// 电瓶电压显示区域

		monitor_pb_connect = (ProgressBar) findViewById(R.id.monitor_pb_connect);// 正在连接转动图标
		monitor_tv_connect_txt = (TextView) findViewById(R.id.monitor_tv_connect_txt);// 显示连接信息
		monitor_rl_connect_status = (RelativeLayout) findViewById(R.id.monitor_rl_connect_status);// 显示连接状态的整个区域布局

		monitor_btn_share = (Button) findViewById(R.id.monitor_btn_share);// 分享按钮
		monitor_btn_back = (Button) findViewById(R.id.monitor_btn_back);// 返回按钮
		monitor_btn_connect = (Button) findViewById(R.id.monitor_btn_connect);// 连接按钮

		btn_jump_to_hud = (Button) findViewById(R.id.btn_jump_to_hud);// 跳转到HUD
		btn_jump_to_hud.setOnClickListener(myClickListener);
		btn_jump_to_guide = (Button) findViewById(R.id.btn_jump_to_guide);// 跳转到行车指南
		btn_jump_to_guide.setOnClickListener(myClickListener);

		monitor_btn_share.setOnClickListener(myClickListener);
		monitor_btn_back.setOnClickListener(myClickListener);
		monitor_btn_connect.setOnClickListener(myClickListener);

		// Both getters require XmlValue.CarInfoMap to hold their keys, because they call
		// toLowerCase on the returned value directly. getCarBrandAndSeries is called twice because
		// the info text joins brand/series and type on two lines.
		monitor_tv_car_type.setText(getCarType());
		monitor_tv_car_brand.setText(getCarBrandAndSeries());
		monitor_tv_car_info.setText(getCarBrandAndSeries() + "\n" + getCarType());

		//开启界面刷新线程
		new Thread(new readDataRunnable()).start();
		// Two loops at different rates: the fuel gauge and the text fields refresh about every 500
		// ms, and the speed and rpm pointers about every 250 ms.
		new Thread(new readDataRunnable2()).start();

		try {
			//接收蓝牙广播
			IntentFilter filter = new IntentFilter("SHOW_MAIN_BLUETOOTH_CONNECT_INFO");
			// The receiver is registered first so later state changes arrive as broadcasts. The
			// branches below then set the banner for the state at this moment. A state matching
			// none of the branches leaves the layout's default visibility.
			registerReceiver(myReceiver, filter);

			//判断蓝牙连接状态
			if (BluetoothService.getState() == BluetoothService.STATE_NONE) {// 未启动连接
				monitor_tv_connect_txt.setText("未启动连接！");
				updateUI_NoConnect();
			} else if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {// 连接成功
				updateUi_Connected();
			} else if (BluetoothService.getState() == BluetoothService.STATE_CONNECTING || BluetoothService.getState() == BluetoothService.STATE_FAILED || BluetoothService.getState() == BluetoothService.STATE_PROTOCOLING) {
				updateUi_Connecting();
			}
		} catch (Exception e) {
			// An exception from registration or from the UI calls is passed to
			// DbUtils.exceptionHandler, and onCreate carries on.
			DbUtils.exceptionHandler(context, e);
		}

		//设置车辆参数修正系数输入条，只允许特定用户使用
		User user = User.getInstance();
		// Only these user names get the car-image click and the coefficient panel. For everyone
		// else, val1 to val10 keep their 1.0 start values and no text watchers are attached.
		if (user != null && (user.getUserName().equals("tester_a") || user.getUserName().equals("tester_b") || user.getUserName().equals("tester_c") || user.getUserName().equals("tester_e") || user.getUserName().equals("tester_f"))) {
			monitor_iv_car_img.setOnClickListener(myClickListener);
			setInitcoefficient();
		}
		// The returned id is kept in UserLookTimeId for onDestroy.
		UserLookTimeId = DbUtils.insertUserLookTime(context, OperationType.TimeMonitor);
	}

	/**
	 * Loads the ten stored coefficients, falling back to 0.3 for the first, 1.05 for the next
	 * three, 1.1 for the next three and 1.2 for the last three. It shows them formatted with
	 * FormatUtils.format_2fra, sends them to SensorsService and mirrors them into val1 to val10.
	 * The text watchers are attached only at the very end, so filling the fields here triggers no
	 * saves and no toasts.
	 */
	private void setInitcoefficient() {
		monitor_ll_modify_ratio = (LinearLayout) findViewById(R.id.monitor_ll_modify_ratio);
		monitor_et_modify_ratio_1 = (EditText) findViewById(R.id.monitor_et_modify_ratio_1);
		monitor_et_modify_ratio_2 = (EditText) findViewById(R.id.monitor_et_modify_ratio_2);
		monitor_et_modify_ratio_3 = (EditText) findViewById(R.id.monitor_et_modify_ratio_3);
		monitor_et_modify_ratio_4 = (EditText) findViewById(R.id.monitor_et_modify_ratio_4);
		monitor_et_modify_ratio_5 = (EditText) findViewById(R.id.monitor_et_modify_ratio_5);
		monitor_et_modify_ratio_6 = (EditText) findViewById(R.id.monitor_et_modify_ratio_6);
		monitor_et_modify_ratio_7 = (EditText) findViewById(R.id.monitor_et_modify_ratio_7);
		monitor_et_modify_ratio_8 = (EditText) findViewById(R.id.monitor_et_modify_ratio_8);
		monitor_et_modify_ratio_9 = (EditText) findViewById(R.id.monitor_et_modify_ratio_9);
		monitor_et_modify_ratio_10 = (EditText) findViewById(R.id.monitor_et_modify_ratio_10);

		monitor_btn_modify_ratio_reset = (Button) findViewById(R.id.monitor_btn_modify_ratio_reset);

		//初始化
		double fuel_val1 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_1", 0.3f);
		// Stored as floats and widened to double, so a saved 1.05 comes back as the nearest float
		// value, not exactly 1.05.
		double fuel_val2 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_2", 1.05f);
		double fuel_val3 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_3", 1.05f);
		double fuel_val4 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_4", 1.05f);
		double fuel_val5 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_5", 1.1f);
		double fuel_val6 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_6", 1.1f);
		double fuel_val7 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_7", 1.1f);
		double fuel_val8 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_8", 1.2f);
		double fuel_val9 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_9", 1.2f);
		double fuel_val10 = sharedPreferences.getFloat("CONFIGURE_IS_MODIFY_RATIO_10", 1.2f);

		monitor_et_modify_ratio_1.setText(FormatUtils.format_2fra(fuel_val1));
		monitor_et_modify_ratio_2.setText(FormatUtils.format_2fra(fuel_val2));
		monitor_et_modify_ratio_3.setText(FormatUtils.format_2fra(fuel_val3));
		monitor_et_modify_ratio_4.setText(FormatUtils.format_2fra(fuel_val4));
		monitor_et_modify_ratio_5.setText(FormatUtils.format_2fra(fuel_val5));
		monitor_et_modify_ratio_6.setText(FormatUtils.format_2fra(fuel_val6));
		monitor_et_modify_ratio_7.setText(FormatUtils.format_2fra(fuel_val7));
		monitor_et_modify_ratio_8.setText(FormatUtils.format_2fra(fuel_val8));
		monitor_et_modify_ratio_9.setText(FormatUtils.format_2fra(fuel_val9));
		monitor_et_modify_ratio_10.setText(FormatUtils.format_2fra(fuel_val10));

		// Sent once here so the service uses the stored set even if the user never edits a field.
		SensorsService.initCoefficient(fuel_val1, fuel_val2, fuel_val3, fuel_val4, fuel_val5, fuel_val6, fuel_val7, fuel_val8, fuel_val9, fuel_val10);
		// The val fields must match what the service just got, because every watcher re-sends all
		// ten values from these fields.
		val1 = fuel_val1; val2 = fuel_val2; val3 = fuel_val3; val4 = fuel_val4; val5 = fuel_val5; val6 = fuel_val6; val7 = fuel_val7; val8 = fuel_val8; val9 = fuel_val9; val10 = fuel_val10;

		// Writing the default texts fires each field's watcher in order. So each default is saved
		// and SensorsService is re-initialised after every single field, and fields not yet reset
		// are sent with their old values until their turn.
		monitor_btn_modify_ratio_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monitor_et_modify_ratio_1.setText("0.3");
				monitor_et_modify_ratio_2.setText("1.05");
				monitor_et_modify_ratio_3.setText("1.05");
				monitor_et_modify_ratio_4.setText("1.05");
				monitor_et_modify_ratio_5.setText("1.1");
				monitor_et_modify_ratio_6.setText("1.1");
				monitor_et_modify_ratio_7.setText("1.1");
				monitor_et_modify_ratio_8.setText("1.2");
				monitor_et_modify_ratio_9.setText("1.2");
				monitor_et_modify_ratio_10.setText("1.2");
			}
		});

		// Each watcher reads exactly one field and writes one val field and one preference key
		// with the same number.
		monitor_et_modify_ratio_1.addTextChangedListener(textWatcher1);
		monitor_et_modify_ratio_2.addTextChangedListener(textWatcher2);
		monitor_et_modify_ratio_3.addTextChangedListener(textWatcher3);
		monitor_et_modify_ratio_4.addTextChangedListener(textWatcher4);
		monitor_et_modify_ratio_5.addTextChangedListener(textWatcher5);
		monitor_et_modify_ratio_6.addTextChangedListener(textWatcher6);
		monitor_et_modify_ratio_7.addTextChangedListener(textWatcher7);
		monitor_et_modify_ratio_8.addTextChangedListener(textWatcher8);
		monitor_et_modify_ratio_9.addTextChangedListener(textWatcher9);
		monitor_et_modify_ratio_10.addTextChangedListener(textWatcher10);

	}

	/**
	 * Banner with the connect button and no spinner, used when no connection has been started.
	 */
	private void updateUI_NoConnect() {
		monitor_rl_connect_status.setVisibility(View.VISIBLE);
		monitor_pb_connect.setVisibility(View.GONE);
		monitor_btn_connect.setVisibility(View.VISIBLE);
	}

	/**
	 * Banner with the spinner and without the button, used for STATE_CONNECTING, STATE_FAILED and
	 * STATE_PROTOCOLING.
	 */
	private void updateUi_Connecting() {
		monitor_rl_connect_status.setVisibility(View.VISIBLE);
		monitor_pb_connect.setVisibility(View.VISIBLE);
		monitor_btn_connect.setVisibility(View.GONE);
	}

	/**
	 * Hides the whole banner container and leaves the spinner and button visibility as they were.
	 */
	private void updateUi_Connected() {
		monitor_rl_connect_status.setVisibility(View.GONE);
	}

	/*
	 * 按钮点击事件
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		// Shared by every view it is set on and dispatched by view id; a view with any other id
		// does nothing.
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.monitor_btn_back:
				finish();
				break;
			case R.id.monitor_btn_share:
				// Logs the share click, captures the current screen through QuickShareUtil and
				// opens HandwritingActivity with the capture path and an empty "content" extra.
				DbUtils.insertUserClick(context, OperationType.ShareMonitor);

				QuickShareUtil quickShareUtil = new QuickShareUtil(MonitorActivity.this);
				Intent intent = new Intent(MonitorActivity.this, HandwritingActivity.class);
				intent.putExtra("path", quickShareUtil.onlyScreenCaptrue());
				intent.putExtra("content", "");
				startActivity(intent);
				break;

			case R.id.monitor_iv_car_img:
				User user = User.getInstance();
				// The name list is checked again at click time. The panel is toggled by isShown,
				// which is false whenever the panel or one of its ancestors is not visible.
				if (user != null && (user.getUserName().equals("tester_a") || user.getUserName().equals("tester_b") || user.getUserName().equals("tester_c") || user.getUserName().equals("tester_d") || user.getUserName().equals("tester_e") || user.getUserName().equals("tester_f"))) {
					if (monitor_ll_modify_ratio != null && monitor_ll_modify_ratio.isShown()) {
						monitor_ll_modify_ratio.setVisibility(View.GONE);
					} else {
						monitor_ll_modify_ratio.setVisibility(View.VISIBLE);
					}
				}
				break;

			case R.id.monitor_btn_connect:
				// The stored auto-connect flag and SetActivity_v2.isBlueAutoConnect are turned on
				// whatever the current state. The "startAllThread" broadcast is sent only from
				// STATE_NONE, so a click in any other state changes nothing else.
				SharedPreferences sharedPreferences = getSharedPreferences("set_configure", MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("CONFIGURE_AUTO_CONNECT_BLUE", true);
				editor.commit();
				SetActivity_v2.isBlueAutoConnect = true;

				if (BluetoothService.getState() == BluetoothService.STATE_NONE) {
					Intent it = new Intent("startAllThread");
					sendBroadcast(it);
					// Hidden at once; the spinner appears only when a state broadcast reaches
					// myReceiver or the screen is recreated.
					monitor_btn_connect.setVisibility(View.GONE);
				}
				break;

			case R.id.btn_jump_to_hud:
				Intent intent2 = new Intent(context, HudActivity.class);
				startActivity(intent2);
				break;
			case R.id.btn_jump_to_guide:
				Intent intent3 = new Intent(context, CarTravelActivity.class);
				startActivity(intent3);
				break;
			}

		}
	};

	/**
	 * 监听对指定文本的修改
	 */
	TextWatcher textWatcher1 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		// Runs after every edit. Empty text is ignored, and text that does not parse, such as ".",
		// is only printed as a stack trace. A parsed value above zero is confirmed with a toast,
		// saved as a float under the field's key and sent to SensorsService together with the
		// other nine current values. Each keystroke counts: typing 1.25 into an empty field saves
		// 1, 1, 1.2 and then 1.25.
		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_1.getText().toString();
				if (str != null && str.length() > 0) {
					val1 = Double.parseDouble(str);
					if (val1 > 0) {
						GeneralHelper.toastShort(context, val1 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_1", (float) val1);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Current coefficient of each field, read by every watcher when it re-sends the full set.
	 */
	double val1 = 1.0, val2 = 1.0, val3 = 1.0, val4 = 1.0, val5 = 1.0, val6 = 1.0, val7 = 1.0, val8 = 1.0, val9 = 1.0, val10 = 1.0;

	/**
	 * textWatcher2 to textWatcher10 follow textWatcher1's flow, each bound to its own field, val
	 * field and preference key with the same number.
	 */
	TextWatcher textWatcher2 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_2.getText().toString();
				if (str != null && str.length() > 0) {
					val2 = Double.parseDouble(str);
					if (val2 > 0) {
						GeneralHelper.toastShort(context, val2 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_2", (float) val2);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher textWatcher3 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_3.getText().toString();
				if (str != null && str.length() > 0) {
					val3 = Double.parseDouble(str);
					if (val3 > 0) {
						GeneralHelper.toastShort(context, val3 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_3", (float) val3);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher textWatcher4 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_4.getText().toString();
				if (str != null && str.length() > 0) {
					val4 = Double.parseDouble(str);
					if (val4 > 0) {
						GeneralHelper.toastShort(context, val4 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_4", (float) val4);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher textWatcher5 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_5.getText().toString();
				if (str != null && str.length() > 0) {
					val5 = Double.parseDouble(str);
					if (val5 > 0) {
						GeneralHelper.toastShort(context, val5 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_5", (float) val5);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher textWatcher6 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_6.getText().toString();
				if (str != null && str.length() > 0) {
					val6 = Double.parseDouble(str);
					if (val6 > 0) {
						GeneralHelper.toastShort(context, val6 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_6", (float) val6);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher textWatcher7 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_7.getText().toString();
				if (str != null && str.length() > 0) {
					val7 = Double.parseDouble(str);
					if (val7 > 0) {
						GeneralHelper.toastShort(context, val7 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_7", (float) val7);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher textWatcher8 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_8.getText().toString();
				if (str != null && str.length() > 0) {
					val8 = Double.parseDouble(str);
					if (val8 > 0) {
						GeneralHelper.toastShort(context, val8 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_8", (float) val8);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher textWatcher9 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_9.getText().toString();
				if (str != null && str.length() > 0) {
					val9 = Double.parseDouble(str);
					if (val9 > 0) {
						GeneralHelper.toastShort(context, val9 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_9", (float) val9);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher textWatcher10 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 文字改变时可以看到要改变的位置和长度
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 文字改变前可以看到原有文字的变化情况
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String str = monitor_et_modify_ratio_10.getText().toString();
				if (str != null && str.length() > 0) {
					val10 = Double.parseDouble(str);
					if (val10 > 0) {
						GeneralHelper.toastShort(context, val10 + "设置成功！");
						Editor editor = sharedPreferences.edit().putFloat("CONFIGURE_IS_MODIFY_RATIO_10", (float) val10);
						editor.commit();
						SensorsService.initCoefficient(val1, val2, val3, val4, val5, val6, val7, val8, val9, val10);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 界面每500ms刷新一次
	 */
	class readDataRunnable implements Runnable {
		@Override
		public void run() {
			// Polls instead of blocking. While paused it sleeps 700 ms and checks again; while
			// resumed it computes the fuel angle, posts message 1 to myHandler and sleeps 500 ms.
			// The loop ends only after onDestroy clears isUpdateUI.
			while (isUpdateUI) {
				if (!onResume) { //界面不显示则等待
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				calculateFuelDegree();// 计算燃油压力指针要旋转的角度
				// Checked again after the calculation, so no update is posted once onDestroy has
				// cleared the flag during this pass.
				if (isUpdateUI == false)
					break;
				//更新UI
				myHandler.sendEmptyMessage(1);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class readDataRunnable2 implements Runnable {
		@Override
		public void run() {
			// Same pattern at a faster rate: 300 ms sleeps while paused and 250 ms between updates
			// of the speed and rpm angles.
			while (isUpdateUI) {
				if (!onResume) { //界面不显示则等待
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				calculateSpeedDegree();// 计算速度指针要旋转的角度
				// Both angles are written on this background thread and read later by myHandler2
				// on the main thread.
				calculateEmpDegree();// 计算转速指针要旋转的角度
				if (isUpdateUI == false)
					break;
				//更新UI
				myHandler2.sendEmptyMessage(1);
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. The message content is ignored.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A new formatter in the default locale for each message, set to whole numbers first
			// and switched to two decimals from the trip distance on.
			NumberFormat formater = NumberFormat.getInstance();
			formater.setMinimumFractionDigits(0);
			formater.setMaximumFractionDigits(0);

			// 显示燃油压力
			monitor_tv_fuel.setText(formater.format(CarInfo.fuelPressure));

			// 显示平均时速
			monitor_tv_speedAvg.setText("平均时速：" + formater.format(CarInfo.vehicleSpeedAve) + "km/h");

			// 显示水温
			monitor_tv_water_temperate.setText(formater.format(CarInfo.engineCoolant));

			// 显示气温
			monitor_tv_temperate.setText(formater.format(SensorsService.ambientAirTemperature()));

			// 显示电瓶电压
			monitor_tv_volage.setText(formater.format(SensorsService.controlModuleVoltage()) + "V");

			// 显示单次里程
			formater.setMinimumFractionDigits(2);
			formater.setMaximumFractionDigits(2);
			monitor_tv_currentDist.setText("单次里程：" + formater.format(CarInfo.dist) + "km");

			// 显示总里程：开始行驶时总里程+单次里程
			monitor_tv_totalDist.setText("总里程：" + formater.format(CarInfo.dist + CarInfo.beginMileage) + "km");

			// 显示平均油耗
			formater.setMinimumFractionDigits(2);
			formater.setMaximumFractionDigits(2);
			// A zero average shows a dash instead of 0.00.
			if (CarInfo.showLastUsaLiter == 0) {
				monitor_tv_oilAvg.setText("平均油耗：-");
			} else {
				monitor_tv_oilAvg.setText("平均油耗：" + formater.format(CarInfo.showLastUsaLiter) + "L/100km");
			}

			// 显示瞬时油耗
			if (CarInfo.vehicleSpeed != 0) {
				// While the car is moving, the instant value from CarInfo is shown, with a dash
				// for zero.
				if (CarInfo.instantFuel == 0) {
					monitor_tv_instantOil.setText("瞬时油耗：-" );
				} else {
					monitor_tv_instantOil.setText("瞬时油耗：" + formater.format(CarInfo.instantFuel) + "L/100km");
				}
			} else {
				// At standstill, SensorsService.literAvg() is shown instead. If it throws, the
				// previous text stays in place.
				try {
					if (SensorsService.literAvg() == 0) {
						monitor_tv_instantOil.setText("瞬时油耗：-");
					} else {
						monitor_tv_instantOil.setText("瞬时油耗：" + formater.format(SensorsService.literAvg()) + "L/100km");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}

			// 显示单次行驶时间
			monitor_tv_time.setText("行驶时间：" + DateTime.calculateTime((long) CarInfo.totalTime));

			// 以上数据（包括燃油）相关显示文本内容都已经处理完成
			// 设置燃油指针要旋转的角度

			fuelAnimation = new RotateAnimation(fuel_fromDegrees, fuel_toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 参数分别是：旋转开始的角度、旋转结束的角度、X轴中心点类型、X轴中心点位置、Y轴中心点类型、Y轴中心点位置
			fuelAnimation.setDuration(500);// 设置持续时间
			fuelAnimation.setFillAfter(true);
			fuelAnimation.setInterpolator(new DecelerateInterpolator());
			monitor_iv_finger_fuel.startAnimation(fuelAnimation);// 开始动画
			fuel_fromDegrees = fuel_toDegrees;// 下次旋转角度

			// 设置气温指针要显示的高度，最小高度20px
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, SensorsService.ambientAirTemperature() < 20 ? 20 : SensorsService.ambientAirTemperature());
			// The bar height in pixels equals the ambient temperature with a floor of 20, so 15
			// gives 20 and 35 gives 35. Aligning left, right and bottom with the background image
			// makes the bar grow upward inside it.
			lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.monitor_iv_temperate_bg);
			lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.monitor_iv_temperate_bg);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.monitor_iv_temperate_bg);
			monitor_iv_temperate.setLayoutParams(lp);

			// 设置水温指针要显示的高度，最小高度20px
			RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (CarInfo.engineCoolant < 20 ? 20 : CarInfo.engineCoolant));
			slp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.monitor_iv_water_temperate_bg);
			slp.addRule(RelativeLayout.ALIGN_LEFT, R.id.monitor_iv_water_temperate_bg);
			slp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.monitor_iv_water_temperate_bg);
			monitor_iv_water_temperate.setLayoutParams(slp);

			// Checked on every tick, so the banner comes back within about 500 ms of losing the
			// connection even without a broadcast. Only the container is toggled here, not the
			// spinner or button.
			if (BluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
				monitor_rl_connect_status.setVisibility(View.VISIBLE);
			} else {
				monitor_rl_connect_status.setVisibility(View.GONE);
			}
		};
	};

	Handler myHandler2 = new Handler() {
		// Runs on the main thread for readDataRunnable2 and updates the rpm and speed numbers and
		// pointers.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NumberFormat formater = NumberFormat.getInstance();
			formater.setMinimumFractionDigits(0);
			formater.setMaximumFractionDigits(0);

			// 显示转速
			monitor_tv_emp.setText(formater.format(CarInfo.engineRpm));

			// 显示速度
			monitor_tv_speed.setText(formater.format(CarInfo.vehicleSpeed));

			// ------------------车速仪表盘开始----------------------------
			// 设置速度指针要旋转的角度
			speedAnimation = new RotateAnimation(speed_fromDegrees, speed_toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 参数分别是：旋转开始的角度、旋转结束的角度、X轴中心点类型、X轴中心点位置、Y轴中心点类型、Y轴中心点位置
			speedAnimation.setDuration(500);// 设置持续时间
			speedAnimation.setFillAfter(true);
			speedAnimation.setInterpolator(new DecelerateInterpolator());
			// Each animation lasts 500 ms while this handler fires about every 250 ms, so a new
			// startAnimation usually replaces one that is still running.
			monitor_iv_finger_speed.startAnimation(speedAnimation);// 开始动画
			speed_fromDegrees = speed_toDegrees;// 下次旋转角度
			// 角度为负数时，则沿逆时针方向旋转；角度为正值时，则沿顺时针方向旋转。
			// ------------------车速仪表盘结束----------------------------

			// ------------------发动机转速仪表盘开始----------------------------
			// 设置转速指针要旋转的角度
			empAnimation = new RotateAnimation(emp_fromDegrees, emp_toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 参数分别是：旋转开始的角度、旋转结束的角度、X轴中心点类型、X轴中心点位置、Y轴中心点类型、Y轴中心点位置
			empAnimation.setDuration(500);// 设置持续时间
			empAnimation.setFillAfter(true);
			empAnimation.setInterpolator(new DecelerateInterpolator());
			monitor_iv_finger_emp.startAnimation(empAnimation);// 开始动画
			emp_fromDegrees = emp_toDegrees;// 下次旋转角度
			// ------------------发动机转速仪表盘结束----------------------------
		};
	};

	
	/**
	 * Set in onResume and cleared in onPause; both refresh loops poll it to skip all work while
	 * the screen is not in the foreground.
	 */
	boolean onResume = false;
	@Override
	protected void onResume() {
		super.onResume();
		onResume = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		onResume = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both loops exit at their next check, at most one sleep (700 ms) later.
		isUpdateUI = false;
		try {
			// Wrapped because unregisterReceiver throws for a receiver that is not registered, as
			// happens when registration failed in onCreate.
			unregisterReceiver(myReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DbUtils.setUserSelectVin();
		
		DbUtils.updateUserLookTime(context, UserLookTimeId);
		
		MyApplication.getInstance().delActivity(this);
	}

	/**
	 * Maps speed piecewise onto -122 to 122 degrees at 122/120 degrees per km/h, capped at 240.
	 * For example, 60 km/h gives -(122 - 61) = -61, and 120 takes the else branch and gives 0. 180
	 * gives 60 * 122 / 120 = 61, and 300 is capped to 240 and gives 122.
	 */
	private void calculateSpeedDegree() {
		// 0-120KM/H，范围是-122到0度(水平方向)
		// 120-240KM/H，范围是0到122度（顺时针122度）
		double d_speed = CarInfo.vehicleSpeed; // 当前时速
		if (d_speed > 240) {
			d_speed = 240;
		}
		if (d_speed < 120) {
			speed_toDegrees = (float) -(122 - 122 / 120.0 * d_speed);
		} else {
			speed_toDegrees = (float) ((d_speed - 120) * 122 / 120.0);
		}
	}

	/**
	 * Same mapping for rpm over -120 to 120 degrees at 0.03 degrees per rpm, capped at 8000: 2000
	 * gives -(120 - 60) = -60, 4000 gives 0 and 6000 gives 60.
	 */
	private void calculateEmpDegree() {
		// 0-4000，范围是-120到0度(水平方向)
		// 4000-8000，范围是0到120度（顺时针120度）
		double d_emp = CarInfo.engineRpm;
		if (d_emp > 8000) {
			d_emp = 8000;
		}
		if (d_emp <= 4000) {// 0-4000
			emp_toDegrees = (float) -(120 - 120 / 4000.0 * d_emp);
		} else {
			emp_toDegrees = (float) ((d_emp - 4000) * 120 / 4000.0);// 4000往后
		}

	}

	/**
	 * Fuel pressure is mapped the same way at 0.3 degrees per unit, capped at 800: 200 gives -60,
	 * 400 gives 0 and 600 gives 60. Runs on readDataRunnable's thread, and myHandler reads the
	 * result.
	 */
	private void calculateFuelDegree() {
		// 燃油压力
		// 0-400，范围从-120度到0度
		// 400-800，范围从0度到120度
		double fuel_percent = CarInfo.fuelPressure;
		if (fuel_percent > 800) {
			fuel_percent = 800;
		}
		if (fuel_percent <= 400) {// 0-400
			fuel_toDegrees = (float) -(120 - 120 / 400.0 * fuel_percent);
		} else {
			fuel_toDegrees = (float) ((fuel_percent - 400) * 120 / 400.0);
		}
	}

	/**
	 * Returns the placeholder when the value is empty or ends with "null" in any letter case, so
	 * "NULL" and "abcnull" also count as unknown.
	 */
	public String getCarType() {
		String t = XmlValue.CarInfoMap.get("CarType");
		if (t.toLowerCase().endsWith("null") || t.equals("")) {
			return "未知车型";
		}
		return t;
	}

	/**
	 * Brand and series are checked separately, so a known brand with an empty series still shows
	 * the brand, followed by a space and the series placeholder.
	 */
	public String getCarBrandAndSeries() {
		String t = XmlValue.CarInfoMap.get("Brand");
		if (t.toLowerCase().endsWith("null") || t.equals("")) {
			t = "未知品牌";
		}
		String t2 = XmlValue.CarInfoMap.get("CarSeries");
		if (t2.toLowerCase().endsWith("null") || t2.equals("")) {
			t2 = "未知车系";
		}
		return t + " " + t2;
	}

	public void log(String s) {
		// Logs at info level with the tag "override MonitorActivity" and a fixed prefix before the
		// message.
		Log.i(TAG + " MonitorActivity", "信息：" + s);
	}

	/**
	 * Handles "SHOW_MAIN_BLUETOOTH_CONNECT_INFO". The state comes from
	 * BluetoothService.getState(), not from the intent. The intent is read only in the connecting,
	 * failed and protocol states, to show its "myInfo" text. Registered without a handler, so it
	 * runs on the main thread.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			try {
				if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
					// Connected: a toast confirms it and the banner is hidden.
					GeneralHelper.toastShort(c, "连接成功！");
					monitor_rl_connect_status.setVisibility(View.GONE);
				} else if (BluetoothService.getState() == BluetoothService.STATE_NONE) {
					monitor_tv_connect_txt.setText("未启动连接！");
					updateUI_NoConnect();
				} else if (BluetoothService.getState() == BluetoothService.STATE_CONNECTING || BluetoothService.getState() == BluetoothService.STATE_FAILED || BluetoothService.getState() == BluetoothService.STATE_PROTOCOLING) {
					updateUi_Connecting();
					String info = intent.getStringExtra("myInfo");// 显示广播内容
					monitor_tv_connect_txt.setText(info);
				}
			} catch (Exception e) {
				DbUtils.exceptionHandler(c, e);
			}
		}
	};

}
