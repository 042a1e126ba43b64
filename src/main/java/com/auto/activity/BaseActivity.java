/*
 * Parent activity that also holds process-wide static state: the shared database handle, broadcast
 * action names, flags that the OBD connection and reading threads consult, and the discovered OBD
 * Bluetooth devices. Its static helpers look up the current vehicle's Id, read the connection type
 * from preferences, and keep a per-trip flag. Subclasses inherit the menu key, which toggles the
 * TabMenu, and the menu click routing. Choosing mileage entry comes back through onActivityResult,
 * which stores the value and resets the trip's starting mileage.
 */
package com.auto.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;

import com.auto.control.TabMenu;
import com.auto.control.TabMenuHandler;
import com.auto.service.SensorsService;
import com.auto.utils.DbUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.Val;
import com.auto.utils.XmlValue;

import java.util.ArrayList;

/**
 * 界面的父类，也存放程序共用的状态：数据库、异常记录。
 */
public class BaseActivity extends Activity {

	/** 共用的数据库，由MyApplication打开，与DbUtils.db是同一个 */
	public static SQLiteDatabase db;

	public static final String ACTION_UPDATE_CONNECT_STATUS_UI = "ACTION_UPDATE_CONNECT_STATUS_UI";// 连接状态变了（Status）
	public static final String ACTION_TOAST_LONG = "ACTION_TOAST_LONG";// 提示（Msg）
	public static final String ACTION_START_SSS2 = "ACTION_START_SSS2";// OBD连接成功，开始读取数据
	public static final String ACTION_EDIT_MILE = "ACTION_EDIT_MILE";// 车辆的里程改了
	public static final String ACTION_OVER_SPEED = "ACTION_OVER_SPEED";// 超速了：播放提醒
	public static final String ACTION_COLLISION = "ACTION_COLLISION";// 可能发生了碰撞：给紧急联系人发短信

	public static boolean isStopConnectBluetooth;// 停止连接OBD
	public static boolean isSuspendedConnectThread;// 连接线程正在检测协议
	public static boolean isTreatyUsable;// 协议可用
	public static boolean isSuspendAllThread;// 暂停读取数据的线程
	public static boolean isRun;// 读取数据的线程在运行
	public static boolean vin_Win_IsShow;// VIN窗口正在显示
	public static boolean isSelectedExistVin;// 选的是已有的车辆
	public static boolean isSendSMS;// 碰撞短信待发送
	public static String ObdType;// 连接方式：WIFI或BLUETOOTH
	/** 搜索到的名字里有OBD的蓝牙设备 */
	public static ArrayList<BluetoothDevice> detectedOBDList = new ArrayList<BluetoothDevice>();
	private static String onlyFlag = "";

	/** 当前车辆在t_vin中的Id */
	public static String getVinId() {
		// The lookup uses the VIN held in XmlValue.CarInfoMap, so it reflects whichever vehicle
		// was last put there.
		return DbUtils.queryVinIdByVincode(MyApplication.getInstance(), XmlValue.CarInfoMap.get("Vin"));
	}

	/** 设置里的OBD连接方式：1蓝牙，2 WiFi */
	public static int getObdType() {
		// Any value other than WIFI, including the BLUETOOTH default, maps to 1.
		return "WIFI".equals(obdConnectType()) ? 2 : 1;
	}

	/** 设置里的OBD连接方式：BLUETOOTH或WIFI */
	public static String obdConnectType() {
		return MyApplication.getInstance().getSharedPreferences("set_configure", MODE_PRIVATE)
				.getString(Val.CONFIGURE_OBD_CONNECT_TYPE, "BLUETOOTH");
	}

	/** 本次行程的标识：连接成功时生成 */
	public static String getOnlyFlag() {
		return onlyFlag;
	}

	public static void newOnlyFlag() {
		// Milliseconds are divided down to whole seconds, so 1234567890 ms becomes 1234567. Two
		// calls within the same second give the same flag.
		onlyFlag = System.currentTimeMillis() / 1000 + "";// 秒：读取它的代码按int读
	}

	/** 当前线程是否有未结束的数据库事务 */
	public static boolean isDBintransaction() {
		// Returns false, rather than failing, while db has not been opened.
		return db != null && db.inTransaction();
	}

	/** 把异常记到t_error_data */
	public static void exceptionHandler(Exception e) {
		DbUtils.exceptionHandler(e);
	}

	private static final int REQUEST_MILEAGE = 0x4d31;// 菜单里的“输入里程”

	/** 菜单键：弹出或收起功能菜单（TabMenuHandler） */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			TabMenu tabMenu = TabMenuHandler.getTabMenu(this);
			// The same key both opens and closes the menu. Returning true keeps the system from
			// handling the menu key as well.
			if (tabMenu.isShowing()) {
				tabMenu.dismiss();
			} else {
				tabMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 功能菜单的点击：title是第几栏，item是栏里第几个按钮（只有“基本功能”一栏有按钮） */
	public void menuItemClickHandler(int title, int item) {
		// Clicks in any column except the first do nothing.
		if (title != 0) {
			return;
		}
		switch (item) {
		case 0:// 选择设备
			startActivity(new Intent(this, DeviceManagementActivity.class));
			break;
		case 1:// 输入里程：当前车辆的总里程
			// The current total mileage starts at 0 whenever queryCarDist does not hold a parsable
			// number.
			double mileage = 0;
			try {
				mileage = Double.parseDouble(DbUtils.queryCarDist());
			} catch (NumberFormatException e) {
				// 还没有里程
			}
			// The request code ties the entered value back to onActivityResult below.
			startActivityForResult(new Intent(this, MileageActivity.class).putExtra("total_mileage", mileage), REQUEST_MILEAGE);
			break;
		case 2:// 车辆信息
			startActivity(new Intent(this, SetCarInfoActivity.class));
			break;
		case 3:// 汽车体检
			startActivity(new Intent(this, CarCheckActivityNew.class));
			break;
		case 4:// 更多：设置
			startActivity(new Intent(this, SetActivity.class));
			break;
		}
	}

	/** 输入的里程存为当前车辆的总里程，并作为本次行程的起始里程 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the mileage screen is handled; a cancelled one changes
		// nothing.
		if (requestCode == REQUEST_MILEAGE && resultCode == RESULT_OK) {
			String mileage = data.getStringExtra("total_mileage");
			// The steps run in order: the database row, then the in-memory car info, then the
			// sensor service's starting mileage, and last the broadcast, after all values are
			// updated.
			db.execSQL("UPDATE t_vin set TotalMileage = ? where VinCode is ?", new Object[] { mileage, DbUtils.queryCarVin() });
			XmlValue.CarInfoMap.put("TotalMileage", mileage);
			SensorsService.beginMileage(Double.parseDouble(mileage));
			sendBroadcast(new Intent(ACTION_EDIT_MILE));
		}
	}

	public void log(String msg) {
		Log.i("override BaseActivity", ":" + msg);
	}
}
