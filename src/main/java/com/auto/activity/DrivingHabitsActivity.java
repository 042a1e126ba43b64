/*
 * Shows driving statistics for one vehicle, chosen by its VIN: lifetime totals, the longest single
 * trip, the most recent trip with its hard-acceleration and hard-braking counts, the
 * overspeed-warning count and the latest car check. initData reads these from local SQLite tables
 * into fields, and bindViewData copies the fields into the TextViews. A background thread repeats
 * initData every 5 seconds and sends REFRESH to UIhandler, which calls bindViewData on the main
 * thread. onPause and onDestroy stop that loop by clearing flag, and onResume restarts it.
 * Choosing a car in the car-name dialog replaces vincode and reloads at once, and a missing
 * province is looked up by reverse-geocoding MainActivity's coordinates.
 */
package com.auto.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.QuickShareUtil;
import com.auto.utils.XmlValue;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.text.NumberFormat;
import java.util.HashMap;

/**
 * 驾驶习惯
 */
public class DrivingHabitsActivity extends TitleMenuActivity implements View.OnClickListener{

	private Button btn_main_v3_catalogue;	//侧滑菜单按钮
	private Button btn_driving_habbit_share;	//驾驶习惯分享
	private TextView tv_driving_habbit_carName;	//车型名称
	private TextView tv_driving_habbit_distCount;	//总计行程
	private TextView tv_driving_habbit_timeCount;	//总计时长
	private TextView tv_driving_habbit_distOnce;	//单次最长里程
	private TextView tv_driving_habbit_timeOnce;	//单次最长时间
	private TextView tv_driving_habbit_accelerCount;	//总计急加速
	private TextView tv_driving_habbit_decelerCount;	//总计急减速
	private TextView tv_driving_habbit_province;	//行程分布
	private TextView tv_driving_habbit_fuelCount;	//总计耗油
	private TextView tv_driving_habbit_avgFuel;	//平均油耗
	private TextView tv_driving_habbit_overspeedWarningCount;	//超速提示次数
	private TextView tv_driving_habbit_setRemind;
	private TextView tv_driving_habbit_last;	//上次驾驶行为分析
	private TextView tv_driving_habbit_distLast;	//上次行程
	private TextView tv_driving_habbit_speedAveLast;	//上次平均时速
	private TextView tv_driving_habbit_timeCountLast;	//上次用时	
	private TextView tv_driving_habbit_literAvgLast;	//上次平均油耗	
	private TextView tv_driving_habbit_accelerCountLast;	//上次急加速
	private TextView tv_driving_habbit_decelerCountLast;	//上次急减速
	private TextView tv_driving_habbit_checkScore;	//上次体检分数
	private TextView tv_driving_habbit_checkInfo;	//上次体检信息
	private Button btn_driving_history;
	
	/**
	 * Message code that UIhandler turns into a bindViewData call; it is the only code the
	 * background thread sends.
	 */
	private static final int REFRESH = 1;
	
	/**
	 * VIN whose data is shown. It is set in onCreate and by the car dialog, and while it is empty,
	 * onResume and the refresh loop skip initData.
	 */
	private String vincode = "";
	private String userId_String = "";
	private int userId_int = 0;
	private int vinId = 0;
	private String carType = "";
	private String carSeries = "";
	
	/**
	 * Query results cached for bindViewData. initData assigns a field only when its query returns
	 * a row, so a field keeps its previous value otherwise, for example after switching to a car
	 * that has no trips yet.
	 */
	private double distCount = 0;
	private double timeCount = 0;
	private int accelerCount = 0;
	private int decelerCount = 0;
	private int fuelCount = 0;
	private double avgFuel = 0;
	private int overspeedWarningCount = 0;
	private int distOnce = 0;
	private double timeOnce = 0;
	private double distLast = 0;
	private int speedAveLast = 0;
	private double timeCountLast = 0;
	private double literAvgLast = 0;
	/**
	 * Id of the latest trip row, which keys the hard-acceleration and hard-braking counts. If no
	 * trip has been found, it stays 0 and those counts are queried with SumarizeId 0.
	 */
	private int sumarizeId = 0;
	private int accelerCountLast = 0;
	private int decelerCountLast = 0;
	
	/**
	 * Row count of the latest-check query, which is limited to one row, so it is 0 or 1.
	 * bindViewData uses it to choose between showing a score and offering a new check.
	 */
	private int checkCount = 0;
	private int score = 0;
	private int faultCodeCount = 0;
	private String faultCodeList = "";
	private String province = "";
	private String tempProvince = "";
	
	/**
	 * Created in onCreate before any geocoding; getProvinceNow passes it to mkSearch.init.
	 */
	private BMapManager bMapManager = null;
	private MKSearch mkSearch = null;
	
	String Tag = ""; 
	/**
	 * Controls the 5-second refresh thread started in onCreate and started again in onResume
	 * after a pause; onPause and onDestroy set it false, onResume sets it true.
	 */
	volatile boolean flag = true;
	
	/**
	 * Volatile so the loop sees a replacement made on the main thread. When onResume starts a new
	 * thread, an older one that is still sleeping fails the identity check when it wakes and
	 * exits, so two loops do not keep running.
	 */
	private Runnable refreshRunnable;
	private volatile Thread refreshThread;
	
	private NumberFormat formater = NumberFormat.getInstance();
	
	//设置handler
	Handler UIhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//在主线程中更新数据
			switch (msg.what) {
			case REFRESH:
				bindViewData();
				break;
			}
		}
	};
	
	/**
	 * Rebuilt on each showSelectCarDialog call. Each entry is "label info\nVIN", and the dialog
	 * click handler recovers the VIN from the text after the newline.
	 */
	String[] vinListItems = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must exist before initData can reach getProvinceNow, which initializes mkSearch with it.
		bMapManager = new BMapManager(getApplication());
		setContentView(R.layout.activity_driving_habbit);
		
		DbUtils.setConnectVin();
		
		mkSearch = new MKSearch();
		// No data is loaded here. The first initData and bindViewData come from onResume, which
		// follows onCreate.
		vincode = DbUtils.queryCarVin();
		
		log("第一次！！！" + vincode);
		initView();
		
		//每5秒刷新一次数据，直到flag被置为false
		refreshRunnable = new Runnable() {
			@Override
			public void run() {
				// Both conditions are checked only before each sleep. A thread that is asleep when
				// onPause clears flag still runs one more reload and sends REFRESH before it
				// exits.
				while(flag && Thread.currentThread() == refreshThread){
					try {
						Thread.sleep(5000);
						log("刷新！！！！！！！");
						// Data is reloaded only when a VIN was found at creation or picked since,
						// but the refresh message is sent either way, so the views are rebound
						// every 5 seconds with whatever values the fields already hold.
						if(!vincode.equals("")){
							initData();
						}
						UIhandler.sendEmptyMessage(REFRESH);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Started with flag already true, so the first onResume does not start a second thread.
		refreshThread = new Thread(refreshRunnable);
		refreshThread.start();
	}
	
	//初始化界面
		private void initView() {
			// Four click targets are wired here: the inherited catalogue listener, share, car name
			// (opens the dialog) and history. The check-info listener is attached in bindViewData
			// only when no check exists.
			btn_main_v3_catalogue = (Button) findViewById(R.id.btn_main_v3_catalogue);
			btn_main_v3_catalogue.setOnClickListener(myCatalogueOnClickListener);
			
			btn_driving_habbit_share = (Button) findViewById(R.id.btn_driving_habbit_share);
			btn_driving_habbit_share.setOnClickListener(this);
			
			tv_driving_habbit_carName = (TextView) findViewById(R.id.tv_driving_habbit_carName);
			tv_driving_habbit_distCount = (TextView) findViewById(R.id.tv_driving_habbit_distCount);
			tv_driving_habbit_timeCount = (TextView) findViewById(R.id.tv_driving_habbit_timeCount);
			tv_driving_habbit_distOnce = (TextView) findViewById(R.id.tv_driving_habbit_distOnce);
			tv_driving_habbit_timeOnce = (TextView) findViewById(R.id.tv_driving_habbit_timeOnce);
			tv_driving_habbit_accelerCount = (TextView) findViewById(R.id.tv_driving_habbit_accelerCount);
			tv_driving_habbit_decelerCount = (TextView) findViewById(R.id.tv_driving_habbit_decelerCount);
			tv_driving_habbit_province = (TextView) findViewById(R.id.tv_driving_habbit_province);
			tv_driving_habbit_fuelCount = (TextView) findViewById(R.id.tv_driving_habbit_fuelCount);
			tv_driving_habbit_avgFuel = (TextView) findViewById(R.id.tv_driving_habbit_avgFuel);
			tv_driving_habbit_overspeedWarningCount = (TextView) findViewById(R.id.tv_driving_habbit_overspeedWarningCount);
			tv_driving_habbit_setRemind = (TextView) findViewById(R.id.tv_driving_habbit_setRemind);
			tv_driving_habbit_last = (TextView) findViewById(R.id.tv_driving_habbit_last);
			tv_driving_habbit_distLast = (TextView) findViewById(R.id.tv_driving_habbit_distLast);
			tv_driving_habbit_speedAveLast = (TextView) findViewById(R.id.tv_driving_habbit_speedAveLast);
			tv_driving_habbit_timeCountLast = (TextView) findViewById(R.id.tv_driving_habbit_timeCountLast);
			tv_driving_habbit_literAvgLast = (TextView) findViewById(R.id.tv_driving_habbit_literAvgLast);
			tv_driving_habbit_accelerCountLast = (TextView) findViewById(R.id.tv_driving_habbit_accelerCountLast);
			tv_driving_habbit_decelerCountLast = (TextView) findViewById(R.id.tv_driving_habbit_decelerCountLast);
			tv_driving_habbit_checkScore = (TextView) findViewById(R.id.tv_driving_habbit_checkScore);
			tv_driving_habbit_checkInfo = (TextView) findViewById(R.id.tv_driving_habbit_checkInfo);
			btn_driving_history = (Button)findViewById(R.id.btn_driving_history);
			tv_driving_habbit_carName.setOnClickListener(this);
			
			btn_driving_history.setOnClickListener(this);
		}
		
	//初始化数据
		private void initData() {
			// Runs on the refresh thread as well as on the main thread from onResume and the
			// dialog, so it touches views only through UIhandler.post.
			userId_String = DbUtils.queryUserId(this);
			userId_int = DbUtils.queryUserId2(this);
			vinId = Integer.valueOf(DbUtils.queryVinIdByVincode(this, vincode));
			
			carType = DbUtils.queryCarTypeByVin(this, vincode);
			carSeries = DbUtils.queryCarSeriesByVin(this, vincode);
			
			//历史数据统计
			Cursor cursor1 = DbUtils.getDb(this).rawQuery("Select * from t_vin_statics where VinCode is ? and StaticsType is " + "5", new String[]{vincode});
			if(cursor1.getCount() > 0){
				cursor1.moveToNext();
				distCount = cursor1.getDouble(cursor1.getColumnIndex("DistCount"));
				timeCount = cursor1.getDouble(cursor1.getColumnIndex("TimeCount"));
				accelerCount = cursor1.getInt(cursor1.getColumnIndex("AccelerCount"));
				decelerCount = cursor1.getInt(cursor1.getColumnIndex("DecelerCount"));
				fuelCount = cursor1.getInt(cursor1.getColumnIndex("FuelCount"));
				avgFuel = cursor1.getDouble(cursor1.getColumnIndex("AvgFuel"));
				province = cursor1.getString(cursor1.getColumnIndex("Province"));
			}
			DbUtils.close(cursor1);
			// A blank or "null" province starts a reverse geocode. Once the geocode result sets
			// the field, later passes skip it, unless a row with a null Province overwrites the
			// field again, which triggers a geocode on each 5-second pass.
			if(province == null || province.equals("") || province.equals("null")){
				getProvinceNow();
			}else{
				final String provinceText = province;
				// Posted because this method may run off the main thread.
				UIhandler.post(new Runnable() {
					@Override
					public void run() {
						tv_driving_habbit_province.setText("行程分布：" + provinceText);
					}
				});
			}
			
			//超速预警	驾驶习惯-超速提醒-累计提醒次数
			Cursor cursor8 = DbUtils.getDb(this).rawQuery("Select count(Id) from t_overspeed_warning where VinCode is ?", new String[]{vincode});
			if(cursor8.getCount() > 0){
				cursor8.moveToNext();
				overspeedWarningCount = cursor8.getInt(cursor8.getColumnIndex("count(Id)"));
			}
			DbUtils.close(cursor8);
			
			//记录最长一次的里程
			Cursor cursor2 = DbUtils.getDb(this).rawQuery("Select * from t_medal where UserId is " + userId_int + " and Type is " + "10", null);
			if(cursor2.getCount() > 0){
				cursor2.moveToNext();
				distOnce = cursor2.getInt(cursor2.getColumnIndex("Notch"));
			}
			DbUtils.close(cursor2);
			
			//记录最长一次的时间
			Cursor cursor3 = DbUtils.getDb(this).rawQuery("Select * from t_medal where UserId is " + userId_int + " and Type is " + "30", null);
			if(cursor3.getCount() > 0){
				cursor3.moveToNext();
				timeOnce = cursor3.getInt(cursor3.getColumnIndex("Notch"));
			}
			DbUtils.close(cursor3);
			
			//上一次行程
			Cursor cursor4 = DbUtils.getDb(this).rawQuery("select * from t_travel_data_summarize where VinId is " + vinId + " and UserId is " + userId_int + " order by StartDate desc limit 1", null);
			if(cursor4.getCount() > 0){
				cursor4.moveToNext();
				distLast = cursor4.getDouble(cursor4.getColumnIndex("Dist"));
				speedAveLast = cursor4.getInt(cursor4.getColumnIndex("VehicleSpeedAve"));
				timeCountLast = cursor4.getDouble(cursor4.getColumnIndex("CountSecond"));
				literAvgLast = cursor4.getDouble(cursor4.getColumnIndex("LiterAvg"));
				sumarizeId = cursor4.getInt(cursor4.getColumnIndex("Id"));
			}
			DbUtils.close(cursor4);
			
			//急加速
			Cursor cursor5 = DbUtils.getDb(this).rawQuery("select count(Id) from t_accelerate_log where Type is 1 and SumarizeId is " + sumarizeId, null);
			if(cursor5.getCount() > 0){
				cursor5.moveToNext();
				accelerCountLast = cursor5.getInt(cursor5.getColumnIndex("count(Id)"));
			}
			DbUtils.close(cursor5);
			
			//急减速
			Cursor cursor6 = DbUtils.getDb(this).rawQuery("select count(Id) from t_accelerate_log where Type is 2 and SumarizeId is " + sumarizeId, null);
			if(cursor6.getCount() > 0){
				cursor6.moveToNext();
				decelerCountLast = cursor6.getInt(cursor6.getColumnIndex("count(Id)"));
			}
			DbUtils.close(cursor6);
			
			//车况体检
			Cursor cursor7 = DbUtils.getDb(this).rawQuery("select * from t_car_check_statics where VinCode is ? order by CheckTime desc limit 1", new String[]{vincode});
			checkCount = cursor7.getCount();
			if(checkCount > 0){
				cursor7.moveToNext();
				score = cursor7.getInt(cursor7.getColumnIndex("Score"));
				faultCodeCount = cursor7.getInt(cursor7.getColumnIndex("FaultCodeCount"));
				faultCodeList = cursor7.getString(cursor7.getColumnIndex("FaultCodeList"));
			}
			DbUtils.close(cursor7);
		}
	
	//绑定数据
	private void bindViewData() {
		// Must run on the main thread; it is called from UIhandler, onResume and the car dialog.
		tv_driving_habbit_carName.setText(carSeries + " " + carType);
		tv_driving_habbit_distCount.setText("累计行程：" + FormatUtils.format_1fra(distCount) + "公里");
		// The seconds value is cast to long, so any fraction is dropped before
		// DateTime.calculateTime3 formats it.
		tv_driving_habbit_timeCount.setText("时长：" + DateTime.calculateTime3((long)timeCount));
		tv_driving_habbit_distOnce.setText("单次最长：" + FormatUtils.format_1fra(distOnce) + "公里");
		tv_driving_habbit_timeOnce.setText("时长：" + DateTime.calculateTime3((long)timeOnce));
		
		tv_driving_habbit_accelerCount.setText("累计急加速：" + accelerCount + "次");
		tv_driving_habbit_decelerCount.setText("急刹车：" + decelerCount + "次");
		
		tv_driving_habbit_fuelCount.setText("累计用油：" + FormatUtils.format_0fra(fuelCount) + "L");
		// A zero average shows a dash instead of a number; the same applies to the last trip's
		// average below.
		if(avgFuel == 0){
			tv_driving_habbit_avgFuel.setText("平均油耗：-");
		}else{
			tv_driving_habbit_avgFuel.setText("平均油耗：" + FormatUtils.format_1fra(avgFuel) + "L/100KM");	
		}
		
		tv_driving_habbit_overspeedWarningCount.setText("超速预警提示次数：" + overspeedWarningCount + "次");
		// The heading reads "本次" only while Bluetooth is connected and the connected VIN equals
		// the displayed one; otherwise it reads "上次".
		if(BluetoothService.isConnected() && SensorsService.vinCode().equals(vincode))
			tv_driving_habbit_last.setText("本次驾驶行为分析");
		else
			tv_driving_habbit_last.setText("上次驾驶行为分析");
		
		tv_driving_habbit_distLast.setText("行程：" + FormatUtils.format_1fra(distLast) + "公里");
		tv_driving_habbit_speedAveLast.setText("平均时速：" + speedAveLast + "KM/H");
		tv_driving_habbit_timeCountLast.setText("用时：" + DateTime.calculateTime3((long)timeCountLast));
		if(literAvgLast == 0){
			tv_driving_habbit_literAvgLast.setText("平均油耗：-");
		}else{
			tv_driving_habbit_literAvgLast.setText("平均油耗：" + FormatUtils.format_1fra(literAvgLast) + "L/100KM");
		}
		tv_driving_habbit_accelerCountLast.setText("急加速：" + accelerCountLast + "次");
		tv_driving_habbit_decelerCountLast.setText("急刹车：" + decelerCountLast + "次");
		
		//车况体检
		if(checkCount > 0){
			tv_driving_habbit_checkScore.setText("最近体检：" + score + "分");
			if(faultCodeCount > 0){
				tv_driving_habbit_checkInfo.setVisibility(View.VISIBLE);
				tv_driving_habbit_checkInfo.setText("故障码：" + faultCodeList);
				tv_driving_habbit_checkInfo.setTextColor(getResources().getColor(R.color.gray_char));
			}else{
				tv_driving_habbit_checkInfo.setVisibility(View.GONE);
			}
		}else{
			tv_driving_habbit_checkScore.setText("最近暂无体检");
			if(BluetoothService.isConnected() && SensorsService.vinCode().equals(vincode)){
				tv_driving_habbit_checkInfo.setVisibility(View.VISIBLE);
			}else{
				tv_driving_habbit_checkInfo.setVisibility(View.GONE);
			}
			
			tv_driving_habbit_checkInfo.setText("立即体检");
			tv_driving_habbit_checkInfo.setTextColor(getResources().getColor(R.color.bg_red3));
			tv_driving_habbit_checkInfo.setOnClickListener(this);
		}
	}
	
	private void getProvinceNow() {
		log("需要搜索当前省份");
		// init is called again on each lookup and replaces the listener; only the address result
		// is handled.
		mkSearch.init(bMapManager, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo result, int error) {
				log("在搜索中");
				MKGeocoderAddressComponent mk = result.addressComponents;
				// The province text is updated only when error is 0; otherwise the field keeps its
				// old value and the next pass tries again.
				if(error == 0){
					province = mk.province;
					log("当前省份" + province);
					tv_driving_habbit_province.setText("行程分布：" + province);
				}
			}
		});
		
		// Degrees are scaled by 1E6 to integer microdegrees for GeoPoint, for example 39.915
		// becomes 39915000.
		mkSearch.reverseGeocode(new GeoPoint((int)(MainActivity.latitude*1E6), (int)(MainActivity.longitude*1E6)));
	}

	public void log(String message) {
		Tag = "override " + getClass().getSimpleName();
		Log.i(Tag, ":" + message);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_driving_habbit_share){
			// The share text mixes lifetime totals with the latest trip's acceleration and braking
			// counts, not the lifetime ones.
			String shareContent = "#汽车管家#" + carSeries + "使用行车伴侣累计行驶了" + FormatUtils.format_1fra(distCount) + "公里，时长：" + DateTime.calculateTime3((long)timeCount) + "，单次最长：" + FormatUtils.format_1fra(distOnce)+ "公里，累计用油：" + FormatUtils.format_0fra(fuelCount)+ "L，急加速：" + accelerCountLast + "次，急刹车：" + decelerCountLast + "次" + " @汽车管家@汽车网评";
			
			QuickShareUtil q = new QuickShareUtil(context);
			q.SceenCutAndShare(shareContent);
		}else if(v.getId() == R.id.tv_driving_habbit_checkInfo){
			// The check screen opens only while Bluetooth is connected; otherwise a toast explains
			// why.
			if(BluetoothService.isConnected()){
				Intent intent = new Intent(DrivingHabitsActivity.this, CarCheckingActivity_v2.class);
				startActivity(intent);
			}else{
				GeneralHelper.toastShort(DrivingHabitsActivity.this, "OBD未连接，无法进行体检！");
			}
		}else if(v.getId() == R.id.btn_driving_history){
			Intent intent = new Intent(DrivingHabitsActivity.this, DrivingHistoryActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.tv_driving_habbit_carName){
			showSelectCarDialog();	//展示选择车辆的窗口
		}
	}

	private void showSelectCarDialog() {
		/**
		 * 查询t_vin中的历史车辆
		 */
		Cursor vin_cursor = db.rawQuery("SELECT Brand,CarSeries,VinCode FROM t_vin ORDER BY LastUseTime DESC", null);
		
		if(vin_cursor.getCount() > 0){
			vinListItems = new String[vin_cursor.getCount()];
			int index = 0;
			SensorsService.vinCode();
			while(vin_cursor.moveToNext()){
				new HashMap<String, Object>();
				// The label falls back to "未知" when Brand is blank or "null", and CarSeries is
				// appended only after a valid brand.
				String brand = "未知";
				if(vin_cursor.getString(vin_cursor.getColumnIndex("Brand")) != null && !vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("") && !vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("null")){
					brand = vin_cursor.getString(vin_cursor.getColumnIndex("Brand")) + " ";
					if(vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")) != null && !vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")).equals("null")){
						brand += vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"));
					}
				}
				String VinCode = vin_cursor.getString(vin_cursor.getColumnIndex("VinCode"));
				String info = "";
				// Marks the entry whose VIN matches the connected one with "(已连接)".
				if(SensorsService.vinCode() != null && SensorsService.vinCode().length() > 0 && SensorsService.vinCode().equals(VinCode)){
					info = "(已连接)";
				}
				// For example, an entry reads "Brand Series (已连接)\n" followed by the VIN, which
				// the click handler splits on the newline.
				vinListItems[index] = brand + " " + info + "\n" + VinCode;
				index++;
			}
		}else{
			vinListItems = new String[]{"未发现车辆信息(请手动输入)"};
		}
		
		// The sentinel entry for an empty table shows a toast instead of a dialog.
		if(vinListItems[0].contains("未发现车辆信息")){
			GeneralHelper.toastLong(context, "暂无车辆信息！");
		}else{
			new AlertDialog.Builder(context).setTitle("选择车辆").setItems(vinListItems, new DialogInterface.OnClickListener() {
				
				@Override	
				public void onClick(DialogInterface dialog, int which) {
					int indexof = vinListItems[which].indexOf("\n");
					String vin = vinListItems[which].substring(indexof+1,vinListItems[which].length());
					
					//VIN码长度不为17位视为无效记录，删除后重新展示
					if(vin.length() != 17){
						db.execSQL("DELETE FROM t_vin WHERE VinCode is ?", new Object[]{vin});
						dialog.dismiss();
						showSelectCarDialog();
					}else{
						// The new VIN is stored in the shared car map and DbUtils, then data is
						// reloaded and bound here on the main thread instead of waiting up to 5
						// seconds for the loop.
						XmlValue.CarInfoMap.put("Vin", vin);
						vincode = vin;
						DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
						initData();
						bindViewData();
						dialog.dismiss();
						
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DbUtils.setConnectVin();
		// Reloads right away so returning to the screen does not show stale values until the next
		// 5-second tick.
		if(!vincode.equals("")){
			initData();
		}
		bindViewData();
		// A false flag means onPause stopped the loop, so a fresh thread is started; setting flag
		// after assigning refreshThread lets the new thread pass its loop check.
		if(!flag){
			refreshThread = new Thread(refreshRunnable);
			flag = true;
			refreshThread.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the refresh loop after its current sleep.
		flag = false;
		DbUtils.setUserSelectVin();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops refreshing while the activity is not in the foreground; onResume restarts it.
		flag = false;
	}

	
}
