package com.auto.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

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
		return DbUtils.queryVinIdByVincode(MyApplication.getInstance(), XmlValue.CarInfoMap.get("Vin"));
	}

	/** 设置里的OBD连接方式：1蓝牙，2 WiFi */
	public static int getObdType() {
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
		onlyFlag = System.currentTimeMillis() + "";
	}

	/** 当前线程是否有未结束的数据库事务 */
	public static boolean isDBintransaction() {
		return db != null && db.inTransaction();
	}

	/** 把异常记到t_error_data */
	public static void exceptionHandler(Exception e) {
		DbUtils.exceptionHandler(e);
	}

	public void log(String msg) {
		Log.i("override BaseActivity", ":" + msg);
	}
}
