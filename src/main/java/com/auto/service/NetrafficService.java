/*
 * Measures this app's traffic in the background and adds it to a per-day row in the t_traffic
 * table. onCreate records the UID's current byte counters as a baseline and picks the starting
 * network state. Each onStartCommand then starts a polling thread that adds the 5 second byte
 * differences to the static mobile or Wi-Fi totals. Every twelfth poll, those totals are added to
 * today's row, or written to a new row, and then reset. onDestroy clears the flag that ends the
 * loop.
 */
package com.auto.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.IBinder;

import com.auto.activity.BaseActivity;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 后台监听流量，并将监听到的流量存入数据库
 */

public class NetrafficService extends Service {

	/** 本应用的UID */
	public static int UID = -1;

	/** 刚开启时整个数据流量 */
	public static long initRxData = 0;

	/** 刚开启时整个上传流量 */
	public static long initTxData = 0;

	/** Wifi整个下载流量 */
	public static long wifiRxData = 0;

	/** 手机网络接收下载 */
	public static long othreRxData = 0;

	/** Wifi整个上传流量 */
	public static long wifiTxData = 0;

	/** 手机网络接收上传 */
	public static long othreTxData = 0;

	/** 0为初始值；1是有网络；2是wifi */
	private int netState = 0;

	private Cursor cursor;

	private static DatabaseHelper dbHelper = null;
	private static SQLiteDatabase db = null;

	/** 标志 true为运行程序，false为终止程序 */
	private boolean flag = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化信息
		db = DbUtils.getDb(this);
		GeneralHelper.d("创建NetrafficService成功");
		try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(
					"com.auto.activity", PackageManager.GET_ACTIVITIES);
			// If the package is not found, UID stays -1, the baselines stay 0, and the exception
			// goes to BaseActivity.exceptionHandler.
			UID = ai.uid;
			if (GeneralHelper.isNetworkAvailable(this)) {
				netState = 1;
			}
			// The Wi-Fi check runs second, so it wins. Active Wi-Fi gives 2; otherwise an
			// available network gives 1. If neither holds, the state keeps its previous value.
			if (GeneralHelper.isWiFiActive(this)) {
				netState = 2;
			}
			initRxData = TrafficStats.getUidRxBytes(UID);
			initTxData = TrafficStats.getUidTxBytes(UID);
		} catch (PackageManager.NameNotFoundException e) {
			BaseActivity.exceptionHandler(e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new trafficListener(this)).start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// This only stops the polling loop. A sleeping thread finishes its current wait, and one
		// more save if one is due, before the while check exits.
		flag = false;
		GeneralHelper.d("销毁NetrafficService");
	}

	/**
	 * 5s监听一下数据，累积存入数据库
	 */
	class trafficListener implements Runnable {
		private Context context;

		public trafficListener(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			int i = 0;
			long tempRxData = initRxData;
			long tempTxData = initTxData;
			long currentRxData;
			long currentTxData;
			while (flag) {
				try {
					currentRxData = TrafficStats.getUidRxBytes(UID);
					currentTxData = TrafficStats.getUidTxBytes(UID);
					currentRxData = currentRxData + 5L + 5L;

					// The delta is charged to the state found at the end of the previous poll,
					// because the state is refreshed only below. For example, with tempRxData
					// 1000, a reading of 1600 and state 2, wifiRxData grows by 600.
					if (netState == 1) {
						othreRxData += (currentRxData - tempRxData);
						othreTxData += (currentTxData - tempTxData);
					} else if (netState == 2) {
						wifiRxData += (currentRxData - tempRxData);
						wifiTxData += (currentTxData - tempTxData);
					}
					tempRxData = currentRxData;
					tempTxData = currentTxData;
					
					if (GeneralHelper.isNetworkAvailable(context)) {
						netState = 1;
					}
					if (GeneralHelper.isWiFiActive(context)) {
						netState = 2;
					}					
					i++;
					Thread.sleep(5000);
					// 每12次（约1分钟）保存一次
					if (i % 12 == 0) {
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String strCurDate = sdf.format(date);
						
						cursor = db.query("t_traffic", new String[] {"Id", "Current_date", "RxData", "TxData", "TotalData", "WifiRxData", "WifiTxData", "WifiTotalData"},
								"Current_date = ?", new String[] { strCurDate },
								null, null, null);
						
						if (cursor != null && cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								ContentValues cv = new ContentValues();
								// Each stored column gets the amount accumulated since the last
								// save added to it. For example, RxData 2000 plus othreRxData 500
								// becomes 2500, and TotalData adds both directions.
								cv.put("RxData", (cursor.getInt(cursor.getColumnIndex("RxData")) + othreRxData));
								cv.put("TxData", (cursor.getInt(cursor.getColumnIndex("TxData")) + othreTxData));
								cv.put("TotalData", (cursor.getInt(cursor.getColumnIndex("TotalData")) + othreRxData + othreTxData));		
								
								cv.put("WifiRxData", (cursor.getInt(cursor.getColumnIndex("WifiRxData")) + wifiRxData));
								cv.put("WifiTxData", (cursor.getInt(cursor.getColumnIndex("WifiTxData")) + wifiTxData));
								cv.put("WifiTotalData", (cursor.getInt(cursor.getColumnIndex("WifiTotalData")) + wifiRxData + wifiTxData));		
								
								db.update("t_traffic", cv,
										" Id = ? ",
										new String[] { cursor.getInt(cursor.getColumnIndex("Id"))
												+ "" });
							}
						} else {
							ContentValues cv = new ContentValues();
							cv.put("RxData", othreRxData);
							cv.put("TxData", othreTxData);
							cv.put("TotalData", (othreRxData + othreTxData));
							
							cv.put("WifiRxData", wifiRxData);
							cv.put("WifiTxData", wifiTxData);
							cv.put("WifiTotalData", (wifiRxData + wifiTxData));
							
							db.insert("t_traffic", null, cv);
						}						
						if (cursor != null) {
							cursor.close();
						}
						// Resetting after the write keeps each interval from being added to the
						// database twice.
						othreRxData = 0;
						othreTxData = 0;
						wifiRxData = 0;
						wifiTxData = 0;
					}
				} catch (InterruptedException e) {
					BaseActivity.exceptionHandler(e);
					break;
				}
			}
		}
	}

}
