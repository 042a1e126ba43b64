/*
 * Android service that, once created with at least one row in t_user, sets off a chain of threads
 * that launches many long-running upload, download and sync workers. onCreate opens the shared
 * database, registers a receiver for the VIN statistics broadcasts and takes a Wi-Fi lock. If an
 * account exists, it also runs DoFirstRunnable on its own thread. That runnable checks the
 * Wi-Fi-only upload setting and whether the current user is a trial user before starting
 * CheckNetworkThread, which waits for Bluetooth to reach STATE_NONE and then calls startThread.
 * Each worker field in startThread also serves as a started flag, so a null field means this
 * instance has not launched that worker.
 */
package com.auto.service.start;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.auto.activity.R;
import com.auto.activity.SynchroThread;
import com.auto.activity.UploadDataThread;
import com.auto.activity.UploadDataThread_2;
import com.auto.activity.UploadErrorDataThread;
import com.auto.activity.UploadMedalThread;
import com.auto.activity.UploadWeiboThread;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.soft.update.UpdateSoftService;
import com.auto.thread.AccelateRunnable;
import com.auto.thread.ClearFaultCodeUploadRunnable;
import com.auto.thread.DownloadMaintainRunnable;
import com.auto.thread.IsSynchroRunnable;
import com.auto.thread.PeccancyUploadRunnable;
import com.auto.thread.SendWeiboThread;
import com.auto.thread.UploadDeviceInfoRunnable;
import com.auto.thread.UploadMaintainRunnable;
import com.auto.thread.UploadPhoneInfoRunnable;
import com.auto.thread.UploadSoundMeterRunnable;
import com.auto.thread.UploadUserInfoThread;
import com.auto.thread.UploadUserOperationsRunnable;
import com.auto.thread.UploadUserUseTimeRunnable;
import com.auto.thread.VinStaticsLocalRunnable;
import com.auto.thread.VinStaticsRunnable;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.NetUtils;
import com.auto.utils.PreferUtils;
import com.baidu.android.pushservice.PushManager;

/**
 * APP启动，刚登陆时候启动的服务
 */
public class StartService extends Service {

	/**
	 * Static, so connectSqlite opens it once and every instance shares it; onCreate and
	 * isTryUserLogin query it directly.
	 */
	private static DatabaseHelper dbHelper = null;
	private static SQLiteDatabase db = null;

	Context context;

	private SynchroThread synchroThread;
	private UploadUserInfoThread uploadUserInfoThread;
	private SendWeiboThread sendWeiboThread;
	private UploadWeiboThread uploadWeiboThread;

	// 上传清除故障码信息
	private ClearFaultCodeUploadRunnable clearFaultCodeUploadRunnable;
	// 是否同步VIN
	private IsSynchroRunnable isSynchroRunnable;
	// 上传VIN统计信息
	private VinStaticsRunnable vinStaticsRunnable;
	// VIN统计本地服务
	private VinStaticsLocalRunnable vinStaticsLocalRunnable;
	// 上传违章信息
	private PeccancyUploadRunnable peccancyUploadRunnable;
	// 上传急加速信息
	private AccelateRunnable accelateRunnable;
	// 上传勋章信息
	private UploadMedalThread uploadMedalThread;
	// 上传噪音信息
	private UploadSoundMeterRunnable uploadSoundMeterRunnable;
	// 上传保养信息
	private UploadMaintainRunnable uploadMaintainRunnable;
	// 用户使用习惯线程
	private UploadUserUseTimeRunnable uploadUserUseTimeRunnable;
	// 用户操作信息
	private UploadUserOperationsRunnable uploadUserOperationsRunnable;
	// 上传设备信息
	private UploadDeviceInfoRunnable uploadDeviceInfoRunnable;
	// 上传手机信息
	private UploadPhoneInfoRunnable uploadPhoneInfoRunnable;
	// 下载保养信息
	private DownloadMaintainRunnable downloadMaintainRunnable;

	/**
	 * Created from wifimanager and acquired in onCreate, which keeps the Wi-Fi radio active while
	 * the workers upload.
	 */
	private static WifiManager.WifiLock wifilock;

	private static WifiManager wifimanager;

	private UploadDataThread uploadDataThread;
	private UploadDataThread_2 uploadDataThread_2;

	// 错误数据上传
	private UploadErrorDataThread uploadErrorDataThread;

	/**
	 * 收到消息后弹出发现新版本的通知
	 */
	Handler myHanlder3 = new Handler() {
		// The message contents are ignored: any message posts a notification tagged with the app
		// name and id 2, so a repeat replaces the earlier one rather than stacking, and
		// FLAG_AUTO_CANCEL removes it once tapped.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Notification n = new Notification(R.drawable.ic_launcher,
					"发现新版本！", System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;
			Intent it = new Intent(getApplicationContext(),
					UpdateSoftService.class);
			// Tapping starts UpdateSoftService; request code 1 with FLAG_UPDATE_CURRENT reuses a
			// matching existing PendingIntent and updates its extras.
			PendingIntent pi = PendingIntent.getService(getApplicationContext(),
					1, it, PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(getApplicationContext(), "发现新版本！",
					"点击下载更新", pi);
			NotificationManager mag = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mag.notify(getResources().getString(R.string.app_name),
					2, n);
		}

	};
	// 启动第一次启动服务的线程
	Thread doFirstThread = null;

	// 等待蓝牙空闲后启动上传线程
	Thread CheckNetworkThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				// Any state other than STATE_NONE means Bluetooth is busy, so uploads wait.
				if (BluetoothService.getState() != BluetoothService.STATE_NONE) {
					int counter = 0;
					// If the state drops to 0 before 180 is reached, the loop ends and
					// startThread is called after it.
					while (BluetoothService.getState() != BluetoothService.STATE_NONE) {
						// counter grows by 5 after each 5-second sleep, so it reaches 180 after 36
						// sleeps, about three minutes; the workers then start anyway, and return
						// skips the startThread call after the loop.
						if (counter == 180) {// 等待3分钟，如果还在检测，就不等了，直接开启上传线程吧
							startThread();
							Log.i("override StartService",
									"处于检测或连接状态，暂不开启上传线程！"
											+ "但已经过3分钟，启动上传线程！");
							return;
						}
						Thread.sleep(5000);
						counter += 5;
						Log.i("override StartService",
								"处于检测状态，暂不开启上传线程！" + "counter：" + counter);

					}
					// Reached when the state falls to STATE_NONE before the limit, for example at
					// counter 60.
					startThread();
				} else {
					Log.i("override StartService",
							"处于未连接状态，检查网络连接是否可用，起启上传线程！");
					startThread();
				}
			} catch (Exception e) {
				// Exceptions from startThread, including its package lookup, and
				// InterruptedException from sleep are only printed; workers started before the
				// failure keep running.
				e.printStackTrace();
			}
		}
	});

	@Override
	public void onCreate() {
		context = this;
		// The open happens only while the static handle is null, so a later instance reuses the
		// handle the first one opened.
		if (db == null) {
			connectSqlite();
		}
		// Registered before the VIN broadcast below is sent, so the receiver can catch it.
		registBroadcast();
		GeneralHelper.d("Create StartService");
		wifimanager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifilock = wifimanager.createWifiLock("mywifilock");
		wifilock.acquire();// 获取wifi锁
		// Any row in t_user counts as an account; with none, no worker, broadcast or SDK setup
		// runs, and the cursor is only counted.
		Cursor cursor = db.rawQuery("Select * from t_user", null);
		if (cursor.getCount() == 0) {
			// 没有账号时不启动任何服务
		} else {
			// doFirstThread is an instance field, so this guard only prevents a second start
			// within the same instance.
			if (doFirstThread == null) {
				// 如果现在有账号，那么启动一些服务
				doFirstThread = new Thread(new DoFirstRunnable());
				doFirstThread.start();
			}
			
			// SerBroadcastReceiver, registered above, handles this and starts the local VIN
			// statistics worker.
			sendBroadcast(new Intent("INTENT_ACTION_STATICS_VIN_DATA"));
			try {
				ShareSDK.initSDK(this);
			} catch (Exception e) {
				DbUtils.exceptionHandler(e);
			}
			super.onCreate();
		}
	}

	BroadcastReceiver serBroadcastReceiver;

	private void registBroadcast() {
		// The null check keeps a single receiver per instance if this is called again.
		if (serBroadcastReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("INTENT_ACTION_STATICS_VIN_DATA");
			filter.addAction("INTENT_ACTION_STATICS_VIN_DATA_FINISH");
			serBroadcastReceiver = new SerBroadcastReceiver();
			registerReceiver(serBroadcastReceiver, filter);
		}
	}

	/**
	 * The two actions work as a start/finish pair: the field holds the running local VIN worker, a
	 * start action while it is set does nothing, and the finish action clears it so the next start
	 * launches a new worker.
	 */
	class SerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("INTENT_ACTION_STATICS_VIN_DATA")) {
				if (vinStaticsLocalRunnable == null) {
					vinStaticsLocalRunnable = new VinStaticsLocalRunnable(
							context);
					Thread thread = new Thread(vinStaticsLocalRunnable);
					thread.start();
				}
			} else if (action.equals("INTENT_ACTION_STATICS_VIN_DATA_FINISH")) {
				vinStaticsLocalRunnable = null;
			}
		}
	}

	/**
	 * 如果开启了wifi上传，并且有wifi且未连接wifi型OBD，返回true，如果没开启wifi上传，那么直接返回true
	 */
	public static boolean isUpload(Context context) {
		// && binds tighter than ||, so this reads !wifiOnly || (wifiAvailable && (!connected ||
		// !wifiObd)); with Wi-Fi-only on, Wi-Fi available and a connected Wi-Fi OBD it gives
		// false, and with Wi-Fi-only off it gives true whatever the rest.
		return !PreferUtils.getIsWifiUpload(context)
				|| NetUtils.isWiFiAvailable(context)
				&& (!BluetoothService.isConnected() || !BluetoothService
						.isWifiObdType());
	}

	class DoFirstRunnable implements Runnable {

		@Override
		public void run() {
			// With Wi-Fi-only upload on and no active Wi-Fi, nothing starts here, but the push
			// registration below still runs in both branches.
			if (PreferUtils.getIsWifiUpload(context)) {
				if (GeneralHelper.isWiFiActive(getApplicationContext())) {
					Log.i("override StartService",
							"仅wifi上传开启，当前有wifi，启动上传线程！");
					// Trial users never start the workers; isAlive stops a running
					// CheckNetworkThread from being started a second time.
					if (!isTryUserLogin() && !CheckNetworkThread.isAlive()) {
						CheckNetworkThread.start();
					}
				} else {
					Log.i("override StartService", "仅wifi上传开启，当前无wifi");
				}
			} else {
				if (!isTryUserLogin() && !CheckNetworkThread.isAlive()) {
					CheckNetworkThread.start();
				}
			}

			// Failures from push registration go to DbUtils.exceptionHandler instead of escaping
			// run.
			try {
				initWithApiKey();
			} catch (Exception e) {
				DbUtils.exceptionHandler(e);
			}
		}
	}

	/**
	 * api_key接入百度云推送
	 */
	private void initWithApiKey() {
		log("Push: 无账号初始化，用api key绑定");
		PushManager.startWork(getApplicationContext(),
				0, "YOUR_BAIDU_PUSH_API_KEY");
	}

	/**
	 * 如果当前用户是试用用户，那么不启动下边的线程
	 */
	public boolean isTryUserLogin() {
		// Treats the first row with isLogin = 0 as the current user; a null name, User.tryUserName
		// or the built-in trial name all count as trial, and no such row returns false.
		Cursor cursorLast = db.rawQuery(
				"Select * from t_user where isLogin = 0", null);
		if (cursorLast.getCount() > 0) {
			cursorLast.moveToNext();
			String currentUserName = cursorLast.getString(cursorLast
					.getColumnIndex("UserName"));
			if (currentUserName == null
					|| currentUserName.equals(User.tryUserName)
					|| currentUserName.equals("王牌试用")) {
				return true;
			}
		}
		return false;
	}

	public void connectSqlite() {
		// Assigns the static handle, so the result is visible to every instance.
		db = DbUtils.getDb(context);
	}

	public void startThread() throws Exception {

		// Each guarded worker is created and started only while its field is null, so repeated
		// calls start at most one of each.
		if (synchroThread == null) {

			GeneralHelper.d("启动用户数据同步更新线程");
			synchroThread = new SynchroThread(this);
			new Thread(synchroThread).start();
		}

		if (uploadUserInfoThread == null) {
			uploadUserInfoThread = new UploadUserInfoThread(this);
			new Thread(uploadUserInfoThread).start();
			GeneralHelper.d("启动上传线程完成！");
		}

		if (isSynchroRunnable == null) {
			isSynchroRunnable = new IsSynchroRunnable(this);
			new Thread(isSynchroRunnable).start();
			GeneralHelper.d("是否同步vin，上传线程完成！");
		}

		if (sendWeiboThread == null) {
			sendWeiboThread = new SendWeiboThread(this);
			new Thread(sendWeiboThread).start();
		}

		if (vinStaticsRunnable == null) {
			vinStaticsRunnable = new VinStaticsRunnable(this);
			new Thread(vinStaticsRunnable).start();
		}

		if (uploadWeiboThread == null) {
			GeneralHelper.d("启动微博上传线程");
			uploadWeiboThread = new UploadWeiboThread(this);
			new Thread(uploadWeiboThread).start();
		}

		if (clearFaultCodeUploadRunnable == null) {
			GeneralHelper.d("启动清除故障码上传线程完成！");
			clearFaultCodeUploadRunnable = new ClearFaultCodeUploadRunnable(this);
			new Thread(clearFaultCodeUploadRunnable).start();
		}

		if (peccancyUploadRunnable == null) {
			GeneralHelper.d("启动违章线程上传线程完成！");
			peccancyUploadRunnable = new PeccancyUploadRunnable(this);
			new Thread(peccancyUploadRunnable).start();
		}

		if (accelateRunnable == null) {
			GeneralHelper.d("启动急加速上传线程完成！");
			accelateRunnable = new AccelateRunnable(this);
			new Thread(accelateRunnable).start();
		}

		if (uploadMedalThread == null) {
			GeneralHelper.d("启动同步勋章线程");
			uploadMedalThread = new UploadMedalThread(this);
			new Thread(uploadMedalThread).start();
		}

		if (uploadSoundMeterRunnable == null) {
			uploadSoundMeterRunnable = new UploadSoundMeterRunnable(this);
			new Thread(uploadSoundMeterRunnable).start();
			GeneralHelper.d("启动噪音线程完成！");
		}

		if (uploadMaintainRunnable == null) {
			uploadMaintainRunnable = new UploadMaintainRunnable(this);
			new Thread(uploadMaintainRunnable).start();
			GeneralHelper.d("启动上传保养线程完成！");
		}

		if (true) {
			// These three blocks have no null guard, so each call to startThread creates and
			// starts another instance of these workers.
			uploadUserUseTimeRunnable = new UploadUserUseTimeRunnable(this);
			new Thread(uploadUserUseTimeRunnable).start();
			GeneralHelper.d("启动用户操作日志线程完成！");
		}

		if (true) {
			uploadUserOperationsRunnable = new UploadUserOperationsRunnable(
					this);
			new Thread(uploadUserOperationsRunnable).start();
			GeneralHelper.d("启动用户操作记录线程完成！");
		}

		if (true) {
			// Receives the context field instead of this; onCreate sets both to this service.
			uploadDeviceInfoRunnable = new UploadDeviceInfoRunnable(context);
			new Thread(uploadDeviceInfoRunnable).start();
			GeneralHelper.d("启动上传设备信息线程完成！");
		}

		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"set_configure", Context.MODE_PRIVATE);
		// A missing key reads as 0, so a first run with a non-zero versionCode counts as a version
		// change.
		int oldVersion = sharedPreferences.getInt("QUERY_INSTALL_VERSION", 0);
		int nowVersion = getPackageManager().getPackageInfo(getPackageName(),
				0).versionCode;

		if (oldVersion != nowVersion) {
			log("版本不同，开始上传");
			if (true) {
				uploadPhoneInfoRunnable = new UploadPhoneInfoRunnable(this);
				new Thread(uploadPhoneInfoRunnable).start();
				GeneralHelper.d("启动手机信息线程完成！");
			}
			// Saved only after the worker starts, so phone info uploads once per installed
			// versionCode: an upgrade from 12 to 13 triggers one upload, and later runs on 13 skip
			// it.
			sharedPreferences.edit()
					.putInt("QUERY_INSTALL_VERSION", nowVersion).commit();
		} else {
			log("版本相同，不用上传");
		}
		if (downloadMaintainRunnable == null) {
			downloadMaintainRunnable = new DownloadMaintainRunnable(this);
			new Thread(downloadMaintainRunnable).start();
			GeneralHelper.d("启动上传保养线程完成！");
		}
		
		if (uploadDataThread == null) {
			GeneralHelper.d("启动上传行车数据！");
			uploadDataThread = new UploadDataThread(this);
			new Thread(uploadDataThread).start();
		}
		
		if (uploadDataThread_2 == null) {
			GeneralHelper.d("启动行程，PID上传线程");
			uploadDataThread_2 = new UploadDataThread_2(this);
			new Thread(uploadDataThread_2).start();
		}
		if (uploadErrorDataThread == null) {
			GeneralHelper.d("启动错误信息上传线程");
			uploadErrorDataThread = new UploadErrorDataThread(this);
			new Thread(uploadErrorDataThread).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: returning null means clients cannot bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns the Service default, so after the system kills the service, it restarts as the
		// base class specifies.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		GeneralHelper.d("Destroy StartService");
		super.onDestroy();
	}

	public static void log(String date) {
		// Adds a ':' prefix and logs under the same 'override StartService' tag that the other log
		// calls here use.
		Log.i("override " + StartService.class.getSimpleName(), ":" + date);
	}
}
