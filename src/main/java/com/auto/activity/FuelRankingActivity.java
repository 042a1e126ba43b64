/*
 * Shows fuel-consumption rankings from a remote service for the car whose VIN DbUtils reports. The
 * user picks a ranking group (three kinds), a period (one month or total) and, for monthly views,
 * one of the last three months. Each selection change, car choice, month choice or retry calls
 * loadingData, which posts a Volley request built by getParameters. A status-1 reply is unpacked
 * by processData into fields for that group/period pair, and a SHOW_DATA message then redraws the
 * list, summary and prompt. Results for all six pairs are kept in fields, and the two flag fields
 * decide which set is drawn.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.auto.callback.FuelRankingLoadCallBack;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.NetworkUtils;
import com.auto.utils.XmlValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuelRankingActivity extends Activity implements View.OnClickListener,FuelRankingLoadCallBack {
	/**
	 * Message codes for the handler; the first two toggle the no-network panel and SHOW_DATA
	 * redraws everything from the stored fields.
	 */
	private static final int SHOW_NETWORK_UNAWAILABLE = 0x01;
	private static final int CLOSE_NETWORK_UNAWAILABLE = 0x02;
	private static final int SHOW_DATA = 0x03;
	private static final String SERVER_API = "https://www.ranking-service.example/api/doOilApi.action";
	/**
	 * Group codes kept in typeRankingFlag; they overlap numerically with the period codes below,
	 * so the two must never share a variable.
	 */
	private static final int ATTRIBUTE_RANKING = 1;
	private static final int SERIES_RANKING = 2;
	private static final int TYPES_RANKING = 3;
	/**
	 * Period codes kept in dateRankingFlag; only MONTH_RANKING sends an uploadDate parameter.
	 */
	private static final int MONTH_RANKING = 1;
	private static final int TOTAL_RANKING = 2;
	/**
	 * Tell changeRankingSelected which tab group, and so which flag, a click updates.
	 */
	private static final int CHANGE_TYPE_RANKING_SELECTED = 1;
	private static final int CHANGE_DATE_RANKING_SELECTED = 2;
	/**
	 * Row map keys, matched by position to the four item views in to; getRankingList fills exactly
	 * these keys.
	 */
	private static final String[] from = new String[] { "num",
		"carNumber", "carName", "fuel" };
	private static final int[] to = new int[] { R.id.tv_ranking_item_num,
		R.id.tv_ranking_item_user, R.id.tv_ranking_item_car,
		R.id.tv_ranking_item_fuel };
	
	private Context context = null;
	private RequestQueue queue;
	private Button backButton;
	private TextView carText,promptText,timeText;
	private TextView attributeRankingText,seriesRankingText,typesRankingText;
	private TextView monthRankingText,totalRankingText;
	private TextView countText,avgFuelText,newFuelText;
	private String[] vinListItems = null;
	/**
	 * timeListItems holds the three display labels and timeList the matching request values at the
	 * same index; both are refilled each time the month dialog opens.
	 */
	private String[] timeListItems = new  String[3];
	private String[] timeList = new  String[3];
	private ListView rankingList;
	/**
	 * Summary values for each period, shared by all three groups: processData overwrites them on
	 * every reply for that period whatever group was requested.
	 */
	private String monthUploadCount = "-",totalUploadCount = "-";
	private String monthAvgFuel = "-",totalAvgFuel = "-";
	private String monthNewFuel = "-",totalNewFuel = "-";
	/**
	 * Rank per group and period; "-" means no rank yet, and showPrompt shows the no-data text for
	 * "-" or null.
	 */
	private String attributeMonthRanking = "-",attributeTotalRanking ="-";
	private String seriesMonthRanking = "-",seriesTotalRanking ="-";
	private String typesMonthRanking = "-",typesTotalRanking ="-";
	/**
	 * Ranking rows for each group/period pair, replaced wholesale by processData and chosen for
	 * display by showListview.
	 */
	private List<Map<String, String>> attributeMonthRankingList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> attributeTotalRankingList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> seriesMonthRankingList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> seriesTotalRankingList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> typesMonthRankingList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> typesTotalRankingList = new ArrayList<Map<String, String>>();
	private RelativeLayout loadingDataLayout,networkLayout;
	private TextView loadAgainText;
	private String time = "2014-10";
	private String attributeMonthMaxFuel = "-",attributeMonthMinFuel = "-";
	private String attributeTotalMaxFuel = "-",attributeTotalMinFuel = "-";
	private String seriesMonthMaxFuel = "-",seriesMonthMinFuel = "-";
	private String seriesTotalMaxFuel = "-",seriesTotalMinFuel = "-";
	private String typesMonthMaxFuel = "-",typesMonthMinFuel = "-";
	private String typesTotalMaxFuel = "-",typesTotalMinFuel = "-";
	private SimpleAdapter adapter = null;
	/**
	 * Currently selected tab in each group; changeRankingSelected restores the old one to
	 * clickable before marking the new one, so exactly one tab per group is selected.
	 */
	private View preTypeRankingView,preDateRankingView;
	private int typeRankingFlag = ATTRIBUTE_RANKING;
	private int dateRankingFlag = MONTH_RANKING;
	
	/**
	 * Runs on the main thread; SHOW_DATA reads the current flags rather than the ones the request
	 * used, so it draws whichever pair is selected when the message is handled.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_NETWORK_UNAWAILABLE:
				// The isShown checks avoid setting visibility when the panel is already in the
				// wanted state.
				if(!networkLayout.isShown()){
					networkLayout.setVisibility(View.VISIBLE);
				}
				break;
			case CLOSE_NETWORK_UNAWAILABLE:
				if(networkLayout.isShown()){
					networkLayout.setVisibility(View.GONE);
				}
				break;
			case SHOW_DATA:
				// The list, the summary and then the prompt are redrawn from the fields that
				// processData has just filled.
				showListview();
				showRankingData();
				showPrompt();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		MyApplication.getInstance().addActivity(this);
		context = this;
		// The same call is repeated in onDestroy.
		DbUtils.setConnectVin();
		// The queue must exist before loadingData runs below, since every request is added to it.
		queue = Volley.newRequestQueue(context);
		
		initView();
		
		// The time is set from the clock at startup and kept until the user picks a month.
		time = getNowTime();
		// With no network the request is skipped and the panel's retry link later calls
		// loadingData.
		if(NetworkUtils.isNetworkAwailable(context)){
			loadingData(typeRankingFlag, dateRankingFlag);
		}else{
			handler.sendEmptyMessage(SHOW_NETWORK_UNAWAILABLE);
		}
		
	}
	
	private void initView(){
		backButton = (Button)findViewById(R.id.btn_ranking_back);
		carText = (TextView)findViewById(R.id.tv_ranking_car);
		timeText = (TextView)findViewById(R.id.tv_ranking_time);
		countText = (TextView)findViewById(R.id.tv_ranking_month_count);
		avgFuelText = (TextView)findViewById(R.id.tv_ranking_month_fuel_avg);
		newFuelText = (TextView)findViewById(R.id.tv_ranking_month_fuel_new);
		attributeRankingText = (TextView)findViewById(R.id.tv_ranking_class);
		seriesRankingText = (TextView)findViewById(R.id.tv_ranking_series);
		typesRankingText = (TextView)findViewById(R.id.tv_ranking_type);
		rankingList = (ListView)findViewById(R.id.lv_ranking_list);
		promptText = (TextView)findViewById(R.id.tv_ranking_prompt);
		monthRankingText = (TextView)findViewById(R.id.tv_ranking_month);
		totalRankingText = (TextView)findViewById(R.id.tv_ranking_total);
		networkLayout = (RelativeLayout)findViewById(R.id.rl_ranking_network);
		loadAgainText = (TextView)findViewById(R.id.tv_load_again);
		// Underlines the retry link text by setting the paint flag.
		loadAgainText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loadingDataLayout = (RelativeLayout)findViewById(R.id.rl_ranking_loading);
		
		//按车型默认为按类型，时间默认为月
		attributeRankingText.setSelected(true);
		// A selected tab is made non-clickable so tapping it again cannot trigger a reload.
		attributeRankingText.setClickable(false);
		preTypeRankingView = attributeRankingText;
		monthRankingText.setSelected(true);
		monthRankingText.setClickable(false);
		preDateRankingView = monthRankingText;
		
		backButton.setOnClickListener(this);
		carText.setOnClickListener(this);
		loadAgainText.setOnClickListener(this);
		
		attributeRankingText.setOnClickListener(this);
		seriesRankingText.setOnClickListener(this);
		typesRankingText.setOnClickListener(this);
		
		monthRankingText.setOnClickListener(this);
		totalRankingText.setOnClickListener(this);
		timeText.setOnClickListener(this);
	}
	
	private void showSelectCarDialog(){
		// Rows come most recently used first; each becomes one dialog entry of the form "brand
		// series status" newline VIN.
		Cursor vin_cursor = BaseActivity.db.rawQuery("SELECT Brand,CarSeries,VinCode FROM t_vin ORDER BY LastUseTime DESC",null);
		// With no rows a single placeholder entry is stored, and the check further down shows a
		// toast instead of the dialog.
		if (vin_cursor.getCount() > 0) {
			vinListItems = new String[vin_cursor.getCount()];
			int index = 0;
			SensorsService.vinCode();
			while (vin_cursor.moveToNext()) {

				Map<String, String> item = new HashMap<String, String>();
				// The brand falls back to the default text unless the Brand column is non-null,
				// non-empty and not the string "null"; the series is appended only when the brand
				// is valid and the series is neither null nor "null".
				String brand = "未知";
				if (vin_cursor.getString(vin_cursor.getColumnIndex("Brand")) != null && 
						!vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("")
						&& !vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("null")) {
					brand = vin_cursor.getString(vin_cursor.getColumnIndex("Brand")) + " ";
					if (vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")) != null && 
							!vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")).equals("null")) {
						brand = brand	+ vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"));
					}
				}
				String VinCode = vin_cursor.getString(vin_cursor.getColumnIndex("VinCode"));
				String info = "";
				// The connected marker is added only when the service's current VIN is non-empty
				// and equals this row's VIN.
				if(SensorsService.vinCode() != null && SensorsService.vinCode().length()>0 
						&& SensorsService.vinCode().equals(VinCode)){
					info = "(已连接)";
				}
				vinListItems[index] = brand + " " + info + "\n" + VinCode;
				index++;
			}
		}else{
			vinListItems = new String[] { "未发现车辆信息(请手动输入)" };
		}
		if (vinListItems[0].contains("未发现车辆信息")) {
			GeneralHelper.toastLong(context, "暂无车辆信息！");
		}else{
			new AlertDialog.Builder(context).setTitle("选择车辆")
					.setItems(vinListItems, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The VIN is recovered from the label as the text after the newline,
							// so labels must keep the VIN last.
							int indexof = vinListItems[which].indexOf("\n");
							String vin = vinListItems[which].substring(indexof+1, vinListItems[which].length());
							// A value that is not 17 characters long is deleted from t_vin and the
							// dialog is rebuilt from the remaining rows; a 17-character VIN
							// becomes the current car and the rankings reload for it.
							if (vin.length() != 17) {
								BaseActivity.db.execSQL("DELETE FROM t_vin WHERE VinCode is ?", new Object[] { vin });
								dialog.dismiss();
								showSelectCarDialog();
							} else {
								XmlValue.CarInfoMap.put("Vin", vin);
								DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
								dialog.dismiss();
								loadingData(typeRankingFlag, dateRankingFlag);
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
	
	private void showSelectTimeDialog(){
		int year,month;
		// getNowTime gives year-month; the year is the text before the first dash and the month
		// the text after it.
		String nowTime = getNowTime();
		int index = nowTime.indexOf("-");
		year = Integer.parseInt(nowTime.substring(0,index));
		month = Integer.parseInt(nowTime.substring(index+1));
		log("year:"+year+"  month:"+month);
		
		// The list always covers the current month and the two before it, wrapping into the
		// previous year: month 1 of year Y offers Y-1, (Y-1)-12 and (Y-1)-11, and month 2 offers
		// Y-2, Y-1 and (Y-1)-12.
		if(month == 1){
			timeListItems[0] = year + "年-" + month + "月";
			timeListItems[1] = (year-1) + "年-" + 12 + "月";
			timeListItems[2] = (year-1) + "年-" + 11 + "月";

			// Request values are built from parsed integers, so single-digit months carry no
			// leading zero.
			timeList[0] = year + "-" + month;
			timeList[1] = (year-1) + "-" + 12;
			timeList[2] =  (year-1) + "-" + 11;
		}else if(month == 2){
			timeListItems[0] = year + "年-" + month + "月";
			timeListItems[1] = year + "年-" + (month-1) + "月";
			timeListItems[2] = (year-1) + "年-" + 12 + "月";
			
			timeList[0] = year + "-" + month;
			timeList[1] = year + "-" + (month-1);
			timeList[2] =  (year-1) + "-" + 12;		
		}else{
			timeListItems[0] = year + "年-" + month + "月";
			timeListItems[1] = year + "年-" + (month-1) + "月";
			timeListItems[2] = year + "年-" + (month-2) + "月";
			
			timeList[0] = year + "-" + month;
			timeList[1] = year + "-" + (month-1);
			timeList[2] =  year + "-" + (month-2);
		}
		new AlertDialog.Builder(context).setTitle("选择时间(近三个月)")
				.setItems(timeListItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen month is kept in time, which getParameters reads when the
						// request below is sent.
						time = timeList[which];
						timeText.setText(timeListItems[which]);
						loadingData(typeRankingFlag, dateRankingFlag);
						dialog.dismiss();
					}
				}).create().show();
		
	}
	
	/**
	 * Cuts the date string at its last dash, dropping the day part, so YYYY-MM-DD becomes YYYY-MM.
	 */
	private String getNowTime(){
		String tmpTime = DateTime.getDateString();
		int lastIndex = tmpTime.lastIndexOf("-");
		tmpTime = tmpTime.substring(0, lastIndex);
		log("现在是："+tmpTime);
		return tmpTime;
	}
	
	/**
	 * The two flags are captured per request, while time is read only when Volley calls getParams,
	 * so it holds the value current at send time.
	 */
	private void loadingData(final int tmpTypeRankingFlag,final int tmpDateRankingFlag){
		StringRequest sRequest = new StringRequest(Request.Method.POST, SERVER_API, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Empty bodies and the literal strings "null" and "NULL" are ignored,
						// which also covers a body that failed to decode below.
						if (response != null && !response.equals("")&& 
								!response.equals("null") && !response.equals("NULL")) {
							log(response);
							
							final JSONObject jsonObject = JSON.parseObject(response);
							int status = jsonObject.getIntValue("status");

							// Only status 1 stores and shows data; any other status leaves both
							// the stored fields and the screen unchanged.
							if(status == 1){
								processData(tmpTypeRankingFlag,tmpDateRankingFlag,jsonObject);
								handler.sendEmptyMessage(SHOW_DATA);
							}
						}
					}
				}, new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						log("VolleyError:" + error.getMessage());
						// Failures are only logged and handed to the shared exception handler; the
						// screen keeps its previous content.
						DbUtils.exceptionHandler(error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return getParameters(tmpTypeRankingFlag,tmpDateRankingFlag,time);
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String data = null;
				try {
					// The body is decoded as UTF-8 whatever charset the headers name; on failure
					// data stays null and onResponse skips it.
					data = new String(response.data, "UTF-8");
				} catch (Exception e) {
					DbUtils.exceptionHandler(e);
				}
				return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		queue.add(sRequest);
	}
	
	private Map<String ,String> getParameters(int tmpTypeRankingFlag,int tmpDateRankingFlag,String tmpTime){
		Map<String ,String> parameters = new HashMap<String, String>();
		parameters.put("s", "client");
		parameters.put("m", "get.rankings.data");
		parameters.put("vinCode", DbUtils.queryCarVin());
		
		// Group codes map to the server's type values in reverse order: attribute sends "3",
		// series "2", types "1".
		if(tmpTypeRankingFlag == ATTRIBUTE_RANKING){
			parameters.put("type", "3");
		}else if(tmpTypeRankingFlag == SERIES_RANKING){
			parameters.put("type", "2");
		}else if(tmpTypeRankingFlag == TYPES_RANKING){
			parameters.put("type", "1");
		}
		
		// A total request sends no uploadDate; a monthly one falls back to the current month when
		// the time is null, "null" or "NULL".
		if(tmpDateRankingFlag == MONTH_RANKING){
			if(tmpTime != null && !tmpTime.equals("null") && !tmpTime.equals("NULL")){
				parameters.put("uploadDate", tmpTime);
			}else{
				parameters.put("uploadDate", getNowTime());
			}
		}
		return parameters;
	}
	
	/**
	 * The flag argument picks the group to update, and the middle argument becomes that group's
	 * flag value; either way a reload follows with both current flags.
	 */
	private void changeRankingSelected(View view,int tmpTypeRankingFlag,int flag){
		if(flag == CHANGE_TYPE_RANKING_SELECTED){
			preTypeRankingView.setSelected(false);
			preTypeRankingView.setClickable(true);
			preTypeRankingView = view;
			preTypeRankingView.setSelected(true);
			preTypeRankingView.setClickable(false);
			typeRankingFlag = tmpTypeRankingFlag;
		}

		if(flag == CHANGE_DATE_RANKING_SELECTED){
			preDateRankingView.setSelected(false);
			preDateRankingView.setClickable(true);
			preDateRankingView = view;
			preDateRankingView.setSelected(true);
			preDateRankingView.setClickable(false);
			dateRankingFlag = tmpTypeRankingFlag;
		}
		loadingData(typeRankingFlag, dateRankingFlag);
	}
	
	private void showListview(){
		// Exactly one of the six conditions matches any valid flag pair, and a fresh adapter wraps
		// that pair's stored list.
		if(typeRankingFlag == ATTRIBUTE_RANKING && dateRankingFlag == MONTH_RANKING){
			adapter = new SimpleAdapter(context,
					attributeMonthRankingList,R.layout.item_fuel_ranking,from,to);
		}
		if(typeRankingFlag == SERIES_RANKING && dateRankingFlag == MONTH_RANKING){
			adapter = new SimpleAdapter(context,
					seriesMonthRankingList,R.layout.item_fuel_ranking,from,to);
		}
		if(typeRankingFlag == TYPES_RANKING && dateRankingFlag == MONTH_RANKING){
			adapter = new SimpleAdapter(context,
					typesMonthRankingList,R.layout.item_fuel_ranking,from,to);
		}
		
		if(typeRankingFlag == ATTRIBUTE_RANKING && dateRankingFlag == TOTAL_RANKING){
			adapter = new SimpleAdapter(context,
					attributeTotalRankingList,R.layout.item_fuel_ranking,from,to);
		}
		if(typeRankingFlag == SERIES_RANKING && dateRankingFlag == TOTAL_RANKING){
			adapter = new SimpleAdapter(context,
					seriesTotalRankingList,R.layout.item_fuel_ranking,from,to);
		}
		if(typeRankingFlag == TYPES_RANKING && dateRankingFlag == TOTAL_RANKING){
			adapter = new SimpleAdapter(context,
					typesTotalRankingList,R.layout.item_fuel_ranking,from,to);
		}
		
		rankingList.setAdapter(adapter);
	}
	
	private void showRankingData(){
		// The three summary lines come from the period fields only, so switching groups within a
		// period shows the values from the last reply for that period.
		if(dateRankingFlag == MONTH_RANKING){
			countText.setText("上传次数:"+monthUploadCount);
			avgFuelText.setText("平均:"+monthAvgFuel);
			newFuelText.setText("最新:"+monthNewFuel);
		}
		if(dateRankingFlag == TOTAL_RANKING){
			countText.setText("上传次数:"+totalUploadCount);
			avgFuelText.setText("平均:"+totalAvgFuel);
			newFuelText.setText("最新:"+totalNewFuel);
		}
	}
	
	private String isDataNull(String data,String unit){
		if(data == null || data.equals("") || 
				data.equals("null") || data.equals("NULL") || data.equals("0")){
			data = "—";
		}
		return data + unit;
	}
	
	private void showPrompt(){
		// The prompt names the period and group and shows the stored rank, or the no-data text
		// when the rank is "-" or null; a reply lacking a ranking key stores null and so gives the
		// no-data text.
		if(dateRankingFlag == MONTH_RANKING){
			if(typeRankingFlag == ATTRIBUTE_RANKING){
				if(attributeMonthRanking != null && !attributeMonthRanking.equals("-")){
					promptText.setText("当前为月级别排行，您的排名为第" + attributeMonthRanking + "位");
				}else{
					promptText.setText("当前为月级别排行，您暂无上传数据");
				}
			}
			if(typeRankingFlag == SERIES_RANKING){
				if(seriesMonthRanking != null && !seriesMonthRanking.equals("-")){
					promptText.setText("当前为月车系排行，您的排名为第" + seriesMonthRanking + "位");
				}else{
					promptText.setText("当前为月车系排行，您暂无上传数据");
				}
			}
			if(typeRankingFlag == TYPES_RANKING){
				if(typesMonthRanking != null && !typesMonthRanking.equals("-")){
					promptText.setText("当前为月车型排行，您的排名为第" + typesMonthRanking + "位");
				}else{
					promptText.setText("当前为月车型排行，您暂无上传数据");
				}
			}
		}

		if(dateRankingFlag == TOTAL_RANKING){
			if(typeRankingFlag == ATTRIBUTE_RANKING){
				if(attributeTotalRanking != null && !attributeTotalRanking.equals("-")){
					promptText.setText("当前为总级别排行，您的排名为第" + attributeTotalRanking + "位");
				}else{
					promptText.setText("当前为总级别排行，您暂无上传数据");
				}
			}
			if(typeRankingFlag == SERIES_RANKING){
				if(seriesTotalRanking != null && !seriesTotalRanking.equals("-")){
					promptText.setText("当前为总车系排行，您的排名为第" + seriesTotalRanking + "位");
				}else{
					promptText.setText("当前为总车系排行，您暂无上传数据");
				}
			}
			if(typeRankingFlag == TYPES_RANKING){
				if(typesTotalRanking != null && !typesTotalRanking.equals("-")){
					promptText.setText("当前为总车型排行，您的排名为第" + typesTotalRanking + "位");
				}else{
					promptText.setText("当前为总车型排行，您暂无上传数据");
				}
			}
		}
		// The prompt is made visible only after the first successful load, since only SHOW_DATA
		// calls this method.
		promptText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the call in onCreate, and the activity is removed from the application's
		// activity list.
		DbUtils.setConnectVin();
		MyApplication.getInstance().delActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ranking_back: 
			finish(); 
			break;
		case R.id.tv_ranking_car: 
			showSelectCarDialog(); 
			break;
		case R.id.tv_ranking_time: 
			showSelectTimeDialog();
			break;
		case R.id.tv_ranking_class: 
			changeRankingSelected(v, ATTRIBUTE_RANKING,CHANGE_TYPE_RANKING_SELECTED);
			break;
		case R.id.tv_ranking_series: 
			changeRankingSelected(v, SERIES_RANKING,CHANGE_TYPE_RANKING_SELECTED);
			break;
		case R.id.tv_ranking_type: 
			changeRankingSelected(v, TYPES_RANKING,CHANGE_TYPE_RANKING_SELECTED);
			break;
		case R.id.tv_ranking_month: 
			log("tv_ranking_month");
			changeRankingSelected(v, MONTH_RANKING,CHANGE_DATE_RANKING_SELECTED);
			break;
		case R.id.tv_ranking_total:
			log("tv_ranking_total");
			changeRankingSelected(v, TOTAL_RANKING,CHANGE_DATE_RANKING_SELECTED);
			break;
		// When the network is back the panel is hidden through the handler and the current
		// selection is reloaded; otherwise the panel stays or is shown again.
		case R.id.tv_load_again:
			if(NetworkUtils.isNetworkAwailable(context)){
				handler.sendEmptyMessage(CLOSE_NETWORK_UNAWAILABLE);
				loadingData(typeRankingFlag, dateRankingFlag);
			}else{
				log("还是没有网络");
				if(!networkLayout.isShown()){
					networkLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		default: break;
		}
	}

	@Override
	public void loadDataOver(int flag) {
		log("callback:"+flag);
	}
	
	/**
	 * 日志
	 */
	public void log(String str) {
		// The tag is "override " plus the runtime class's simple name, and each message is
		// prefixed with a colon.
		String Tag = "override " + getClass().getSimpleName();
		Log.i(Tag, ":" + str);
	}
	
	/**
	 * The request's flags, not the current ones, pick which fields are written, so a late reply
	 * fills the pair it asked for even if the user has switched since.
	 */
	private void processData(int tmpTypeRankingFlag,int tmpDateRankingFlag,JSONObject jsonObject){
		JSONArray rankingArray;
		
		if(tmpDateRankingFlag == MONTH_RANKING){
			monthUploadCount = jsonObject.getString("uploadCount");
			monthAvgFuel = jsonObject.getString("mLiter");
			monthNewFuel = jsonObject.getString("lastLiter");
			// The reply is expected to hold a rankings array, since getRankingList reads its size.
			rankingArray = jsonObject.getJSONArray("rankings");
			
			if(tmpTypeRankingFlag == ATTRIBUTE_RANKING){
				attributeMonthRanking = jsonObject.getString("ranking");
				attributeMonthRankingList = getRankingList(tmpTypeRankingFlag, rankingArray);
				attributeMonthMaxFuel = jsonObject.getString("maxLiter");
				attributeMonthMinFuel = jsonObject.getString("minLiter");
			}else if(tmpTypeRankingFlag == SERIES_RANKING){
				seriesMonthRanking = jsonObject.getString("ranking");
				seriesMonthRankingList = getRankingList(tmpTypeRankingFlag, rankingArray);
				seriesMonthMaxFuel = jsonObject.getString("maxLiter");
				seriesMonthMinFuel = jsonObject.getString("minLiter");
			}else if(tmpTypeRankingFlag == TYPES_RANKING){
				typesMonthRanking = jsonObject.getString("ranking");
				typesMonthRankingList = getRankingList(tmpTypeRankingFlag, rankingArray);
				typesMonthMaxFuel = jsonObject.getString("maxLiter");
				typesMonthMinFuel = jsonObject.getString("minLiter");
			}
		}
		if(tmpDateRankingFlag == TOTAL_RANKING){
			totalUploadCount = jsonObject.getString("uploadCount");
			totalAvgFuel = jsonObject.getString("mLiter");
			totalNewFuel = jsonObject.getString("lastLiter");
			rankingArray = jsonObject.getJSONArray("rankings");
			
			if(tmpTypeRankingFlag == ATTRIBUTE_RANKING){
				attributeTotalRanking = jsonObject.getString("ranking");
				attributeTotalRankingList = getRankingList(tmpTypeRankingFlag, rankingArray);
				attributeTotalMaxFuel = jsonObject.getString("maxLiter");
				attributeTotalMinFuel = jsonObject.getString("minLiter");
			}else if(tmpTypeRankingFlag == SERIES_RANKING){
				seriesTotalRanking = jsonObject.getString("ranking");
				seriesTotalRankingList = getRankingList(tmpTypeRankingFlag, rankingArray);
				seriesTotalMaxFuel = jsonObject.getString("maxLiter");
				seriesTotalMinFuel = jsonObject.getString("minLiter");
			}else if(tmpTypeRankingFlag == TYPES_RANKING){
				typesTotalRanking = jsonObject.getString("ranking");
				typesTotalRankingList = getRankingList(tmpTypeRankingFlag, rankingArray);
				typesTotalMaxFuel = jsonObject.getString("maxLiter");
				typesTotalMinFuel = jsonObject.getString("minLiter");
			}
		}
	}
	
	/**
	 * Builds one row per array entry, numbered from 1 with a trailing dot, then pads to ten rows.
	 */
	private List<Map<String, String>> getRankingList(int tmpTypeRankingFlag,JSONArray jsonArray){
		List<Map<String, String>> rankingList = new ArrayList<Map<String, String>>();
		for(int i=0;i < jsonArray.size();i++){	
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("num", String.valueOf(i+1) + ".");
			String carNumber = jsonObject.getString("carNumber");
			map.put("carNumber", carNumber);
			String carSeriesName = jsonObject.getString("carSeriesName");
			String carTypeName = jsonObject.getString("carTypeName");
			String carName = "";
			// The car column narrows with the group: the types ranking shows no car name, series
			// shows the type name, and attribute shows series and type names joined with no
			// separator.
			if(tmpTypeRankingFlag == TYPES_RANKING){
				carName = "";
			}else if(tmpTypeRankingFlag == SERIES_RANKING){
				carName = carTypeName;
			}else if(tmpTypeRankingFlag == ATTRIBUTE_RANKING){
				carName = carSeriesName + carTypeName;
			}
			map.put("carName", carName);
			String fuel = jsonObject.getString("literAvg");
			map.put("fuel", fuel);
			rankingList.add(map);
		}
		// pad the list with placeholder rows up to ten entries
		int between = 10 - jsonArray.size();
		// Padding starts after the real rows: with 3 entries, rows 4 to 10 get the placeholder
		// text and blank car and fuel fields; with 10 or more entries nothing is added and every
		// entry is kept.
		if(between > 0){
			for(int i=jsonArray.size()+1;i <= 10;i++){
				Map<String, String> map = new HashMap<String, String>();
				map.put("num", String.valueOf(i) + ".");
				map.put("carNumber", "暂无");
				map.put("carName", "");
				map.put("fuel", "");
				rankingList.add(map);
			}
		}
		return rankingList;
	}
	
}
