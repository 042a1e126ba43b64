/*
 * Runs a timed acceleration test of type 4 and keeps its result. initSensor starts three worker
 * threads that share the volatile flag and the thread fields. One polls BluetoothService into
 * SensorsService. One adds up test time while speed is above 0 and at most 100, for up to 60 s.
 * One redraws the curve bitmap from dist, totaltime and speed. When speed leaves that window, the
 * timing thread saves the run to t_profession_test with a screenshot and sample rows, and a
 * background thread posts it to a server and writes the returned rank back; workers reach the UI
 * only through the two handlers and runOnUiThread.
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

public class Test_Gl_JsActivity_v2 extends Activity {
	/**
	 * Shared run switch for all three test loops; onPause, onDestroy and the stop branch clear it,
	 * and only initSensor sets it back to true.
	 */
	private volatile boolean flag = true;
	private static final int TYPE_UPDATE_RANK = 1;
	private static final int TYPE_TOAST = 2;
	private static final int TYPE_CAPTURE = 3;
	private CarInfo car = CarInfo.getInstance();
	private User user = User.getInstance();
	/**
	 * Makes the start toast fire on the first timed pass only; initSensor does not set it back, so
	 * the toast shows once per activity instance.
	 */
	private boolean testStart = true;
	/**
	 * Set by initSensor when a test begins; it is saved as TestTime, sent as createDate, and used
	 * as the match key for the rank updates in submitDataAndGetRank.
	 */
	private String testTime = "";
	/**
	 * Each loop compares the current thread with its field, so assigning a new thread here makes
	 * the older loop stop on its next check even though flag is true again.
	 */
	private volatile Thread readDataThread = null;
	private volatile Thread startThread = null;
	private volatile Thread drawThread = null;
	/**
	 * Set by the back button while the reader runs, so the timing loop and the reader break out
	 * before the activity finishes.
	 */
	private boolean isFinishActivity = false;
	

	private GraphProfessionView gv;
	
	private ImageView bgl_iv_curve;//画布
	private TextView bgl_tv_profession_time;//加速时间
	private TextView bgl_tv_profession_maxspeed;//最大车速
	private TextView bgl_tv_profession_carbrand;//车辆品牌
	private TextView bgl_tv_profession_carseries;//所属车系
	private TextView bgl_tv_profession_carproduct;//生产年份
	private TextView bgl_tv_profession_carcurrentdist;//当前里程
	private TextView bgl_tv_profession_cartype;//所属车型
	private TextView bgl_tv_profession_rank_descr;//排名说明
	private TextView bgl_tv_profession_rank;//当前排名
	private Button bgl_btn_back;//返回
	private Button bgl_btn_recheck;//重新测试
	private Button bgl_btn_share;//分享
	Context context ;
	/**
	 * Shared formatter fixed to exactly two fraction digits in init_UI, e.g. 12.3 becomes 12.30;
	 * it formats the time label, the mileage label and the uploaded testDist.
	 */
	NumberFormat formater = DecimalFormat.getInstance();
	
	
	int screenWidth;
	int screenHeight;
	
	
	/**
	 * Built with the no-argument constructor during field setup on the main thread, so it handles
	 * messages there; arg1 picks the action, TYPE_UPDATE_RANK reading pm and sample from the
	 * bundle and TYPE_TOAST showing obj as text.
	 */
	private Handler myHandler = new Handler(){//更新主UI线程消息队列
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.arg1;
			if (type == TYPE_UPDATE_RANK) {//更新当前排名
				String pm = msg.getData().getString("pm");
				String sample = msg.getData().getString("sample");
				bgl_tv_profession_rank.setVisibility(View.VISIBLE);
				bgl_tv_profession_rank.setText("当前排名:"+pm);
				bgl_tv_profession_rank_descr.setText("有"+sample+"辆同类型车参与测试");
			} else if(type == TYPE_TOAST){//提示
				String str = (String)msg.obj;
				GeneralUtils.toastShort(Test_Gl_JsActivity_v2.this,str);
			} 
		}
	};

	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// readDataThread has been set by initSensor once the activity is resumed; the flag
			// only matters while the loops are still running.
			if (id == R.id.bgl_btn_back) {
				if(readDataThread.isAlive()){
					isFinishActivity = true;
				}
				finish();
			} 
			if (id == R.id.bgl_btn_recheck) {//重新测试
				//检查当前车速是否为0
				
				SensorsService.SensorsDataHandler(BluetoothService.getData("010D"),"010D");
				SensorsService.SensorsDataHandler(BluetoothService.getData("010C"),"010C");
			
				// A fresh reading of both codes goes into SensorsService just above, so this check
				// uses current speed; a new test starts only below 0.1 and only once the previous
				// reader thread has ended.
				if(SensorsService.vehicleSpeed() < 0.1){//符合测试环境，开始测试
					
					if(readDataThread.isAlive()){
						GeneralUtils.toastShort(Test_Gl_JsActivity_v2.this,"正在测试中...");
					}else{
						// init(4) resets the labels and reloads the last rank, then initSensor
						// zeroes the counters and starts a new set of threads.
						init(4);
						initSensor();
					}
					
				}else {
					GeneralUtils.toastShort(Test_Gl_JsActivity_v2.this,"请将时速下调到0再进行测试!");
				}
				
			} else if (id == R.id.bgl_btn_share) {
				// Records the share click, then opens HandwritingActivity with a screenshot taken
				// now and the generated share text.
				DbUtils.insertUserClick(context, OperationType.ShareGlTest);
	        	String content = ShareTextUtil.getWeiboSendText(1, 4);
	        	Intent intent = new Intent(Test_Gl_JsActivity_v2.this,HandwritingActivity.class);
	            intent.putExtra("path", quickShareUtil.onlyScreenCaptrue());
	            intent.putExtra("content", content);
	        	  startActivity(intent);
			}
		}
	};
	
	QuickShareUtil  quickShareUtil = new QuickShareUtil(this);

	
	/**
	 * Polls code 010D through BluetoothService into SensorsService with no pause, keeping
	 * vehicleSpeed current for the timing loop.
	 */
	Runnable readDataRunnable = new Runnable() {
		@Override
		public void run() {
			while (flag && Thread.currentThread() == readDataThread) {
				SensorsService.SensorsDataHandler(BluetoothService
					.getData("010D"),"010D");

			if(isFinishActivity){
				break;
			}
			}
		}
	};

	/**
	 * Main-thread handler that shows whatever bitmap a draw thread last stored in wholeBitmap; the
	 * message itself carries nothing.
	 */
	Handler drawCurveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (wholeBitmap != null) {
				bgl_iv_curve.setImageBitmap(wholeBitmap);
			}
		}
	};
	Bitmap wholeBitmap;
	int counter = 0;
	/**
	 * Timing loop with three cases. At speed 40 with 5 s elapsed it keeps timing; at speed 105, or
	 * after 61 s while still moving, it stops and saves; at speed 0 it idles in 50 ms steps.
	 */
	Runnable start_Runnable = new Runnable() {
		@Override
		public void run() {
			long lastTick = 0;
			while (flag && Thread.currentThread() == startThread) {
				// The test only counts while speed is above 0, at most 100 and under 60 s total.
				// Each pass adds the time measured since the previous pass; the first adds one
				// 10 ms step.
				if (SensorsService.vehicleSpeed() > 0.0 && SensorsService.vehicleSpeed() <= 100 && SensorsService.testTotalTime() <= 60) {
					try {
						long now = System.nanoTime();
						// The interval includes the previous pass's 10 ms sleep and UI post, e.g.
						// passes 10.4 ms apart add 0.0104 s.
						SensorsService.testing(lastTick == 0 ? 0.01 : (now - lastTick) / 1e9);
						lastTick = now;
						Thread.sleep(10);
						updateUI_text();
						counter++;
						if (testStart) {
							Message msg = new Message();
							msg.arg1 = TYPE_TOAST;
							msg.obj= "测试开始!";
							myHandler.sendMessage(msg);
							testStart = false;
						}
						if(isFinishActivity){//在用户点击返回的时候
							break;
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				} else if(SensorsService.vehicleSpeed() > 0.0) {//停止测试
					// Clearing flag also ends the reader and the draw loop, so the one-shot
					// drawCurvelRunnable2 renders the final curve.
					flag = false;
					Message msg = new Message();
					msg.arg1 = TYPE_TOAST;
					msg.obj= "测试完成!";
					myHandler.sendMessage(msg);
					
					Thread thread = new Thread(new drawCurvelRunnable2());
					thread.start();
					
					// Runs under 3 s are not saved. saveTestInfo, including its screenshot and
					// inserts, runs here on this worker thread.
					if(SensorsService.testTotalTime() < 3.0){
						//弹出信息：亲，你的测试数据好像有点夸张耶~~重新再测别作弊
						Message message = new Message();
						message.arg1 = TYPE_TOAST;
						message.obj= "兄台，你的测试数据好像有点夸张耶~~重新再测别作弊";
						myHandler.sendMessage(message);
						log("兄台，你的测试数据好像有点夸张耶~~重新再测别作弊");
					}else{
						//保存测试结果
						saveTestInfo();
					}
					
					
					
					// Every finished run is recorded as a GlTest click, whether it was saved or
					// not.
					DbUtils.insertUserClick(context, OperationType.GlTest);
					if(isFinishActivity){//在用户点击返回的时候
						break;
					}
				} else {
					// Speed is 0 here. Clearing lastTick keeps standing time out of the next
					// interval, which again starts with a 0.01 s step.
					lastTick = 0;
					try {
						if(isFinishActivity){//在用户点击返回的时候
							break;
						}
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	
	/**
	 * The speed warning only informs the user; the test threads are still started from onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_gl_activity);
		if(SensorsService.vehicleSpeed()>0.0){
			GeneralHelper.toastShort(Test_Gl_JsActivity_v2.this,"该测试功能必须在时速等于0的时候才有效！");
		}
		context = Test_Gl_JsActivity_v2.this;
		// Paired with onDestroy, which sets this back to false and calls setUserSelectVin to undo
		// setConnectVin.
		BaseActivity.isSuspendAllThread = true;
		MyApplication.getInstance().addActivity(this);
		DbUtils.setConnectVin();
		// init_UI must run first because init writes to the text views it looks up.
		init_UI();//初始化UI控件
		init(4);//初始化其它控件
		
		log(screenWidth+"*"+screenHeight);

	}

	/**
	 * Zeroes the SensorsService accumulators and the local draw fields, records testTime and
	 * clears the curve to blank axes. It then starts the reader, timing and draw threads; onResume
	 * and the retest button call it.
	 */
	public void initSensor() {
		SensorsService.dist(0.0);
		SensorsService.testTotalTime(0.0);
		SensorsService.vehicleSpeedAve(0.0);
		SensorsService.maxVehicleSpeed(0.0);
		SensorsService.vehicleSpeedCount(0.0);
		SensorsService.maxEngineRpm(0.0);
		SensorsService.engineRpm(0.0);
		SensorsService.acceleratorPedalPosition(0.0);
		SensorsService.maxAcceleratorPedalPosition(0.0);
		//获取测试时间
		testTime = DateTime.getTimeString();
		
		gv.init();
		bgl_iv_curve.setImageBitmap(gv.drawYXAxie(0, 0, 0));
		// Zeroed draw fields keep the draw loop idle until updateUI_text sees distance again.
		wholeBitmap = null;
		dist = 0;
		totaltime = 0;
		speed = 0;
		flag = true;
		readDataThread = new Thread(readDataRunnable);//开启读取数据的流程
		readDataThread.start();
		startThread = new Thread(start_Runnable);
		startThread.start();
		drawThread = new Thread(new drawCurvelRunnable());
		drawThread.start();
	}

	/**
	 * Resets the time and speed labels, hides the rank, and shows the newest non-blank Rank stored
	 * for TestTypeId; any exception is caught and printed.
	 */
	public void init(int TestTypeId) {
		try {
			//初始化测试相关控件
			bgl_tv_profession_time.setText("0.0");//加速时间
			bgl_tv_profession_maxspeed.setText("0");//车速
			bgl_tv_profession_rank.setVisibility(View.INVISIBLE);//当前排名
			
			Cursor cursor = BaseActivity.db.rawQuery(
				"select Rank from t_profession_test where TestTypeId"
			+ " is "+TestTypeId+" order by TestTime desc",null);
			
			if(cursor.getCount()>0){
				String rank = "";
				// Rows come newest first; ranks that are a single space or empty are skipped and
				// the first other one is shown. rank keeps the last value read, so the no-previous
				// text appears only when that value is empty.
				while (cursor.moveToNext()) {
					 rank = cursor.getString(cursor.getColumnIndex("Rank"));
					 if(rank.equals(" ") || rank.length() <= 0)
							continue;
					bgl_tv_profession_rank_descr.setText("上一次测试排名:"+rank);
					break;
				}
				if(rank.equals("")){
					bgl_tv_profession_rank_descr.setText("暂无上一次测试排名情况.");
				}
			}else{
				bgl_tv_profession_rank_descr.setText("完成测试后才有排名哦!");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores one finished run: a t_profession_test row with an empty Rank, a screenshot row and
	 * the sample rows, all tied to the new row id, then uploads on a background thread.
	 */
	public void saveTestInfo() {
		String testMileage;
		String Rank = "";
		User user = User.getInstance();

		NumberFormat formater = DecimalFormat.getInstance();
		// Distance in km becomes metres with at least two integer digits and up to two decimals,
		// e.g. 0.25 km gives 250 and 0.0053 km gives 05.3.
		formater.setMinimumIntegerDigits(2);
		formater.setMaximumFractionDigits(2);
		testMileage = formater.format(SensorsService.dist() * 1000); 
		
		log("没跳出！！！！！");
		// 保存到数据库 型号，自增IdId,测试项目Id，用户Id，车vin，车型，车系，测试时间，车速，里程，测试用时，最大油门，地点的经度和纬度
		ContentValues values = new ContentValues();
		values.put("TestTypeId", 4);
		values.put("UserId", user.getId());
		values.put("UserName", user.getUserName());
		values.put("VinCode", XmlValue.CarInfoMap.get("Vin"));
		values.put("CarSeries", XmlValue.CarInfoMap.get("CarSeries"));
		values.put("CarType", XmlValue.CarInfoMap.get("CarType"));
		values.put("TestTime", testTime);
		values.put("MaxVehicleSpeed", SensorsService.maxVehicleSpeed());
		values.put("TestMileage", testMileage);
		values.put("TestTotalTime", SensorsService.testTotalTime());
		values.put("MaxAcceleratorPedalPosition",
			SensorsService.maxAcceleratorPedalPosition());
		values.put("Longitude", MainActivity.longitude);
		values.put("Latitude", MainActivity.latitude);
		values.put("Rank", Rank);

		// SQLiteDatabase.insert returns the new row id, or -1 on failure; that id links the image
		// row, the detail rows and the upload to this run.
		int id = (int)DbUtils.getDb(context).insert("t_profession_test", null, values);

		//屏幕截屏
		String path = Environment.getExternalStorageDirectory()
			+ "/qcwp/img_history/";
		String fileName = "";
		// CaptureUtil_v2 receives an empty name and returns the file name it used, which is joined
		// to the folder for ImagePath.
		fileName = CaptureUtil_v2.shootWithWater(
			(Activity) context, path,fileName);

		// 保存到数据库
		values = new ContentValues();
		values.put("ProfessionId", id);
		values.put("ImagePath", path + fileName);
		values.put("Time", DateTime.getTimeString());
		DbUtils.getDb(context).insert(
			"t_profession_his_image", null, values);
		//保存测试详细数据到数据库
		insertProfessionTestDetail(id);
		
		log("进行数据上传");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The upload thread waits 500 ms before checking the network; the VIN
					// statistics thread starts whether or not the upload ran.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(NetworkUtils.isNetworkAwailable(context)){
					log("start submitDataAndGetRank");
					//获取网络排名
					submitDataAndGetRank(id);
				}
				
				//进行vin统计
				log("对测试数据进行VIN统计");
				new Thread(new VinStaticsLocalRunnable(context)).start();
			}
		}).start();
		
	}
	 /**
     * 保存测试详细数据
     */
    private void insertProfessionTestDetail(int ProId){
			// 保存到数据库
		    DbUtils.getDb(context).beginTransaction();
		    // All samples are inserted in one transaction, reusing one ContentValues whose Speed,
		    // Dist and Second are overwritten on each pass.
		    ContentValues values = new ContentValues();
			values.put("UserId", User.getInstance().getId());
			values.put("ProfessionId", ProId);
			values.put("TypeId", 4);
			// The loop is bounded by graphListY's size, so graphListX2 (speed) and graphListX
			// (seconds) must hold at least as many entries.
			for (int i = 0; i < GraphProfessionView.graphListY.size(); i++) {
				values.put("Speed", GraphProfessionView.graphListX2.get(i));
				values.put("Dist", GraphProfessionView.graphListY.get(i));
				values.put("Second", GraphProfessionView.graphListX.get(i));
				DbUtils.getDb(context).insert("t_profession_test_detail", null,
						values);
			}
			// Marking the transaction successful before endTransaction makes endTransaction commit
			// all sample rows together.
			DbUtils.getDb(context).setTransactionSuccessful();
			DbUtils.getDb(context).endTransaction();
	}
	/**
	 * Posts the run and its sample rows as a URL-encoded form. On HTTP 200 with status 1 it writes
	 * pm, pmst, sample and samplest back, shows the rank, stores the returned integral and, if
	 * still resumed, takes another screenshot for the same run; every exception goes to
	 * BaseActivity.exceptionHandler.
	 */
	public void submitDataAndGetRank(int id) {
		try {
			// Http请求的类
			HttpClient httpclient = new DefaultHttpClient();
			// 更新主UI线程正在获取排名
			Message msg = new Message();
			msg.arg1 = TYPE_TOAST;
			msg.obj= "正在获取排名...";		
			myHandler.sendMessage(msg);	
		

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "json_add"));
			params.add(new BasicNameValuePair("vinVo.vinCode",XmlValue.CarInfoMap.get("Vin")));
			params.add(new BasicNameValuePair("userVo.userName", user.getUserName()));
			params.add(new BasicNameValuePair("professionTestTypeVo.id", "4"));
			params.add(new BasicNameValuePair("createDate",  testTime.replace(" ", "T")));
			params.add(new BasicNameValuePair("maxSpeed", SensorsService.maxVehicleSpeed()+""));
			// This uses the shared two-decimal formatter, so 401.5 m is sent as 401.50 while
			// TestMileage was saved as 401.5.
			params.add(new BasicNameValuePair("testDist", formater.format(SensorsService.dist() * 1000)+""));
			params.add(new BasicNameValuePair("testTime", SensorsService.testTotalTime()+""));
			params.add(new BasicNameValuePair("pointx", MainActivity.longitude+""));
			params.add(new BasicNameValuePair("pointy", MainActivity.latitude+""));

            // t_profession_test_detail
            // ProfessionId being id
            Cursor cur = DbUtils.getDb(context).rawQuery(
                    "select * from t_profession_test_detail where "
                            + DbUtils.getWhereUserId() + " and ProfessionId is "
                            + id, null);
            // Each stored sample adds three indexed fields, e.g. the first gives
            // professionTestDetailVos[0].speed, .time and .dist, with time taken from the Second
            // column.
            if (cur.getCount() > 0) {
                int i = 0;
                while (cur.moveToNext()) {
                    params.add(new BasicNameValuePair("professionTestDetailVos[" + i + "].speed","" + cur.getDouble(cur.getColumnIndex("Speed"))));
                    params.add(new BasicNameValuePair("professionTestDetailVos[" + i + "].time","" + cur.getDouble(cur.getColumnIndex("Second"))));
                    params.add(new BasicNameValuePair("professionTestDetailVos[" + i + "].dist","" + cur.getDouble(cur.getColumnIndex("Dist"))));
                    i++;
                }
            }
 			DbUtils.close(cur);

			String request = "http://www.autotest.example/json/doProfessionTest.action";
			HttpPost httppost = new HttpPost(request);// 创建post请求对象
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			// 添加到请求对象后面
			httppost.setEntity(entity);

			// 响应模型
			HttpResponse response;

			// 发送POST请求
			response = httpclient.execute(httppost);

			// 获取响应状态码
			int statusCode = response.getStatusLine().getStatusCode();
			// 检测是否请求成功
			if (statusCode == 200) {
				// 获取反馈数据:xml/html/json
				String str = EntityUtils.toString(response.getEntity());
				log(str+"!!!!!!!!!!!!!!!!!!!!");

				// Every value is read with getString, so a missing key or a non-numeric status
				// throws and lands in the catch below.
				JSONObject root_Json = new JSONObject(str);
				
				// 获取状态码、排名、样本数
				 int status = Integer.parseInt(root_Json.getString("status").toString()); //对方返回的执行状态
				 String pm = root_Json.getString("pm").toString();//该测试项目当前的排名
				 String pmst = root_Json.getString("pmst").toString();//同一车系排名
				 String sample = root_Json.getString("sample").toString();//该测试项目全部试样本数
				 String samplest = root_Json.getString("samplest").toString();//同一车系试样本数
				 log("当前排名："+pm);
				
				//如果保存成功，更新本地数据库IsUpload=1,RankSameType=pmst,Rank=pm，Sample=sample ，SampleSameType=samplest
				if(status == 1){
					// Rows are matched by TestTime, not by the inserted id, so each update touches
					// every row that shares this timestamp.
					BaseActivity.isDBintransaction();	
					//将IsUpload更新为1
					BaseActivity.db.execSQL("UPDATE t_profession_test set IsUpload = 1 where TestTime = ?", new Object[]{testTime});
					//更新数据库RankSameType，Rank
					BaseActivity.db.execSQL("UPDATE t_profession_test set RankSameType = ? where TestTime = ?", new Object[]{pmst, testTime});
					BaseActivity.db.execSQL("UPDATE t_profession_test set Rank = ? where TestTime = ?", new Object[]{pm, testTime});
					BaseActivity.db.execSQL("UPDATE t_profession_test set Sample = ? where TestTime = ?", new Object[]{sample, testTime});
					BaseActivity.db.execSQL("UPDATE t_profession_test set SampleSameType = ? where TestTime = ?", new Object[]{samplest, testTime});
					log("更新数据库IsUpload，RankSameType，Rank成功！");

					//发送更新主UI线程业务,显示排名，排名说明
					msg = new Message();
					msg.arg1 = TYPE_UPDATE_RANK;
					Bundle data = new Bundle();
					data.putString("pm", pm);
					data.putString("sample",sample);
					msg.setData(data);
					myHandler.sendMessage(msg);	
					
					// model is stored as a JSON string and parsed again to reach userVo.integral.
					JSONObject modelJson = new JSONObject(root_Json.getString("model").toString());
					JSONObject userVoJson = new JSONObject(modelJson.getString("userVo"));
					String integral = userVoJson.getString("integral");
					log("目前积分是："+integral);
					DatabaseHelper.updateUserIntegeral(integral);//更新到本地数据库	
					
					// The pause gives the main thread time to handle the rank message before the
					// optional capture.
					Thread.sleep(200);
					
					// onPause sets onResume to false, so no capture is taken while the activity is
					// in the background.
					if(onResume){
						//截屏
						String path = Environment.getExternalStorageDirectory()
								+ "/qcwp/img_history/";
						String fileName = "";
						fileName = CaptureUtil_v2.shootWithWater(
							(Activity) context, path,
							fileName);
						// 保存到数据库
						ContentValues values = new ContentValues();
						values.put("ProfessionId", id);
						values.put("ImagePath", path + fileName);
						values.put("Time", DateTime.getTimeString());
						BaseActivity.db.insert(
									"t_profession_his_image", null, values);	
					}			
					
				}				
			}else{
				log("未能得到测试排名！状态："+statusCode);
			}

		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}
	
	/**
	 * Looks up the views, wires the three buttons to one listener, fills the car labels from
	 * XmlValue.CarInfoMap, and sizes the graph to the screen width and a third of its height.
	 */
	private void init_UI(){
		bgl_iv_curve = (ImageView) findViewById(R.id.bgl_iv_curve);
		bgl_tv_profession_time = (TextView) findViewById(R.id.bgl_tv_profession_time);
		bgl_tv_profession_maxspeed = (TextView) findViewById(R.id.bgl_tv_profession_maxspeed);
		bgl_tv_profession_carbrand = (TextView) findViewById(R.id.bgl_tv_profession_carbrand);
		bgl_tv_profession_carseries = (TextView) findViewById(R.id.bgl_tv_profession_carseries);
		bgl_tv_profession_carproduct = (TextView) findViewById(R.id.bgl_tv_profession_carproduct);
		bgl_tv_profession_carcurrentdist = (TextView) findViewById(R.id.bgl_tv_profession_carcurrentdist);
		bgl_tv_profession_cartype = (TextView) findViewById(R.id.bgl_tv_profession_cartype);
		bgl_tv_profession_rank_descr = (TextView) findViewById(R.id.bgl_tv_profession_rank_descr);
		bgl_tv_profession_rank = (TextView) findViewById(R.id.bgl_tv_profession_rank);
		
		bgl_btn_back = (Button) findViewById(R.id.bgl_btn_back);
		bgl_btn_recheck = (Button) findViewById(R.id.bgl_btn_recheck);
		bgl_btn_share = (Button) findViewById(R.id.bgl_btn_share);
		
		bgl_btn_back.setOnClickListener(myOnClickListener);
		bgl_btn_recheck.setOnClickListener(myOnClickListener);
		bgl_btn_share.setOnClickListener(myOnClickListener);
		
		formater.setMaximumFractionDigits(2);
	    formater.setMinimumFractionDigits(2);
	    
	    CarInfo.getInstance();
	    bgl_tv_profession_carbrand.setText("汽车品牌:"+XmlValue.CarInfoMap.get("Brand"));
	    bgl_tv_profession_carseries.setText("所属车系:"+XmlValue.CarInfoMap.get("CarSeries"));
	    bgl_tv_profession_carproduct.setText("生产年份:"+XmlValue.CarInfoMap.get("ProductiveYear"));
	    bgl_tv_profession_carcurrentdist.setText("当前里程:"+formater.format(SensorsService.beginMileage())+"KM");
	    bgl_tv_profession_cartype.setText("所属车型:"+XmlValue.CarInfoMap.get("CarType"));
	    
	    
        WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenHeight = display.getHeight() ;
		screenWidth = display.getWidth();
		
	    gv = new GraphProfessionView(screenWidth,screenHeight/3,1,2);
	}
	/**
	 * Foreground state, read by submitDataAndGetRank before its second screenshot.
	 */
	boolean onResume = true;
	/**
	 * Each return to the foreground starts a fresh test through initSensor, dropping any counters
	 * from before the pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		onResume = true;
		initSensor();//初始化传感器
	}

	
	/**
	 * 根据DIST和时间和速度，绘制曲线
	 */
	private void graphGUI(){
		changeGUI();
	}
    volatile double dist;
	volatile double totaltime;
	volatile double speed;
	/**
	 * Redraws on the main thread from the draw fields, only once some distance exists, and logs
	 * the drawing time in nanoseconds.
	 */
	private void changeGUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(SensorsService.dist()>0){
					long start1 = System.nanoTime();
					bgl_iv_curve.setImageBitmap(gv.drawYXAxie(dist,totaltime,speed));
					long end1 = System.nanoTime();
					log("计算花费时间，　　　　　　自动增长："+(end1 - start1)+"---------------");
				}
		
				
			}
		});
		
	}
	
	/**
	 * Posted from the timing thread. It writes the draw fields that drawCurvelRunnable reads on
	 * another thread, which is why those fields are volatile.
	 */
	private void updateUI_text() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 if(SensorsService.dist()>0){
					 // dist is converted to metres. The max-speed label shows the top speed
					 // truncated to an integer.
					 dist = SensorsService.dist()*1000;
					 speed = SensorsService.maxVehicleSpeed();
					 totaltime = SensorsService.testTotalTime();
					 // The time label shows two decimals, e.g. 7.456 s as 7.46.
					 bgl_tv_profession_time.setText(formater.format(totaltime)+"");
					 bgl_tv_profession_maxspeed.setText((int)(speed)+"");
				 }
			}
		});
	}

	/**
	 * Clearing flag ends all three loops, so a run interrupted by a pause is not saved.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		flag = false;
		onResume = false;
	}

	/**
	 * Undoes onCreate: isSuspendAllThread goes back to false and the VIN choice is restored
	 * through setUserSelectVin. It also stops the loops and removes the activity from
	 * MyApplication.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.isSuspendAllThread = false;
		DbUtils.setUserSelectVin();
		flag = false;
		MyApplication.getInstance().delActivity(this);
		
	}

	public void log(String str) {
		Log.i("override", "bgl:" + str);
	}
	
	/**
	 * Draws only while speed is positive and then sleeps 600 ms; each new bitmap reaches the
	 * screen through wholeBitmap and drawCurveHandler.
	 */
	class drawCurvelRunnable implements Runnable{

		@Override
		public void run() {
			while (flag && Thread.currentThread() == drawThread) {
				try {	
					if(speed > 0){
						wholeBitmap = gv.drawYXAxie(dist,totaltime,speed);
						drawCurveHandler.sendEmptyMessage(1);
						Thread.sleep(600);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * One-shot final draw started when the test stops, because the looping drawer quits once flag
	 * is false.
	 */
	class drawCurvelRunnable2 implements Runnable{

		@Override
		public void run() {
			wholeBitmap = gv.drawYXAxie(dist,totaltime,speed);
			drawCurveHandler.sendEmptyMessage(1);
		}
	};
}
