/*
 * Runs the check on a worker thread and reports to the UI through a Handler. startCheck clears the
 * views and spawns the thread. check reads the supported-PID bitmap, queries each PID, and saves
 * one row per item under a new Sequence. It then looks up fault-code explanations, scores the
 * result, fills the summary row, and sends a completion message. The stop flag, set by the button
 * or onDestroy, ends the loop early and deletes that Sequence's rows. sequence and faultCodes are
 * shared by the worker, the handler and the clear dialog.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.thread.CarCheckStaticsRunnable;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GetXmlValue;
import com.auto.utils.MyApplication;
import com.auto.utils.XmlValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 爱车体检：逐项读取已连接车辆的数据（mode 01各PID）和故障码（03），显示每项结果与故障码的解释，
 * 给车辆打分，保存到t_car_check_show（每次体检一个Sequence，第一行是“…得分…”总结），再由
 * CarCheckStaticsRunnable统计到t_car_check_statics。有故障码时可以清除（04）。
 */
public class CarCheckingActivity_v2 extends Activity {

	private static final String FAULT_CODE_URL = "http://www.faultcode-service.example/json/doFaultCodeJson.action?action=faultcode_json&code=";
	/** 已知PID的名称 */
	private static final Map<String, String> NAMES = new HashMap<String, String>();
	static {
		String[] names = { "01", "故障灯状态", "04", "发动机负荷", "05", "冷却液温度", "06", "短期燃油修正", "07", "长期燃油修正",
				"0A", "燃油压力", "0B", "进气歧管压力", "0C", "发动机转速", "0D", "车速", "0E", "点火提前角", "0F", "进气温度",
				"10", "空气流量", "11", "节气门位置", "1F", "发动机运行时间", "2F", "燃油液位", "31", "清码后行驶距离",
				"42", "控制模块电压", "45", "相对节气门位置", "46", "环境温度", "49", "加速踏板位置", "4A", "加速踏板位置E" };
		// The array alternates PID and name, so it must keep an even length.
		for (int i = 0; i < names.length; i += 2) {
			NAMES.put(names[i], names[i + 1]);
		}
	}

	private Context context;
	private TextView checkingTxt, checkingInfo, unusualInfo, allInfo;
	private LinearLayout allItems, anomalItems;
	private ProgressBar progressBar;
	private Button stopOrRecheck;
	private Thread checkThread;
	/**
	 * Declared volatile so the worker thread sees a stop requested from the UI thread.
	 */
	private volatile boolean stop;
	/**
	 * Sequence of the latest check. offerClear uses it after the check ends to find that check's
	 * statistics row.
	 */
	private int sequence;
	/**
	 * Codes from the latest check. The worker fills this list; the handler and the clear dialog
	 * read it.
	 */
	private List<String> faultCodes = new ArrayList<String>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message carries a String array whose meaning depends on what.
			String[] item = (String[]) msg.obj;
			if (msg.what == 1) {// 一项结果：名称、结果、是否异常
				checkingInfo.setText("正在检测：" + item[0]);
				addRow(allItems, item[0] + "：" + item[1]);
				if ("1".equals(item[2])) {
					addRow(anomalItems, item[0] + "：" + item[1]);
				}
				// arg1 is the percentage computed by the worker.
				progressBar.setProgress(msg.arg1);
			} else if (msg.what == 2) {// 故障码与解释
				addRow(anomalItems, item[0]);
			} else if (msg.what == 3) {// 完成：总结、异常数、总数
				checkingTxt.setText(item[0]);
				unusualInfo.setText("异常 " + item[1] + " 项");
				allInfo.setText("共检测 " + item[2] + " 项");
				checkingInfo.setText("体检完成");
				stopOrRecheck.setText("重新体检");
				// Only a finished run reaches here with codes, because a stopped run skips reading
				// them.
				if (faultCodes.size() > 0) {
					offerClear();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_checking_v2);
		context = this;
		MyApplication.getInstance().addActivity(this);
		checkingTxt = (TextView) findViewById(R.id.car_check_v2_tv_checkingtxt);
		checkingInfo = (TextView) findViewById(R.id.car_check_v2_tv_checkingInfo);
		unusualInfo = (TextView) findViewById(R.id.car_check_v2_tv_unusualInfo);
		allInfo = (TextView) findViewById(R.id.car_check_v2_tv_allInfo);
		allItems = (LinearLayout) findViewById(R.id.car_check_v2_sv_Rl_allInfo);
		anomalItems = (LinearLayout) findViewById(R.id.car_check_v2_sv_Rl_anomalInfo);
		progressBar = (ProgressBar) findViewById(R.id.car_check_v2_pb);
		stopOrRecheck = (Button) findViewById(R.id.car_check_v2_btn_stopOrRecheck);
		((TextView) findViewById(R.id.car_check_v2_tv_carseries_title)).setText(DbUtils.queryCarSeries());
		findViewById(R.id.car_check_v2_tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		stopOrRecheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button stops a running check, and starts a new one once the thread has
				// ended.
				if (checkThread != null && checkThread.isAlive()) {
					stop = true;
				} else {
					startCheck();
				}
			}
		});
		startCheck();
	}

	/** 没有连接OBD时只提示，不开始体检 */
	private void startCheck() {
		// Only a connected BluetoothService counts; otherwise the not-connected layout is shown.
		boolean connected = BluetoothService.getState() == BluetoothService.STATE_CONNECTED;
		findViewById(R.id.rl_checking_no_connect).setVisibility(connected ? View.GONE : View.VISIBLE);
		if (!connected) {
			checkingTxt.setText("未连接OBD，请先连接适配器");
			return;
		}
		allItems.removeAllViews();
		anomalItems.removeAllViews();
		faultCodes.clear();
		// stop must be reset before the thread starts, or an earlier stop would end the new run at
		// once.
		stop = false;
		stopOrRecheck.setText("停止体检");
		checkingTxt.setText("正在体检...");
		checkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				check();
			}
		});
		checkThread.start();
	}

	/** 在后台线程里逐项检测并保存 */
	private void check() {
		sequence = 0;
		// Sets the flag that pauses the data-reading threads while this thread queries the
		// adapter. The finally block always clears it.
		BaseActivity.isSuspendAllThread = true;
		try {
			SQLiteDatabase db = DbUtils.getDb(context);
			Cursor c = db.rawQuery("select max(Sequence) from t_car_check_show", null);
			// A new check takes the number after the highest Sequence already in the table.
			sequence = c.moveToNext() ? c.getInt(0) + 1 : 1;
			DbUtils.close(c);
			String time = DateTime.getTimeString();
			// 总结行放在这次体检的第一行：CarCheckStaticsRunnable按Sequence分组读取时取到的是它
			long summaryRow = save(db, 3, "体检中", time);
			String supported = supportedPids();
			int abnormal = 0, items = 0;
			// Covers PIDs 01 to 4F and checks stop between items, so the item in progress still
			// completes.
			for (int pid = 1; pid < 0x50 && !stop; pid++) {
				if (pid == 0x20 || pid == 0x40) {
					continue;// 支持的PID列表，上面已读
				}
				String hex = String.format("%02X", pid);
				String name = NAMES.containsKey(hex) ? NAMES.get(hex) : "PID 01" + hex;
				String result;
				boolean bad = false;
				// The bitmap is indexed from 0 for PID 01, so PID 0x0C reads position 11.
				if (supported.charAt(pid - 1) == '1') {
					String reply = BluetoothService.getData("01" + hex);
					// The reply is handed to SensorsService for its own processing, and is also
					// split into data bytes for this check.
					SensorsService.SensorsDataHandler(reply, "01" + hex);
					List<String> data = SensorsService.dataHandler(reply, false);
					bad = isAbnormal(hex, data);
					result = (data != null ? join(data) : "无数据") + (bad ? " 异常" : " 正常");
				} else {
					result = "不支持";
				}
				items++;
				if (bad) {
					abnormal++;
				}
				save(db, 1, name + "：" + result, time);
				// Progress is items * 100 / 78 in integer arithmetic; for example, the 39th item
				// gives 50.
				handler.obtainMessage(1, items * 100 / 78, 0, new String[] { name, result, bad ? "1" : "0" }).sendToTarget();
			}
			// Mode 03 fault codes are read only when the run was not stopped.
			List<String> codes = stop ? null : SensorsService.getDtcData(BluetoothService.getData("03"));
			if (codes != null) {
				for (String code : codes) {
					faultCodes.add(code);
					save(db, 2, code, time);
					Map<String, String> explain = GetXmlValue.getFaultCode(FAULT_CODE_URL + code);
					// An explanation lookup that returns null or an empty map shows the not-found
					// text.
					String text = explain != null && explain.size() > 0 ? explain.get("chinaExplain") : "没有找到相关信息";
					handler.obtainMessage(2, new String[] { code + "：" + text }).sendToTarget();
				}
			}
			// Each fault code costs 10 points and each abnormal item 5, with a floor of 0. For
			// example, 2 codes and 3 abnormal items give 100 - 20 - 15 = 65.
			int score = Math.max(0, 100 - faultCodes.size() * 10 - abnormal * 5);
			String summary = "共检测" + items + "项，异常" + abnormal + "项，发现" + faultCodes.size() + "个故障码，得分" + score;
			if (stop) {
				// A stopped run leaves no partial rows, because every row of this Sequence is
				// removed.
				db.delete("t_car_check_show", "Sequence is ?", new String[] { sequence + "" });
			} else {
				ContentValues row = new ContentValues();
				row.put("FaultCodeList", summary);
				db.update("t_car_check_show", row, "Id is ?", new String[] { summaryRow + "" });
				ContentValues info = new ContentValues();
				info.put("FaultNum", faultCodes.size());
				info.put("LastDate", time);
				// t_medical_info keeps only the latest result, so it is emptied before the insert.
				db.delete("t_medical_info", null, null);
				db.insert("t_medical_info", null, info);
				// Runs the statistics directly on this worker thread, after all rows are saved, so
				// they include the finished check.
				new CarCheckStaticsRunnable(context).run();
			}
			handler.obtainMessage(3, new String[] { stop ? "体检已停止" : summary, abnormal + "", items + "" }).sendToTarget();
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
			// On failure, the partial rows of this Sequence are removed and the UI is told the
			// check failed, with zero counts.
			DbUtils.getDb(context).delete("t_car_check_show", "Sequence is ?", new String[] { sequence + "" });
			handler.obtainMessage(3, new String[] { "体检失败", "0", "0" }).sendToTarget();
		} finally {
			BaseActivity.isSuspendAllThread = false;
		}
	}

	/** 0100、0120、0140的回复合成01~5F各PID是否支持，'1'为支持 */
	private static String supportedPids() {
		// Each reply gives four bytes of 32 bits, most significant bit first, so three replies
		// make 96 characters for PIDs 01 to 60. A missing or short reply counts as zero bits. For
		// example, a first byte of 0xBE (10111110) marks PIDs 01, 03, 04, 05, 06 and 07 as
		// supported.
		StringBuilder bits = new StringBuilder();
		for (String pid : new String[] { "0100", "0120", "0140" }) {
			List<String> data = SensorsService.dataHandler(BluetoothService.getData(pid), false);
			for (int i = 0; i < 4; i++) {
				int b = data != null && data.size() > i ? Integer.parseInt(data.get(i), 16) : 0;
				for (int bit = 7; bit >= 0; bit--) {
					bits.append((b >> bit & 1) == 1 ? '1' : '0');
				}
			}
		}
		return bits.toString();
	}

	/** 故障灯亮、冷却液过热、电压不正常、燃油修正过大为异常 */
	private static boolean isAbnormal(String pid, List<String> data) {
		if (data == null || data.isEmpty()) {
			return false;
		}
		// The first data byte is parsed as hex; most checks need only this byte.
		int a = Integer.parseInt(data.get(0), 16);
		if ("01".equals(pid)) {
			// The check reads the indicator-lamp bit 0x80 of the first byte, so 0x83 is abnormal.
			return (a & 0x80) != 0;
		} else if ("05".equals(pid)) {
			// Temperature is A - 40; for example, 0x9B (155) gives 115, which is above 110 and so
			// abnormal.
			return a - 40 > 110;
		} else if ("06".equals(pid) || "07".equals(pid)) {
			// Trim percent is (A - 128) * 100 / 128. For example, A = 160 gives exactly 25 and
			// passes, while 161 gives about 25.8 and fails.
			return Math.abs((a - 128) * 100 / 128.0) > 25;
		} else if ("42".equals(pid) && data.size() > 1) {
			// Voltage is (A * 256 + B) / 1000. For example, 0x30 and 0xD4 give 12500 / 1000 =
			// 12.5, inside 11.5 to 15.
			double volt = (a * 256 + Integer.parseInt(data.get(1), 16)) / 1000.0;
			return volt < 11.5 || volt > 15;
		}
		return false;
	}

	/**
	 * Inserts one row for the current Sequence, with type 1 for an item, 2 for a fault code and 3
	 * for the summary. Returns the new row Id, or -1 if the insert fails.
	 */
	private long save(SQLiteDatabase db, int type, String text, String time) {
		ContentValues values = new ContentValues();
		values.put("UserName", User.getInstance().getUserName());
		values.put("VinCode", XmlValue.CarInfoMap.get("Vin"));
		values.put("Sequence", sequence);
		values.put("Type", type);
		values.put("FaultCodeList", text);
		values.put("Time", time);
		return db.insert("t_car_check_show", null, values);
	}

	/** 有故障码时询问是否清除；清除后记到这次体检的统计里（ClearFaultCodeUploadRunnable上传） */
	private void offerClear() {
		new AlertDialog.Builder(context).setTitle("清除故障码").setMessage("发现" + faultCodes.size() + "个故障码，是否清除？")
				.setPositiveButton("清除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Codes are joined with spaces and the spaces then become commas, so P0101
						// P0300 becomes P0101,P0300.
						final String codes = join(faultCodes).replace(" ", ",");
						final int count = faultCodes.size();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs off the UI thread because it talks to the adapter. A reply
								// containing 44, the mode 04 positive response, counts as cleared.
								if (BluetoothService.getData("04").contains("44")) {
									ContentValues values = new ContentValues();
									values.put("FixedFaultCodeCount", count);
									values.put("FixedFaultCodeList", codes);
									values.put("IsUpload", 0);
									// Records the cleared codes on this check's statistics row and
									// sets IsUpload to 0.
									DbUtils.getDb(context).update("t_car_check_statics", values, "Sequence is ? and UserId is ?",
											new String[] { sequence + "", DbUtils.queryUserId(context) });
								}
							}
						}).start();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void addRow(LinearLayout parent, String text) {
		TextView row = new TextView(context);
		row.setText(text);
		parent.addView(row);
	}

	private static String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			// A space goes between items but not before the first; an empty list gives an empty
			// string.
			sb.append(sb.length() > 0 ? " " : "").append(s);
		}
		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		// Setting stop lets a running check end at the next item and discard its rows.
		stop = true;
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
