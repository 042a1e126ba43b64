/*
 * Runs a braking test on live vehicle-speed readings and saves, uploads and ranks the result.
 * initSensor resets the SensorsService totals and starts three threads that share the volatile
 * flag: one polls speed over Bluetooth, one decides when the test starts and ends, and one redraws
 * the curve. The test runs once the top speed seen is above 80 and speed is falling, and it ends
 * when speed reaches zero. At the end, saveTestInfo writes the summary row, a screenshot row and
 * the curve points to SQLite. A background thread then posts them to the server, stores the
 * returned rank and shows it through myHandler. Each onResume starts a fresh test and onPause
 * stops it.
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

/**
 * Activity for test type 5. Its UI changes from worker threads go through myHandler,
 * drawCurveHandler or runOnUiThread.
 */
public class Test_SC_JsActivity_v2 extends Activity {

	Context context;

	/**
	 * Values carried in Message.arg1, not Message.what, to pick a branch in myHandler.
	 */
	private static final int TYPE_UPDATE_RANK = 1;
	private static final int TYPE_TOAST = 2;

	private Button brake_btn_back, brake_btn_recheck, brake_btn_share;

	private TextView brake_tv_profession_carbrand, brake_tv_profession_carseries,
			brake_tv_profession_carproduct, brake_tv_profession_carcurrentdist,
			brake_tv_profession_cartype, brake_tv_profession_rank_descr, brake_tv_profession_rank;
	private ImageView brake_iv_curve;
	// 实时显示
	private TextView brake_tv_profession_time, brake_tv_profession_maxspeed;

	/**
	 * Loop condition for all three worker threads. initSensor sets it; onPause, onDestroy and the
	 * end of a test clear it.
	 */
	private volatile boolean flag = true;
	/**
	 * Cleared when speed rises during a test, which blocks the save step in start_Runnable.
	 */
	private boolean isNormalEnd = true;
	int screenHeight;
	int screenWidth;

	private GraphProfessionView gv;
	private CarInfo car = CarInfo.getInstance();
	private User user = User.getInstance();
	/**
	 * Nothing here sets it back to true, so the "test started" toast appears only on the first
	 * test of this activity instance.
	 */
	private boolean testStart = true;

	/**
	 * Start time of the current test. It is stored with the row and later used as the key in the
	 * UPDATE statements that record the server's rank.
	 */
	private String testTime = "";
	
	/**
	 * Each runnable loops only while it is the thread stored here, so a new initSensor call makes
	 * older threads exit at their next check.
	 */
	private volatile Thread readDataThread = null;
	private volatile Thread startThread = null;
	private volatile Thread drawThread = null;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.arg1;
			if (type == TYPE_UPDATE_RANK) {
				String pm = msg.getData().getString("pm");
				String sample = msg.getData().getString("sample");
				brake_tv_profession_rank.setVisibility(View.VISIBLE);
				brake_tv_profession_rank.setText("当前排名:" + pm);
				brake_tv_profession_rank_descr.setText("有" + sample + "辆同类型车参与测试");
			} else if (type == TYPE_TOAST) {
				String str = (String) msg.obj;
				GeneralUtils.toastShort(Test_SC_JsActivity_v2.this, str);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_sc_activity);
		MyApplication.getInstance().addActivity(this);
		context = this;
		// Stays true while this activity lives and is set back to false in onDestroy.
		// setConnectVin is likewise paired with setUserSelectVin there.
		BaseActivity.isSuspendAllThread = true;
		DbUtils.setConnectVin();
		brake_iv_curve = (ImageView) this.findViewById(R.id.brake_iv_curve);
		brake_tv_profession_time = (TextView) findViewById(R.id.brake_tv_profession_time);
		brake_tv_profession_maxspeed = (TextView) findViewById(R.id.brake_tv_profession_maxspeed);
		brake_tv_profession_carbrand = (TextView) findViewById(R.id.brake_tv_profession_carbrand);
		brake_tv_profession_carseries = (TextView) findViewById(R.id.brake_tv_profession_carseries);
		brake_tv_profession_carproduct = (TextView) findViewById(R.id.brake_tv_profession_carproduct);
		brake_tv_profession_carcurrentdist = (TextView) findViewById(R.id.brake_tv_profession_carcurrentdist);
		brake_tv_profession_cartype = (TextView) findViewById(R.id.brake_tv_profession_cartype);
		brake_tv_profession_rank_descr = (TextView) findViewById(R.id.brake_tv_profession_rank_descr);
		brake_tv_profession_rank = (TextView) findViewById(R.id.brake_tv_profession_rank);

		/** 重测、返回和分享按钮 */
		brake_btn_back = (Button) findViewById(R.id.brake_btn_back);
		brake_btn_recheck = (Button) findViewById(R.id.brake_btn_recheck);
		brake_btn_share = (Button) findViewById(R.id.brake_btn_share);
		brake_btn_back.setOnClickListener(myOnClickListener);
		brake_btn_recheck.setOnClickListener(myOnClickListener);
		brake_btn_share.setOnClickListener(myOnClickListener);

		// formater is a field initialised at construction, so it exists here. Two fixed decimals:
		// 1234.5 km shows as "1,234.50" in an English locale, and the same setting shapes the
		// elapsed time and the uploaded testDist.
		formater.setMaximumFractionDigits(2);
		formater.setMinimumFractionDigits(2);

		// 显示某些静态值
		brake_tv_profession_carbrand.setText("汽车品牌:" + XmlValue.CarInfoMap.get("Brand"));
		brake_tv_profession_carseries.setText("所属车系:" + XmlValue.CarInfoMap.get("CarSeries"));
		brake_tv_profession_carproduct.setText("生产年份:" + XmlValue.CarInfoMap.get("ProductiveYear"));
		brake_tv_profession_carcurrentdist.setText("当前里程:" + formater.format(SensorsService.beginMileage()) + "KM");
		brake_tv_profession_cartype.setText("所属车型:" + XmlValue.CarInfoMap.get("CarType"));

		// 读取屏幕的大小，便于伸缩适应
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		// The graph takes the full screen width and a third of the height.
		gv = new GraphProfessionView(screenWidth, (screenHeight / 3), 1, 2);

		GeneralHelper.toastShort(context, "当最高速时速大于100KM/H且车速下降时开始测试");
		// Shows the last stored rank for type 5 before any test runs.
		init(5);
		log(screenWidth + "*" + screenHeight);
	}

	/** 点击事件监听 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.brake_btn_back) {
				// readDataThread is set in initSensor, which onResume calls, so it exists by the
				// time a button can be clicked. The flag makes the read loop and the judging loop
				// return.
				if (readDataThread.isAlive()) {
                    isFinishActivity = true;
				}
				Test_SC_JsActivity_v2.this.finish();
			}

			if (id == R.id.brake_btn_recheck) {
				// Takes one fresh speed reading and one fresh rpm reading before the check below.
				SensorsService.SensorsDataHandler(BluetoothService.getData("010D"), "010D");// vss
				SensorsService.SensorsDataHandler(BluetoothService.getData("010C"), "010C");// rpm
				// A new test starts only after the previous read loop has finished.
				if (readDataThread.isAlive()) {
					GeneralUtils.toastShort(Test_SC_JsActivity_v2.this, "正在测试中...");
				} else {
					// The argument 5 reads the last rank for test type 5, as onCreate does and
					// saveTestInfo stores.
					init(5);
					/** 显示基本信息以及绘制出背景图——XY轴 */
					initSensor();
				}
			} else if (id == R.id.brake_btn_share) {
				DbUtils.insertUserClick(context, OperationType.ShareZdTest);
				String content = ShareTextUtil.getWeiboSendText(1, 6);
				Intent intent = new Intent(Test_SC_JsActivity_v2.this, HandwritingActivity.class);
				// Takes a screenshot and passes its path, together with the share text, to
				// HandwritingActivity.
				intent.putExtra("path", quickShareUtil.onlyScreenCaptrue());
				intent.putExtra("content", content);
				startActivity(intent);
			}
		}
	};

	QuickShareUtil quickShareUtil = new QuickShareUtil(this);

	/** 初始化速度安装速度划线 */
	public void initSensor() {
		// 初始化传感器信息
		SensorsService.dist(0.0);
		SensorsService.testTotalTime(0.0);
		SensorsService.vehicleSpeedAve(0.0);
		SensorsService.maxVehicleSpeed(0.0);
		SensorsService.vehicleSpeedCount(0.0);
		SensorsService.maxEngineRpm(0.0);
		SensorsService.engineRpm(0.0);
		testTime = DateTime.getTimeString();
		gv.init();
		brake_iv_curve.setImageBitmap(gv.drawYXAxie());
		// Clearing the local copies keeps drawCurvelRunnable idle (speed 0) until updateUI_text
		// fills them again.
		dist = 0;
		totaltime = 0;
		speed = 0;

		// Must be set before the threads start, or their loops would exit at once after an
		// onPause.
		flag = true;
		// 开辟两个线程分别完成读取数据和判断数据
		readDataThread = new Thread(readDataRunnable);
		readDataThread.start();
		startThread = new Thread(start_Runnable);
		startThread.start();

		drawThread = new Thread(new drawCurvelRunnable());
		drawThread.start();
	}

	// 读取最近一次测试的排名并显示
	public void init(int TestTypeId) {
		try {
			brake_tv_profession_time.setText("0.0");
			brake_tv_profession_maxspeed.setText("0");
			brake_tv_profession_rank.setVisibility(View.INVISIBLE);

			// Rows for the given type, newest first.
			Cursor cursor = BaseActivity.db.rawQuery("select Rank from t_profession_test where TestTypeId is"
					+ " " + TestTypeId + " " + "order by TestTime desc", null);
			if (cursor.getCount() > 0) {
				String rank = "";
				// Takes the newest Rank that is neither empty nor a single space. For
				// newest-to-oldest ranks "", " ", "12", the loop skips two rows and shows 12.
				while (cursor.moveToNext()) {
					rank = cursor.getString(cursor.getColumnIndex("Rank"));
					if (rank.equals(" ") || rank.length() <= 0) {
						continue;
					} else {
						brake_tv_profession_rank_descr.setText("上一次测试排名:" + rank);
						break;
					}
				}
				// Reached when no row gave a usable rank and the last value read was empty.
				if (rank.equals("")) {
					brake_tv_profession_rank_descr.setText("暂无上一次测试排名情况.");
				}
			} else {
				brake_tv_profession_rank_descr.setText("完成测试后才有排名哦!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 保存测试成绩信息 */
	public void saveTestInfo() {
		// Saved empty here. submitDataAndGetRank fills it in later, matching on TestTime.
		String Rank = "";
		User user = User.getInstance();
		// 设置小数点的位数
		NumberFormat formater = DecimalFormat.getInstance();
		formater.setMinimumIntegerDigits(2);
		formater.setMaximumFractionDigits(2);
		String testMileage = formater.format(SensorsService.dist() * 1000);

		ContentValues values = new ContentValues();
		values.put("TestTypeId", 5);
		values.put("UserId", user.getId());
		values.put("UserName", user.getUserName());
		values.put("VinCode", XmlValue.CarInfoMap.get("Vin"));
		values.put("CarSeries", XmlValue.CarInfoMap.get("CarSeries"));
		values.put("CarType", XmlValue.CarInfoMap.get("CarType"));
		values.put("TestTime", testTime);
		values.put("MaxVehicleSpeed", SensorsService.maxVehicleSpeed());
		values.put("TestMileage", testMileage);
		values.put("TestTotalTime", SensorsService.testTotalTime());
		values.put("MaxAcceleratorPedalPosition", SensorsService.maxAcceleratorPedalPosition());
		values.put("Longitude", MainActivity.longitude);
		values.put("Latitude", MainActivity.latitude);
		values.put("Rank", Rank);

		BaseActivity.isDBintransaction();
		// The new row id becomes the ProfessionId that links the screenshot row and the detail
		// rows to this test.
		final int id = (int) BaseActivity.db.insert("t_profession_test", null, values);

		// 下面是保存图片的代码
		String path = Environment.getExternalStorageDirectory() + "/cartest/img_history/";
		String fileName = "";
		// Saves a screenshot with a watermark under path and returns the file name, which is
		// joined to path for the stored ImagePath.
		fileName = CaptureUtil_v2.shootWithWater(this, path, fileName);
		values = new ContentValues();
		values.put("ProfessionId", id);
		values.put("ImagePath", path + fileName);
		values.put("Time", DateTime.getTimeString());
		BaseActivity.db.insert("t_profession_his_image", null, values);

		// Must run before the upload, because submitDataAndGetRank reads these detail rows back by
		// ProfessionId.
		insertProfessionTestDetail(id);

		// 开通一个子线程用于上传测试结果给服务器并且获得测试结果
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
				// 开启车型统计线程
				new Thread(new VinStaticsLocalRunnable(context)).start();
			}
		}).start();

	}

	private void insertProfessionTestDetail(int ProId) {

		// One transaction covers every point. The same ContentValues is reused, so each pass
		// overwrites Speed, Dist and Second while UserId, ProfessionId and TypeId stay the same.
		DbUtils.getDb(context).beginTransaction(); /** 开始事务 */
		ContentValues values = new ContentValues();
		values.put("UserId", User.getInstance().getId());
		values.put("ProfessionId", ProId);
		values.put("TypeId", 5);
		// The three static lists are read in parallel by index, and graphListY sets the count, so
		// graphListX and graphListX2 must be at least as long.
		for (int i = 0; i < GraphProfessionView.graphListY.size(); i++) {
			values.put("Speed", GraphProfessionView.graphListX2.get(i));
			values.put("Dist", GraphProfessionView.graphListY.get(i));
			values.put("Second", GraphProfessionView.graphListX.get(i));
			DbUtils.getDb(context).insert("t_profession_test_detail", null, values);
		}
		DbUtils.getDb(context).setTransactionSuccessful(); /** 设置事务标志为successful */
		DbUtils.getDb(context).endTransaction(); /** 事务结束,在事务结束时会检查事务的标志,来决定事务是提交还回滚 */

	}

	/** 用于测试完毕时将数据传送给服务器并且获得测试结果 */
	public void submitDataAndGetRank(int id) {
		try {
			HttpPost httppost;
			HttpResponse response;
			HttpClient httpclient = new DefaultHttpClient();
			// This method runs on a worker thread, so the toast is sent through myHandler.
			Message msg = new Message();
			msg.arg1 = TYPE_TOAST;
			msg.obj = "正在获取排名...";
			myHandler.sendMessage(msg);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "json_add"));
			params.add(new BasicNameValuePair("vinVo.vinCode", XmlValue.CarInfoMap.get("Vin")));
			params.add(new BasicNameValuePair("userVo.userName", user.getUserName()));
			params.add(new BasicNameValuePair("professionTestTypeVo.id", "6"));
			// Each space becomes "T", so a date and time split by a space become one ISO
			// 8601-style token.
			params.add(new BasicNameValuePair("createDate", testTime.replace(" ", "T")));
			params
					.add(new BasicNameValuePair("maxSpeed", SensorsService.maxVehicleSpeed() + ""));
			// Uses the field formater with two fixed decimals, unlike the local one in
			// saveTestInfo.
			params.add(new BasicNameValuePair("testDist", formater.format(SensorsService.dist() * 1000) + ""));
			params
					.add(new BasicNameValuePair("testTime", SensorsService.testTotalTime() + ""));
			params.add(new BasicNameValuePair("pointx",
					MainActivity.longitude + ""));
			params.add(new BasicNameValuePair("pointy",
					MainActivity.latitude + ""));
			// Each stored point becomes three indexed fields. Two rows give
			// professionTestDetailVos[0].speed/time/dist and
			// professionTestDetailVos[1].speed/time/dist.
			Cursor cur = DbUtils.getDb(context).rawQuery(
					"select * from t_profession_test_detail where "
							+ DbUtils.getWhereUserId() + " and ProfessionId is " + id, null);
			int i = 0;

			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					params.add(new BasicNameValuePair("professionTestDetailVos[" + i + "].speed",
							cur.getDouble(cur.getColumnIndex("Speed")) + ""));
					params.add(new BasicNameValuePair("professionTestDetailVos[" + i + "].time",
							cur.getDouble(cur.getColumnIndex("Second")) + ""));
					params.add(new BasicNameValuePair("professionTestDetailVos[" + i + "].dist",
							cur.getDouble(cur.getColumnIndex("Dist")) + ""));
					i++;
				}
			}
			DbUtils.close(cur);

			String request = "http://www.cartest.example/json/doProfessionTest.action";

			httppost = new HttpPost(request);
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);

			response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only an HTTP 200 reply is parsed. Any other code is just logged.
			if (statusCode == 200) {
				String str = EntityUtils.toString(response.getEntity());
				log(str);

				// Json解析
				JSONObject modelJson;
				JSONObject root_Json = new JSONObject(str);
				/** 解析测试结果是否成功 */
				int status = Integer.parseInt(root_Json.getString("status").toString());
				/** 解析现在的排名,同类型车排名排名,测试总人数,同类型车测试人数 */
				String pm = root_Json.getString("pm").toString();
				String pmst = root_Json.getString("pmst").toString();
				String sample = root_Json.getString("sample").toString();
				String samplest = root_Json.getString("samplest").toString();
				log("当前排名：" + pm);
				// Only status 1 updates the database. Rows are matched by testTime, so every row
				// with that same time string is updated.
				if (status == 1) {
					// 更新IsUpload的状态,并且插入排名,所选车型的同类型车排名,参与测试的总人数
					BaseActivity.isDBintransaction();
					BaseActivity.db.execSQL("UPDATE t_profession_test set IsUpload = 1 where TestTime is ?",
							new Object[] { testTime });
					BaseActivity.db.execSQL("UPDATE t_profession_test set RankSameType = ? where TestTime is ?",
							new Object[] { pmst, testTime });
					BaseActivity.db.execSQL("UPDATE t_profession_test set Rank = ? where TestTime is ?",
							new Object[] { pm, testTime });
					BaseActivity.db.execSQL("UPDATE t_profession_test set Sample = ? where TestTime is ?",
							new Object[] { sample, testTime });
					BaseActivity.db.execSQL("UPDATE t_profession_test set SampleSameType = ? where TestTime is ?",
							new Object[] { samplest, testTime });
					log("更新数据库IsUpload，RankSameType，Rank成功！");
					/** 更新当前排名的UI */
					Message msg2 = new Message();
					msg2.arg1 = TYPE_UPDATE_RANK;
					Bundle data = new Bundle();
					data.putString("pm", pm);
					data.putString("sample", sample);
					msg2.setData(data);
					myHandler.sendMessage(msg2);
					/** 提交测试结果成功后更新本地数据库 **/
					modelJson = new JSONObject(root_Json.getString("model").toString());
					JSONObject userVoJson = new JSONObject(modelJson.getString("userVo"));
					String integral = userVoJson.getString("integral");
					log("目前积分是：" + integral);
					DatabaseHelper.updateUserIntegeral(integral);

					// 下面是保存图片的代码
					Thread.sleep(200);
					if (onResume) {
						String path = Environment.getExternalStorageDirectory()
								+ "/cartest/img_history/";
						String fileName = "";
						fileName = CaptureUtil_v2.shootWithWater(this, path, fileName);
						ContentValues values = new ContentValues();
						values.put("ProfessionId", id);
						values.put("ImagePath", path + fileName);
						values.put("Time", DateTime.getTimeString());
						BaseActivity.db.insert("t_profession_his_image", null, values);
					}
				}
			} else {
				log("未能得到测试排名！状态：" + statusCode);
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}

	/**
	 * True between onResume and onPause. The upload thread reads it to decide whether the screen
	 * can be captured.
	 */
	boolean onResume = true;

	@Override
	protected void onResume() {
		super.onResume();
		onResume = true;
		// Each return to the foreground starts a new test from zero.
		initSensor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onResume = false;
		// Stops all three loops. The threads end at their next check of the flag.
		flag = false;
	}

	/** 绘图线程 */
	private void graphGUI() {
		// Redraws the curve from the cached values once any distance has been covered.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SensorsService.dist() > 0) {
					brake_iv_curve.setImageBitmap(gv.drawYXAxie(dist, totaltime, speed));
				}
			}
		});
	}

	/** 更新UI文本 */
	private void updateUI_text() {
		// 显示时间
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SensorsService.dist() > 0) {
					// Distance is cached in metres. These volatile fields are what the drawing
					// threads read.
					dist = SensorsService.dist() * 1000;
					speed = SensorsService.vehicleSpeed();
					totaltime = SensorsService.testTotalTime();
					brake_tv_profession_time.setText(formater.format(totaltime) + "");
					// Shows the distance in whole metres, cut off, not rounded: 0.0456 km shows as
					// "45".
					brake_tv_profession_maxspeed.setText((int) dist + "");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.isSuspendAllThread = false;
		DbUtils.setUserSelectVin();
		flag = false;
		MyApplication.getInstance().delActivity(this);
	}

	/**
	 * 处理数据的线程
	 */
	Runnable readDataRunnable = new Runnable() {
		@Override
		public void run() {
			// Polls vehicle speed without sleeping. It stops when flag clears, when another thread
			// replaces it, or when the back button is pressed.
			while (flag && Thread.currentThread() == readDataThread) {
				SensorsService.SensorsDataHandler(BluetoothService.getData("010D"), "010D");
				if (isFinishActivity) {
					break;
				}
			}
		}
	};
	
	/**
	 * Set by the back button. The read loop and the judging loop check it so they return quickly.
	 */
	private boolean isFinishActivity = false;
	/**
	 * 判断线程
	 */
	Runnable start_Runnable = new Runnable() {
		@Override
		public void run() {
			// Once set, the loop stops waiting and can reach the end branch.
			boolean started = false;
			isNormalEnd = true; // 保存按正常测试整个数据流程完毕
			while (flag && Thread.currentThread() == startThread) {
				// 最高车速超过80且车速开始下降时进行测试
				if (((SensorsService.vehicleSpeed() > 0) && (SensorsService.vehicleSpeed() < SensorsService.maxVehicleSpeed()) && (SensorsService.maxVehicleSpeed() > 80))) {

					started = true; // 测试已开始
					try {
						// 速度处理模块
						SensorsService.testing(0.02);
						Thread.sleep(20);
						updateUI_text();
						counter++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// oldVeh is the speed from the last pass, cut to an int. With oldVeh 60, a
					// reading of 61.5 stops the test as a failed run and nothing is saved.
					if (SensorsService.vehicleSpeed() > oldVeh + 1) {
						Message msg = new Message();
						msg.arg1 = TYPE_TOAST;
						msg.obj = "车速上升测试结束！";
						myHandler.sendMessage(msg);
						isNormalEnd = false;
						flag = false; // 把三个线程全结束了
					}
					if (testStart) {
						Message msg = new Message();
						msg.arg1 = TYPE_TOAST;
						msg.obj = "测试开始!";
						myHandler.sendMessage(msg);
						testStart = false;
					}
					if (isFinishActivity) {
						return;
					}
				} else if (SensorsService.vehicleSpeed() != 0 && SensorsService.vehicleSpeed() != 0.1
						&& !(oldVeh < SensorsService.vehicleSpeed()) || !started) {
					// 测试尚未开始或仍在进行,继续等待
					try {
						if (isFinishActivity) {
							return;
						}
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// 车速为0说明测试结束
					flag = false; // 把三个线程全结束了

					Message msg = new Message();
					msg.arg1 = TYPE_TOAST;
					msg.obj = "测试完成!";
					myHandler.sendMessage(msg);
					// 绘制图表
					new Thread(new drawCurvelRunnable2()).start();

					// 保存测试数据
					if (isNormalEnd) {
						// Distances under 10 m are rejected: 0.008 km is 8 m, which shows a toast
						// and saves nothing.
						if (SensorsService.dist() * 1000 < 10) {
							Message msgs = new Message();
							msgs.arg1 = TYPE_TOAST;
							msgs.obj = "兄台，你的测试数据好像有点夸张耶~~重新再测别作弊";
							myHandler.sendMessage(msgs);
							log("兄台，你的测试数据好像有点夸张耶~~重新再测别作弊");
						} else {
							saveTestInfo();
						}
					}
					// Records the user action on every finished test, saved or not.
					DbUtils.insertUserClick(context, OperationType.ZdTest);
					if (isFinishActivity) {
						return;
					}
				}
				// Cut to an int: 72.9 is stored as 72.
				oldVeh = (int) SensorsService.vehicleSpeed();
			}
		}
	};

	/**
	 * Written on the UI thread by updateUI_text and read by the drawing threads, so they are
	 * volatile.
	 */
	volatile double dist, speed, totaltime;
	NumberFormat formater = DecimalFormat.getInstance();
	/**
	 * Created on the main thread. It shows the latest wholeBitmap and ignores the message
	 * contents.
	 */
	Handler drawCurveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (wholeBitmap != null) {
				brake_iv_curve.setImageBitmap(wholeBitmap);
			}
		}

	};
	Bitmap wholeBitmap;

	/**
	 * One last drawing after the test ends, using the final cached values.
	 */
	class drawCurvelRunnable2 implements Runnable {
		@Override
		public void run() {
			wholeBitmap = gv.drawYXAxie(dist, totaltime, speed);
			drawCurveHandler.sendEmptyMessage(1);
		}
	}

	class drawCurvelRunnable implements Runnable {
		@Override
		public void run() {
			// Redraws about every 600 ms, and only while the cached speed is positive.
			while (flag && Thread.currentThread() == drawThread) {
				try {
					// 实时绘制曲线,先绘制X轴,发送信息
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

	int counter = 0;
	private int oldVeh = 0;

	/**
	 * Every line is tagged "override" and starts with "brake:".
	 */
	public void log(String str) {
		Log.i("override", "brake:" + str);
	}

}
