/*
 * Runs a timed standing-start test and shows how long the car took to cover a set distance, its
 * top speed and a rank from a server. initSensor zeroes the SensorsService counters and starts
 * three worker threads that share the volatile flag. One thread polls vehicle speed over
 * Bluetooth, one advances the test clock while the car moves, and one redraws the curve bitmap.
 * When the scaled distance passes 100, the run stops and is either rejected or saved. Saving
 * writes a summary row, detail rows and a screenshot, then uploads in the background and writes
 * the returned rank back into the row whose TestTime matches. onResume starts a run, and onPause
 * or onDestroy clears flag so the loops end.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.auto.bean.CarInfo;
import com.auto.bean.OperationType;
import com.auto.bean.User;
import com.auto.control.GraphProfessionView;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.thread.VinStaticsLocalRunnable;
import com.auto.utils.CaptureUtil_v2;
import com.auto.utils.DatabaseHelper;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.NetworkUtils;
import com.auto.utils.QuickShareUtil;
import com.auto.utils.ShareTextUtil;
import com.auto.utils.XmlValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Test_JS_JsActivity_v2 extends Activity {
	 /**
	  * Values carried in msg.arg1 for myHandler. TYPE_UPDATE_RANK reads "pm" and "sample" from the
	  * message bundle, and TYPE_TOAST reads a String from msg.obj.
	  */
	 private static final int TYPE_UPDATE_RANK = 1;
	 private static final int TYPE_TOAST = 2;
	/**
	 * Loop condition for all three worker threads. It is cleared by onPause, onDestroy and
	 * start_Runnable once the distance limit passes, and only initSensor sets it back to true.
	 */
	private volatile boolean flag = true;
	private TextView js_tv_profession_carbrand;
	private TextView js_tv_profession_carseries;
	private TextView js_tv_profession_carproduct;
	private TextView js_tv_profession_carcurrentdist;
	private TextView js_tv_profession_cartype;
	private TextView js_tv_profession_rank_descr;

	private TextView js_tv_profession_time;
	private TextView js_tv_profession_maxspeed;
	private TextView js_tv_profession_rank;

	private Button js_btn_back;
	private Button js_btn_recheck;
	private Button js_btn_share;
	private ImageView js_iv_curve;

	private User user = User.getInstance();

	/**
	 * Set false after the first "test started" toast and never reset, so later runs in the same
	 * activity instance show no start toast.
	 */
	private boolean testStart = true;

	/**
	 * Set in initSensor and stored as the TestTime column; the upload's UPDATE statements find the
	 * row by this value rather than by row id.
	 */
	private String testTime = "";

	Context context;
	int screenHeight;
	int screenWidth;

	/**
	 * Each worker loop also checks that it is the thread held in its field, so a new thread
	 * started by initSensor makes an older thread of the same role exit on its next pass, even
	 * while flag is true.
	 */
	private volatile Thread readDataThread = null;
	private volatile Thread startThread = null;
	private volatile Thread drawThread = null;
	private boolean isFinishActivity = false;
	NumberFormat formater = DecimalFormat.getInstance();
	/**
	 * Built during construction on the UI thread, so worker threads use it to run toasts and rank
	 * text updates there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.arg1;
			switch (type) {
			case TYPE_UPDATE_RANK:
				String pm = msg.getData().getString("pm");
				String sample = msg.getData().getString("sample");
				js_tv_profession_rank.setVisibility(View.VISIBLE);
				js_tv_profession_rank.setText("当前排名:" + pm);
				js_tv_profession_rank_descr.setText("有" + sample + "辆同类型车参与测试");
				break;
			case TYPE_TOAST:
				String str = (String) msg.obj;
				GeneralUtils.toastShort(Test_JS_JsActivity_v2.this, str);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_js_activity);
		MyApplication.getInstance().addActivity(this);
		// Only warns; the activity goes on and onResume still starts a run.
		if (SensorsService.vehicleSpeed() > 0) {
			GeneralHelper.toastShort(Test_JS_JsActivity_v2.this,
					"该测试功能必须在时速等于0的时候才有效！");
		}
		context = this;
		// Set here and cleared in onDestroy, so it stays on for the whole life of this screen.
		BaseActivity.isSuspendAllThread = true;
		DbUtils.setConnectVin();

		js_iv_curve = (ImageView) findViewById(R.id.js_iv_curve);
		js_tv_profession_time = (TextView) findViewById(R.id.js_tv_profession_time);
		js_tv_profession_maxspeed = (TextView) findViewById(R.id.js_tv_profession_maxspeed);
		js_tv_profession_carbrand = (TextView) findViewById(R.id.js_tv_profession_carbrand);
		js_tv_profession_carseries = (TextView) findViewById(R.id.js_tv_profession_carseries);
		js_tv_profession_carproduct = (TextView) findViewById(R.id.js_tv_profession_carproduct);
		js_tv_profession_carcurrentdist = (TextView) findViewById(R.id.js_tv_profession_carcurrentdist);
		js_tv_profession_cartype = (TextView) findViewById(R.id.js_tv_profession_cartype);
		js_tv_profession_rank_descr = (TextView) findViewById(R.id.js_tv_profession_rank_descr);
		js_tv_profession_rank = (TextView) findViewById(R.id.js_tv_profession_rank);
		js_btn_back = (Button) findViewById(R.id.js_btn_back);
		js_btn_recheck = (Button) findViewById(R.id.js_btn_recheck);
		js_btn_share = (Button) findViewById(R.id.js_btn_share);

		js_btn_back.setOnClickListener(myOnClickListener);
		js_btn_recheck.setOnClickListener(myOnClickListener);
		js_btn_share.setOnClickListener(myOnClickListener);
		// Two fixed fraction digits, so 3.456 formats as "3.46". The elapsed time on screen and
		// the uploaded testDist both use this formatter.
		formater.setMaximumFractionDigits(2);
		formater.setMinimumFractionDigits(2);
		CarInfo.getInstance();
		js_tv_profession_carbrand.setText("汽车品牌:"
				+ XmlValue.CarInfoMap.get("Brand"));
		js_tv_profession_carseries.setText("所属车系:"
				+ XmlValue.CarInfoMap.get("CarSeries"));
		js_tv_profession_carproduct.setText("生产年份:"
				+ XmlValue.CarInfoMap.get("ProductiveYear"));
		js_tv_profession_carcurrentdist.setText("当前里程:"
				+ formater.format(SensorsService.beginMileage()) + "KM");
		js_tv_profession_cartype.setText("所属车型:"
				+ XmlValue.CarInfoMap.get("CarType"));
		WindowManager manage = this.getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// Must exist before onResume, because initSensor calls gv.init and draws the empty axes
		// with it.
		gv = new GraphProfessionView(screenWidth, screenHeight / 3, 1, 2);
		// Only fills in the previous rank text; the run itself starts from onResume.
		init(1);
		log(screenWidth + "*" + screenHeight);
	}

	/**
	 * Called from onResume and from the recheck button. Each call resets the counters and the
	 * cached dist, totaltime and speed, stamps a new testTime and starts three new threads.
	 */
	public void initSensor() {
		SensorsService.dist(0);
		SensorsService.testTotalTime(0);
		SensorsService.vehicleSpeedAve(0);
		SensorsService.maxVehicleSpeed(0);
		SensorsService.vehicleSpeedCount(0);
		SensorsService.maxEngineRpm(0);
		SensorsService.engineRpm(0);
		testTime = DateTime.getTimeString();
		gv.init();
		js_iv_curve.setImageBitmap(gv.drawYXAxie(0, 0, 0));
		dist = 0;
		totaltime = 0;
		speed = 0;
		flag = true;
		readDataThread = new Thread(readDataRunnable);
		readDataThread.start();
		startThread = new Thread(start_Runnable);
		startThread.start();
		drawThread = new Thread(new drawCurvelRunnable());
		drawThread.start();
	}

	/**
	 * Rows come newest first, and the first Rank that is neither empty nor a single space is
	 * shown. If every Rank is blank, the "no previous ranking" text appears only when the last row
	 * read holds an empty string. If there are no rows at all, a "finish a test first" message is
	 * shown instead.
	 */
	public void init(int TestTypeId) {
		try {
			js_tv_profession_time.setText("0.0");
			js_tv_profession_maxspeed.setText("0");
			js_tv_profession_rank.setVisibility(View.INVISIBLE);

			Cursor cursor = BaseActivity.db.rawQuery(
					"select Rank from t_profession_test where TestTypeId is "
							+ TestTypeId + " order by TestTime desc", null);
			if (cursor.getCount() > 0) {
				String rank = "";
				while (cursor.moveToNext()) {
					rank = cursor.getString(cursor.getColumnIndex("Rank"));
					if (rank.equals(" ") || rank.length() <= 0) {

					} else {
						js_tv_profession_rank_descr.setText("上一次测试排名:"
								+ rank);
						break;
					}
				}
				if (rank.equals("")) {
					js_tv_profession_rank_descr.setText("暂无上一次测试排名情况.");
				}
			} else {
				js_tv_profession_rank_descr.setText("完成测试后才有排名哦!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the start_Runnable worker thread after a finished run. The summary row is inserted
	 * with an empty Rank, which submitDataAndGetRank fills in later if the upload succeeds.
	 */
	public void saveTestInfo() {
		// 更新数据库
		String Rank = "";

		User user = User.getInstance();
		NumberFormat formater = DecimalFormat.getInstance();
		// Keeps at least two integer digits and at most two fraction digits, so 100.345 gives
		// "100.35" and 5 gives "05".
		formater.setMinimumIntegerDigits(2);
		formater.setMaximumFractionDigits(2);
		String testMileage = formater.format(SensorsService.dist() * 1000);
		ContentValues values = new ContentValues();
		// The literal 01 is just the int 1, the same TestTypeId that init(1) queries.
		values.put("TestTypeId", 01);
		values.put("UserId", user.getId());
		values.put("UserName", user.getUserName());
		values.put("VinCode", XmlValue.CarInfoMap.get("Vin"));
		values.put("CarSeries",
				XmlValue.CarInfoMap.get("CarSeries"));
		values.put("CarType",
				XmlValue.CarInfoMap.get("CarType"));
		values.put("TestTime", testTime);
		values.put("MaxVehicleSpeed", SensorsService.maxVehicleSpeed());
		values.put("TestMileage", testMileage);
		values.put("TestTotalTime", SensorsService.testTotalTime());
		values.put("MaxAcceleratorPedalPosition",
				SensorsService.maxAcceleratorPedalPosition());
		values.put("Longitude", MainActivity.longitude);
		values.put("Latitude", MainActivity.latitude);
		values.put("Rank", Rank);

		// --安全调用
		BaseActivity.isDBintransaction();
		// SQLiteDatabase.insert returns the new row id, or -1 on error. This id links the
		// screenshot row, the detail rows and the later upload.
		final int id = (int) BaseActivity.db.insert("t_profession_test", null, values);
		// 保存本次历史截图
		String path = Environment.getExternalStorageDirectory()
				+ "/qcwp/img_history/";
		String fileName = "";
		// Called with an empty fileName; whatever name it returns is appended to path for the
		// stored ImagePath.
		fileName = CaptureUtil_v2.shootWithWater(Test_JS_JsActivity_v2.this,
				path, fileName);
		ContentValues values1 = new ContentValues();
		values1.put("ProfessionId", id);
		values1.put("ImagePath", path + fileName);
		values1.put("Time", DateTime.getTimeString());

		BaseActivity.db.insert("t_profession_his_image", null, values1);
		insertProfessionTestDetail(id);
		// 将各关键字发送到服务器端。
		log("进行数据上传");

		// Upload and local statistics run off the worker thread. VinStaticsLocalRunnable starts
		// whether or not a network is available.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (NetworkUtils.isNetworkAwailable(context)) {
					submitDataAndGetRank(id);
				}
				log("对测试数据进行统计");
				new Thread(
						new VinStaticsLocalRunnable(
								Test_JS_JsActivity_v2.this)).start();
			}
		}).start();
	}

	/**
	 * All rows go into one transaction and reuse one ContentValues. UserId, ProfessionId and
	 * TypeId stay fixed, while Speed, Dist and Second are overwritten on each pass. The loop runs
	 * over graphListY's size, so graphListX and graphListX2 must hold at least that many entries.
	 */
	private void insertProfessionTestDetail(int ProId) {
		DbUtils.getDb(context).beginTransaction();
		ContentValues values = new ContentValues();
		values.put("UserId", User.getInstance().getId());
		values.put("ProfessionId", ProId);
		values.put("TypeId", 1);
		for (int i = 0; i < GraphProfessionView.graphListY.size(); i++) {
			values.put("Speed", GraphProfessionView.graphListX2.get(i));
			values.put("Dist", GraphProfessionView.graphListY.get(i));
			values.put("Second", GraphProfessionView.graphListX.get(i));
			DbUtils.getDb(context).insert("t_profession_test_detail", null,
					values);
		}
		DbUtils.getDb(context).setTransactionSuccessful();
		DbUtils.getDb(context).endTransaction();
	}

	// 发送测试信息上传服务器
	public void submitDataAndGetRank(int id) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			Message msg = new Message();
			msg.arg1 = TYPE_TOAST;
			msg.obj = "正在获取排名...";
			myHandler.sendMessage(msg);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "json_add"));
			params.add(new BasicNameValuePair("vinVo.vinCode",
					XmlValue.CarInfoMap.get("Vin")));
			params.add(new BasicNameValuePair("userVo.userName", user
					.getUserName()));
			// The server test type is the constant "5", while the local rows use TestTypeId 1.
			params.add(new BasicNameValuePair("professionTestTypeVo.id", "5"));
			// --这里需要先转换
			params.add(new BasicNameValuePair("createDate", testTime.replace(
					" ", "T")));
			params.add(new BasicNameValuePair("maxSpeed", SensorsService
					.maxVehicleSpeed() + ""));
			params.add(new BasicNameValuePair("testDist", formater
					.format(SensorsService.dist() * 1000)));
			params.add(new BasicNameValuePair("testTime", SensorsService
					.testTotalTime() + ""));
			// --GPS部分
			params.add(new BasicNameValuePair("pointx", MainActivity.longitude
					+ ""));
			params.add(new BasicNameValuePair("pointy", MainActivity.latitude
					+ ""));
			// --具体的数据
			Cursor cur = DbUtils
					.getDb(context)
					.rawQuery(
							"select * from t_profession_test_detail where "
									+ DbUtils.getWhereUserId()
									+ " and ProfessionId is " + id, null);
			if (cur.getCount() > 0) {
				int i = 0;
				while (cur.moveToNext()) {
					params.add(new BasicNameValuePair(
							"professionTestDetailVos[" + i + "].speed", "" + cur.getDouble(cur
									.getColumnIndex("Speed"))));
					params.add(new BasicNameValuePair(
							"professionTestDetailVos[" + i + "].time", "" + cur.getDouble(cur
									.getColumnIndex("Second"))));
					params.add(new BasicNameValuePair(
							"professionTestDetailVos[" + i + "].dist" , "" + cur.getDouble(cur
									.getColumnIndex("Dist"))));
					i++;
				}
			}
			DbUtils.close(cur);
			String request = "http://api.server.example/json/doProfessionTest.action";
			HttpPost httppost = new HttpPost(request);
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);
			// 发送一个post请求并返回一个服务器端的响应。
			HttpResponse response = httpclient.execute(httppost);
			// 响应码
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 is only logged, with no toast and no database change.
			if (statusCode == 200) {
				String str = EntityUtils.toString(response.getEntity());
				log(str);
				JSONObject root_Json = new JSONObject(str);
				int status = Integer.parseInt(root_Json.getString("status")
						.toString());
				String pm = root_Json.getString("pm").toString();
				String pmst = root_Json.getString("pmst").toString();
				String sample = root_Json.getString("sample").toString();
				String samplest = root_Json.getString("samplest").toString();
				log("当前排名：" + pm);
				// Only a status of 1 marks the row uploaded, stores the rank and sample fields,
				// tells the UI and updates the user's points.
				if (status == 1) {
					// Each UPDATE matches on TestTime rather than on the inserted id.
					BaseActivity.isDBintransaction();
					BaseActivity.db.execSQL("UPDATE t_profession_test set IsUpload = 1 where TestTime = ?",
							new Object[] { testTime });
					BaseActivity.db.execSQL("UPDATE t_profession_test set RankSameType = ? where TestTime = ?",
							new Object[] { pmst, testTime });
					BaseActivity.db.execSQL("UPDATE t_profession_test set Rank = ? where TestTime = ?",
							new Object[] { pm, testTime });
					BaseActivity.db.execSQL("UPDATE t_profession_test set Sample = ? where TestTime = ?",
							new Object[] { sample, testTime });
					BaseActivity.db.execSQL("UPDATE t_profession_test set SampleSameType = ? where TestTime = ?",
							new Object[] { samplest, testTime });
					log("更新数据库IsUpload，RankSameType，Rank成功！");
					msg = new Message();
					msg.arg1 = TYPE_UPDATE_RANK;
					Bundle data = new Bundle();
					data.putString("pm", pm);
					data.putString("sample", sample);
					msg.setData(data);
					myHandler.sendMessage(msg);
					// 更新积分
					JSONObject modelJson = new JSONObject(root_Json.getString(
							"model").toString());
					JSONObject userVoJson = new JSONObject(
							modelJson.getString("userVo"));
					String integral = userVoJson.getString("integral");
					log("目前积分是：" + integral);
					// Points are read from model.userVo.integral in the JSON response.
					DatabaseHelper.updateUserIntegeral(integral);
					// In the meantime, user could close this activity.
					Thread.sleep(200);
					// Still in the foreground, so a second screenshot, now showing the rank, is
					// saved against the same test id.
					if (onResume) {
						// 保存本次历史截图
						String path = Environment
								.getExternalStorageDirectory()
								+ "/qcwp/img_history/";
						String fileName = "";
						fileName = CaptureUtil_v2.shootWithWater(
								Test_JS_JsActivity_v2.this, path, fileName);
						ContentValues values1 = new ContentValues();
						values1.put("ProfessionId", id);
						values1.put("ImagePath", path + fileName);
						values1.put("Time", DateTime.getTimeString());
						BaseActivity.db.insert("t_profession_his_image", null, values1);
					}
				}
			} else {
				log("未能得到测试排名！状态：" + statusCode);
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen starts a fresh run through initSensor and discards the counters
		// of any unfinished run.
		onResume = true;
		initSensor();
	}

	boolean onResume = true;

	@Override
	protected void onPause() {
		super.onPause();
		onResume = false;
		// Stops all worker loops; the next onResume starts new threads.
		flag = false;
	}

	/**
	 * Polls the speed code "010D" with no sleep between passes, so its pace depends on how long
	 * each getData call takes.
	 */
	Runnable readDataRunnable = new Runnable() {
		@Override
		public void run() {
			while (flag && Thread.currentThread() == readDataThread) {
				SensorsService.SensorsDataHandler(
						BluetoothService.getData("010D"), "010D");
				if (isFinishActivity)
					break;
			}
		}
	};

	Bitmap wholeBitmap;
	private GraphProfessionView gv;
	/**
	 * Shows the latest wholeBitmap built by a draw thread on the UI thread.
	 */
	Handler drawCurveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (wholeBitmap != null) {
				js_iv_curve.setImageBitmap(wholeBitmap);
			}
		}
	};

	int counter = 0;

	/**
	 * While the car moves and the scaled distance is at most 100, each pass adds the measured
	 * interval, so passes 12 ms apart call testing(0.012). Once the limit is passed, the run ends:
	 * flag drops, the final curve is drawn and the result is rejected or saved.
	 */
	Runnable start_Runnable = new Runnable() {
		@Override
		public void run() {
			long lastTick = 0;
			while (flag && Thread.currentThread() == startThread) {
				if (SensorsService.vehicleSpeed() > 0) {
					if ((SensorsService.dist() * 1000) <= 100) {
						try {
							// Each pass adds the time measured since the previous pass; the first adds one 10 ms step.
							long now = System.nanoTime();
							SensorsService.testing(lastTick == 0 ? 0.01 : (now - lastTick) / 1e9);
							lastTick = now;
							Thread.sleep(10);
							updateUI_text();
							counter++;
							if (testStart) {
								Message msg = new Message();
								msg.arg1 = TYPE_TOAST;
								msg.obj = "测试开始!";
								myHandler.sendMessage(msg);
								testStart = false;
							}
							if (isFinishActivity)
								break;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// Clearing flag ends this loop and also the reader and draw loops.
						flag = false;
						Message msg = new Message();
						msg.arg1 = TYPE_TOAST;
						msg.obj = "测试完成!";
						myHandler.sendMessage(msg);
						new Thread(new drawCurvelRunnable2()).start();
						// A total time under 3 is treated as implausible and is not saved or
						// uploaded, though the user click is still recorded.
						if(SensorsService.testTotalTime() < 3){
							Message message = new Message();
							message.arg1 = TYPE_TOAST;
							message.obj = "兄台，你的测试数据好像有点夸张耶~~重新再测别作弊";
							myHandler.sendMessage(message);
							log("兄台，你的测试数据好像有点夸张耶~~重新再测别作弊");
						}else{
							saveTestInfo();
						}
						DbUtils.insertUserClick(context,
								OperationType.BmTest);
						if (isFinishActivity)
							break;
					}
				} else {
					// Clearing lastTick makes time spent stopped count for nothing; the next
					// moving pass adds a single 0.01 step.
					lastTick = 0;
					try {
						if (!isFinishActivity) {
							Thread.sleep(50);
						} else {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Redraws the curve on the UI thread from the cached values, but only once some distance has
	 * been covered.
	 */
	private void graphGUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SensorsService.dist() > 0) {
					js_iv_curve.setImageBitmap(gv.drawYXAxie(dist, totaltime,
							speed));
				}
			}
		});
	}

	/**
	 * Copies the sensor totals into the volatile fields that the draw threads read. speed holds
	 * the maximum speed, not the current one.
	 */
	private void updateUI_text() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SensorsService.dist() > 0) {
					dist = SensorsService.dist() * 1000;
					speed = SensorsService.maxVehicleSpeed();
					totaltime = SensorsService.testTotalTime();
					String d = formater.format(totaltime);
					js_tv_profession_time.setText(d + "");
					js_tv_profession_maxspeed.setText((int) speed + "");
				}
			}
		});
	}

	/**
	 * Written on the UI thread by updateUI_text and read by the draw threads.
	 */
	volatile double dist;
	volatile double totaltime;
	volatile double speed;

	/**
	 * set OnClickListener
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			// Marks the worker loops to stop only if the reader thread is still running, then
			// closes the screen.
			if (id == R.id.js_btn_back) {
				if (readDataThread.isAlive())
					isFinishActivity = true;
				finish();
			}
			// Reads fresh speed ("010D") and rpm ("010C") first. A new run starts only when speed
			// is below 0.1 and the reader thread has ended, which happens once flag drops after a
			// finished run.
			if (id == R.id.js_btn_recheck) {
				SensorsService.SensorsDataHandler(
						BluetoothService.getData("010D"), "010D");
				SensorsService.SensorsDataHandler(
						BluetoothService.getData("010C"), "010C");
				if (SensorsService.vehicleSpeed() < 0.1) {
					if (readDataThread.isAlive()) {
						GeneralUtils.toastShort(Test_JS_JsActivity_v2.this,
								"正在测试中...");
					} else {
						init(1);
						initSensor();
					}
				} else {
					GeneralUtils.toastShort(Test_JS_JsActivity_v2.this,
							"请将时速下调到0再进行测试!");
				}
			} else if (id == R.id.js_btn_share) {
				DbUtils.insertUserClick(context,
						OperationType.ShareBmTest);
				// Builds the share text, then passes a fresh screen capture path and that text to
				// HandwritingActivity.
				String content = ShareTextUtil.getWeiboSendText(1, 5);
				Intent intent_Handwriting = new Intent(
						Test_JS_JsActivity_v2.this,
						HandwritingActivity.class);
				intent_Handwriting.putExtra("path", quickShareUtil
						.onlyScreenCaptrue());
				intent_Handwriting.putExtra("content", content);
				startActivity(intent_Handwriting);
			}
		}
	};

	QuickShareUtil quickShareUtil = new QuickShareUtil(this);

	class drawCurvelRunnable implements Runnable {

		@Override
		public void run() {
			// Refreshes the curve at most every 600 ms, and only after updateUI_text has stored a
			// positive maximum speed.
			while (flag && Thread.currentThread() == drawThread) {
				try {
					if (speed > 0) {
						wholeBitmap = gv.drawYXAxie(dist, totaltime, speed);
						drawCurveHandler.sendEmptyMessage(1);
						Thread.sleep(600);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Draws once more with the final values when a run ends, so the last point appears on the
	 * curve.
	 */
	class drawCurvelRunnable2 implements Runnable {

		@Override
		public void run() {
			wholeBitmap = gv.drawYXAxie(dist, totaltime, speed);
			drawCurveHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the thread suspension and VIN switch made in onCreate, and clears flag in case
		// onPause has not already done so.
		BaseActivity.isSuspendAllThread = false;
		DbUtils.setUserSelectVin();
		flag = false;
		MyApplication.getInstance().delActivity(this);
	}

	public void log(String str) {
		Log.i("override", "js:" + str);
	}
}
