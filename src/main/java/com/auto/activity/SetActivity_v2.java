/*
 * A settings screen for a car OBD companion app. It wires a grid of buttons and switch images to
 * one shared click listener, which either opens another screen or flips a setting. Public static
 * flags mirror the "set_configure" SharedPreferences and the Type-1 row of t_remind. initSetting
 * fills those flags and initUiSettting paints the switches from them, so initSetting must run
 * first. Changing the OBD connect type closes Bluetooth and starts a DisconnectThread, which
 * reports back through myHandler; the handler clears the in-progress marker so the next switch is
 * allowed. Moving the database copies the file between system and external storage, checks the
 * copy through t_user, then repoints DbUtils.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.bean.MyNet;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.setting.SoftwareSetActivity;
import com.auto.setting.WeiboSetActivity;
import com.auto.soft.update.DownloadSoftThread;
import com.auto.soft.update.WifiUpdateActivity;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.FileUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.PreferUtils;
import com.auto.utils.SoftwareUpdateHelper;
import com.auto.utils.XmlValue;
import com.auto.view.LeftSliderLayout;
import com.auto.view.NavigationMenu;

import java.io.File;

/**
 * Also acts as the state listener for the left slider panel, so it can decide which touches the
 * panel may intercept.
 */
public class SetActivity_v2 extends TitleMenuActivity implements LeftSliderLayout.OnLeftSliderLayoutStateListener {

	private Button set_user, set_weibo, set_back, set_edit_vin, set_update, set_about, set_help, set_propose,
			set_medal, set_logout, set_integral, set_push, set_driver_info, btn_set_sound_meter, set_bd_backup,
			set_bd_change_db_store, btn_set_peccancy, set_upload_data,set_device_management, set_car_info;
	private TextView set_btn_collision, tv_set_auto_connect, set_title, set_btn_overspeed;
	private ImageView iv_set_only_wifi_upload, iv_set_connect_type, iv_set_collision, iv_set_network_locate,
			iv_set_auto_connect, iv_set_overspeed;
	private Activity context;
	private LinearLayout set_ll_auto_connectType;
	private ScrollView sv_set;
	private LeftSliderLayout leftSliderLayout;
	private NavigationMenu navigationMenu;
	/**
	 * Static settings are only valid after initSetting has run. Until then they hold these
	 * declared values, which are not always the preference defaults: isBlueAutoConnect starts
	 * false here but is read with a default of true.
	 */
	public static boolean isUsedNetWorkLocated = false;
	public static boolean isBlueAutoConnect = false;
	public static boolean isOnlyWifiUpload = false;
	/**
	 * The click handler alternates this between "BLUETOOTH" and "WIFI". The UI code treats any
	 * value other than "BLUETOOTH" as Wi-Fi.
	 */
	public static String obdConnectType = "BLUETOOTH";
	/**
	 * Mirrors the IsUse column of the t_remind row whose Type is 1. IsUse 0 means false; any other
	 * value means true.
	 */
	public static boolean isCollision = false;
	/**
	 * True only when the REMIND_SPEED preference equals 1. RemindSpeed holds the last accepted
	 * speed, or 0 if none was ever entered.
	 */
	public static boolean isRemindSpeed = false;
	public static int RemindSpeed = 0;
	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static Activity activityInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity_v2);
		context = this;
		activityInstance = this;
		// Registers with the application's activity list. onDestroy removes it again, so the two
		// calls must stay paired.
		MyApplication.getInstance().addActivity(this);
		set_user = (Button) findViewById(R.id.set_user);
		set_weibo = (Button) findViewById(R.id.set_weibo);
		set_back = (Button) findViewById(R.id.set_back);
		set_logout = (Button) findViewById(R.id.set_logout);
		set_update = (Button) findViewById(R.id.set_update);
		set_integral = (Button) findViewById(R.id.set_integral);
		set_edit_vin = (Button) findViewById(R.id.set_edit_vin);
		set_car_info = (Button) findViewById(R.id.set_car_info);
		set_about = (Button) findViewById(R.id.set_about);
		set_help = (Button) findViewById(R.id.set_help);
		set_propose = (Button) findViewById(R.id.set_propose);
		set_medal = (Button) findViewById(R.id.set_medal);
		set_push = (Button) findViewById(R.id.set_push);
		set_driver_info = (Button) findViewById(R.id.set_driver_info);
		btn_set_sound_meter = (Button) findViewById(R.id.btn_set_sound_meter);
		set_bd_backup = (Button) findViewById(R.id.set_bd_backup);
		btn_set_peccancy = (Button) findViewById(R.id.btn_set_peccancy);
		set_bd_change_db_store = (Button) findViewById(R.id.set_bd_change_db_store);
		set_btn_collision = (TextView) findViewById(R.id.set_btn_collision);
		iv_set_only_wifi_upload = (ImageView) findViewById(R.id.iv_set_only_wifi_upload);
		set_ll_auto_connectType = (LinearLayout) findViewById(R.id.set_ll_auto_connectType);
		tv_set_auto_connect = (TextView) findViewById(R.id.tv_set_auto_connect);
		iv_set_connect_type = (ImageView) findViewById(R.id.iv_set_connect_type);
		iv_set_collision = (ImageView) findViewById(R.id.iv_set_collision);
		iv_set_network_locate = (ImageView) findViewById(R.id.iv_set_network_locate);
		iv_set_auto_connect = (ImageView) findViewById(R.id.iv_set_auto_connect);
		iv_set_overspeed = (ImageView) findViewById(R.id.iv_set_overspeed);
		set_title = (TextView) findViewById(R.id.set_title);
		set_btn_overspeed = (TextView) findViewById(R.id.set_btn_overspeed);
		set_upload_data = (Button) findViewById(R.id.set_upload_data);
		set_device_management = (Button) findViewById(R.id.set_device_management);

		// Every view below shares myClickListener, which dispatches on the view id.
		set_weibo.setOnClickListener(myClickListener);
		set_edit_vin.setOnClickListener(myClickListener);
		set_car_info.setOnClickListener(myClickListener);
		findViewById(R.id.set_software).setOnClickListener(myClickListener);
		findViewById(R.id.set_weibo_send).setOnClickListener(myClickListener);
		set_back.setOnClickListener(myClickListener);
		set_btn_collision.setOnClickListener(myClickListener);
		tv_set_auto_connect.setOnClickListener(myClickListener);
		iv_set_only_wifi_upload.setOnClickListener(myClickListener);
		iv_set_network_locate.setOnClickListener(myClickListener);
		iv_set_auto_connect.setOnClickListener(myClickListener);
		set_ll_auto_connectType.setOnClickListener(myClickListener);
		iv_set_connect_type.setOnClickListener(myClickListener);
		iv_set_collision.setOnClickListener(myClickListener);
		iv_set_overspeed.setOnClickListener(myClickListener);
		set_update.setOnClickListener(myClickListener);
		set_about.setOnClickListener(myClickListener);
		set_help.setOnClickListener(myClickListener);
		set_user.setOnClickListener(myClickListener);
		set_propose.setOnClickListener(myClickListener);
		set_medal.setOnClickListener(myClickListener);
		set_logout.setOnClickListener(myClickListener);
		set_title.setOnClickListener(myClickListener);
		set_btn_overspeed.setOnClickListener(myClickListener);
		set_push.setOnClickListener(myClickListener);
		btn_set_sound_meter.setOnClickListener(myClickListener);
		set_driver_info.setOnClickListener(myClickListener);
		set_bd_backup.setOnClickListener(myClickListener);
		btn_set_peccancy.setOnClickListener(myClickListener);
		set_bd_change_db_store.setOnClickListener(myClickListener);
		set_upload_data.setOnClickListener(myClickListener);
		set_device_management.setOnClickListener(myClickListener);
		
		sv_set = (ScrollView) findViewById(R.id.sv_set);

		/**
		 * 新侧面板菜单方式
		 */
		leftSliderLayout = (LeftSliderLayout) findViewById(R.id.set_content);
		navigationMenu = (NavigationMenu) findViewById(R.id.nevigation_menu);
		navigationMenu.setAllClickListener(NavigationMenuListener);
		// 添加用户名
		navigationMenu.setUserName(DbUtils.queryUserName(context));
		// 添加分数
		navigationMenu.setUserScore(User.getInstance().getIntegral());

		// Replaces the shared listener registered on set_back earlier in this method. Tapping back
		// therefore toggles the side panel, and the finish() case in myClickListener is not
		// reached from this button.
		set_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (leftSliderLayout.isOpen())
					leftSliderLayout.close();
				else
					leftSliderLayout.open();
			}
		});

		// Order matters: initUiSettting reads the static flags that initSetting loads.
		initSetting(context);
		initUiSettting();

		log("auto_connect_bluetooth:" + isBlueAutoConnect + ",located_by_network:" + isUsedNetWorkLocated
				+ ",only_wifi_upload:" + isOnlyWifiUpload);

		SoftwareUpdateHelper suh = new SoftwareUpdateHelper();
		suh.parseXml(getResources().getXml(R.xml.version));
		
		//显示引导界面
		try {
			SharedPreferences sp = PreferUtils.getSP(context);
			// The guide is shown only once. A stored value of 0 opens ShowImageActivity with the
			// auto-connect guide image, and then 1 is committed so later launches skip it. Any
			// exception goes to DbUtils.exceptionHandler, so a guide failure does not abort
			// onCreate.
			int CONFIGURE_IS_SHOW_GUIDE_SET = sp.getInt("CONFIGURE_IS_SHOW_GUIDE_SET", 0);
			if (CONFIGURE_IS_SHOW_GUIDE_SET < 1) {
				Intent it = new Intent(context,ShowImageActivity.class);
				it.putExtra("image", R.drawable.ic_guide_auto_connect2);
				startActivity(it);
				sp.edit().putInt("CONFIGURE_IS_SHOW_GUIDE_SET", 1).commit();
			}
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	/**
	 * Static so it can be called with any Context. It loads the preference-backed flags and the
	 * collision flag from the database.
	 */
	public static void initSetting(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("set_configure", MODE_PRIVATE);
		isUsedNetWorkLocated = preferences.getBoolean("CONFIGURE_LOCATED_BY_NETWORT", false);
		isBlueAutoConnect = preferences.getBoolean("CONFIGURE_AUTO_CONNECT_BLUE", true);
		isOnlyWifiUpload = preferences.getBoolean("CONFIGURE_ONLY_WIFI_UPLOAD", true);
		obdConnectType = preferences.getString("OBD_CONNECT_TYPE", "BLUETOOTH");
		RemindSpeed = preferences.getInt("LAST_REMIND_SPEED", 0);
		// REMIND_SPEED is stored as an int flag: 1 means on and 0 means off. The speed value
		// itself lives in LAST_REMIND_SPEED.
		isRemindSpeed = (preferences.getInt("REMIND_SPEED", 0) == 1) ? true : false;

		// Only the first row with Type 1 is read.
		Cursor cursor = DbUtils.getDb(context).rawQuery("Select * from t_remind where Type is 1", null);
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			int isUse = cursor.getInt(cursor.getColumnIndex("IsUse"));
			if (isUse == 0)
				isCollision = false;
			else
				isCollision = true;
		} else {
			// When no Type-1 row exists, a default row is inserted with IsUse 0, content
			// XmlValue.msg2 and the current time. This gives later updates in updateCollisionDb a
			// row to change.
			ContentValues values = new ContentValues();
			values.put("Type", 1);
			values.put("IsUse", 0);
			values.put("Content", XmlValue.msg2);
			values.put("Time", DateTime.getTimeString());
			db.insert("t_remind", null, values);
			isCollision = false;
		}
	}

	public void initUiSettting() {
		/**
		 * 1.初始化自动连接蓝牙信息
		 * 
		 * 2、初始化使用网络定位 isUsedNetWorkLocated
		 * 
		 * 3、初始化只在WIFI环境下上传数据 isOnlyWifiUpload
		 * 
		 * 4、初始化OBD类型 obdConnectType
		 */

		updateUI_AutoConnect(isBlueAutoConnect);

		updateUI_WifiUpload(isOnlyWifiUpload);

		updateUI_NetLocate(isUsedNetWorkLocated);

		if (obdConnectType.equals("BLUETOOTH")) {
			iv_set_connect_type.setImageResource(R.drawable.switch_blue2);
		} else {
			iv_set_connect_type.setImageResource(R.drawable.switch_wifi2);
		}

		// Besides lighting the switch, an enabled collision reminder calls
		// SensorsService.vehicleImpactInit whenever the UI is initialised.
		if (isCollision) {
			iv_set_collision.setImageResource(R.drawable.on_v2);
			SensorsService.vehicleImpactInit();
		} else {
			iv_set_collision.setImageResource(R.drawable.off_v2);
		}

		// Reads the preference directly rather than isRemindSpeed; any value above 0 shows the
		// switch as on.
		SharedPreferences sp = context.getSharedPreferences("set_configure", MODE_PRIVATE);
		int remindSpeed = sp.getInt("REMIND_SPEED", 0);
		if (remindSpeed > 0) {
			iv_set_overspeed.setImageResource(R.drawable.on_v2);
		} else {
			iv_set_overspeed.setImageResource(R.drawable.off_v2);
		}
	}

	/* UI更新函数 */
	private void updateUI_AutoConnect(boolean value) {
		if (value) {
			iv_set_auto_connect.setImageResource(R.drawable.on_v2);
		} else {
			iv_set_auto_connect.setImageResource(R.drawable.off_v2);
		}
	}

	/**
	 * This switch shows a Wi-Fi image for Wi-Fi-only mode and a 3G image otherwise, not the on/off
	 * images used by the other switches.
	 */
	private void updateUI_WifiUpload(boolean value) {
		if (value) {
			iv_set_only_wifi_upload.setImageResource(R.drawable.switch_wifi2);
		} else {
			iv_set_only_wifi_upload.setImageResource(R.drawable.ic_switch_3g);
		}

	}

	private void updateUI_NetLocate(boolean value) {
		if (value) {
			iv_set_network_locate.setImageResource(R.drawable.on_v2);
		} else {
			iv_set_network_locate.setImageResource(R.drawable.off_v2);
		}
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.set_car_info: {
				Intent carIt = new Intent(SetActivity_v2.this, SetCarInfoActivity.class);
				startActivity(carIt);
				break;
			}
			case R.id.set_btn_collision:

				Intent collisonIt = new Intent(SetActivity_v2.this, CollisionActivity.class);
				startActivity(collisonIt);
				break;

			case R.id.set_edit_vin:

				Intent it = new Intent(SetActivity_v2.this, ChangeVinActivity.class);
				startActivity(it);

				break;

			case R.id.set_logout:
				// Asks for confirmation before logging out. On confirm it sets
				// isStopConnectBluetooth, changes every t_user row whose IsLogin is "0" to "1",
				// broadcasts INTENT_ACTION_LOGOUT_NORMAL and then finishes this screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity_v2.this).setTitle("退出当前账号？");
				builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						isStopConnectBluetooth = true;
						ContentValues values = new ContentValues();
						values.put("IsLogin", "1");
						db.update("t_user", values, "IsLogin=?", new String[] { "0" });
						sendBroadcast(new Intent("INTENT_ACTION_LOGOUT_NORMAL"));
						finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
				break;

			case R.id.iv_set_only_wifi_upload:

				// Flips the flag and its image first, then commits the new value, so memory and
				// preferences agree before the toast.
				if (isOnlyWifiUpload) {
					isOnlyWifiUpload = false;
					iv_set_only_wifi_upload.setImageResource(R.drawable.ic_switch_3g);
				} else {
					isOnlyWifiUpload = true;
					iv_set_only_wifi_upload.setImageResource(R.drawable.switch_wifi2);
				}

				SharedPreferences.Editor editor = getSharedPreferences("set_configure", MODE_PRIVATE).edit();
				editor.putBoolean("CONFIGURE_ONLY_WIFI_UPLOAD", isOnlyWifiUpload);
				editor.commit();

				if (isOnlyWifiUpload)
					GeneralUtils.toastLong(SetActivity_v2.this, "仅WIFI环境上传数据已开启！");
				else
					GeneralUtils.toastLong(SetActivity_v2.this, "2G/3G/4G环境上传数据已启用！");

				break;

			case R.id.iv_set_collision:

				// The flag is flipped before any check. When turning on, the Type-1 t_remind row
				// must hold a non-empty Phone. For a null or "" phone the flag is flipped back and
				// CollisionActivity opens so a number can be set.
				isCollision = !isCollision;
				if (isCollision) {
					Cursor cursor = db.rawQuery("select * from t_remind where Type is 1", null);
					if (cursor.getCount() > 0) {
						cursor.moveToNext();
						String phone = cursor.getString(cursor.getColumnIndex("Phone"));
						// 需先设置好提醒手机号码才能开启
						if (phone != null && phone.length() > 0) {
							iv_set_collision.setImageResource(R.drawable.on_v2);
							GeneralHelper.toastShort(context, "提醒开启！");
							SensorsService.vehicleImpactInit();
						} else {
							isCollision = !isCollision;
							GeneralHelper.toastShort(context, "请先设置手机号码！");
							Intent itCollision = new Intent(context, CollisionActivity.class);
							startActivity(itCollision);
						}
					}
				} else {
					iv_set_collision.setImageResource(R.drawable.off_v2);
					GeneralHelper.toastShort(context, "提醒关闭！");
				}
				// Runs for every outcome of the block above, so the database receives the final
				// flag, including a reverted one.
				updateCollisionDb(isCollision);
				break;

			case R.id.iv_set_network_locate:

				// Turning on is only provisional: the flag is already true while the dialog is
				// showing. "开启" commits true, and "取消" commits false and resets the flag. Turning
				// off commits false at once with no dialog.
				if (isUsedNetWorkLocated) {
					isUsedNetWorkLocated = false;
				} else {
					isUsedNetWorkLocated = true;
				}

				if (isUsedNetWorkLocated) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(SetActivity_v2.this).setTitle("是否启用网络定位？")
							.setMessage("当手机GPS搜索不到时,可启用网络定位辅助记录行程.\n提示:通过网络定位记录行程可能会出现打点偏移的现象！\n该功能需要耗费流量哦！");
					builder1.setPositiveButton("开启", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							GeneralUtils.toastLong(SetActivity_v2.this, "网络辅助定位已开启！");
							SharedPreferences preferences = getSharedPreferences("set_configure", MODE_PRIVATE);
							preferences.edit().putBoolean("CONFIGURE_LOCATED_BY_NETWORT", true).commit();
							updateUI_NetLocate(isUsedNetWorkLocated);
						}
					});

					builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							SharedPreferences preferences = getSharedPreferences("set_configure", MODE_PRIVATE);
							preferences.edit().putBoolean("CONFIGURE_LOCATED_BY_NETWORT", false).commit();
							isUsedNetWorkLocated = false;
							updateUI_NetLocate(isUsedNetWorkLocated);
						}
					});

					builder1.show();
				} else {
					SharedPreferences preferences = getSharedPreferences("set_configure", MODE_PRIVATE);
					preferences.edit().putBoolean("CONFIGURE_LOCATED_BY_NETWORT", false).commit();
					updateUI_NetLocate(isUsedNetWorkLocated);
					GeneralUtils.toastLong(SetActivity_v2.this, "通过网络定位记录行程已经取消！");
				}
				break;

			case R.id.iv_set_auto_connect:

				if (isBlueAutoConnect) {
					isBlueAutoConnect = false;
				} else {
					isBlueAutoConnect = true;
				}

				// Enabling takes effect at once. If BluetoothService is in STATE_NONE, the
				// "startAllThread" broadcast is sent so connecting can begin without a restart.
				// Disabling waits for confirmation: "是" commits false, and "否" commits true and
				// restores the switch.
				if (isBlueAutoConnect) {
					SharedPreferences.Editor ed = getSharedPreferences("set_configure", MODE_PRIVATE).edit();
					ed.putBoolean("CONFIGURE_AUTO_CONNECT_BLUE", true);
					ed.commit();
					isBlueAutoConnect = true;
					updateUI_AutoConnect(isBlueAutoConnect);

					if (BluetoothService.getState() == BluetoothService.STATE_NONE) {
						Intent it1 = new Intent("startAllThread");
						sendBroadcast(it1);
					}
				} else {
					AlertDialog.Builder builder2 = new AlertDialog.Builder(SetActivity_v2.this).setTitle("是否取消自动连接?")
							.setMessage("取消后软件将无法自动搜索并连接OBD设备，将导致部分功能的无法正常使用！");

					builder2.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							SharedPreferences preferences = getSharedPreferences("set_configure", MODE_PRIVATE);
							SharedPreferences.Editor ed = preferences.edit();
							ed.putBoolean("CONFIGURE_AUTO_CONNECT_BLUE", false);
							ed.commit();
							isBlueAutoConnect = false;
							updateUI_AutoConnect(isBlueAutoConnect);
							GeneralUtils.toastLong(SetActivity_v2.this, "自动连接OBD设备,未启用！软件将无法自动连接OBD设备！");
						}
					});

					builder2.setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences preferences = getSharedPreferences("set_configure", MODE_PRIVATE);
							SharedPreferences.Editor ed = preferences.edit();
							ed.putBoolean("CONFIGURE_AUTO_CONNECT_BLUE", true);
							ed.commit();
							isBlueAutoConnect = true;
							updateUI_AutoConnect(isBlueAutoConnect);
							dialog.dismiss();
						}
					});

					builder2.show();
				}
				break;
			case R.id.iv_set_connect_type:

				// Each tap requests the other connect type; switchConnectType decides whether to
				// ask first or switch immediately.
				if (obdConnectType.equals("BLUETOOTH")) {

					switchConnectType("WIFI");

				} else {

					switchConnectType("BLUETOOTH");
				}

				break;
			case R.id.set_update:
				// Needs a network first. An update is offered only when DownloadSoftThread's
				// helper reports one against the bundled version XML, in which case
				// WifiUpdateActivity opens.
				MyNet net = new MyNet();
				if (net.checkNet()) {
					if (DownloadSoftThread.getSoftwareUpdateHelper().isExistUpdate(context.getResources().getXml(R.xml.version))) {

						Intent intent = new Intent(context, WifiUpdateActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(context, "当前版本已经是最新的啦!", 0).show();
					}
				} else {
					Toast.makeText(context, "没有网络，请检查网络!", 0).show();
				}
				break;
			case R.id.set_about:
				Intent it5 = new Intent(context, AboutActivity.class);
				startActivity(it5);
				break;
			case R.id.set_help:
				Intent it6 = new Intent(context, HelpActivity.class);
				startActivity(it6);
				break;
			case R.id.set_propose:
				Intent it7 = new Intent(context, FeedBackActivity.class);
				startActivity(it7);
				break;

			case R.id.set_bd_backup:
				Intent it10 = new Intent(context, BackupDbActivity.class);
				startActivity(it10);
				break;

			case R.id.set_medal:
				Intent it9 = new Intent(context, MedalActivity.class);
				startActivity(it9);
				break;

			case R.id.iv_set_overspeed:
				// When on, sets REMIND_SPEED to 0. When off, a LAST_REMIND_SPEED above 0
				// re-enables the reminder without asking (for example, a stored 80 turns it
				// straight back on). With no stored speed, the input dialog opens and it decides.
				SharedPreferences sp = getSharedPreferences("set_configure", Context.MODE_PRIVATE);
				int remindSpeed = sp.getInt("REMIND_SPEED", 0);

				if (remindSpeed > 0) {
					sp.edit().putInt("REMIND_SPEED", 0).commit();
					iv_set_overspeed.setImageResource(R.drawable.off_v2);
					isRemindSpeed = false;
				} else {
					isRemindSpeed = true;
					int lastRemindSpeed = sp.getInt("LAST_REMIND_SPEED", 0);
					if (lastRemindSpeed > 0) {
						sp.edit().putInt("REMIND_SPEED", 1).commit();
						iv_set_overspeed.setImageResource(R.drawable.on_v2);
					} else {
						showSetRemindSpeedDia();
					}
				}

				break;

			case R.id.set_btn_overspeed:

				showSetRemindSpeedDia();

				break;

			case R.id.set_push:
				Intent it11 = new Intent(context, PushHistoryActivity.class);
				startActivity(it11);
				break;
			case R.id.btn_set_sound_meter:
				Intent it12 = new Intent(context, SoundMeterActivity.class);
				startActivity(it12);
				break;

			case R.id.set_bd_change_db_store:
				showChangeDbDialog();
				break;

			case R.id.set_upload_data:
				Intent it2 = new Intent(context, UploadTravelDataActivity.class);
				startActivity(it2);
				break;

			case R.id.set_device_management:
				Intent it4 = new Intent(context, DeviceManagementActivity.class);
				startActivity(it4);
				break;

			case R.id.set_user:
				Intent it3 = new Intent(SetActivity_v2.this, UserActivity.class);
				startActivity(it3);
				break;
			case R.id.set_driver_info:
				Intent it8 = new Intent(SetActivity_v2.this, AnalyseActivity.class);
				startActivity(it8);
				break;

			case R.id.set_weibo:
				Intent it2weibo = new Intent(SetActivity_v2.this, SetWeiboActivity.class);
				startActivity(it2weibo);
				break;
			case R.id.set_weibo_send:
				startActivity(new Intent(context, WeiboSetActivity.class));
				break;
			case R.id.set_software:
				startActivity(new Intent(context, SoftwareSetActivity.class));
				break;
			case R.id.btn_set_peccancy:
				Intent it13 = new Intent(SetActivity_v2.this, PeccancyQueryActivity.class);
				startActivity(it13);
				break;

			case R.id.set_title:
				// Hidden debug entry. Taps increment a counter, and the 21st tap (the first with a
				// value above 20) opens DebugActivity and resets the counter to 0.
				pressIndex++;
				if (pressIndex > 20) {

					pressIndex = 0;
					Intent itdebug = new Intent(SetActivity_v2.this, DebugActivity.class);
					startActivity(itdebug);
				}
				break;
			case R.id.set_version:

				User.getInstance().getUserName();

				// Shares pressIndex with the set_title case, so taps on either view count toward
				// the same total of 21.
				pressIndex++;
				if (pressIndex > 20) {
					pressIndex = 0;
					Intent itdebug = new Intent(SetActivity_v2.this, DebugActivity.class);
					startActivity(itdebug);
				}
				break;

			case R.id.set_back:
				finish();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Lives as long as this activity instance and is reset only when the debug screen opens.
	 */
	int pressIndex = 0;

	/**
	 * Storage-location codes, also stored in the CONFIGURE_DB_STORE preference: 1 is system
	 * storage, 2 is external storage. A missing preference reads as 1.
	 */
	int TRANSPOST_DB_FROM_SD_TO_SYS = 1;
	int TRANSPOST_DB_FROM_SYS_TO_SD = 2;

	/**
	 * Shows the current location and offers both targets. The chosen code is committed before
	 * changeDbStore runs, so the preference records the choice even when the move is then refused.
	 */
	private void showChangeDbDialog() {
		SharedPreferences sp = getSharedPreferences("set_configure", Context.MODE_PRIVATE);
		int place = sp.getInt("CONFIGURE_DB_STORE", 1);

		String str = "系统存储";
		if (place == TRANSPOST_DB_FROM_SD_TO_SYS) {
			str = "系统存储";
		} else if (place == TRANSPOST_DB_FROM_SYS_TO_SD) {
			str = "外部存储";
		}

		new AlertDialog.Builder(context).setTitle("更改数据库").setMessage("您可以通过以下方式更改数据保存位置。\n当前为：" + str)
				.setPositiveButton("系统存储", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sp.edit().putInt("CONFIGURE_DB_STORE", TRANSPOST_DB_FROM_SD_TO_SYS).commit();
						changeDbStore(TRANSPOST_DB_FROM_SD_TO_SYS);
					}
				}).setNegativeButton("外部存储", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sp.edit().putInt("CONFIGURE_DB_STORE", TRANSPOST_DB_FROM_SYS_TO_SD).commit();
						changeDbStore(TRANSPOST_DB_FROM_SYS_TO_SD);
					}
				}).create().show();

	}

	/**
	 * Asks before overwriting a database file that already exists at the destination; str names
	 * that destination in the message.
	 */
	private void showOverrideDbDialog(String str, final String from, final String des) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("检测到" + str + "有数据文件，是否覆盖?")
				.setPositiveButton("覆盖", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						trancpostDbAndCheck(context, from, des);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();

	}

	/**
	 * Each direction checks, in order: the source file exists, then (for external only) the
	 * external root is writable, then free space. If the destination already exists, the overwrite
	 * dialog is shown; otherwise the file is copied at once.
	 */
	private void changeDbStore(int place) {
		if (place == TRANSPOST_DB_FROM_SD_TO_SYS) {

			File sdDbFile = new File(GeneralHelper.getSdDbPath());
			File sysDbFile = new File(GeneralHelper.getSystemDbPath(getPackageName()));

			if (!sdDbFile.exists()) {
				GeneralHelper.toastShort(context, "外部数据库不存在，请将其到：/SD/qcwp/db/目录下！");

			} else {

				// The file length is cut down to whole megabytes by integer division before
				// comparing with FileUtils' free-size value. For example, 5,500,000 bytes becomes
				// 5.
				if (FileUtils.getSysFreeSize() > (sdDbFile.length() / 1024 / 1024)) {
					if (sysDbFile.exists()) {

						showOverrideDbDialog("系统储存", sdDbFile.getPath(), sysDbFile.getPath());

					} else {
						trancpostDbAndCheck(context, sdDbFile.getPath(), sysDbFile.getPath());
					}
				} else {
					GeneralHelper.toastShort(context, "系统存储空间不足，请稍候再试！");
				}
			}

		} else if (place == TRANSPOST_DB_FROM_SYS_TO_SD) {

			File sysDbFile = new File(GeneralHelper.getSystemDbPath(getPackageName()));
			File sdDbFile = new File(GeneralHelper.getSdDbPath());
			if (!sysDbFile.exists()) {
				GeneralHelper.toastShort(context, "系统数据库不存在，请稍候再试！");
			} else {

				File sd = Environment.getExternalStorageDirectory();
				if (!sd.canWrite()) {
					GeneralHelper.toastShort(context, "外部存储无法写入，请先去除写入限制再尝试！");
				} else {

					if (FileUtils.getSDFreeSize() > sysDbFile.length() / 1024 / 1024) {

						if (sdDbFile.exists()) {

							showOverrideDbDialog("外部储存", sysDbFile.getPath(), sdDbFile.getPath());

						} else {
							trancpostDbAndCheck(context, sysDbFile.getPath(), sdDbFile.getPath());
						}
					} else {
						GeneralHelper.toastShort(context, "外部存储空间不足，请稍候再试！");
					}
				}

			}

		}
	}

	/**
	 * Copies with GeneralHelper.transpostDb and then checks the destination. Only a verified copy
	 * repoints DbUtils and offers to delete the source. On failure nothing is shown from here.
	 */
	private void trancpostDbAndCheck(Context context, String from, String des) {

		GeneralHelper.transpostDb(context, from, des);

		if (isChageDbSuccee(des)) {
			DbUtils.setDb(context);// 以后读写新位置的数据库
			showIsDeleteOrginDb(from);
			GeneralHelper.toastShort(context, "修改成功！");
		}
	}

	/**
	 * Deletes the source path only if it still exists, and shows the success toast only in that
	 * case.
	 */
	private void showIsDeleteOrginDb(final String from) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("数据库更改成功，是否删除原数据文件？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(from);
						if (f.exists()) {
							f.delete();
							GeneralHelper.toastShort(context, "删除成功！");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();

	}

	/**
	 * Opens or creates the database at the path. The copy counts as a success only when t_user has
	 * at least one row, and the first row's Id is logged. With no rows, the cursor is closed and
	 * DbUtils.setDb is called before returning false.
	 */
	private boolean isChageDbSuccee(String DbPath) {
		SQLiteDatabase sld = SQLiteDatabase.openOrCreateDatabase(DbPath, null);
		Cursor cursor = sld.rawQuery("select * from t_user", null);
		Log.v("override", "查看数据是否导入成功...");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String id = cursor.getString(cursor.getColumnIndex("Id"));
			log("导入文件的id：" + id);
			return true;

		}

		cursor.close();
		DbUtils.setDb(context);
		return false;
	}

	/**
	 * The field is prefilled with LAST_REMIND_SPEED when that is above 0; otherwise it starts
	 * empty.
	 */
	private void showSetRemindSpeedDia() {

		final EditText txt = new EditText(this.getApplicationContext());
		txt.setInputType(8192);
		SharedPreferences sp = getSharedPreferences("set_configure", Context.MODE_PRIVATE);
		int remindSpeed = sp.getInt("LAST_REMIND_SPEED", 0);
		if (remindSpeed > 0) {
			txt.setText(remindSpeed + "");
		} else {
			txt.setText("");
		}
		

		new AlertDialog.Builder(this).setTitle("请输入提醒速度：").setView(txt)
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.cancel();

					}
				}).setPositiveButton("开启", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The trimmed text must parse to an integer from 1 to 254. "60" writes
						// REMIND_SPEED 1 and LAST_REMIND_SPEED 60 and turns the switch on. "0" or
						// "255" fails the range check, and "abc" throws during parsing; both show
						// a toast and reopen the dialog. Cancel writes nothing.
						String speedText = txt.getText().toString().trim();
						try {
							int speed = Integer.parseInt(speedText);
							if (speed > 0 && speed < 255) {
								SharedPreferences sp = getSharedPreferences("set_configure", Context.MODE_PRIVATE);
								sp.edit().putInt("REMIND_SPEED", 1).commit();
								sp.edit().putInt("LAST_REMIND_SPEED", speed).commit();
								isRemindSpeed = true;
								RemindSpeed = speed;
								iv_set_overspeed.setImageResource(R.drawable.on_v2);

							} else {
								GeneralUtils.toastShort(context, "请输入合理速度值（0~255间）！");
								dialog.dismiss();
								showSetRemindSpeedDia();
							}
						} catch (Exception e) {
							GeneralUtils.toastShort(context, "请输入合理速度值！");
							dialog.dismiss();
							showSetRemindSpeedDia();
						}
					}
				}).show();
	}

	/**
	 * Writes IsUse 1 or 0 to every t_remind row whose Type is 1.
	 */
	public void updateCollisionDb(boolean iscollision) {

		ContentValues values = new ContentValues();

		if (iscollision)
			values.put("IsUse", 1);
		else
			values.put("IsUse", 0);

		db.update("t_remind", values, "Type is ?", new String[] { "1" });
	}

	/**
	 * A live connection (STATE_CONNECTED or STATE_PROTOCOLING) needs confirmation first. Otherwise
	 * the switch runs now. A non-null disconnectThread marks a switch still in progress, so a
	 * second request only shows a toast.
	 */
	private void switchConnectType(String type) {

		log(type);

		if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED
				|| BluetoothService.getState() == BluetoothService.STATE_PROTOCOLING) {

			showDisconnectDialog(type);

		} else {

			// Steps in order: start the wait thread, close Bluetooth, update the image and the
			// static type, then commit OBD_CONNECT_TYPE.
			if (disconnectThread == null) {

				GeneralHelper.toastShort(context, "正在切换中,请稍候...");
				disconnectThread = new DisconnectThread();
				disconnectThread.start();

				BluetoothService.closeBluetooth();
				switchImg(type);
				obdConnectType = type;

				SharedPreferences pre = getSharedPreferences("set_configure", Context.MODE_PRIVATE);
				pre.edit().putString("OBD_CONNECT_TYPE", obdConnectType).commit();

			} else {

				GeneralHelper.toastShort(context, "正在切换,请稍候...");
			}
		}
	}

	/**
	 * Repeats the steps of switchConnectType after confirmation, and checks disconnectThread again
	 * because another switch may have started while the dialog was open.
	 */
	private void showDisconnectDialog(final String obdType) {
		new AlertDialog.Builder(context).setTitle("切换OBD类型").setMessage("切换OBD类型会中断当前连接，是否切换?")
				.setPositiveButton("切换", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (disconnectThread == null) {
							GeneralHelper.toastShort(context, "正在切换中,请稍候...");
							disconnectThread = new DisconnectThread();
							disconnectThread.start();
							BluetoothService.closeBluetooth();
							switchImg(obdType);
							obdConnectType = obdType;
							SharedPreferences pre = getSharedPreferences("set_configure", Context.MODE_PRIVATE);
							pre.edit().putString("OBD_CONNECT_TYPE", obdConnectType).commit();

						} else {
							GeneralHelper.toastShort(context, "正在切换,请稍候...");
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * Any type other than "BLUETOOTH" shows the Wi-Fi image.
	 */
	private void switchImg(String type) {
		if ("BLUETOOTH".equals(type)) {
			iv_set_connect_type.setImageResource(R.drawable.switch_blue2);
		} else {
			iv_set_connect_type.setImageResource(R.drawable.switch_wifi2);
		}
	}

	public void newDialog() {

	}

	public void log(String str) {
		Log.i("override SetActivity", ":" + str);
	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {

	}

	/**
	 * Returns true, letting the slider take the gesture, only when the touch lies outside the
	 * scroll view and outside each of the six switch images. Drags on those views stay with them.
	 */
	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		return !isViewTouched(sv_set, ev.getRawX(), ev.getRawY())
				&& !isViewTouched(iv_set_only_wifi_upload, ev.getRawX(), ev.getRawY())
				&& !isViewTouched(iv_set_network_locate, ev.getRawX(), ev.getRawY())
				&& !isViewTouched(iv_set_auto_connect, ev.getRawX(), ev.getRawY())
				&& !isViewTouched(iv_set_connect_type, ev.getRawX(), ev.getRawY())
				&& !isViewTouched(iv_set_collision, ev.getRawX(), ev.getRawY())
				&& !isViewTouched(iv_set_overspeed, ev.getRawX(), ev.getRawY());
	}

	// 判断view是否被touch事件触发
	private boolean isViewTouched(View view, float fX, float fY) {
		// Hit test in screen coordinates, matching getRawX/getRawY. For a view at (100, 200) sized
		// 50×40, y from 200 up to but not including 240 hits, while x must be strictly between 100
		// and 150, so the left edge is excluded.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int nStartY = location[1];
		int nEndY = location[1] + view.getHeight();
		int nStartX = location[0];
		int nEndX = location[0] + view.getWidth();
		return fY >= nStartY && fY < nEndY && fX > nStartX && fX < nEndX;
	}

	/**
	 * 断开连接线程
	 */
	class DisconnectThread extends Thread {

		@Override
		public void run() {
			// Runs off the UI thread so the one-second wait does not block the screen. It sets
			// isStopConnectBluetooth, waits, sends "startAllThread" only when auto connect is on,
			// and then signals myHandler.
			isStopConnectBluetooth = true;

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (isBlueAutoConnect) {

				Intent it = new Intent("startAllThread");
				sendBroadcast(it);
			}

			myHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Non-null from the start of a type switch until myHandler handles the completion message;
	 * both switch paths test it to refuse overlapping switches.
	 */
	Thread disconnectThread;

	/**
	 * Created with the no-argument constructor, so it binds to the thread that constructs this
	 * activity. Any message clears disconnectThread and shows the success toast; msg.what is not
	 * checked.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GeneralHelper.toastShort(context, "切换成功！");

			disconnectThread = null;
		}

	};

}
