/*
 * Home screen that drives startup: onCreate opens the welcome screen on top, loads settings,
 * rebuilds the car model database when its stored version differs, registers two receivers, starts
 * the location and traffic services and wires each home entry to its screen. onResume logs in
 * again after a logout; showUser then starts the background service and, once per activity, an OBD
 * connection, and showCar fills in the current car. Connection results arrive as broadcasts in
 * obdReceiver; on success obdConnected starts trip recording once and reads the VIN, which useVin
 * makes the current car.
 */
package com.auto.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.auto.asyncTask.GetDataAsyncTask;
import com.auto.asyncTask.SaveCoodinateDataAsyncTask;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.MyLocationService;
import com.auto.service.NetrafficService;
import com.auto.service.SensorsService;
import com.auto.service.start.StartService;
import com.auto.soft.update.DownloadSoftThread;
import com.auto.soft.update.SoftUpdateSourceEnum;
import com.auto.thread.ConnectBlueAndWifiRunnable;
import com.auto.utils.CreateXml;
import com.auto.utils.DatabaseHelper2;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.DensityUtil;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GetXmlValue;
import com.auto.utils.MyApplication;
import com.auto.utils.Val;
import com.auto.utils.XmlValue;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动界面与首页：先在自己上面打开欢迎页，再显示当前用户和当前车辆的数据。
 */
public class MainActivity extends BaseActivity {

	public static double latitude;// 纬度
	public static double longitude;// 经度
	public static float locRadius;// 定位精度，米
	public static String picFilePath;// 最近一次截图的文件
	public static boolean isWriteLocation;// 当前位置写进行程
	public static boolean isLogout;// 退出登录后回到首页时重新登录
	public static boolean is_logout_r;// 旧设置页退出登录时也置上
	public static boolean tryUserTurnToOfficialUser;// 试用用户登录正式账号，数据并入正式账号
	/**
	 * Stays 0 until showUser inserts the use-time row, so only one row is made per process;
	 * onDestroy updates that row.
	 */
	public static long userUseTimeId;// 本次使用时间记录的Id

	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_VIN_LIST = 2;
	private static final int REQUEST_VIN_EDIT = 3;
	private Context context;
	/**
	 * Set by connect; showUser auto-connects only while it is false, so coming back to this screen
	 * does not start another connection.
	 */
	private boolean connectStarted;
	private MediaPlayer overspeedAlert;// 超速提醒的声音
	/** OBD连接的进度、结果，以及搜索到的蓝牙设备 */
	private BroadcastReceiver obdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if ("SHOW_MAIN_BLUETOOTH_CONNECT_INFO".equals(action)) {
				setText(R.id.m_tv_bluetooth_status, intent.getStringExtra("myInfo"));
			} else if (BaseActivity.ACTION_UPDATE_CONNECT_STATUS_UI.equals(action)) {
				BaseActivity.isRun = false;// 连接断了，停止记录行程
				// Status 9 is the only value told apart; any other status, or a missing one (read
				// as 0), shows not connected.
				setText(R.id.m_tv_bluetooth_status, intent.getIntExtra("Status", 0) == 9 ? "未搜索到OBD设备" : "未连接OBD");
			} else if (BaseActivity.ACTION_TOAST_LONG.equals(action)) {
				GeneralHelper.toastLong(c, intent.getStringExtra("Msg"));
			} else if ("startAllThread".equals(action)) {
				connect();
			} else if (BaseActivity.ACTION_START_SSS2.equals(action)) {
				obdConnected();
			} else if (BaseActivity.ACTION_EDIT_MILE.equals(action)) {
				DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
				showCar();
			} else if (BaseActivity.ACTION_OVER_SPEED.equals(action)) {
				// The player is created on the first overspeed broadcast and then reused; a sound
				// already playing is not restarted, so alerts arriving close together don't
				// overlap.
				if (overspeedAlert == null) {
					overspeedAlert = MediaPlayer.create(c, R.raw.overspeed);
				}
				if (overspeedAlert != null && !overspeedAlert.isPlaying()) {
					overspeedAlert.start();
				}
			} else if (BaseActivity.ACTION_COLLISION.equals(action) && BaseActivity.isSendSMS) {
				// Cleared before sending, so further collision broadcasts send nothing until the
				// flag is set true again.
				BaseActivity.isSendSMS = false;
				sendCollisionSms();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only devices whose name contains "OBD" in any letter case are kept, each at most
				// once.
				if (device.getName() != null && device.getName().toUpperCase().contains("OBD")
						&& !BaseActivity.detectedOBDList.contains(device)) {
					BaseActivity.detectedOBDList.add(device);
				}
			}
		}
	};
	/**
	 * Both logout actions registered in onCreate lead straight to the login screen.
	 */
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			login();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_v3);
		context = this;
		MyApplication.getInstance().addActivity(this);
		// Sets the shared BaseActivity connection that other screens, such as the driving history,
		// read through.
		db = DbUtils.getDb(context);
		// The welcome screen is started before the rest of setup, so it covers the home screen
		// while onCreate goes on.
		startActivity(new Intent(context, WelcomeActivity_v2.class));
		new Thread(new DownloadSoftThread(context, SoftUpdateSourceEnum.MainActivity)).start();
		IntentFilter logoutFilter = new IntentFilter(Val.INTENT_ACTION_LOGOUT_NORMAL);
		logoutFilter.addAction(Val.INTENT_ACTION_LOGOUT_FROM_TRY_USER);// 试用用户去登录
		registerReceiver(logoutReceiver, logoutFilter);
		GetXmlValue.getXmlValueOrCreateXml(context);// 读取设置（WiFi地址、当前车辆等）
		SetActivity_v2.initSetting(context);// 读取设置（超速提醒等）
		initQueryDb();
		IntentFilter obdFilter = new IntentFilter("SHOW_MAIN_BLUETOOTH_CONNECT_INFO");
		obdFilter.addAction(BaseActivity.ACTION_UPDATE_CONNECT_STATUS_UI);
		obdFilter.addAction(BaseActivity.ACTION_TOAST_LONG);
		obdFilter.addAction(BaseActivity.ACTION_START_SSS2);
		obdFilter.addAction(BaseActivity.ACTION_EDIT_MILE);
		obdFilter.addAction(BaseActivity.ACTION_OVER_SPEED);
		obdFilter.addAction(BaseActivity.ACTION_COLLISION);
		obdFilter.addAction(BluetoothDevice.ACTION_FOUND);
		obdFilter.addAction("startAllThread");// 设置里打开自动连接或换了连接方式
		registerReceiver(obdReceiver, obdFilter);
		startService(new Intent(context, MyLocationService.class));
		startService(new Intent(context, NetrafficService.class));// 记录流量

		entry(R.id.m_rl_item_tj, CarCheckActivityNew.class);
		entry(R.id.m_rl_item_faultcode, FaultCodeQueryActivity.class);
		entry(R.id.m_rl_item_maintain, MaintainActivity.class);
		entry(R.id.m_rl_item_news, CarNewsListActivity.class);
		entry(R.id.m_rl_item_oil, FuelRankingActivity.class);
		entry(R.id.rl_main_v3_car_monitor, MonitorActivity.class);
		entry(R.id.m_rl_item_travel, CarTravelActivity.class);
		entry(R.id.rl_main_v3_driving_habbits, DrivingHabitsActivity_v2.class);
		entry(R.id.rl_main_v3_peccancy, PeccancyQueryActivity.class);
		entry(R.id.m_rl_item_paccency, PeccancyQueryActivity.class);
		entry(R.id.rl_main_v3_car_profession, ProfessionTestMainActivity_v2.class);
		entry(R.id.m_rl_item_profession, ProfessionTestMainActivity_v2.class);
		entry(R.id.m_rl_item_mycar, MyCarActivity.class);
		entry(R.id.m_rl_item_more, SetActivity_v2.class);
		findViewById(R.id.m_tv_bluetooth_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connect();
			}
		});
		findViewById(R.id.rl_main_v3_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DbUtils.isTryUserLogin(context)) {
					login();// 试用用户登录正式账号
				} else {
					startActivity(new Intent(context, UserActivity.class));
				}
			}
		});
		findViewById(R.id.ll_main_v3_medal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, MedalActivity.class));
			}
		});
		// With no stored user the login screen opens at once; otherwise showUser in onResume does
		// the rest.
		if (DbUtils.initUser(context) == null) {
			login();
		}
	}

	/** 车型库（品牌、车系、车型）：记下的版本不是当前版本时重建，DatabaseHelper2从assets导入 */
	private void initQueryDb() {
		SharedPreferences preferences = getSharedPreferences("set_configure", MODE_PRIVATE);
		// The stored version defaults to 0, so a fresh install always builds the database and
		// later starts rebuild only when the constant changes. Deleting first makes
		// DatabaseHelper2 build it anew when a writable handle is opened, and the version is
		// written only after that, so an interrupted build is retried on the next start.
		if (preferences.getInt(Val.CONFIGURE_QUERY_DB_VERSION, 0) != Val.CONFIGURE_QUERY_DB_VERSION_VELUE) {
			deleteDatabase("auto_king_query_db");
			new DatabaseHelper2(context, "auto_king_query_db").getWritableDatabase().close();
			preferences.edit().putInt(Val.CONFIGURE_QUERY_DB_VERSION, Val.CONFIGURE_QUERY_DB_VERSION_VELUE).commit();
		}
	}

	/** dp转为像素 */
	public static int dip2px(Context context, float dp) {
		return DensityUtil.dip2px(context, dp);
	}

	/** 首页的一个入口：点了打开那个界面 */
	private void entry(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, screen));
			}
		});
	}

	/** 按设置里的连接方式（蓝牙或WiFi）连接OBD */
	private void connect() {
		connectStarted = true;
		// A new connection thread starts only when the service reports no connection or a failed
		// one; connectStarted is set either way, so a retry tap while connected does nothing.
		if (BluetoothService.isConnectNoneOrFailed()) {
			BaseActivity.isStopConnectBluetooth = false;
			// obdConnectType picks Bluetooth or WiFi from the settings.
			new Thread(new ConnectBlueAndWifiRunnable(context, BaseActivity.obdConnectType(), null, null)).start();
		}
	}

	/** OBD连接成功：开始读取数据，读车辆的VIN */
	private void obdConnected() {
		BluetoothService.setState(BluetoothService.STATE_CONNECTED);
		BaseActivity.ObdType = BaseActivity.obdConnectType();
		setText(R.id.m_tv_bluetooth_status, "已连接OBD");
		// isRun keeps a repeated connected broadcast from starting the recording tasks twice; the
		// disconnect broadcast clears it.
		if (!BaseActivity.isRun) {
			// 记录行程：读取数据并保存，以及路线上的位置
			BaseActivity.newOnlyFlag();
			SensorsService.newTrip();
			GetDataAsyncTask.summarizeFlag = true;
			if (GetDataAsyncTask.timer != null) {// 上次行程的保存定时器
				GetDataAsyncTask.timer.cancel();
				GetDataAsyncTask.timer = null;
			}
			BaseActivity.isRun = true;
			// Both tasks go to the thread pool so they run side by side instead of queuing on the
			// serial default executor.
			new GetDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
			new SaveCoodinateDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		}
		// The VIN request "0902" goes to the adapter on a background thread, and the result is
		// handled on the UI thread because it starts screens and writes views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SensorsService.SensorsDataHandler(BluetoothService.getData("0902"), "0902");
				final String vin = SensorsService.vinCode();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a 17-character VIN is used directly, with "0" marking it as read
						// from the car; otherwise the car list opens, once, guarded by
						// vin_Win_IsShow.
						if (vin != null && vin.length() == 17) {
							useVin(vin, "0");
						} else if (!BaseActivity.vin_Win_IsShow) {
							// 读不到车辆的VIN：选一辆已有的车，或手动输入
							BaseActivity.vin_Win_IsShow = true;
							startActivityForResult(new Intent(context, VinListActivity.class), REQUEST_VIN_LIST);
						}
					}
				});
			}
		}).start();
	}

	/** 碰撞提醒：把t_remind里设置的短信（{车牌}换成车牌号）发给紧急联系人 */
	private void sendCollisionSms() {
		// Sends only when the Type 1 row exists with IsUse 1, so a switched-off reminder sends
		// nothing.
		Cursor c = db.rawQuery("select Phone,Content from t_remind where Type is 1 and IsUse is 1", null);
		if (c.moveToNext()) {
			String content = DbUtils.getStr(c, "Content");
			// {时速1} and {时速2} are replaced with the speeds before and after the impact, rounded to
			// whole numbers.
			String text = (content == null || content.length() == 0 ? XmlValue.msg : content).replace("{车牌}", DbUtils.queryCarNumber())
					.replace("{时速1}", FormatUtils.format_0fra(SensorsService.impactSpeedBefore))
					.replace("{时速2}", FormatUtils.format_0fra(SensorsService.impactSpeedAfter));
			SmsManager sms = SmsManager.getDefault();
			// divideMessage splits text too long for one SMS into parts, sent together as one
			// multipart message.
			sms.sendMultipartTextMessage(DbUtils.getStr(c, "Phone"), null, sms.divideMessage(text), null, null);
		}
		DbUtils.close(c);
	}

	/** 使用这辆车：新车加进t_vin并输入起始里程，再设为当前车辆 */
	private void useVin(String vin, String isByHandInput) {
		ContentValues values = new ContentValues();
		values.put("LastUseTime", DateTime.getTimeString());
		String vinId = DbUtils.queryVinIdByVincode(context, vin);
		// An empty Id means the VIN is not in t_vin yet, so the car is added and linked to the
		// current user.
		if (vinId.length() == 0) {
			values.put("VinCode", vin);
			values.put("IsByHandInput", isByHandInput);
			// The new row Id from insert is used both for the user link and for the mileage
			// screen.
			vinId = db.insert("t_vin", null, values) + "";
			ContentValues join = new ContentValues();
			join.put("UserId", DbUtils.queryUserId(context));
			join.put("VinId", vinId);
			db.insert("t_user_join_vin", null, join);
			BaseActivity.vin_Win_IsShow = true;
			startActivity(new Intent(context, EditCarMileActivity.class).putExtra("vinId", vinId));
		} else {
			// A known car only gets its LastUseTime refreshed, which showCar uses to pick the most
			// recent car.
			db.update("t_vin", values, "Id is ?", new String[] { vinId });
		}
		// The VIN is kept in memory, in the car info loaded by setCarInfo2 and in resources.xml,
		// which onCreate reads back at the next start.
		XmlValue.CarInfoMap.put("Vin", vin);
		DbUtils.setCarInfo2(vin);
		SensorsService.newCar();
		Map<String, String> map = new HashMap<String, String>();
		map.put("Vin", vin);
		CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "carInfo", map);
		showCar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 1 from the car list means manual entry; the VIN editor opened here also
		// returns its OK result to this method.
		if (requestCode == REQUEST_VIN_LIST && resultCode == 1) {// 手动输入VIN码
			BaseActivity.vin_Win_IsShow = true;
			startActivityForResult(new Intent(context, EditVinActivity.class), REQUEST_VIN_EDIT);
		} else if ((requestCode == REQUEST_VIN_LIST || requestCode == REQUEST_VIN_EDIT) && resultCode == RESULT_OK) {
			// Both the car list and the VIN editor return vinCode and isByHandInput in the result
			// data.
			useVin(data.getStringExtra("vinCode"), data.getStringExtra("isByHandInput"));
		}
	}

	/** 打开登录界面，登录成功后回到首页 */
	private void login() {
		// Records whether a trial user was logged in before, so other code can tell a trial user
		// is switching to an official account.
		tryUserTurnToOfficialUser = DbUtils.isTryUserLogin(context);
		startActivityForResult(new Intent(context, LoginActivity.class), REQUEST_LOGIN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before login, so coming back from the login screen does not open it again.
		if (isLogout) {
			isLogout = false;
			login();
		}
		showUser();
		showCar();
	}

	/** 当前登录用户的名字和积分 */
	private void showUser() {
		User user = DbUtils.initUser(context);
		if (user != null) {
			// 有账号时启动后台服务（上传、同步）
			startService(new Intent(context, StartService.class));
			// Auto-connect counts as on when the setting was never saved.
			if (!connectStarted && getSharedPreferences("set_configure", MODE_PRIVATE)
					.getBoolean(Val.CONFIGURE_AUTO_CONNECT_BLUE, true)) {
				connect();
			}
			if (userUseTimeId == 0) {
				userUseTimeId = DbUtils.insertUserUseTime(context);
			}
			setText(R.id.tv_main_v3_user_name, user.getUserName());
			setText(R.id.tv_main_v3_user_integral, user.getIntegral() + "");
		}
	}

	/** 当前车辆：没有选过车时，取最近使用的那辆 */
	private void showCar() {
		// XmlValue.NULL marks no car chosen; the most recently used car in t_vin is then taken,
		// and nothing changes when t_vin is empty.
		if (XmlValue.NULL.equals(XmlValue.CarInfoMap.get("Vin"))) {
			Cursor c = db.rawQuery("select VinCode from t_vin order by LastUseTime desc limit 1", null);
			if (c.moveToNext()) {
				XmlValue.CarInfoMap.put("Vin", DbUtils.getStr(c, "VinCode"));
				DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
			}
			DbUtils.close(c);
		}
		setText(R.id.tv_main_v3_car_series, DbUtils.queryCarSeries());
		setText(R.id.tv_main_v3_car_number, DbUtils.queryCarNumber());
		// Totals come from this VIN's statistics row of type Val.STATIC_TYPE_COMPARE_DATA; without
		// that row the totals keep whatever text they had.
		Cursor c = db.rawQuery("select * from t_vin_statics where VinCode is ? and StaticsType is ?",
				new String[] { DbUtils.queryCarVin(), Val.STATIC_TYPE_COMPARE_DATA + "" });
		if (c.moveToNext()) {
			setText(R.id.tv_main_v3_car_total_mile, FormatUtils.format_1fra(DbUtils.getDouble(c, "DistCount")));
			setText(R.id.tv_main_v3_car_totalTime, DateTime.calculateTime3((long) DbUtils.getDouble(c, "TimeCount")));
			setText(R.id.tv_main_v3_car_total_oil, FormatUtils.format_1fra(DbUtils.getDouble(c, "FuelCount")));
			setText(R.id.tv_main_v3_car_total_oil2, FormatUtils.format_1fra(DbUtils.getDouble(c, "AvgFuel")));
			setText(R.id.tv_main_v3_car_accel, FormatUtils.format_0fra(DbUtils.getDouble(c, "AccelerCount")));
			setText(R.id.tv_main_v3_car_deccel, FormatUtils.format_0fra(DbUtils.getDouble(c, "DecelerCount")));
			setText(R.id.tv_main_v3_car_baimi, FormatUtils.format_2fra(DbUtils.getDouble(c, "BmtestBestScore")));
			setText(R.id.tv_main_v3_car_baigongli, FormatUtils.format_2fra(DbUtils.getDouble(c, "BltestBestScore")));
			setText(R.id.tv_main_v3_car_shache, FormatUtils.format_2fra(DbUtils.getDouble(c, "ZdtestBestScore")));
			setText(R.id.tv_main_v3_car_peccancy, FormatUtils.format_0fra(DbUtils.getDouble(c, "WzcxCount")));
		}
		DbUtils.close(c);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in onCreate are unregistered here so they are not left
		// attached to a destroyed activity.
		unregisterReceiver(logoutReceiver);
		unregisterReceiver(obdReceiver);
		if (overspeedAlert != null) {
			overspeedAlert.release();
		}
		// Closes this session's use-time record.
		DbUtils.updateUserUseTime(context, userUseTimeId);
		MyApplication.getInstance().delActivity(this);
	}
}
