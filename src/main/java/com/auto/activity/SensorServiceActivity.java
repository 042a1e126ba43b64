/*
 * Lets the user query a list of vehicle PIDs over Bluetooth, shows each reply as a row in a list,
 * and saves each round of replies as one database row. The start button runs a worker thread that
 * takes the comma-separated PIDs typed in the text field, or DatabaseHelper.allPids when the field
 * is empty. The thread calls BluetoothService.getData for each PID and posts every reply to a
 * Handler on the main looper, which appends it to the list adapter. It then inserts the collected
 * values into t_test_allPids inside a transaction. The pedal buttons set a remark that the thread
 * reads, and the back key is refused while the worker is still alive.
 */
package com.auto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DateTime;
import com.auto.utils.MyApplication;

import java.util.List;

@SuppressWarnings("unused")
public class SensorServiceActivity extends Activity {
	private Button s_btn_clear;
	private EditText s_et_sendSpecifyPid;
	private Button s_btn_stopAllPidsTest;
	private Button s_btn_startAllPidsTest;
	private Button s_btn_provide_positionPids;// 一键get部分pid
	private ListView s_lv_showallpid;
	ArrayAdapter<String> showAllPidAdapter = null;// 适配
	private LinearLayout s_ll_sendSpecifyPid;
	private TextView s_tv_0;
	private TextView s_tv_30;
	private TextView s_tv_50;
	private TextView s_tv_100;
	/**
	 * Holds "0%", "30%", "50%" or "100%" as set by the pedal buttons; the worker saves it only
	 * when exactly nine PIDs are entered.
	 */
	private String PedalPositionRemark = "0%";// 油门标识，由用户点击响应操作赋值
	/**
	 * PIDs for the round in progress, reassigned by the worker at the start of every round.
	 */
	private String[] providePids = null;

	/**
	 * The thread from the most recent start click; onBackPressed checks whether it is still alive.
	 */
	Thread autotestThread;

	/**
	 * Bound to the main looper, so adapter changes requested by the worker thread run on the UI
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the screen opens, even though it has an input field.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensors_service_activity);
		// Sets a shared static flag that onDestroy clears again, so the two calls must stay
		// paired.
		BaseActivity.isSuspendAllThread = true;
		MyApplication.getInstance().addActivity(this);
		s_btn_clear = (Button) findViewById(R.id.s_btn_clear);
		s_et_sendSpecifyPid = (EditText) findViewById(R.id.s_et_sendSpecifyPid);
		s_btn_stopAllPidsTest = (Button) findViewById(R.id.s_btn_stopAllPidsTest);
		s_btn_startAllPidsTest = (Button) findViewById(R.id.s_btn_startAllPidsTest);
		s_btn_provide_positionPids = (Button) findViewById(R.id.s_btn_provide_positionPids);
		s_lv_showallpid = (ListView) findViewById(R.id.s_lv_showallpid);
		s_ll_sendSpecifyPid = (LinearLayout) findViewById(R.id.s_ll_sendSpecifyPid);
		s_tv_0 = (TextView) findViewById(R.id.s_tv_0);
		s_tv_30 = (TextView) findViewById(R.id.s_tv_30);
		s_tv_50 = (TextView) findViewById(R.id.s_tv_50);
		s_tv_100 = (TextView) findViewById(R.id.s_tv_100);
		// 第一装载默认选中0%的按键样式
		PedalPositionRemark = "0%";
		// Matches the highlighting to the default "0%" remark, in the same way as the s_tv_0 case
		// in myClickListener.
		s_tv_0.setBackgroundResource(R.drawable.prefix_bg_selected2);
		s_tv_30.setBackgroundResource(R.drawable.prefix_bg);
		s_tv_50.setBackgroundResource(R.drawable.prefix_bg);
		s_tv_100.setBackgroundResource(R.drawable.prefix_bg);

		/**
		 * 初始化Adapter
		 */
		showAllPidAdapter = new ArrayAdapter<String>(this,
				R.layout.car_check_unsafe_item_tv);
		// The adapter starts empty; rows are added only through MyHandler.
		s_lv_showallpid.setAdapter(showAllPidAdapter);
		/**
		 * 按钮注册监听
		 */
		s_btn_startAllPidsTest.setOnClickListener(new StartAutoTest());
		s_btn_stopAllPidsTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toast("请耐心等待本轮PID循环结束...");
				// Only clears the flag. The worker checks it at the head of its loop, so a round
				// that has already started runs to the end.
				flag = false;
			}
		});
		s_btn_provide_positionPids.setOnClickListener(myClickListener);
		s_btn_clear.setOnClickListener(myClickListener);

		s_tv_0.setOnClickListener(myClickListener);
		s_tv_30.setOnClickListener(myClickListener);
		s_tv_50.setOnClickListener(myClickListener);
		s_tv_100.setOnClickListener(myClickListener);

		/**
		 * 创建Looper、初始化Handler
		 */
		Looper loop = Looper.getMainLooper();
		myHandler = new MyHandler(loop);
		// The intro text goes through the same handler path as the PID replies and becomes the
		// first row of the list.
		Message msg = new Message();
		msg.obj = "PID测试可以帮助我们对软件进行优化升级,感谢您的支持！\n提示：在蓝牙连接状态下，点击开始，测试1-2轮即可！\n当输入框为无数据时测试所有Pids";
		myHandler.sendMessage(msg);
	}

	/**
	 * 处理Adapter更新
	 *
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			showAllPidAdapter.add((String) msg.obj);
			showAllPidAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	}

	
	private String sendSensorService(String pid) {
		StringBuffer buf = new StringBuffer();

		try {
			String sensorsData = BluetoothService.getData(pid);
			buf.append("return:" + sensorsData);
			if (sensorsData == null || sensorsData.equals("")
					|| sensorsData.contains("NO DATA")
					|| sensorsData.contains("CAN ERROR")
					|| sensorsData.contains("STOPPED")
					|| sensorsData.contains("BUS INIT:")) {
				return buf.toString();
			} else {
				if (sensorsData.contains("4111") || sensorsData.contains("415A")
						|| sensorsData.contains("4145")
						|| sensorsData.contains("4147")
						|| sensorsData.contains("4148")
						|| sensorsData.contains("4149")
						|| sensorsData.contains("414A")
						|| sensorsData.contains("414B")) {
					List<String> dataList = SensorsService.dataHandler(
							sensorsData, false);
					String[] dataArray = new String[dataList.size()];
					for (int i = 0; i < dataList.size(); i++) {
						dataArray[i] = dataList.get(i);
					}

					int data1 = Integer.valueOf(dataArray[0].trim(), 16);// 34:01,8A
					String pos = data1 * 100 / 255 + "";

					buf.append(",positation:" + pos);
				}
			}
			Log.i("boot", "boot:" + buf.toString());
		} catch (Exception e) {
			buf.append("Error:" + e.getMessage());
		}
		return buf.toString();
	}

	/* 私有的OnclickListener和成员变量 */
	private int sequence = 1;

	/**
	 * One listener serves six views. The first switch fills or clears the PID field, the second
	 * handles the pedal choice, and a view id found in neither switch does nothing.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.s_btn_provide_positionPids:// 一键录入“有帮助”的PID
				s_et_sendSpecifyPid
						.setText("010C,0111,0145,0147,0148,0149,014A,014B,015A");
				break;
			case R.id.s_btn_clear:
				s_et_sendSpecifyPid.setText("");
				break;
			}

			/**
			 * 油门选择按键监听转化为switch + id
			 */
			switch (v.getId()) {
			// Each case stores its own remark and highlights only its own view, so one pedal
			// choice is shown at a time.
			case R.id.s_tv_0:
				PedalPositionRemark = "0%";
				s_tv_0.setBackgroundResource(R.drawable.prefix_bg_selected2);
				s_tv_30.setBackgroundResource(R.drawable.prefix_bg);
				s_tv_50.setBackgroundResource(R.drawable.prefix_bg);
				s_tv_100.setBackgroundResource(R.drawable.prefix_bg);
				break;
			case R.id.s_tv_30:
				PedalPositionRemark = "30%";
				s_tv_0.setBackgroundResource(R.drawable.prefix_bg);
				s_tv_30.setBackgroundResource(R.drawable.prefix_bg_selected2);
				s_tv_50.setBackgroundResource(R.drawable.prefix_bg);
				s_tv_100.setBackgroundResource(R.drawable.prefix_bg);
				break;
			case R.id.s_tv_50:
				PedalPositionRemark = "50%";
				s_tv_0.setBackgroundResource(R.drawable.prefix_bg);
				s_tv_30.setBackgroundResource(R.drawable.prefix_bg);
				s_tv_50.setBackgroundResource(R.drawable.prefix_bg_selected2);
				s_tv_100.setBackgroundResource(R.drawable.prefix_bg);
				break;
			case R.id.s_tv_100:
				PedalPositionRemark = "100%";
				s_tv_0.setBackgroundResource(R.drawable.prefix_bg);
				s_tv_30.setBackgroundResource(R.drawable.prefix_bg);
				s_tv_50.setBackgroundResource(R.drawable.prefix_bg);
				s_tv_100.setBackgroundResource(R.drawable.prefix_bg_selected2);
				break;
			}

		}
	}

	;

	/* 实现Autotests */
	private boolean flag = false;

	/**
	 * 开始运行线程
	 *
	 */
	class StartAutoTest implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// A new thread is created on every click and replaces the reference in autotestThread.
			autotestThread = new Thread(new Runnable() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void run() {
					flag = true;
					while (flag) {
						// One transaction per round; the setTransactionSuccessful and
						// endTransaction calls after the insert commit it.
						BaseActivity.db.beginTransaction();
						ContentValues values = new ContentValues();
						String providePidsStr = s_et_sendSpecifyPid.getText()
								.toString();
						// An empty field means every PID in DatabaseHelper.allPids is tested.
						if (providePidsStr == null || providePidsStr.equals("")) {
							providePids = DatabaseHelper.allPids;
						} else {
							// Entries are used exactly as typed, with no trimming; each becomes
							// part of a column name below.
							providePids = providePidsStr.split(",");
							// Only a nine-entry list, such as the preset, stores the pedal remark
							// under Pid0100.
							if (providePids.length == 9) {
								values.put("Pid0100", "踏板标识:"
										+ PedalPositionRemark);
								log("油门标识：" + PedalPositionRemark);
							}
						}
						for (int i = 0; i < providePids.length; i++) {
							String pid = providePids[i];
							String sensorsData = BluetoothService
									.getData(pid);
							// The column name is "pid" plus the entry, so "010C" is stored under
							// "pid010C"; the same reply is also posted to the list.
							values.put("pid" + pid, sensorsData);
							Message msg = new Message();
							msg.obj = "pid:" + pid + ",返回:" + sensorsData;
							myHandler.sendMessage(msg);
						}
						// Adds the vehicle id, the user id and the time, so each stored round can
						// be identified.
						values.put("VinId", BaseActivity.getVinId());
						values.put("UserId", User.getInstance().getId());
						values.put("Time", DateTime.getTimeString());
						BaseActivity.db.insert("t_test_allPids",
								null, values);
						Log.i("SensorServiceActivity", values.toString());
						Message msg = new Message();
						// The number is read and then incremented, so the first round reports 1.
						// The counter is an activity field, so numbering continues across start
						// clicks.
						msg.obj = "第" + sequence++ + "轮测试结束";
						myHandler.sendMessage(msg);

						BaseActivity.db.setTransactionSuccessful();
						BaseActivity.db.endTransaction();
						// Clearing the flag here makes each start click run a single round.
						flag = false;
					}
				}
			});
			autotestThread.start();
		}
	}

	/* 初始化得到的菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sensor_setting, menu);
		return true;
	}

	/* 初始化菜单的菜单项的事件监听 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item shows the PID input row; the item that was chosen is not checked.
		s_ll_sendSpecifyPid.setVisibility(View.VISIBLE);
		return super.onOptionsItemSelected(item);
	}

	/* 重写回退事件 */
	@Override
	public void onBackPressed() {
		// While a round is running, back only shows a toast; otherwise, and before any round has
		// run, it behaves normally.
		if (autotestThread != null) {
			if (autotestThread.isAlive()) {
				Toast.makeText(SensorServiceActivity.this,
						"请耐心等待本轮PID循环结束再返回...", Toast.LENGTH_SHORT).show();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared suspend flag set in onCreate and stops the worker from starting
		// another loop pass.
		BaseActivity.isSuspendAllThread = false;
		flag = false;
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Uses the application context, so the toast does not hold a reference to this activity.
	 */
	public void toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	public void log(String message) {
		Log.i("override SensorServiceActivity", ":" + message);
	}
}
