/*
 * Drives a traffic-violation lookup screen. The user fills in city, plate type, plate number,
 * engine number and VIN, and a background thread posts them to a remote web service, stores the
 * answer in the local t_peccancy_query table and opens PeccancyResultActivity. Province, city and
 * plate-type lists are read from local tables; when those tables are empty they are first filled
 * from the service. Worker threads do not show dialogs or toasts themselves: they post arg1 codes
 * to the handler, which shows choosers or toasts on the UI thread. Fields such as cityCode,
 * carTypeId, engine and classa hold the current selection and are shared by the plate watcher, the
 * dialogs and the query thread.
 */
package com.auto.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.auto.bean.OperationType;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.thread.PeccancyUploadRunnable;
import com.auto.utils.DatabaseHelperNumberArea;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.HttpRequestProxy;
import com.auto.utils.MyApplication;
import com.auto.utils.NetUtils;
import com.auto.utils.Val;
import com.auto.utils.XmlValue;
import com.auto.view.LeftSliderLayout;
import com.auto.view.NavigationMenu;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PeccancyQueryActivity extends TitleMenuActivity implements LeftSliderLayout.OnLeftSliderLayoutStateListener  {
	/**
	 * Endpoint for plate types, passed to myQueryTypeRunnable by chooseCarType; PECCANCY_HTTP is
	 * the query endpoint handed to PeccancyQueryRunnable.
	 */
	public static String NUMBER_TYPE_HTTP = "http://v.juhe.cn/wz/hpzl";
	public static String PECCANCY_HTTP = "http://v.juhe.cn/wz/query";

	int pressIndex = 0;
	AlertDialog Datadialog = null;
	Toast toast = null;

	Thread thread = null;
	String httpUrl = "";
	/**
	 * Sent as the "key" parameter by all three runnables.
	 */
	private String registration = "YOUR_JUHE_API_KEY";

	/**
	 * Message codes carried in msg.arg1 to handler; CHOOSE_PROVINCE and CHOOSE_CITY also tell
	 * showProvinceOrCityChoose which level was picked.
	 */
	private int CHOOSE_PROVINCE = 1;
	private int CHOOSE_CITY = 2;
	private int CHOOSE_CAR_TYPE = 3;
	private int CHOOSE_TOAST = 4;

	private Context context;
	LayoutInflater inflater;
	private ScrollView sv_peccancy_history;
	private TextView et_peccancy_province;
	private TextView et_peccancy_type;
	private TextView et_peccancy_city;
	private TextView tv_peccancy_choose;
	private EditText et_peccancy_vin;
	private EditText et_peccancy_carnumber;
	private EditText et_peccancy_engine;
	private EditText et_peccancy_register;
	private Button btn_peccancy_query;
	private Button f_back;
	private Button f_btn_search2;
	private LinearLayout ll_peccancy_history;
	private LinearLayout ll_peccancy_history_list;

	/**
	 * Opened in onCreate from DatabaseHelperNumberArea and read by the plate watcher to map a
	 * two-character plate prefix to an area name, so it must be open before any plate text change
	 * reaches the watcher.
	 */
	SQLiteDatabase db3;

	private LeftSliderLayout leftSliderLayout;
	private NavigationMenu navigationMenu;
	Button btn_main_v3_catalogue;

	/**
	 * Guesses the city from the typed plate and fills the city field, engine hint and VIN hint; it
	 * does nothing while isHadHistory is true, so a restored history entry is not overwritten by
	 * the lookup.
	 */
	TextWatcher CarNumberWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			
			if (!isHadHistory) {
				String number = et_peccancy_carnumber.getText().toString().trim();
				
				// Fewer than two characters clears the city through setHintIfCarnumberChange. Four
				// single-character prefixes are matched straight against t_peccancy_city by that
				// character. Every other plate uses its first two characters, upper-cased, as
				// NumberPre in t_number_area, e.g. "ab123" looks up "AB".
				if (number.length() > 1) {
					String NumberSpec = number.substring(0, 1);					
					if (NumberSpec.equals("京")||NumberSpec.equals("津")||NumberSpec.equals("沪")||NumberSpec.equals("渝")) {
						 String AreaName =NumberSpec;
				          log("special"+AreaName);
				          
							Cursor cursor = DbUtils.getDb(context)
									.rawQuery(
											"select * from t_peccancy_city where CityName like ?",
											new String[] { "%" + AreaName + "%" });
							
							// Only the first matching city row is used; its engine, engineno,
							// classa and classno columns are parsed as integers into the shared
							// rule fields.
							if (cursor.getCount() > 0) {
								cursor.moveToNext();
								provinceId = cursor.getString(cursor
										.getColumnIndex("ProvinceId"));
								cityName = cursor.getString(cursor
										.getColumnIndex("CityName"));
								cityCode = cursor.getString(cursor
										.getColumnIndex("CityCode"));
								engine = Integer
										.parseInt(cursor.getString(cursor
												.getColumnIndex("engine")));
								engineno = Integer.parseInt(cursor
										.getString(cursor
												.getColumnIndex("engineno")));
								classa = Integer.parseInt(cursor
										.getString(cursor
												.getColumnIndex("classa")));
								classno =  Integer.parseInt(cursor
										.getString(cursor
												.getColumnIndex("classno")));

								et_peccancy_city.setText(cityName);
								setEngineHint(engine, engineno);
								setVinHint(classa, classno);
								
								log("有这个区的数据：" + cityName);
							}  else
								setHintIfCarnumberChange();

							DbUtils.close(cursor);
					
							
					}

					else {
					 String AreaName =number.substring(0, 2).toUpperCase();
			          log("NumberPre"+AreaName);
			          
						Cursor cursor = db3.rawQuery(
								"select * from t_number_area where NumberPre is ?",
								new String[] { AreaName });
						if (cursor.getCount() > 0) {

								cursor.moveToNext();
								// Three suffix characters are removed from the area name so the
								// LIKE '%name%' match in t_peccancy_city can hit a city stored
								// under a shorter or differently suffixed name.
								AreaName = cursor.getString(cursor.getColumnIndex("AreaName")).replace("市", "");
								AreaName = AreaName.replace("区", "");
								AreaName = AreaName.replace("县", "");
								
								log("AreaName"+AreaName);

								Cursor cursor2 = 
										DbUtils.getDb(context)
										.rawQuery(
												"select * from t_peccancy_city where CityName like ?",
												new String[] { "%" + AreaName + "%" });
								if (cursor2.getCount()>0) {
									cursor2.moveToNext();
									provinceId = cursor2.getString(cursor2
											.getColumnIndex("ProvinceId"));
									cityName = cursor2.getString(cursor2
											.getColumnIndex("CityName"));
									cityCode = cursor2.getString(cursor2
											.getColumnIndex("CityCode"));
									engine = Integer
											.parseInt(cursor2.getString(cursor2
													.getColumnIndex("engine")));
									engineno = Integer.parseInt(cursor2
											.getString(cursor2
													.getColumnIndex("engineno")));
									classa = Integer.parseInt(cursor2
											.getString(cursor2
													.getColumnIndex("classa")));
									classno =  Integer.parseInt(cursor2
											.getString(cursor2
													.getColumnIndex("classno")));

									et_peccancy_city.setText(cityName);
									setEngineHint(engine, engineno);
									setVinHint(classa, classno);
									
									log("有这个区的数据：" + cityName);
								}  else
									setHintIfCarnumberChange();

								DbUtils.close(cursor2);
						} else
							setHintIfCarnumberChange();

						DbUtils.close(cursor);
					}
			
					
				} else
					setHintIfCarnumberChange();
			}

		}
	};
	/**
	 * Shared by the two clickable views in each history row built by initData.
	 */
	View.OnClickListener carNumberOncListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 
			int id = v.getId();
			if (R.id.tv_temp_requery == id) {
				// Relies on the temp_text_query layout placing the plate TextView at child index 1
				// of the row. Re-query only refills the form from the latest stored request for
				// that plate; it does not send a query.
				LinearLayout ll =(LinearLayout) v.getParent();

				TextView tv = (TextView) ll.getChildAt(1);
				
				String number = tv.getText().toString();
				
				try {
					setRequestData(number);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if (R.id.tv_carNumber == id) {
				// Tapping the plate itself opens the stored result screen for that plate.
				String carNumber = ((TextView)v).getText().toString();
				if (carNumber != null && carNumber.length() > 0) {
					Intent it = new Intent(context,PeccancyResultActivity.class);
					it.putExtra("CarNumber", carNumber);
					PeccancyQueryActivity.this.startActivity(it);
				}
			}
		}
	};

	/**
	 * True once a stored request has been loaded into the form; while true the plate watcher does
	 * nothing. Set in setRequesDateByReqdataOriginal and cleared when a VIN is picked from the
	 * dialog.
	 */
	boolean isHadHistory = false;

	/**
	 * Routes form clicks. A tap on the city field is redirected to the province handler, so a city
	 * is always chosen after a province.
	 */
	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.et_peccancy_province) 
				requestProvince();

			else if (id == R.id.et_peccancy_city) 
				myClickListener.onClick(et_peccancy_province);

			else if (R.id.et_peccancy_type == id) 
				chooseCarType_V2();

			else if (R.id.f_back == id) 
				finish();
			
			else if (R.id.tv_peccancy_choose == id) 
				showVinListDialog();
			
			else if (R.id.btn_peccancy_query == id) 
				requestPenccancy();


		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peccancy_query);

		MyApplication.getInstance().addActivity(this);

		inflater = getLayoutInflater();

		btn_main_v3_catalogue = (Button) findViewById(R.id.btn_main_v3_catalogue);
		f_back = (Button) findViewById(R.id.f_back);
		et_peccancy_province = (TextView) findViewById(R.id.et_peccancy_province);
		et_peccancy_city = (TextView) findViewById(R.id.et_peccancy_city);

		et_peccancy_type = (TextView) findViewById(R.id.et_peccancy_type);
		et_peccancy_vin = (EditText) findViewById(R.id.et_peccancy_vin);
		et_peccancy_carnumber = (EditText) findViewById(R.id.et_peccancy_carnumber);
		et_peccancy_engine = (EditText) findViewById(R.id.et_peccancy_engine);
		et_peccancy_register = (EditText) findViewById(R.id.et_peccancy_register);
		btn_peccancy_query = (Button) findViewById(R.id.btn_peccancy_query);
		tv_peccancy_choose = (TextView) findViewById(R.id.tv_peccancy_choose);

		ll_peccancy_history = (LinearLayout) findViewById(R.id.ll_peccancy_history);
		ll_peccancy_history_list = (LinearLayout) findViewById(R.id.ll_peccancy_history_list);

		// context must be set before DbUtils.queryUserName and the database helper below use it.
		context = this;
		f_back.setOnClickListener(myClickListener);
		et_peccancy_province.setOnClickListener(myClickListener);
		et_peccancy_city.setOnClickListener(myClickListener);
		et_peccancy_type.setOnClickListener(myClickListener);
		btn_peccancy_query.setOnClickListener(myClickListener);
		tv_peccancy_choose.setOnClickListener(myClickListener);
		et_peccancy_carnumber.addTextChangedListener(CarNumberWatcher);

		sv_peccancy_history = (ScrollView) findViewById(R.id.sv_driving_habbit_content);

		leftSliderLayout = (LeftSliderLayout) findViewById(R.id.peccancy_query_content);

		navigationMenu = (NavigationMenu) findViewById(R.id.nevigation_menu);
		navigationMenu.setAllClickListener(NavigationMenuListener);
        navigationMenu.setUserName(DbUtils.queryUserName(context));
        navigationMenu.setUserScore(User.getInstance().getIntegral());
        
		btn_main_v3_catalogue.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (leftSliderLayout.isOpen())
					leftSliderLayout.close();
				else
					leftSliderLayout.open();
			}
		});

		// db3 is opened before setRequestData_byVin, because restoring a history entry sets the
		// plate text and so fires the watcher that reads db3.
		DatabaseHelperNumberArea helper3 = new DatabaseHelperNumberArea(context,
				Val.DB_NAME_QUERY_NUMBER_AREA);
		db3 = helper3.getWritableDatabase();

		// Prefills the form from the latest stored query for the current car VIN. It then copies
		// the engine number from t_vin only if the engine field is still empty.
		try {
			setRequestData_byVin(DbUtils.queryCarVin());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEngineNoByVin(DbUtils.queryCarVin());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	/**
	 * Clears the city choice and engine text after a plate that cannot be mapped; cityCode becomes
	 * empty, so isInfoComplete refuses to query until a city is picked again.
	 */
	private void setHintIfCarnumberChange() {
		et_peccancy_city.setText("");
		et_peccancy_city.setHint("请选择城市");

		cityCode = "";
		cityName = "";
		et_peccancy_engine.setText("");
		et_peccancy_engine.setHint("输入完整的发动机号");
		
	}

	public void newDialog() {
	}

	/**
	 * initData runs on every resume, so the history list also shows queries saved while the result
	 * screen was open.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		initData();

	}

	/**
	 * Builds one history row per plate of the current user, showing the number of stored queries
	 * in tv_time. Old rows are removed only when the query returns rows; with none, the section is
	 * just hidden.
	 */
	private void initData() {
		Cursor cursor = 
				DbUtils.getDb(context).
				rawQuery("select Count(Id),CarNumber from t_peccancy_query where "+
			                DbUtils.getWhereUserId()+" group by CarNumber ORDER BY QueryTime desc",
			                		null);

		if (cursor.getCount() > 0) {
			ll_peccancy_history_list.removeAllViews();
			while (cursor.moveToNext()) {
				String time = cursor.getString(cursor
						.getColumnIndex("Count(Id)"));
				String carNumber = cursor.getString(cursor
						.getColumnIndex("CarNumber"));
		        
		        LinearLayout ll =(LinearLayout) inflater.inflate(R.layout.temp_text_query, null);
                TextView tv_time = (TextView) ll.findViewById(R.id.tv_time);
                TextView tv_carNumber = (TextView) ll.findViewById(R.id.tv_carNumber);
                TextView tv_temp_requery = (TextView) ll.findViewById(R.id.tv_temp_requery);

				tv_carNumber.setText(carNumber);
                tv_time.setText(time);
                
                tv_carNumber.setOnClickListener(carNumberOncListener);
                tv_temp_requery.setOnClickListener(carNumberOncListener);
                
                ll_peccancy_history_list.addView(ll);		        
		        
			}

			ll_peccancy_history.setVisibility(View.VISIBLE);
		} else
			ll_peccancy_history.setVisibility(View.INVISIBLE);
		DbUtils.close(cursor);

		
		// The VIN from XmlValue.CarInfoMap is used only when non-empty and free of "NULL" in any
		// case. The plate from the same map is copied only alongside a usable VIN, and only when
		// it contains none of the placeholder markers.
		String Vin = XmlValue.CarInfoMap.get("Vin");
		log("当前vin:"+Vin);
		if (Vin != null && Vin.length() > 0 && !Vin.toUpperCase().contains("NULL")) {
			et_peccancy_vin.setText(Vin);
			
			String CarNumber = XmlValue.CarInfoMap.get("CarNumber");
			if (CarNumber != null && CarNumber.length() > 0 && !CarNumber.contains("无车牌")
					&& !CarNumber.contains("测试车")&& !CarNumber.contains("NULL") )
				et_peccancy_carnumber.setText(CarNumber);
			
		}else {
			log("当前VIN不完整："+Vin);
		}
		
		// Plate type resets to id "02" on every resume, replacing any type restored from history
		// in onCreate.
		carType = "小型车";
		carTypeId = "02";
		et_peccancy_type.setText(carType);
	}

	/**
	 * Loads the newest t_peccancy_query row for the plate (limit 1) and restores the form from its
	 * ReqdataOriginal. A missing row, or a null or blank plate, only clears the engine field.
	 */
	private void setRequestData(String carNumber) throws Exception {
		if (carNumber != null && carNumber.trim().length() > 0) {
			Cursor cursor = 
					DbUtils.getDb(context).
					rawQuery("select * from t_peccancy_query where CarNumber is ?"
							+" order by QueryTime desc limit 1", new String[] { carNumber });
			
			if (cursor.getCount() > 0) {
				
				while (cursor.moveToNext()) {
					String ReqdataOriginal = cursor.getString(cursor
							.getColumnIndex("ReqdataOriginal"));
					 cityName = cursor.getString(cursor
							.getColumnIndex("CityName"));

					setRequesDateByReqdataOriginal(cityName,ReqdataOriginal);
					
				}				
			}else {
				et_peccancy_engine.setText("");
			}
			DbUtils.close(cursor);
		} else {
			et_peccancy_engine.setText("");
		}
	}

	/**
	 * ReqdataOriginal is the text saved by PeccancyQueryRunnable from orginalDataMap. An empty
	 * string leaves the form untouched.
	 */
	private void setRequesDateByReqdataOriginal(String cityName,String ReqdataOriginal) {

		if (ReqdataOriginal.length() > 0) {
			// the stored value is a HashMap.toString() text, rewritten here into JSON
			ReqdataOriginal = ReqdataOriginal.replace("=", "\":\"").replace("{",
					"{\"");
			ReqdataOriginal = ReqdataOriginal.replace("}", "\"}").replace(", ",
					"\",\"");
			// After the four replacements, a stored text {city=C1, hphm=P1} becomes
			// {"city":"C1","hphm":"P1"}. This holds only while no key or value contains "=", ", ",
			// "{" or "}".
			com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) JSONObject
					.parse(ReqdataOriginal);
			
 
			carTypeId = "" + json.get("hpzl");
			 cityCode = "" + json.get("city");
			 carNumber = "" + json.get("hphm");
			
			// A missing key yields the text "null", which parseInt rejects; both callers catch the
			// exception.
			engine = Integer.parseInt((""+json.get("engine")).trim());
			engineno = Integer.parseInt((""+json.get("engineno")).trim());
			
			 classa =  Integer.parseInt((""+json.get("classa")).trim());
			classno =  Integer.parseInt((""+json.get("classno")).trim());

			String engineStr = (""+json.get("engineStr")).trim();
			String classStr = (""+json.get("classStr")).trim();
			
			
			// Type "02" is shown by a fixed name without a table lookup. Other ids show the name
			// from t_peccancy_car_type; an unknown id leaves the field as it was.
			if ("02".equals(carTypeId)) {
				et_peccancy_type.setText("小型车");
			} else {
				Cursor cursor = DbUtils.getDb(context).rawQuery(
						"select * from t_peccancy_car_type where CarTypeId is ?",
						new String[] { carTypeId });
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					String carType = cursor.getString(cursor
							.getColumnIndex("CarTypeName"));
					et_peccancy_type.setText(carType);
				}

				DbUtils.close(cursor);
			}

			// The flag is set before the plate text changes below, so the watcher fired by setText
			// skips its lookup and keeps the restored city.
			isHadHistory = true;
			this.cityName = cityName;
			  et_peccancy_city.setText(this.cityName);

				et_peccancy_carnumber.setText(carNumber);
			
				// engineStr and classStr are the raw texts the user typed for that query, restored
				// into the engine and VIN fields.
				et_peccancy_engine.setText(engineStr);
			
				et_peccancy_vin.setText(classStr);

			setEngineHint(engine, engineno);
			setVinHint(classa, classno);
		}
	}

	/**
	 * Same as setRequestData, but keyed on VinCode. savaData stores the VIN field text there, so a
	 * VIN restores the last query sent with it.
	 */
	private void setRequestData_byVin(String vincode) throws Exception {
		if (vincode != null && vincode.length() > 0) {
			Cursor cursor = 
					DbUtils.getDb(context).
					rawQuery("select * from t_peccancy_query where VinCode is ?"
							+" order by QueryTime desc limit 1", new String[] { vincode });
			
			if (cursor.getCount() > 0) {
				
				while (cursor.moveToNext()) {
					String ReqdataOriginal = cursor.getString(cursor
							.getColumnIndex("ReqdataOriginal"));
					
					cityName = cursor.getString(cursor
							.getColumnIndex("CityName"));

					setRequesDateByReqdataOriginal(cityName,ReqdataOriginal);
					
				}				
			}else {
				et_peccancy_engine.setText("");
			}
			DbUtils.close(cursor);
		} else {
			et_peccancy_engine.setText("");
		}
		
	}
	/**
	 * classa above 0 makes the VIN required. The second argument gives how many trailing
	 * characters to enter (e.g. 6 asks for the last 6), and 0 asks for the whole VIN. classa of 0
	 * or less marks the field optional.
	 */
	private void setVinHint(int classa, int engineno) {
		String text = "";
		if (classa > 0) {
			if (engineno > 0)
				text = "输入VIN(车架号)后" + engineno + "位(必填)";
			else
				text = "输入完整的车驾号(必填)";
			et_peccancy_vin.setHint(text);
		} else {
			text = "(选填)";
			et_peccancy_vin.setHint(text);
		}

	}

	/**
	 * Same rule for the engine field, driven by engine and engineno.
	 */
	private void setEngineHint(int engine, int engineno) {
		String text = "";
		if (engine > 0) {

			if (engineno > 0)
				text = "输入发动机号后" + engineno + "位(必填)";
			else
				text = "输入完整发动机号(必填)";
			et_peccancy_engine.setHint(text);
		} else {
			text = "(选填)";
			et_peccancy_engine.setHint(text);
		}

	}

	/**
	 * An empty t_peccancy_province table starts one download thread; provinceThread stays non-null
	 * while it runs, so further taps do nothing. A filled table posts CHOOSE_PROVINCE at once.
	 */
	private void requestProvince() {

		Cursor cursor = 
				DbUtils.getDb(context).rawQuery("select * from t_peccancy_province", null);

		if (cursor.getCount() == 0) {
			if (provinceThread == null
					&& NetUtils.isNetworkAvailableAndToast(context)) {
				GeneralHelper.toastShort(context, "正在查询...");

				provinceThread = new Thread(new myProvinceRunnable(""));
				provinceThread.start();
			}
		} else {
			Message msg = new Message();
			msg.arg1 = CHOOSE_PROVINCE;
			handler.sendMessage(msg);
		}

		DbUtils.close(cursor);
	}

	/**
	 * Uses local plate types when t_peccancy_car_type has rows, filling the cached arrays only
	 * once; otherwise chooseCarType fetches them over the network.
	 */
	private void chooseCarType_V2() {
		Cursor cursor = DbUtils.getDb(context).rawQuery(
				"select * from t_peccancy_car_type", null);
		
		if (cursor.getCount() == 0) {
			chooseCarType();
		}else {
			if (carTypeArr == null) 
				prepareCarTypeDataFromDb(cursor);
			
			sendMsg(CHOOSE_CAR_TYPE);
		}
		
		DbUtils.close(cursor);
		
	}

	/**
	 * Fills carTypeArr and carTypeIdArr index-aligned from the cursor; the type dialog relies on
	 * position i in both naming the same type.
	 */
	private void prepareCarTypeDataFromDb(Cursor cursor) {
		if (cursor.getCount() > 0) {
			carTypeArr = new String[cursor.getCount()];
			carTypeIdArr = new String[cursor.getCount()];
			
			int i = 0;
			while (cursor.moveToNext()) {
				String carType = cursor.getString(cursor
						.getColumnIndex("CarTypeName"));
				String carTypeId = cursor.getString(cursor
						.getColumnIndex("CarTypeId"));
				
				carTypeArr[i] = carType;
				carTypeIdArr[i] = carTypeId;
				
				i++;
			}
		}
	}

	/**
	 * Checks run in this order: form complete, then points balance, then that no query thread is
	 * running, then network. The runnable receives a snapshot of the current fields and texts, and
	 * the click is recorded through DbUtils.insertUserClick only after the thread starts.
	 */
	private void requestPenccancy() {
		if (isInfoComplete()) {
			 if (!isIntegralEnough()) {
				GeneralUtils.toastShort(this.getApplicationContext(),"您当前积分为"+User.getInstance().getIntegral()+",该功能需要100积分才能使用，您可以通过微博分享或上传行车记录来赚取积分!");
			
			} else if (PeccancyQueryThread == null) {
				if (NetUtils.isNetworkAvailableAndToast(context)) {

					GeneralHelper.toastShort(context, "正在查询...");

					PeccancyQueryThread = new Thread(new PeccancyQueryRunnable(
							PECCANCY_HTTP, registration,
							cityCode, et_peccancy_carnumber
									.getText().toString(), carTypeId,
							engine, engineno,classa,
							 classno, et_peccancy_engine.getText().toString(), et_peccancy_vin.getText()
									.toString()));
					
					PeccancyQueryThread.start();
					
					 DbUtils.insertUserClick(context, OperationType.PeccancyQuery);					 
				}

			} else
				GeneralHelper.toastShort(context, "正在查询,请稍候...");

		}

	}

	/**
	 * Stops at the first failed check and shows one toast for it. Engine and VIN texts are
	 * required only when the chosen city's engine or classa rule is above 0.
	 */
	private boolean isInfoComplete() {
		boolean flag = true;

		if (!ProfessionTestMainActivity_v2.showToTryUserDialog(context))
			flag = false; 
		else if (cityCode.equals("")) {
			flag = false;
			GeneralHelper.toastShort(context, "请先选择城市！");

		} else if (carTypeId.equals("")) {
			flag = false;
			GeneralHelper.toastShort(context, "请先选择车牌种类！");

		} else
		if (et_peccancy_carnumber.getText().toString().equals("")) {
			flag = false;
			GeneralHelper.toastShort(context, "请先输入车牌号码！");

		} else if (engine > 0
				&& et_peccancy_engine.getText().toString().equals("")) {
			flag = false;
			GeneralHelper.toastShort(context, "请先输入发动机号！");

		} else

		if (classa > 0 && et_peccancy_vin.getText().toString().equals("")) {
			flag = false;
			GeneralHelper.toastShort(context, "请先输入VIN（车架号）号码！");

		}

		return flag;

	}

	/**
	 * Subtracts 100 from the in-memory balance and writes the result into the t_user row with the
	 * user's Id. The User object keeps its old value until queryIntegral reloads it.
	 */
	private void reduceUserIntegral() {
		User user = User.getInstance();
		int Integral = user.getIntegral() - 100;

		ContentValues values = new ContentValues();
		values.put("Integral", Integral);

		db.update("t_user", values, "Id=?",
				new String[] { String.valueOf(user.getId()) });
	}

	/**
	 * Reloads the balance first, then requires strictly more than 100, so a balance of exactly 100
	 * returns false.
	 */
	private boolean isIntegralEnough() {
		queryIntegral();

		boolean flag = false;

		if (User.getInstance().getIntegral() > 100) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Copies Integral from the t_user row matching the user name into the User singleton and
	 * returns it. A missing row or any exception leaves the cached value unchanged.
	 */
	private int queryIntegral() {

		try {
			User user = User.getInstance();
			Cursor cursor = db
					.rawQuery("select * from t_user where UserName is ?",
							new String[] { user.getUserName() });
			if (cursor.getCount() > 0) {
				cursor.moveToNext();

				int integral = cursor.getInt(cursor.getColumnIndex("Integral"));
				user.setIntegral(integral);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return User.getInstance().getIntegral();
	}

	String[] vinListItems = null;
	String[] CarNumberListItems = null;
		/**
		 * Lists t_vin cars by LastUseTime, newest first. Each item is brand, series and status,
		 * then a newline and the VIN; CarNumberListItems holds the plate at the same index. The
		 * status marks the VIN that SensorsService reports while BluetoothService is connected.
		 * With no rows, only a toast is shown.
		 */
		public void showVinListDialog()
		{
			Cursor vin_cursor = db.rawQuery("SELECT Brand,CarSeries,VinCode,CarNumber FROM t_vin ORDER BY LastUseTime DESC", null);
			if (vin_cursor.getCount()>0)
			{
				vinListItems = new String[vin_cursor.getCount()];
				CarNumberListItems = new String[vin_cursor.getCount()];
				int i=0;
				while (vin_cursor.moveToNext())
				{
					HashMap<String, String> map = new HashMap<String, String>();
					
					String brand = "未知";
					if (vin_cursor.getString(vin_cursor.getColumnIndex("Brand"))!=null&&!vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("")&&!vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("null"))
					{
						brand = vin_cursor.getString(vin_cursor.getColumnIndex("Brand"))+" ";
						if (vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"))!=null&&!vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")).equals("null"))
							brand +=vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"));
					}
					String VinCode = vin_cursor.getString(vin_cursor.getColumnIndex("VinCode"));
					String info = "";
					
					if (SensorsService.vinCode()!= null&&SensorsService.vinCode().length()>0 && SensorsService.vinCode().equals(VinCode)&&BluetoothService.isConnected())
						info = "(已连接)";
					
					vinListItems[i] = brand+" "+info+"\n"+VinCode;
					CarNumberListItems[i] = vin_cursor.getString(vin_cursor.getColumnIndex("CarNumber"));
					i++;

				}
			}
			else
			{
				vinListItems = new String[] { "未发现车辆信息(请手动输入)" };

			}
			if (vinListItems[0].contains("未发现车辆信息"))
			{
				GeneralHelper.toastLong(context, "暂无车辆信息！");
			}
			else
			{
				new AlertDialog.Builder(context)
				.setTitle("选择车辆")
				.setItems(vinListItems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The VIN is the text after the newline. A VIN whose length is not 17 has
						// its t_vin row deleted, and the dialog is rebuilt without it.
						int indexof = vinListItems[which].indexOf("\n");
						String vin = vinListItems[which].substring(indexof+1,vinListItems[which].length());
						if (vin.length()!=17)
						{
							db.execSQL("DELETE FROM t_vin WHERE VinCode is ?", new Object[] { vin });
							dialog.dismiss();
							showVinListDialog();
						}
						else{
							String carNumber = CarNumberListItems[which];
							// Empty, "null" and placeholder plates become empty text.
							if (carNumber ==null ||carNumber.equals("")||carNumber.toLowerCase().contains("null")||carNumber.contains("无车牌")||carNumber.contains("测试车"))
								carNumber = "";
								
							et_peccancy_vin.setText(vin);
							et_peccancy_carnumber.setText(carNumber);
							
							Cursor cursor = DbUtils.getDb(context).
									rawQuery("select * from t_peccancy_query ",null);
							
							// Clearing the flag lets the plate watcher look the city up again when
							// no stored query exists for this VIN; setRequestData_byVin sets it
							// back to true when one does.
							isHadHistory = false;
							try {
								setRequestData_byVin(vin);
							} catch (Exception e) {
								e.printStackTrace();
							}
							setEngineNoByVin(vin);
							
							log("选择的vin为"+vin+",carNumber:"+carNumber);
							dialog.dismiss();
						}
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								dialog.dismiss();
								
							}
						}).show();
			}
		}

	/**
	 * Copies the engine number from t_vin only into an empty engine field, so a value restored
	 * from query history wins; exceptions are printed and ignored.
	 */
	private void setEngineNoByVin(String vin) {
		try {
			if (et_peccancy_engine.getText().toString().length()==0) {
				Cursor cursor = DbUtils.getDb(context).
						rawQuery("select EngineNo from t_vin where VinCode is ?", new String[] { vin });
				
				if (cursor.getCount()>0)
				{
					cursor.moveToNext();
					String engineNo=(cursor.getString(cursor.getColumnIndex("EngineNo")));
					if (engineNo!=null &&engineNo.length()>0 &&!engineNo.toLowerCase().equals("null")) 
						et_peccancy_engine.setText(engineNo);							
				}
			}
	} catch (Exception e) {
		e.printStackTrace();
	}
		
	}

	/**
	 * Both overloads post to handler so worker threads can have choosers and toasts run on the UI
	 * thread; the second passes text under the "msg" key for CHOOSE_TOAST.
	 */
	private void sendMsg(int type) {
		Message msg = new Message();
		msg.arg1 = type;
		handler.sendMessage(msg);

	}

	private void sendMsg(int type, String message) {
		Message msg = new Message();
		msg.arg1 = type;
		Bundle bundle = new Bundle();

		bundle.putString("msg", message);
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	/**
	 * Parallel arrays filled by queryProvinceArr and queryCityArr. Index i in each refers to the
	 * same row, and the chooser dialogs read them by the clicked position.
	 */
	String[] provinceArr = null;
	String[] provinceCodeArr = null;
	String[] provinceIdArr = null;
	String[] provinceShortArr = null;

	String[] cityArr = null;
	String[] cityCodeArr = null;

	/**
	 * Current selection. An empty cityCode means no city is chosen, and it blocks the query.
	 */
	String provinceId = "", provinceCode = "", provinceName = "";
	String cityCode = "", cityName = "";
	
	/**
	 * Created on the activity thread, so its messages run there. CHOOSE_PROVINCE loads the
	 * province arrays only once, while CHOOSE_CITY reloads cities for provinceId every time, since
	 * the province may have changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 == CHOOSE_PROVINCE) {
				if (provinceArr == null)
					queryProvinceArr();

				showProvinceOrCityChoose(CHOOSE_PROVINCE, provinceArr);
			} else if (msg.arg1 == CHOOSE_CITY) {
				boolean isChoose = queryCityArr();
				if (isChoose)
					showProvinceOrCityChoose(CHOOSE_CITY, cityArr);
			} else if (msg.arg1 == CHOOSE_CAR_TYPE) {
				if (carTypeArr != null)
					showNumberTypeDialog(CHOOSE_CAR_TYPE, carTypeArr);
			} else if (msg.arg1 == CHOOSE_TOAST)
				GeneralHelper.toastShort(context, msg.getData().getString("msg"));
		}
	};

	/**
	 * Non-null while the city download runs. It is reset after the catch, so a failure also allows
	 * a retry.
	 */
	Thread provinceThread;

	/**
	 * Downloads the province and city list, storing one t_peccancy_province row per province and
	 * one t_peccancy_city row per city. Each city row carries the new province row id as
	 * ProvinceId. It then posts CHOOSE_PROVINCE so the chooser opens from the new rows.
	 */
	class myProvinceRunnable implements Runnable {
		String http = "";

		public myProvinceRunnable(String http) {
			this.http = http;
		}

		@Override
		public void run() {

			try {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", registration);

				String result = HttpRequestProxy.doPost(
						"http://v.juhe.cn/wz/citys", params, "UTF-8");

				com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) JSON
						.parse(result);

				com.alibaba.fastjson.JSONObject provinces = (com.alibaba.fastjson.JSONObject) object
						.get("result");

				Iterator<Map.Entry<String, Object>> iter = provinces.entrySet()
						.iterator();

				while (iter.hasNext()) {
					Map.Entry<String, Object> e = iter.next();

					com.alibaba.fastjson.JSONObject provinceJson = (com.alibaba.fastjson.JSONObject) e
							.getValue();

					List<com.alibaba.fastjson.JSONObject> arr = (List<com.alibaba.fastjson.JSONObject>) provinceJson
							.get("citys");

					ContentValues values = new ContentValues();

					values.put("UserId", DbUtils.queryUserId(context));
					values.put("ProName", "" + provinceJson.get("province"));
					values.put("ProCode", e.getKey());
					// The province short form comes from its first city, so an empty city list
					// throws and ends in the failure toast; rows inserted before that point stay.
					values.put("ProForShort", "" + arr.get(0).get("abbr"));
					values.put("Time", DateTime.getTimeString());

					long id = DbUtils.getDb(context).insert(
							"t_peccancy_province", null, values);

					for (com.alibaba.fastjson.JSONObject json : arr) {
						String city_name = "" + json.get("city_name");
						String city_code = "" + json.get("city_code");

						String engine = "" + json.get("engine");
						String engineno = "" + json.get("engineno");
						String classa = "" + json.get("classa");
						String classstr = "" + json.get("class");
						String classno = "" + json.get("classno");
						String regist = "" + json.get("regist");
						String registno = "" + json.get("registno");

						String abbr = "" + json.get("abbr");

						values = new ContentValues();
						values.put("ProvinceId", id);
						values.put("UserId", DbUtils.queryUserId(context));
						values.put("CityName", city_name);
						values.put("CityCode", city_code);
						values.put("ProForShort", abbr);
						values.put("engine", engine);
						values.put("engineno", engineno);

						values.put("classa", classa);
						values.put("class", classstr);
						values.put("classno", classno);

						values.put("regist", regist);
						values.put("registno", registno);

						DbUtils.getDb(context).insert("t_peccancy_city",
								null, values);

						log("插入一个城市:" + city_name);
					}
				}

				Message msg = new Message();
				msg.arg1 = CHOOSE_PROVINCE;
				handler.sendMessage(msg);

				log("插入数据完成！");

			} catch (Exception e) {
				DbUtils.exceptionHandler(e);

				sendMsg(CHOOSE_TOAST, "查询失败，请稍候再试！");
			}
			provinceThread = null;

		}
	}

	/**
	 * Non-null while a query runs; requestPenccancy refuses to start a second one.
	 */
	Thread PeccancyQueryThread = null;

	/**
	 * Holds its own copies of every form value. orginalDataMap keeps them all, including the raw
	 * engine and VIN texts, and its toString() is saved as ReqdataOriginal so
	 * setRequesDateByReqdataOriginal can rebuild the form later.
	 */
	class PeccancyQueryRunnable implements Runnable {
		String http = "";
		String key = "", city = "", hphm = "", hpzl = "";
		int engine = 0, engineno = 0;
		String engineStr = "";
		int classa = 0, classno = 0;
		String classStr = "";

		HashMap<String, String> orginalDataMap = null;

		public PeccancyQueryRunnable(String http, String key, String city,
				String hphm, String hpzl, int engine, int engineno,int classa, int classno,
				String engineStr, String classStr) {
			this.http = http;
			this.key = key;
			this.city = city;
			this.hphm = hphm;
			this.hpzl = hpzl;

			this.engine = engine;
			this.engineno = engineno;
			this.engineStr = engineStr;

			this.classa = classa;
			this.classno = classno;
			this.classStr = classStr;

			orginalDataMap = new HashMap<String, String>();
			orginalDataMap.put("key", key);
			orginalDataMap.put("city", city);
			orginalDataMap.put("hphm", hphm);
			orginalDataMap.put("hpzl", hpzl);

			orginalDataMap.put("engine", engine+"");
			orginalDataMap.put("engineno", engineno+"");
			orginalDataMap.put("engineStr", engineStr);

			orginalDataMap.put("classa", classa+"");
			orginalDataMap.put("classno", classno+"");
			orginalDataMap.put("classStr", classStr);
		}

		@Override
		public void run() {

			try {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("dtype", "json");
				params.put("city", city);
				params.put("hphm", hphm);
				params.put("hpzl", hpzl);
				params.put("key", key);
				// The service receives the typed VIN text as classno and the typed engine text as
				// engineno, not the digit counts.
				params.put("classno", classStr);
				params.put("engineno", engineStr);

				String result = HttpRequestProxy.doPost(http, params, "UTF-8");

				log("查询完成！" + result);

				com.alibaba.fastjson.JSONObject rootJson = (com.alibaba.fastjson.JSONObject) JSON
						.parse(result);
				// A missing resultcode parses as "null" and throws, which ends in the failure
				// toast.
				int resultcode = Integer.parseInt("" + rootJson.get("resultcode"));

				// Only on 200: 100 points are deducted, the request and response are saved with
				// the post-deduction balance, the result screen opens for the plate, and an upload
				// thread starts. Any other code shows the service's reason text.
				if (resultcode == 200)
				{
					reduceUserIntegral();

					// The VIN text is stored as VinCode, which setRequestData_byVin searches.
					// cityCode and cityName are read from the activity fields at this moment, not
					// from the snapshot.
					savaData(classStr, cityCode, cityName, hphm, hpzl, engineStr,
							classStr, "", params.toString(), result, resultcode,
							queryIntegral(), orginalDataMap.toString());

					Intent it = new Intent(context, PeccancyResultActivity.class);
					it.putExtra("CarNumber", hphm);
					startActivity(it);

					log("查询完成！" + result);

					new Thread(new PeccancyUploadRunnable(context)).start();

				} else {
					String reason = "" + rootJson.get("reason");
					sendMsg(CHOOSE_TOAST, reason);
					log("查询失败！" + result);
				}

			} catch (Exception e) {
				DbUtils.exceptionHandler(e);

				sendMsg(CHOOSE_TOAST, "查询失败，请稍候再试！");

			}
			// Cleared after both success and failure, so the next tap can query again.
			PeccancyQueryThread = null;
		}
	}

	/**
	 * Downloads plate types, fills carTypeArr and carTypeIdArr, stores each pair in
	 * t_peccancy_car_type, then posts CHOOSE_CAR_TYPE. A null parse result ends without a message;
	 * in every case QueryTypeThread is cleared.
	 */
	class myQueryTypeRunnable implements Runnable {
		String http = "";

		public myQueryTypeRunnable(String http) {
			this.http = http;
		}

		@Override
		public void run() {

			try {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", registration);

				String result = HttpRequestProxy.doPost(http, params, "UTF-8");
				log("result" + result);

				com.alibaba.fastjson.JSONObject typeJson = (com.alibaba.fastjson.JSONObject) JSON
						.parse(result);
				if (typeJson != null) {
					JSONArray arr = (JSONArray) typeJson
							.get("result");

					carTypeArr = new String[arr.size()];
					carTypeIdArr = new String[arr.size()];
					
					for (int i = 0; i < arr.size(); i++) {
						com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) arr
								.get(i);
						carTypeArr[i] = (String) obj.get("car");
						carTypeIdArr[i] = (String) obj.get("id");

						ContentValues values = new ContentValues();
						values.put("CarTypeId", carTypeIdArr[i]);
						values.put("CarTypeName", carTypeArr[i]);
						values.put("CreateTime", DateTime.getTimeString());
						
						DbUtils.getDb(context).insert("t_peccancy_car_type", null,values);
					}

					sendMsg(CHOOSE_CAR_TYPE);
					log("车辆（号牌）种类编号查询查询完成！");
				}

			} catch (Exception e) {
				DbUtils.exceptionHandler(e);

				sendMsg(CHOOSE_TOAST, "查询失败，请稍候再试！");

			}
			QueryTypeThread = null;

		}
	}

	/**
	 * Loads the cities of provinceId, sorted by name, into the index-aligned arrays and returns
	 * true when any exist. With none, both province and city tables are emptied and the province
	 * click is replayed, which starts a fresh download; returning false suppresses the city
	 * dialog.
	 */
	private boolean queryCityArr() {

		Cursor cursor = DbUtils.getDb(context).rawQuery(
				"select * from t_peccancy_city where ProvinceId is "
						+ provinceId + " order by CityName ", null);

		cityArr = new String[cursor.getCount()];
		cityCodeArr = new String[cursor.getCount()];
		engineArr = new int[cursor.getCount()];
		enginenoArr = new int[cursor.getCount()];
		classaArr = new int[cursor.getCount()];
		classnoArr = new int[cursor.getCount()];
		registArr = new int[cursor.getCount()];
		registnoArr = new int[cursor.getCount()];

		if (cursor.getCount() > 0) {
			int i = 0;
			while (cursor.moveToNext()) {
				String CityName = cursor.getString(cursor
						.getColumnIndex("CityName"));
				String CityCode = cursor.getString(cursor
						.getColumnIndex("CityCode"));

				cityArr[i] = CityName;
				cityCodeArr[i] = CityCode;

				engineArr[i] = cursor.getInt(cursor.getColumnIndex("engine"));
				enginenoArr[i] = cursor.getInt(cursor
						.getColumnIndex("engineno"));

				classaArr[i] = cursor.getInt(cursor.getColumnIndex("classa"));
				classnoArr[i] = cursor.getInt(cursor.getColumnIndex("classno"));

				registArr[i] = cursor.getInt(cursor.getColumnIndex("regist"));
				registnoArr[i] = cursor.getInt(cursor
						.getColumnIndex("registno"));

				i++;
			}
			return true;
		} else if (cursor.getCount() == 0) {
			DbUtils.getDb(context).delete("t_peccancy_province", "Id > 0", null);
			DbUtils.getDb(context).delete("t_peccancy_city", "Id > 0", null);
			myClickListener.onClick(et_peccancy_province);
		}

		return false;

	}

	/**
	 * Fills the four province arrays from t_peccancy_province ordered by ProName; the row Id goes
	 * into provinceIdArr and later selects that province's cities.
	 */
	private void queryProvinceArr() {
		Cursor cursor = 
				DbUtils.getDb(context).
				rawQuery("select * from t_peccancy_province order by ProName", null);

		provinceArr = new String[cursor.getCount()];
		provinceCodeArr = new String[cursor.getCount()];
		provinceIdArr = new String[cursor.getCount()];
		provinceShortArr = new String[cursor.getCount()];

		if (cursor.getCount() > 0) {

			int i = 0;
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("Id"));
				String ProName = cursor.getString(cursor
						.getColumnIndex("ProName"));
				String ProCode = cursor.getString(cursor
						.getColumnIndex("ProCode"));
				String ProForShort = cursor.getString(cursor
						.getColumnIndex("ProForShort"));

				provinceArr[i] = ProName;
				provinceCodeArr[i] = ProCode;
				provinceIdArr[i] = id;
				provinceShortArr[i] = ProForShort;

				i++;
			}

		}
	}

	/**
	 * The clicked position picks the name from arr and the id from carTypeIdArr, so arr must be
	 * carTypeArr for the two to match.
	 */
	private void showNumberTypeDialog(final int type, final String[] arr) {
		new AlertDialog.Builder(context)
				.setTitle("选择车牌类型")
				.setItems(arr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


						String item = arr[which];
						carType = item;
						carTypeId = carTypeIdArr[which];
						et_peccancy_type.setText(carType);

					}
				}).create().show();
	}

	/**
	 * A province pick stores its code, id and name and posts CHOOSE_CITY, chaining straight into
	 * the city dialog. A city pick copies that city's code, name and required-field rules from the
	 * arrays at the same position, updates both hints, and finally shows province and city
	 * together in the city field.
	 */
	private void showProvinceOrCityChoose(final int type, final String[] arr) {
		new AlertDialog.Builder(context).setTitle("选择城市")
				.setItems(arr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String item = arr[which];
						if (type == CHOOSE_PROVINCE) {
							et_peccancy_province.setText(item);

							
							provinceCode = provinceCodeArr[which];
							provinceId = provinceIdArr[which];
							provinceName = provinceArr[which];
							
							log(item + "," + "代号：" + provinceCode);
							sendMsg(CHOOSE_CITY);

						} else if (type == CHOOSE_CITY) {
							et_peccancy_city.setText(item);

							

							cityCode = cityCodeArr[which];
							cityName = cityArr[which];
							
							engine = engineArr[which];
							engineno = enginenoArr[which];

							classa = classaArr[which];
							classno = classnoArr[which];

							regist = registArr[which];
							registno = registnoArr[which];

							setEngineHint(engine, engineno);
							setVinHint(classa, classno);
							
							log(item + "," + "代号：" + cityCode + "，省："
									+ provinceName + ",城市：" + cityName);
							
							
							et_peccancy_city.setText(provinceName+" "+cityName);

						}

					}
				}).create().show();
	}

	/**
	 * Replaces the first plate character with provinceShort when the plate has at least 4
	 * characters and no placeholder marker, e.g. "B1234" with "A" becomes "A1234"; otherwise the
	 * field becomes provinceShort alone.
	 */
	private void setCarNumberPre(String provinceShort) {
		String carnumber = et_peccancy_carnumber.getText().toString();

		if (carnumber != null && !carnumber.contains("测试车")
				&& !carnumber.contains("无车牌") && carnumber.length() >= 4) {

			String rest = carnumber.substring(1, carnumber.length());

			et_peccancy_carnumber.setText(provinceShort + rest);

		} else
			et_peccancy_carnumber.setText(provinceShort);

	}

	/**
	 * Writes one t_peccancy_query row. QueryTime orders the history and the limit-1 lookups, and
	 * ReqdataOriginal is what later restores the form.
	 */
	private void savaData(String vinCode, String CityCode, String CityName,
			String CarNumber, String Hpzl, String Engineno, String Classno,
			String Registno, String Reqdata, String Resdata, int resultcode,
			int UserIntegral, String reqDataOriginal) {

		ContentValues values = new ContentValues();

		values.put("UserId", User.getInstance().getId());
		values.put("UserName", User.getInstance().getUserName());
		values.put("VinCode", vinCode);

		values.put("CityCode", CityCode);
		values.put("CityName", CityName);
		values.put("CarNumber", CarNumber);
		values.put("Hpzl", Hpzl);
		values.put("Engineno", Engineno);

		values.put("Classno", Classno);
		values.put("Registno", Registno);

		values.put("Reqdata", Reqdata);
		values.put("Resdata", Resdata);

		values.put("SearchDate", DateTime.getDateString());
		values.put("QueryTime", DateTime.getTimeString());

		values.put("ResultCode", resultcode);

		values.put("UserIntegral", UserIntegral);

		values.put("ReqdataOriginal", reqDataOriginal);

		DbUtils.getDb(context).insert("t_peccancy_query", null,values);

	}

	String carType = "";
	String carTypeId = "";
	String carNumber = "";
	String[] carTypeArr = null;
	String[] carTypeIdArr = null;
	Thread QueryTypeThread = null;

	/**
	 * Starts one plate-type download when no types are cached. A running download shows a wait
	 * toast, and cached types go straight to the dialog.
	 */
	private void chooseCarType() {
		if (carTypeArr == null) {
			if (QueryTypeThread == null) {
				if (NetUtils.isNetworkAvailableAndToast(context)) {

					QueryTypeThread = new Thread(new myQueryTypeRunnable(
							PeccancyQueryActivity.NUMBER_TYPE_HTTP));
					QueryTypeThread.start();
				}
			} else
				GeneralHelper.toastShort(context, "正在查询，请稍候...");

		} else
			sendMsg(CHOOSE_CAR_TYPE);
	}
	
	public void log(String str) {

		Log.i("override PeccancyQuery", ":" + str);

	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		
	}
	
	/**
	 * Returning false while the touch lies inside the history scroll view keeps the side menu from
	 * taking that gesture, so the list can scroll.
	 */
	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		
		return !isViewTouched(sv_peccancy_history, ev.getRawX(), ev.getRawY());
	}
	
	/**
	 * Compares raw screen coordinates with the view's on-screen box; the top edge counts as inside
	 * but the left edge does not. For a view at x 0..100, y 200..300, (0, 200) is outside and (1,
	 * 200) is inside.
	 */
	private boolean isViewTouched(View view, float fX, float fY) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		int nStartY = location[1];
		int nEndY = location[1] + view.getHeight();
		int nStartX = location[0];
		int nEndX = location[0] + view.getWidth();

		return (fY >= nStartY && fY < nEndY) && (fX > nStartX && fX < nEndX);
	}


	/**
	 * Per-city rules copied from t_peccancy_city. engine and classa above 0 make the engine and
	 * VIN fields required, while engineno and classno give how many trailing characters to enter,
	 * 0 meaning all of them.
	 */
	int engine, engineno;
	int[] engineArr, enginenoArr;

	int classa, classno;
	int[] classaArr, classnoArr;

	int regist, registno;

	int[] registArr;
	int[] registnoArr;


}
