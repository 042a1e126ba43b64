/*
 * Shows the current vehicle's record from the t_vin table and lets the user fill it in or correct
 * it, either by hand (plate, mileage, purchase date, colour, fuel, maintenance interval) or by
 * picking brand, series and type from lists fetched from web services or from a local query
 * database. XmlValue.CarInfoMap holds the current row and uses the text "NULL" for missing values;
 * initData draws it, and updateCarInfo writes changes to t_vin, reloads the map and redraws. Each
 * list lookup sets the shared fields action, httpUrl and listCar, runs the runnable runs on a new
 * thread, and lets myHandler pass the result on the UI thread to a choice method that shows a
 * picker. Other background requests either write t_vin directly and ping updateUIHandler, or post
 * a Map that myHandler hands to updateCarInfo.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.bean.OperationType;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.CarInfoUtil;
import com.auto.utils.CreateXml;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.GetXmlValue;
import com.auto.utils.MyApplication;
import com.auto.utils.NetUtils;
import com.auto.utils.ShowGuideImgUtils;
import com.auto.utils.Val;
import com.auto.utils.XmlValue;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****************************************
 * 设置车型
 *****************************************/
public class SetCarInfoActivity extends Activity{
	/**
	 * Shared by the plate and mileage dialogs: it is rebuilt each time one of them opens and read
	 * back in that dialog's positive-button callback, so only one of these dialogs can use it at a
	 * time.
	 */
	EditText txt;
	private TextView setcarinfo_tv_vin_value,setcarinfo_tv_brand_value,setcarinfo_tv_carseries_value,setcarinfo_tv_carseries_value2,setcarinfo_tv_carType_value,setcarinfo_tv_carNum_value,setcarinfo_tv_searching;
	private TextView setcarinfo_tv_totalMileage_value,setcarinfo_tv_manufacturer_value,setcarinfo_tv_buyTime_value,setcarinfo_tv_productiveYear_value;
	private TextView setcarinfo_tv_productiveAddress_value,setcarinfo_tv_fuelType_value,setcarinfo_tv_carColor_value,setcarinfo_tv_maintain_value;
	private TextView setcarinfo_tv_nextMaintain_value,setcarinfo_tv_OfficialFuelAvg,setcarinfo_tv_actualFuelAvg,setcarinfo_tv_toMaintain,setcarinfo_tv_protocol_value;
	private LinearLayout setcarinfo_ll_carType,setcarinfo_ll_carseries,setcarinfo_ll_carseries2,setcarinfo_ll_brand;
	private Button setcarinfo_btn_back,setcarinfo_btn_getAllBrand,setcarinfo_btn_getAllBrand2,setcarinfo_btn_getAllBrand3,setcarinfo_btn_other_vin,setcarinfo_default_vin;
	/**
	 * Set in onResume and cleared in onPause. Background threads ping updateUIHandler only while
	 * it is true; otherwise the new t_vin data shows up on the next setCarInfoAndInit.
	 */
	boolean onResume=false;//是否可用
	/**
	 * Set to true by every fetch method just before it starts runs, and set back to false at the
	 * end of runs. Click handlers test it so a second web lookup is not started while one is still
	 * running. The local-database paths never touch it.
	 */
	boolean isGetData=false;//是否正在执行获取网站数据状态
	/**
	 * Collects one picker's choices (Brand, Mid, Bid, ManufacturerAddress) before they go to
	 * updateCarInfo. Callers replace it with a new map before each lookup so keys from an earlier
	 * choice are not written again.
	 */
	private Map<String, String> updateMap = new HashMap<String, String>(); //存储更新车辆信息表的数据
	/**
	 * Each fetch method replaces it before its thread starts; runs or a local-database branch
	 * fills it; the choice methods read it on the UI thread. A null value means the parser
	 * returned nothing, and myHandler then shows the network-error dialog.
	 */
	private List<Map<String,String>>listCar = new ArrayList<Map<String,String>>();//从服务返回的所有的品牌或车系或车型
	/**
	 * The row of listCar being worked on. The choice chain edits it in place and passes the whole
	 * map to updateCarInfo, so every key it still holds is written as a t_vin column.
	 */
	private Map<String,String> mapcar = null;//选中的品牌或车系或车型数据
	/**
	 * The "正在获取数据..." progress dialog. Fetch methods other than getCarInfo show it; choice methods
	 * and showMessage dismiss it.
	 */
	AlertDialog Datadialog = null;
	AlertDialog Listdialog=null;
	Toast toast=null;
	/**
	 * Set by each fetch method before the worker starts. runs passes it to the parser, and
	 * searchByVinCode checks whether it contains "type=2".
	 */
	String httpUrl = "";//获取品牌或车系或车型的http请求地址
	/**
	 * Names the request in progress. runs uses it to pick a parser, and myHandler uses it to pick
	 * the choice method for the result. choiceCarInfoCarSeries also tests it to decide whether to
	 * go on to the type picker.
	 */
	String action = "";//返回信息的Action
	/**
	 * The three adapters are loaded from array resources in init and used only as sources of item
	 * strings for single-choice dialogs.
	 */
	private ArrayAdapter<CharSequence> fuel_type_set = null;//油品种类适配器
	private ArrayAdapter<CharSequence> car_color_set = null;//车辆颜色适配器
	private ArrayAdapter<CharSequence> car_baoyang_set=null;//保养设置
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters: the layout must be inflated before init looks up the views, and init must
		// run before setCarInfoAndInit, which writes into those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setcarinfo_activity);
		isOnDestroy=false;
		// context must be set before setCarInfoAndInit, because initData and showProtocol open the
		// database through it.
		context =this;
		MyApplication.getInstance().addActivity(this);
		init();
		setCarInfoAndInit();
		/*选择车系 查找车型 或者智能查询车品牌和车型*/
		//有vin且没制造商、没品牌时获取车辆信息
		boolean noNetwork2=GeneralHelper.isNetworkUnavailable(this);
		// The web lookup by vin runs only when the network is up, a vin is known, Manufacturer is
		// still "NULL" and the t_vin row has no usable Brand (see isExistBrand).
		boolean isVin=!XmlValue.CarInfoMap.get("Vin").equals("NULL");
		boolean isManufacturer=XmlValue.CarInfoMap.get("Manufacturer").equals("NULL");
		boolean isBrand=!isExistBrand(XmlValue.CarInfoMap.get("Vin"));
		if(noNetwork2==false&&isVin==true&&isManufacturer==true&&isBrand==true)
		{
			
			// Type 2 with a connected Bluetooth service is the state the dialog below describes as
			// a WIFI OBD link with no outside network, so offline data is offered instead of a web
			// request.
			int obdType=BaseActivity.getObdType();
            boolean isBluetoothGprsConnect=obdType==2;
            boolean isConnect=BluetoothService.getState()==BluetoothService.STATE_CONNECTED;
            if(isBluetoothGprsConnect&&isConnect)
            {
            	showOpenAutoConnectDialog();
            }
            else
            {
                // isGetData is still false on a fresh create. The check keeps the vin lookup from
                // overlapping a fetch already in progress.
                if(isGetData==false)
                {
                    //先获取品牌再获取车系与车型
                    updateMap = new HashMap<String, String>();
                    // Runs on its own thread. If the quick vin services give nothing usable, it
                    // falls back to getCarInfo, which ends in an interactive brand/series/type
                    // picker.
                    getCarInfoByVin();
                }
            }
		}
		
		/*未设置品牌时弹出品牌选择*/
		boolean isBrand3=XmlValue.CarInfoMap.get("Brand").equals("NULL");
		// Opens the brand row only when the network is unavailable and no brand is set. In the
		// WIFI OBD state that row reads brands from the local database; otherwise its web path
		// checks network availability itself.
		if(noNetwork2&&isBrand3)
		{
			myOnClickListener(setcarinfo_ll_brand);
		}
				
		//自动查询需要的信息
		if(!(BaseActivity.getObdType()==2&&BluetoothService.getState()==BluetoothService.STATE_CONNECTED))
		{
			// autoSearchMsg starts web requests, so it is skipped in the WIFI OBD state described
			// above.
			autoSearchMsg();
		}
		
		//显示引导图片
		ShowGuideImgUtils.showImage(context, "CONFIGURE_IS_SHOW_GUIDE_CAR_INFO_BAND", 1, R.drawable.ic_guide_car_info_band);
		ShowGuideImgUtils.showImage(context, "CONFIGURE_IS_SHOW_GUIDE_CAR_INFO_BAND2", 1, R.drawable.ic_guide_car_info_band2);
		// Records that the user opened the vehicle editor as an EditCarInfo click event.
		DbUtils.insertUserClick(context, OperationType.EditCarInfo);
	}
	
	/**
	 * 判断是否去外网获取车辆信息
	 * @return
	 */
	private boolean isGetCarInfoByVin()
	{
		// Same test as in onCreate without the Manufacturer condition. showVinListDialog uses it
		// after switching vehicles to decide whether to query the web for the new vin.
		boolean isGetCarInfoByVin=false;
		boolean noNetwork2=GeneralHelper.isNetworkUnavailable(this);
		boolean isVin=!XmlValue.CarInfoMap.get("Vin").equals("NULL");
		boolean isBrand=!isExistBrand(XmlValue.CarInfoMap.get("Vin"));
		if(noNetwork2==false&&isVin==true&&isBrand==true)
		{
			isGetCarInfoByVin=true;
		}
		return isGetCarInfoByVin;
	}
	
	/**
	 * 使用车辆识别码补充车辆信息
	 */
	public void  getCarInfoByVin()
	{
		// The outer try only guards creating and starting the thread. All network and JSON
		// failures are handled inside run.
		try
		{
			//创建子线程
			Thread  thread = new Thread(new Runnable() {
				
				public void run()
				{
					try
					{
						// First service: status "1" with a real "vin" object yields a full record
						// for UpdateVinTable. Any other status goes straight to the interactive
						// getCarInfo.
						String httpUrl="http://api.carinfo.example/api?vinCode="+XmlValue.CarInfoMap.get("Vin")+"&m=qcwp.car.get&s=ip";
						HttpGet request = new HttpGet(httpUrl);  
				        HttpClient httpClient = new DefaultHttpClient();  
				        HttpResponse response = httpClient.execute(request);
				        
				        if (response.getStatusLine().getStatusCode() == 200) {
				        	// The body is decoded as UTF-8 because the record contains Chinese
				        	// names.
				        	String responseBody = EntityUtils.toString(response.getEntity(),"UTF-8");
				            //解析返回的json
							JSONObject root_Json = new JSONObject(responseBody);
				            
							String status=root_Json.getString("status");
							if("1".equals(status))
							{								
								String vinContent=root_Json.getString("vin");
								// Android's org.json gives a JSON null as the text "null", so both
								// a missing object and that text lead to the second service.
								if(vinContent!=null&&!vinContent.equals("null"))
								{
									// The "vin" value is parsed again as its own object. After the
									// write, the redraw goes through updateUIHandler because views
									// may only be touched on the UI thread.
									JSONObject json = new JSONObject(root_Json.getString("vin"));
		
					    			//更新数据 到车辆表
				                    UpdateVinTable(json);
				                    
				                    //更新界面
				                    updateUIHandler.sendEmptyMessage(1);
									
				                    log("更新成功");
								}
								else
								{
									// Tells the user that a second, slower lookup has started.
									GeneralUtils.toastLong(context, "正在查询...请稍等");
									
									//使用vin获取车辆信息
									String http="http://api.carinfo.example/json/doCodeVin.action?query=3&vin="+XmlValue.CarInfoMap.get("Vin")+"&action=searchCarInfo";
									// Second service, the same query that getCarInfo sends through
									// runs, but its answer is parsed here without user
									// interaction. Success "true" writes the first list entry
									// through updateVinTable2.
									HttpGet request2 = new HttpGet(http);  
							        HttpClient httpClient2 = new DefaultHttpClient();  
							        HttpResponse response2 = httpClient2.execute(request2);
							        
							        if (response2.getStatusLine().getStatusCode() == 200)
							        {
							        	String responseBody2 = EntityUtils.toString(response2.getEntity(),"UTF-8");

							        	 //解析返回的json
										JSONObject root_Json2 = new JSONObject(responseBody2);
							            
										// Any other "success" value falls back to the interactive
										// getCarInfo. A non-200 answer here ends the lookup with
										// nothing written.
										String success=root_Json2.getString("success");
										if("true".equals(success))
										{
											 JSONArray jsonArray = root_Json2.getJSONArray("list");
											 
											//更新数据
					                         updateVinTable2(jsonArray);
											
											 //更新界面
	                                         updateUIHandler.sendEmptyMessage(1);
										}
										else
										{
											//通过vin查询车辆信息
											getCarInfo();
										}
							        	
							        }
								}
							
							}
							else
							{
								//通过vin查询车辆信息
								getCarInfo();
							}
				        }
					}
					catch(Exception ex)
					{
						// Covers network errors and missing JSON keys from either service,
						// including the JSONException from UpdateVinTable or updateVinTable2, and
						// still ends in the interactive lookup.
						DbUtils.exceptionHandler(ex);
						//通过vin查询车辆信息
						getCarInfo();
					}
				}
			});
			thread.start();
		}
		catch(Exception ex)
		{
		
		}
	}
	
	/**
	 * 更新车辆表
	 * @param json
	 * @throws JSONException 
	 */
	public void UpdateVinTable(JSONObject json) throws JSONException
	{
			//数据准备
    		ContentValues values = new ContentValues();
			// Each getString throws JSONException if its key is absent. Nothing is written in that
			// case, because the single update runs only after all 29 values are collected.
			values.put("CarNumber",json.getString("carNumber"));
			// SpValue is converted with the same GeneralHelper.changeSpValue that showProtocol
			// uses on live values, so stored and live protocol values match.
			values.put("SpValue",GeneralHelper.changeSpValue(json.getString("spValue")));
    		values.put("TotalMileage", json.getString("totalMileage"));
    		values.put("IsTestSteer",json.getString("isTestSteer"));
    		values.put("OwnerName", json.getString("ownerName"));
    		values.put("BuyDate", json.getString("buyDate"));
    		values.put("Brand",json.getString("brand"));
    		values.put("ManufacturerAddress",json.getString("manufacturerAddress"));
    		values.put("CarType",json.getString("carType"));
    		values.put("ProductiveYear", json.getString("productiveYear"));
    		values.put("Country", json.getString("country"));
    		values.put("LiterAvg", json.getString("literAvg"));
    		values.put("MaintenanceInterval", json.getString("maintenanceInterval"));
    		values.put("CarColor", json.getString("carColor"));
    		values.put("FuelOilType", json.getString("fuelOilType"));
    		values.put("CarPic", json.getString("carPic"));
    		values.put("Mid", json.getString("mid"));
    		values.put("CarTypeId", json.getString("carTypeId"));
    		values.put("CarSeries", json.getString("carSeries"));
    		values.put("Manufacturer", json.getString("manufacturer"));
    		values.put("CarSeriesId", json.getString("carSeriesId"));
    		values.put("ManufacturerId", json.getString("manufacturerId"));
    		values.put("Nick", json.getString("nick"));
    		values.put("IsByHandInput", json.getString("isByHandInput"));
    		values.put("Displacement", json.getString("displacement"));
    		values.put("Formula1Ratio1", json.getString("formula1Ratio1"));
    		values.put("Formula2Ratio1", json.getString("formula2Ratio1"));
    		values.put("IdlingRatio1", json.getString("idlingRatio1"));
    		values.put("IdlingRatio2", json.getString("idlingRatio2"));
			
			//执行更新操作
	    	BaseActivity.db.update("t_vin", values, "VinCode = ?",new String[]{(XmlValue.CarInfoMap.get("Vin"))});
	}
	
	/**
	 * 解析按vin查询车辆信息接口的返回值并更新车辆表
	 * @param jsonArray
	 * @throws JSONException 
	 */
	public void updateVinTable2(JSONArray jsonArray) throws JSONException
	{
		//数据准备
		ContentValues contentValues = new ContentValues();
		// Only the first list entry is used. An empty array throws JSONException, which the caller
		// turns into the interactive lookup.
		JSONObject object=(JSONObject) jsonArray.get(0);
		
		String vinBrand=object.getString("carBrand");
		// A brand is written only when it is a real value, so a placeholder from the service
		// cannot overwrite a brand already stored.
		if(vinBrand!=null&&!vinBrand.equals("null")&&!vinBrand.equals("")&&!vinBrand.equals("NULL"))
		{
			contentValues.put("Brand", vinBrand);
		}

		/*车系*/
		String carSeries=object.getString("carSeries");
		//含&符号的是多个车系，需要用户自己选择
		if(!carSeries.contains("&"))
		{
			// A series containing "&" lists several candidates; it is left unwritten so the user
			// can choose later. For example, "A&B" writes neither CarSeries nor CarSeriesId.
			contentValues.put("CarSeries", carSeries);
			contentValues.put("CarSeriesId", object.getString("carSeriesId"));
		}
		
		
		// Mid and ManufacturerId are written whatever the series check decided.
		contentValues.put("Mid", object.getString("Mid"));
		contentValues.put("ManufacturerId", object.getString("manufacturerId"));
		
		//更新数据到车辆表
		BaseActivity.db.update("t_vin", contentValues, "VinCode = ?",new String[]{(XmlValue.CarInfoMap.get("Vin"))});
	}
	
	/**
	 * 提示WIFI OBD连接时使用离线数据设置品牌
	 */
	private void showOpenAutoConnectDialog()
	{
		// The OK button opens the brand row, which in this connection state loads brands from the
		// local t_brand table instead of the web.
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您当前使用WIFI OBD连接车辆，外网暂时无法使用！\n您可以使用离线数据设置品牌、车系、车型！\n提示:当离线数据没找到您车辆的数据时，可以先选择同排量的车型！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						myOnClickListener(setcarinfo_ll_brand);
						dialog.cancel();
					}
				}).create().show();
	}
	
	//设置车辆运行数据
	public void setCarInfoAndInit()
	{
		//再次更新车辆表，重置车辆信息Map中的值
		DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
		//数据加载及数据转换
		initData();
	}
	
	/**************************************
	 * 初始化控件
	 **************************************/
	public void init()
	{
		// Binds all view fields. initData calls setText on them, so it must not run before this
		// method.
		setcarinfo_tv_vin_value= (TextView) findViewById(R.id.setcarinfo_tv_vin_value);
		setcarinfo_tv_brand_value= (TextView) findViewById(R.id.setcarinfo_tv_brand_value);
		setcarinfo_tv_carseries_value= (TextView) findViewById(R.id.setcarinfo_tv_carseries_value);
		setcarinfo_tv_carseries_value2= (TextView) findViewById(R.id.setcarinfo_tv_carseries_value2);
		setcarinfo_tv_carType_value= (TextView) findViewById(R.id.setcarinfo_tv_carType_value);
		setcarinfo_tv_carNum_value= (TextView) findViewById(R.id.setcarinfo_tv_carNum_value);
		setcarinfo_tv_searching= (TextView) findViewById(R.id.setcarinfo_tv_searching);
		setcarinfo_tv_totalMileage_value= (TextView) findViewById(R.id.setcarinfo_tv_totalMileage_value);
		setcarinfo_tv_manufacturer_value= (TextView) findViewById(R.id.setcarinfo_tv_manufacturer_value);
		setcarinfo_tv_buyTime_value= (TextView) findViewById(R.id.setcarinfo_tv_buyTime_value);
		setcarinfo_tv_productiveYear_value= (TextView) findViewById(R.id.setcarinfo_tv_productiveYear_value);
		setcarinfo_tv_productiveAddress_value= (TextView) findViewById(R.id.setcarinfo_tv_productiveAddress_value);
		setcarinfo_tv_maintain_value= (TextView) findViewById(R.id.setcarinfo_tv_maintain_value);
		setcarinfo_tv_fuelType_value= (TextView) findViewById(R.id.setcarinfo_tv_fuelType_value);
		setcarinfo_tv_carColor_value= (TextView) findViewById(R.id.setcarinfo_tv_carColor_value);
		setcarinfo_tv_nextMaintain_value= (TextView) findViewById(R.id.setcarinfo_tv_nextMaintain_value);
		setcarinfo_tv_OfficialFuelAvg= (TextView) findViewById(R.id.setcarinfo_tv_OfficialFuelAvg);
		setcarinfo_tv_actualFuelAvg= (TextView) findViewById(R.id.setcarinfo_tv_actualFuelAvg);
		setcarinfo_tv_toMaintain= (TextView) findViewById(R.id.setcarinfo_tv_toMaintain);
		setcarinfo_tv_protocol_value=(TextView)findViewById(R.id.setcarinfo_tv_protocol_value);
		
		setcarinfo_ll_carType= (LinearLayout) findViewById(R.id.setcarinfo_ll_carType);
		setcarinfo_ll_carseries= (LinearLayout) findViewById(R.id.setcarinfo_ll_carseries);
		setcarinfo_ll_carseries2= (LinearLayout) findViewById(R.id.setcarinfo_ll_carseries2);
		setcarinfo_ll_brand= (LinearLayout) findViewById(R.id.setcarinfo_ll_brand);
		setcarinfo_btn_back=(Button) findViewById(R.id.setcarinfo_btn_back);
		setcarinfo_btn_getAllBrand=(Button) findViewById(R.id.setcarinfo_btn_getAllBrand);
		setcarinfo_btn_getAllBrand2=(Button) findViewById(R.id.setcarinfo_btn_getAllBrand2);
		setcarinfo_btn_getAllBrand3=(Button) findViewById(R.id.setcarinfo_btn_getAllBrand3);
		setcarinfo_btn_other_vin=(Button) findViewById(R.id.setcarinfo_btn_other_vin);
		setcarinfo_default_vin=(Button) findViewById(R.id.setcarinfo_default_vin);
		
		
		// The listener field handles only the listed buttons and the maintenance link. Row layouts
		// such as brand, series and type go through the public method myOnClickListener(View),
		// which this class also calls directly.
		setcarinfo_tv_vin_value.setOnClickListener(myOnClickListener);
	    setcarinfo_ll_carType.setOnLongClickListener(myLongClickListener);
		setcarinfo_btn_getAllBrand.setOnClickListener(myOnClickListener);
		setcarinfo_btn_getAllBrand2.setOnClickListener(myOnClickListener);
		setcarinfo_btn_getAllBrand3.setOnClickListener(myOnClickListener);
		setcarinfo_btn_back.setOnClickListener(myOnClickListener);
		setcarinfo_btn_other_vin.setOnClickListener(myOnClickListener);
		setcarinfo_tv_toMaintain.setOnClickListener(myOnClickListener);
		setcarinfo_default_vin.setOnClickListener(myOnClickListener);
		
		// Long presses skip the local database: the type row and the getAllBrand3 button fetch
		// fresh lists from the web, and the carseries2 row starts the series-by-Bid lookup.
		setcarinfo_ll_carseries2.setOnLongClickListener(myLongClickListener);
		setcarinfo_btn_getAllBrand3.setOnLongClickListener(myLongClickListener);
		
		//油品种类
		fuel_type_set=ArrayAdapter.createFromResource(this, R.array.fuel_type_set,android.R.layout.activity_list_item);
		//车身颜色
		car_color_set=ArrayAdapter.createFromResource(this, R.array.car_color_set,android.R.layout.activity_list_item);
		//保养设置
		car_baoyang_set=ArrayAdapter.createFromResource(this, R.array.car_baoyang_set,android.R.layout.activity_list_item);
	}
	

	/***************************
	 * 加载数据
	 *************************/
	public void initData()
	{
		// Gray "点击获取" placeholder shown for identification fields whose map value is "NULL"
		// (compared case-insensitively).
		SpannableStringBuilder sp = new SpannableStringBuilder("点击获取");
		sp.setSpan(new ForegroundColorSpan(Color.GRAY), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		String vin = XmlValue.CarInfoMap.get("Vin");
		// A vin containing "NULL" means no vehicle is connected and shows as "未连接".
		setcarinfo_tv_vin_value.setText((vin.toUpperCase().contains("NULL")?"未连接":vin));
		Cursor cursor=DbUtils.getDb(context).rawQuery("select * from t_vin where VinCode is ?", new String[]{vin});
		if(cursor!=null&&cursor.getCount()>0)
		{
			cursor.moveToNext();
			// Auto-read vins are drawn faded (alpha 55 of 255) and hand-entered ones in solid
			// black, so the user can tell where the vin came from.
			int IsByHandInput=cursor.getInt(cursor.getColumnIndex("IsByHandInput"));
			if(IsByHandInput==0)
			{
				log("此vin自动读取");
				setcarinfo_tv_vin_value.setTextColor(Color.argb(55, 0, 0, 0));
			}
			else
			{
				log("此vin手动输入");
				setcarinfo_tv_vin_value.setTextColor(Color.argb(255, 0, 0, 0));
			}
		}
		DbUtils.close(cursor);
		
		setcarinfo_tv_brand_value.setText((XmlValue.CarInfoMap.get("Brand").toUpperCase().equals("NULL")?sp:XmlValue.CarInfoMap.get("Brand")) );
		
		setcarinfo_tv_carseries_value.setText((XmlValue.CarInfoMap.get("CarSeries").toUpperCase().equals("NULL")?sp:XmlValue.CarInfoMap.get("CarSeries")));
		setcarinfo_tv_carseries_value2.setText((XmlValue.CarInfoMap.get("CarSeries").toUpperCase().equals("NULL")?sp:XmlValue.CarInfoMap.get("CarSeries")));
		setcarinfo_tv_carType_value.setText(XmlValue.CarInfoMap.get("CarType").toUpperCase().equals("NULL")?sp:XmlValue.CarInfoMap.get("CarType"));
		setcarinfo_tv_carNum_value.setText((XmlValue.CarInfoMap.get("CarNumber").toUpperCase().equals("NULL")?sp:XmlValue.CarInfoMap.get("CarNumber")));
		
		//总里程
		String totalMileageStr=XmlValue.CarInfoMap.get("TotalMileage");
		try
		{
			// Both the full-width and the ASCII comma are stripped before parsing. For example
			// "12,345.67" becomes 12345.67 and shows as "12,345.7KM" in a locale with comma
			// grouping. "NULL" shows as "0KM".
			totalMileageStr=totalMileageStr.replace("，", "");
			totalMileageStr=totalMileageStr.replace(",", "");
			if(totalMileageStr.toUpperCase().contains("NULL"))
			{
				totalMileageStr="0";
			}
			double totalMileage=Double.parseDouble(totalMileageStr.toString());
			NumberFormat formatter=NumberFormat.getInstance();//数字格式化类
			formatter.setMaximumFractionDigits(1);//设置保留的小数位数
			
			setcarinfo_tv_totalMileage_value.setText(""+formatter.format(totalMileage)+"KM");
		}
		catch(NumberFormatException ex)
		{
			// A non-numeric mileage leaves the view's previous text in place.
			ex.printStackTrace();
		}
		
		setcarinfo_tv_manufacturer_value.setText((XmlValue.CarInfoMap.get("Manufacturer").toUpperCase().equals("NULL")?sp:XmlValue.CarInfoMap.get("Manufacturer")));
		setcarinfo_tv_productiveYear_value.setText((XmlValue.CarInfoMap.get("ProductiveYear").toUpperCase().equals("NULL")?sp:XmlValue.CarInfoMap.get("ProductiveYear")));
		setcarinfo_tv_productiveAddress_value.setText((XmlValue.CarInfoMap.get("ManufacturerAddress").toUpperCase().equals("NULL")?sp:XmlValue.CarInfoMap.get("ManufacturerAddress")));
		
		SpannableStringBuilder maintainSp = new SpannableStringBuilder("点击设置");
		maintainSp.setSpan(new ForegroundColorSpan(Color.GRAY), 0, maintainSp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//保养间隔
		String maintenanceInterval=XmlValue.CarInfoMap.get("MaintenanceInterval");
		// "点击设置" is the placeholder for fields the user sets by hand; both "NULL" and the empty
		// string count as unset.
		setcarinfo_tv_maintain_value.setText(maintenanceInterval.toUpperCase().equals("NULL")||maintenanceInterval.equals("")?maintainSp:XmlValue.CarInfoMap.get("MaintenanceInterval"));
		
		String buyDate=XmlValue.CarInfoMap.get("BuyDate");
		// Cuts a stored date-time at the first "T", or else at the first space, so
		// "yyyy-MM-ddTHH:mm:ss" shows as "yyyy-MM-dd". The test is ii>0, so a "T" or space at
		// position 0 is not cut.
		int ii=buyDate.indexOf("T");
		if(ii>0)
		{
			buyDate=(String)buyDate.subSequence(0, ii);
		}
		else
		{
			ii=buyDate.indexOf(" ");
			if(ii>0)
			{
				buyDate=(String)buyDate.subSequence(0, ii);
			}
		}

		setcarinfo_tv_buyTime_value.setText(buyDate.toUpperCase().equals("NULL")||buyDate.equals("")?maintainSp:buyDate);
		
		String fuelOilType=XmlValue.CarInfoMap.get("FuelOilType");
		setcarinfo_tv_fuelType_value.setText(fuelOilType.toUpperCase().equals("NULL")||fuelOilType.equals("")?maintainSp:XmlValue.CarInfoMap.get("FuelOilType"));
		
		String carColor=XmlValue.CarInfoMap.get("CarColor");
		setcarinfo_tv_carColor_value.setText(carColor.toUpperCase().equals("NULL")||carColor.equals("")?maintainSp:XmlValue.CarInfoMap.get("CarColor"));
		// getNextMaintainValue runs two queries on each call, and this block may call it up to
		// four times. An empty result means no usable interval or mileage.
		if(getNextMaintainValue().equals(""))
		{
			SpannableStringBuilder maintainSp2 = new SpannableStringBuilder("请先设置保养间隔");
			maintainSp2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, maintainSp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setcarinfo_tv_nextMaintain_value.setText(maintainSp2);
		}
		else
		{
			
			// Results containing "最后" are the mileage-conflict message and get no "km" suffix.
			// Results starting "已过" show the link to the maintenance screen.
			setcarinfo_tv_nextMaintain_value.setText(getNextMaintainValue().contains("最后")? getNextMaintainValue() : getNextMaintainValue()+"km");
			if(getNextMaintainValue().contains("已过"))
			{
				setcarinfo_tv_toMaintain.setVisibility(View.VISIBLE);
			}
			else
			{
				setcarinfo_tv_toMaintain.setVisibility(View.GONE);
			}
		}
		
		/*实测油耗*/
		String ActualFuelAvg=XmlValue.CarInfoMap.get("ActualFuelAvg");
		// Fuel consumption gets its unit only when a real value is stored; otherwise "暂无数据" is
		// shown in gray.
		if(ActualFuelAvg!=null&&!ActualFuelAvg.toUpperCase().contains("NULL")&&!ActualFuelAvg.equals(""))
		{
			setcarinfo_tv_actualFuelAvg.setText(ActualFuelAvg+"L/100KM");
		}
		else
		{
			SpannableStringBuilder maintainSp2 = new SpannableStringBuilder("暂无数据");
			maintainSp2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, maintainSp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setcarinfo_tv_actualFuelAvg.setText(maintainSp2);
		}
		
		/*工信部标准油耗*/
		String OfficialFuelAvg=XmlValue.CarInfoMap.get("OfficialFuelAvg");
		if(OfficialFuelAvg!=null&&!OfficialFuelAvg.toUpperCase().contains("NULL")&&!OfficialFuelAvg.equals(""))
		{
			setcarinfo_tv_OfficialFuelAvg.setText(OfficialFuelAvg+"L/100KM");
		}
		else
		{
			SpannableStringBuilder maintainSp2 = new SpannableStringBuilder("暂无数据");
			maintainSp2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, maintainSp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setcarinfo_tv_OfficialFuelAvg.setText(maintainSp2);
		}
		
		//通讯协议
		showProtocol();

		
		log("XmlValue.CarInfoMap"+XmlValue.CarInfoMap);
	}

	
	/**
	 * Shared by both vehicle dialogs. Their listeners index into it at click time, so opening
	 * either dialog replaces the array the other was built from.
	 */
	String [] vinListItems = null;
	/**
	 * 选择默认车辆
	 */
	public void showDefualtVinListDialog()
	{
		// Newest LastUseTime first. The array gets one extra slot for the trailing "手动选择" item.
		String sql = "SELECT Brand,CarSeries,VinCode FROM t_vin ORDER BY LastUseTime DESC";
		Cursor vin_cursor = BaseActivity.db.rawQuery(sql, null);
		if(vin_cursor.getCount()>0)
		{
			vinListItems=new String[vin_cursor.getCount()+1];
			int index = 0;
			while(vin_cursor.moveToNext())
			{
				@SuppressWarnings("unused")
				Map<String,String> map = new HashMap<String, String>();
				String vinInfo="未知";
				
				// Label is "Brand CarSeries" or "未知", then a newline, then the VinCode. The click
				// listener relies on that newline to recover the VinCode.
				if(vin_cursor.getString(vin_cursor.getColumnIndex("Brand"))!=null&&!vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("")&&!vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("null"))
				{
					vinInfo=vin_cursor.getString(vin_cursor.getColumnIndex("Brand"))+" ";
					if(vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"))!=null&&!vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")).equals("null"))
					{
						vinInfo+=vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"));
					}
				}
				
				vinListItems[index]=vinInfo+"\n"+vin_cursor.getString(vin_cursor.getColumnIndex("VinCode"));
				
				index++;
			}
			vinListItems[index]="手动选择";
		}
		else
		{
			// Sentinel used when t_vin is empty. The check right after it shows a toast instead of
			// a dialog.
			vinListItems=new String[]{"未发现车辆信息(请手动输入)"};
		}
		
		if(vinListItems[0].contains("未发现车辆信息"))
		{
			GeneralHelper.toastLong(context, "暂无车辆信息！");
		}
		else
		{
			SharedPreferences mypref = getSharedPreferences("set_configure",MODE_PRIVATE);//设置信息存取
			final String defaultVin =mypref.getString("DEFAULT_VIN","");
            // Preselects the last item ("手动选择") unless an entry contains the saved DEFAULT_VIN.
            // The match is by containment, and the first entry found wins.
            int choiceInt=vinListItems.length-1;
            if(vinListItems!=null&&vinListItems.length>0&&defaultVin.length()>0)
            {
                for (int i=0;i<vinListItems.length;i++)
                {
                    if(vinListItems[i].contains(defaultVin))
                    {
                        choiceInt=i;
                        break;
                    }
                }
            }
			new AlertDialog.Builder(context).setTitle("选择车辆")
			.setSingleChoiceItems(vinListItems, choiceInt,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The text after the newline is the VinCode. "手动选择" has no newline, so
							// indexOf gives -1 and substring(0) takes the whole label.
							int indexof=vinListItems[which].indexOf("\n");
							String vinItem=vinListItems[which].substring(indexof+1,vinListItems[which].length());

					        if(!vinItem.equals(defaultVin))
					        {
								SharedPreferences mypref = getSharedPreferences("set_configure",MODE_PRIVATE);
								// commit writes synchronously. As the toast says, the new default
								// applies on the next connection, not to the vehicle shown now.
								mypref.edit().putString("DEFAULT_VIN",vinItem).commit();//字符串类型
					        	
					        	GeneralUtils.toastShort(context,"设置成功，下次连接生效！");
					        }
							dialog.dismiss();
						}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	/**
	 * 全部车辆列表对话框
	 */
	public void showVinListDialog()
	{
		// Same list as the default-vin dialog but without a trailing item. The vehicle whose
		// VinCode matches SensorsService.vinCode() is marked "(已连接)".
		String sql = "SELECT Brand,CarSeries,VinCode FROM t_vin ORDER BY LastUseTime DESC";
		Cursor vin_cursor = BaseActivity.db.rawQuery(sql, null);
		if(vin_cursor.getCount()>0)
		{
			vinListItems=new String[vin_cursor.getCount()];
			int index = 0;
			while(vin_cursor.moveToNext())
			{
				@SuppressWarnings("unused")
				Map<String,String> map = new HashMap<String, String>();
				String vinInfo="未知";
				
				if(vin_cursor.getString(vin_cursor.getColumnIndex("Brand"))!=null&&!vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("")&&!vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("null"))
				{
					vinInfo=vin_cursor.getString(vin_cursor.getColumnIndex("Brand"))+" ";
					if(vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"))!=null&&!vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")).equals("null"))
					{
						vinInfo+=vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"));
					}
				}
				
				String VinCode=vin_cursor.getString(vin_cursor.getColumnIndex("VinCode"));
				String isConnect="";
				if(SensorsService.vinCode()!=null&&SensorsService.vinCode().length()>0&&SensorsService.vinCode().equals(VinCode))
				{
					isConnect="(已连接)";
				}
				vinListItems[index]=vinInfo+" "+isConnect+"\n"+VinCode;
				
				index++;
			}
		}
		else
		{
			vinListItems=new String[]{"未发现车辆信息(请手动输入)"};
		}
		
		if(vinListItems[0].contains("未发现车辆信息"))
		{
			GeneralHelper.toastLong(context, "暂无车辆信息！");
		}
		else
		{
			new AlertDialog.Builder(context).setTitle("选择车辆")
			.setItems(vinListItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							int indexof=vinListItems[which].indexOf("\n");
							String vinItem=vinListItems[which].substring(indexof+1,vinListItems[which].length());

							// An entry whose VinCode is not 17 characters, the standard vin
							// length, is deleted from t_vin and the dialog reopens with the
							// remaining vehicles.
							if(vinItem.length()!=17)
							{
								BaseActivity.db.execSQL("DELETE FROM t_vin WHERE VinCode is ?", new Object[]{vinItem});
								dialog.dismiss();
								showVinListDialog();							
							}
							else
							{
								// Makes the chosen vin current, reloads and redraws it, then fills
								// gaps in the background and queries the web if the vehicle has no
								// brand yet.
								XmlValue.CarInfoMap.put("Vin", vinItem);
								setCarInfoAndInit();
								autoSearchMsg();
								log("选择的vin为"+vinItem);
								
								//去外网获取车系与车型
								if(isGetCarInfoByVin())
								{
									getCarInfoByVin();
								}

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
	
	/**
	 * Fills missing data in the background: manufacturer and Bid once Mid is known, both fuel
	 * figures and BglOfficialScore once CarTypeId is known, and the production year from the local
	 * t_year table. A key missing from the map throws, and the catch below ends the remaining
	 * steps.
	 */
	private void autoSearchMsg()
	{
		try
		{
			
			if(XmlValue.CarInfoMap.get("Mid").length()>0)
			{
				String Manufacturer=XmlValue.CarInfoMap.get("Manufacturer").trim().toUpperCase();
				String Bid=XmlValue.CarInfoMap.get("Bid").trim().toUpperCase();
				if(Manufacturer.length()==0||Manufacturer.equals("NULL")||Bid.length()==0)
				{
					log("开始更新制造商或bid");
					// Runs on its own thread and writes Manufacturer, ManufacturerId and, when
					// present, Bid.
					searchManufacturer(XmlValue.CarInfoMap.get("Vin"),XmlValue.CarInfoMap.get("Mid"));
				}
				
				String ActualFuelAvg=XmlValue.CarInfoMap.get("ActualFuelAvg").trim().toUpperCase();
				if(ActualFuelAvg==null||ActualFuelAvg.length()==0||ActualFuelAvg.equals("NULL"))
				{
					log("开始更新实测油耗");
					String carTypeId=XmlValue.CarInfoMap.get("CarTypeId").trim();
					if(carTypeId.length()>0)
					{
						// Two independent threads, each writing its own column and pinging the UI
						// if the screen is resumed.
						getActualFuelAvg2(XmlValue.CarInfoMap.get("Vin"),carTypeId);
						getOfficialFuelAvg2(XmlValue.CarInfoMap.get("Vin"),carTypeId);
					}
				}
				
				String BglOfficialScore=XmlValue.CarInfoMap.get("BglOfficialScore").trim().toUpperCase();
				if(BglOfficialScore==null||BglOfficialScore.equals("NULL")||BglOfficialScore.length()==0)
				{
					log("开始百公里数据");
					String carTypeId=XmlValue.CarInfoMap.get("CarTypeId").trim();
					if(carTypeId.length()>0)
					{
						// Same service as getOfficialFuelAvg2 but with ids "10", and the value
						// goes into BglOfficialScore.
						getDateByIds(XmlValue.CarInfoMap.get("Vin"),carTypeId,"BglOfficialScore","10");
					}
				}
			}
			
			String ProductiveYear=XmlValue.CarInfoMap.get("ProductiveYear").trim();
			if(ProductiveYear==null||ProductiveYear.length()==0||ProductiveYear.toLowerCase().contains("null"))
			{
				// Runs synchronously on the UI thread and reads only the local t_year table.
				setProductiveYear(XmlValue.CarInfoMap.get("Vin"));
			}
		}
		catch(Exception ex)
		{
			DbUtils.exceptionHandler(ex);
		}
	}
	
	public void setProductiveYear(String VinCode)
	{
		try
		{
			// Builds a lookup from t_year's VinValue to its ModelYear.
			Map<String,String> map=new HashMap<String, String>();
			Cursor cursor=DbUtils.getDb(context).rawQuery("select * from t_year", null);
			if(cursor.getCount()>0)
			{
				while(cursor.moveToNext())
				{
					String VinValue=cursor.getString(cursor.getColumnIndex("VinValue"));
					String ModelYear=cursor.getString(cursor.getColumnIndex("ModelYear"));
					map.put(VinValue, ModelYear);
				}
			}
			DbUtils.close(cursor);
			
			//vin第10位为车型年份代码
			String tempStr=XmlValue.CarInfoMap.get("Vin").subSequence(9, 10).toString();
			
			String year=map.get(tempStr);
			if(year!=null&&!year.contains("null"))
			{
				// The year key comes from CarInfoMap's Vin, but the row is chosen by the VinCode
				// argument; the only caller passes the same vin.
				BaseActivity.db.execSQL("UPDATE t_vin set ProductiveYear = ? where VinCode is ?", new Object[]{year, VinCode});
				setCarInfoAndInit();
			}
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void searchManufacturer(final String Vin,final String Mid)
	{
		try
		{
			Thread thread=new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Looks up the manufacturer by Mid. Bid comes from
						// commonBrandVo.brandVo.id, and name and id from
						// commonBrandVo.manufacturerVo.
						final String http="http://api.carinfo.example/json/doCommonBrand?action=json_load_commonbrand&id="+Mid;
						HttpGet request = new HttpGet(http);
						request.getParams().setParameter(
								"http.protocol.content-charset", "utf-8");

						DefaultHttpClient client = new DefaultHttpClient();

						try
						{
							//发送请求获得网站的返回数据
							HttpResponse response = client.execute(request);
							if(response.getStatusLine().getStatusCode() == 200)
							{
								//获取的数据
								String strResult = EntityUtils.toString(
										response.getEntity());
								JSONObject root_Json = new JSONObject(strResult);  
								JSONObject commonBrandVo = new JSONObject(root_Json.get("commonBrandVo").toString());
								
								JSONObject brandVo = new JSONObject(commonBrandVo.get("brandVo").toString()); 
								String bid=brandVo.get("id").toString();
								
								JSONObject manufacturerVo=  new JSONObject(commonBrandVo.get("manufacturerVo").toString());  
								String manufacturerName=manufacturerVo.get("manufacturerName").toString();
								String id=manufacturerVo.get("id").toString();

								
								// Nothing is written when the manufacturer name is blank. Bid is
								// added only when it is non-blank and does not contain "NULL".
								if(manufacturerName.trim().length()>0)
								{
									ContentValues values = new ContentValues();
						    		values.put("Manufacturer", manufacturerName);
						    		values.put("ManufacturerId", id);
						    		if(bid.trim().length()>0&&!bid.trim().toUpperCase().contains("NULL"))
						    		{
						    			values.put("Bid",bid);
						    		}
	
									DbUtils.getDb(context).update("t_vin", values, " VinCode is ?", new String[]{Vin});
									log("更新制造商成功");
									
									// Views are redrawn only while the screen is resumed;
									// otherwise the data is picked up on the next
									// setCarInfoAndInit.
									if(onResume)
									{
										updateUIHandler.sendEmptyMessage(1);
									}
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					catch(Exception ex)
					{
						BaseActivity.exceptionHandler(ex);
					}
				}
			});
			thread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/**
	 * 获取下次保养信息值
	 * @return
	 */
	public static String getNextMaintainValue()
	{
		// Static and reads BaseActivity.db, so it needs no instance. Worked case: TotalMileage
		// "12,000", interval "5000km", no maintenance record gives 12000-5000, "已过7000.0", cut at
		// the dot to "已过7000". With a last record at 10000, the gap is 2000, so "还剩3000".
		String VinCode=XmlValue.CarInfoMap.get("Vin");//车架号
		
		//先查询车辆表的数据
		Cursor c=BaseActivity.db.rawQuery("select TotalMileage,BuyDate,MaintenanceInterval from t_vin where VinCode is ?", new String[]{VinCode});
		String TotalMileage="";//车辆信息表里面的总里程
		String BuyDate="";//购买日期
		String MaintenanceInterval="";//保养间隔
		if(c.getCount()>0)
		{
			c.moveToNext();
			TotalMileage=c.getString(c.getColumnIndex("TotalMileage"));
			BuyDate=c.getString(c.getColumnIndex("BuyDate"));
			MaintenanceInterval=c.getString(c.getColumnIndex("MaintenanceInterval"));
		}
		
		//再查询保养表的数据
		c= BaseActivity.db.rawQuery("select * from t_car_maintain where VinCode is ? order by CreateDate desc,Time desc", new String[]{VinCode});
		String lastMainDist="";//最后一次保养
		String lastMainDate="";//最后一次保养日期
		if(c.getCount()>0)
		{
			c.moveToNext();
			lastMainDist=c.getString(c.getColumnIndex("Dist"));
			lastMainDate=c.getString(c.getColumnIndex("CreateDate"));
		}

		String MsgStr="";
		// A missing, empty or "NULL" mileage or interval gives the empty string, which initData
		// shows as "请先设置保养间隔".
		if(TotalMileage!=null&&!TotalMileage.equals("")&&!TotalMileage.toUpperCase().contains("NULL"))
		{
			//显示下次保养的文本
			if(MaintenanceInterval!=null &&!MaintenanceInterval.equals("") && !MaintenanceInterval.toUpperCase().contains("NULL"))
			{
				double TotalMileage_D=Double.parseDouble(TotalMileage.replace(",",""));
				// The interval is the number before "km". If "km" is absent or at position 0, no
				// message is built.
				int index=MaintenanceInterval.toLowerCase().indexOf("km");
				if(index<=0)
				{
					MsgStr="";
				}
				else
				{
					double MaintenanceInterval_D=Double.parseDouble(MaintenanceInterval.substring(0, index).replace(",", ""));
				
				    // With no maintenance record, the whole mileage is measured against one
				    // interval.
				    if(lastMainDist.equals(""))
				    {
                        if(TotalMileage_D>=MaintenanceInterval_D)
                        {
                            MsgStr="已过"+(TotalMileage_D-MaintenanceInterval_D);
                        }
                        else
                        {
                            MsgStr="还有"+(MaintenanceInterval_D-TotalMileage_D);
                        }
				    }
				    else
				    {
				    	// With a record, the distance since that maintenance is measured instead.
				    	// A record above the current mileage gives a fixed warning that contains
				    	// "最后" and no dot.
				    	Double lastMainDist_D=Double.parseDouble(lastMainDist);
				    	if(TotalMileage_D>=lastMainDist_D)
				    	{
				    		double tmp=TotalMileage_D-lastMainDist_D;
	        				if(tmp>=MaintenanceInterval_D)
	        				{
	        					MsgStr="已过"+(tmp-MaintenanceInterval_D);
	        				}
	        				else
	        				{
	        					MsgStr="还剩"+(MaintenanceInterval_D-tmp);
	        				}
				    	}
				    	else
				    	{
				    		MsgStr="最后一次保养里程大于当前里程，请修改或删除无效保养信息！";
				    	}
				    }
				}
			}
		}
		//去掉小数部分
		MsgStr=MsgStr.substring(0, MsgStr.indexOf(".")>=0?MsgStr.indexOf("."):MsgStr.length());
		return MsgStr;
	}
	
	/**
	 * 根据vin查询结果选择车品牌、车系
	 */
	private void choiceCarInfo()
	{
		try
		{
			// Handles the searchCarInfo result. The first row carries the "&"-joined lists
			// carBrandArray and carBrandIdArray, which may be marked "<all>".
			if(listCar.size()>0)
			{
				mapcar = listCar.get(0);
				if(mapcar!=null&&mapcar.containsKey("Brand")&&mapcar.containsKey("carBrandArray")&&mapcar.containsKey("carBrandIdArray"))
				{
					String CommonBrandName=mapcar.get("carBrandArray");
					//含<all>标示
					boolean isAll=CommonBrandName.contains("<all>");
					
					//去除<all>
					if(isAll)
					{
						CommonBrandName=CommonBrandName.replace("<all>","");
					}
					
					// brandArray and brandIdArray are parallel: position i of one matches position
					// i of the other.
					final String[] brandArray=CommonBrandName.split("&");//brandName(品牌)
					final String[] brandIdArray=mapcar.get("carBrandIdArray").split("&");//bid
					//多个品牌且不含<all>时，合并所有品牌的车系直接选择车系
					if(brandIdArray.length>1&&!isAll)
					{
						String carSeries="";
						String carSeriesId="";
						// Several brands without "<all>": the series of every row are merged into
						// one picker, and brand selection is skipped. Rows whose CarSeries
						// contains "empty" add nothing.
						for (int i=0;i<listCar.size();i++)
						{
							if(listCar.get(i).containsKey("CarSeries"))
							{
                                if(listCar.get(i).get("CarSeries").contains("empty"))
                                {
                                    continue;
                                }
								final String[] carSeriesArr=listCar.get(i).get("CarSeries").split("&");//carSeriesName(车系)
								final String[] carSeriesIdArr=listCar.get(i).get("CarSeriesId").split("&");//carSeriesId
							
								for (int j=0;j<carSeriesIdArr.length;j++)
								{
									if("".equals(carSeries))
									{
										carSeries=carSeriesArr[j];
										carSeriesId=carSeriesIdArr[j];
									}
									else
									{
										carSeries+="&"+carSeriesArr[j];
										carSeriesId+="&"+carSeriesIdArr[j];
									}
									// Each id gets its row index appended. Row 1 with ids "11&12"
									// adds "11-1&12-1", so the pick can find its row again.
									carSeriesId+="-"+i;//carSeriesId组成：车系Id-索引
								}
							}
						}
						
						final String[] carSeriesArray=carSeries.split("&");//carSeriesName(车系)
						final String[] carSeriesIdArray=carSeriesId.split("&");//carSeriesId
						new AlertDialog.Builder(this).setTitle("请选择相应的车系")
						.setItems(carSeriesArray, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which)
							{							
								
									// Splits a pick such as "12-1" into series id 12 and row 1.
									String[] carSeriesId2=carSeriesIdArray[which].split("-");//carSeriesId-index
									int indexBrand=Integer.parseInt(carSeriesId2[1]);
									
									// Switches mapcar to the owning row and narrows it to the
									// single chosen series, so the type picker keeps only that
									// series' types.
									mapcar=listCar.get(indexBrand);
									mapcar.put("CarSeries", carSeriesArray[which]);
									mapcar.put("CarSeriesId", carSeriesId2[0]);
									choiceCarInfoCarType();
								
							}
						}).show();
						
						// Returning here keeps the brand picker below from opening as well.
						return;
					}
					
					//多个品牌时选择品牌
					if(brandIdArray.length>1)
					{
						new AlertDialog.Builder(this).setTitle("请选择相应的品牌")
						.setItems(brandArray, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which)
							{
								boolean finish=false;
								for (int i=0;i<listCar.size();i++)
								{
									// Takes the first row whose Brand contains the chosen name (a
									// substring match), then sets Mid from the parallel id list.
									if(listCar.get(i).get("Brand").contains(brandArray[which]))
									{
										mapcar=listCar.get(i);
										mapcar.put("Brand", brandArray[which]);
										mapcar.put("Mid", brandIdArray[which]);
										choiceCarInfoCarSeries();
										
										finish=true;
										break;
									}
								}
								if(!finish)
								{
									showMessage("抱歉没有找到车系数据");
								}
							}
						}).show();
					}
					else
					{
						//直接选择车系，选择型号
						choiceCarInfoCarSeries();
					}
				}
				else
				{
					showMessage("获取车辆信息失败");
				}
			}
			else
			{
				showMessage("获取车辆信息失败");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/**
	 * 选择品牌
	 */
	 private void choiceCommonBrand()
	 {
		 // Handles json_commonbrand_list_all. The names come from commonBrandName, and Mid is set
		 // to the row's id.
		 try
		 {
			 if(listCar.size()>0)
			 {
				// Dismissed without a null check; getAllBrand always shows it before this result
				// arrives.
				Datadialog.dismiss();
				final String[] array = new String[listCar.size()];
				final String[] arrayId = new String[listCar.size()];

				for (int i = 0; i < listCar.size(); i++)
				{
					arrayId[i] = listCar.get(i).get("id");
					array[i] = listCar.get(i).get("commonBrandName");
				}
				new AlertDialog.Builder(this).setTitle("请选择相应的品牌").setItems(array,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						// Choosing the brand already set writes nothing.
						if(!array[which].equals(XmlValue.CarInfoMap.get("Brand")))
						{
							updateMap.put("Brand", array[which]);
							updateMap.put("Mid", arrayId[which]);
							
							log(arrayId[which]+array[which]);
							updateCarInfo(updateMap);
						}
					}
				}).show();

			}
			else
			{
				showMessage("获取车辆信息失败");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	 /**
	  * Handles json_brand_list_res from the web or from the local t_brand table. The local path
	  * shows no progress dialog, hence the null check.
	  */
	 private void choiceCommonBrand2()
	 {
		 try
		 {
			 if(listCar.size()>0)
			 {
				if(Datadialog!=null)
				{
					Datadialog.dismiss();
				}
				final String[] array = new String[listCar.size()];
				final String[] arrayId = new String[listCar.size()];

				for (int i = 0; i < listCar.size(); i++)
				{
					arrayId[i] = listCar.get(i).get("id");
					array[i] = listCar.get(i).get("brandName");
				}
				new AlertDialog.Builder(this).setTitle("请选择相应的品牌").setItems(array,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
						if(!array[which].equals(XmlValue.CarInfoMap.get("Brand")))
						{
							updateMap.put("Brand", array[which]);
							updateMap.put("Bid", arrayId[which]);
							// Bid takes the chosen id and Mid is cleared, because the old Mid
							// belonged to the previous brand. updateCarInfo also clears series and
							// type when the brand really changes.
							updateMap.put("Mid", "");
							
							log(arrayId[which]+array[which]);
							// updateCarInfo has already reloaded CarInfoMap, so the series row
							// below reads the new Bid.
							updateCarInfo(updateMap);
							
							//接选择车系
							myOnClickListener(setcarinfo_ll_carseries2);
						}
					}
				}).show();

			}
			else
			{
				showMessage("获取车辆信息失败");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	

	/**
	 * 根据VIN码查询的品牌数据选择品牌
	 */
	private void choiceCarBrandByVin()
	{
		// Handles searchallbrand. Brand and Mid in the first row are parallel "&"-joined lists.
		try
		{
			if(listCar.size()>0)
			{
				mapcar=listCar.get(0);
				String value="";
				if(mapcar==null)
				{
					showMessage("获取车辆信息失败");
					getCarInfo();
				}
				else
				{
					if(mapcar.containsKey("Brand")&&mapcar.containsKey("Mid"))
					{
						// An "empty" brand or a null row falls back to the broader searchCarInfo
						// lookup.
						if("empty".equals(mapcar.get("Brand")))
						{
							showMessage("抱歉没有找到数据");
							getCarInfo();
							return ;
						}
						value=mapcar.get("Brand").trim();	
					}
					
					if(value==null||""==value)
					{
						showMessage("获取车辆信息失败");
						getCarInfo();
						return ;
					}
					
					// The brand picker writes the chosen name and its Mid only when it differs
					// from the current brand.
					Datadialog.dismiss();
					//品牌array
					final String[] array=value.split("&");
					//品牌id array
					final String[] arrayId=mapcar.get("Mid").split("&");
					
					new AlertDialog.Builder(this).setTitle("请选择相应的品牌")
					.setItems(array, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which)
						{
							if(!array[which].equals(XmlValue.CarInfoMap.get("Brand")))
							{
								updateMap.put("Brand", array[which]);
								updateMap.put("Mid", arrayId[which]);

								updateCarInfo(updateMap);
							}
						}
					}).show();
					
				}
			}
			else
			{
				showMessage("获取车辆信息失败");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/**
	 * 选择车系与型号，为更新车辆信息表做准备
	 */
	private void choiceCarInfoCarSeries()
	{
		// The series list comes from mapcar, either narrowed by choiceCarInfo or taken from the
		// first row of a lookup. A series that was missing or "empty" in earlier steps is handled
		// here.
		try
		{
			//前一步可能车辆品牌值是empty，所以此处检查数据是否为空
			if(mapcar.containsKey("CarSeries"))
			{
                // "empty" series: both series keys are removed and the rest of mapcar is still
                // written.
                if(mapcar.get("CarSeries").contains("empty"))
                {
                	mapcar.remove("CarSeries");
                	mapcar.remove("CarSeriesId");
                    updateCarInfo(mapcar);
                    showMessage("抱歉没有找到车系数据");
                    return ;
                }
				
				if(Datadialog!=null)
				{
					
					Datadialog.dismiss();
				}
					
				//车系array
				String value=mapcar.get("CarSeries");
				
				//是否存在<all>的标示
				boolean isAll=value.contains("<all>");
				
				// "<all>" marks a complete list. Without it an extra "更多" item is added so the
				// user can ask for all series. "A&B" shows A, B, 更多; "A&B<all>" shows A, B.
				if(isAll)
				{
					value=value.replace("<all>", "");
				}
				final String[] array=value.split("&"); 
				
				//不含<all>时多出一项“更多”，用于重新选取
				final String[] arrays=new String[isAll?array.length:array.length+1];
				// Positions match the names. The extra "更多" item has no id.
				final String[] arrayId=mapcar.get("CarSeriesId").split("&");
				
				for (int i=0;i<array.length;i++)
				{
					arrays[i]=array[i];
				}
				
                final boolean isAll2=isAll;
				if(!isAll)
				{
					arrays[arrays.length-1]="更多";
				}
				
				//安全性校验
				if(arrays.length>0)
				{
					new AlertDialog.Builder(this).setTitle("请选择相应的车系")
					.setItems(arrays, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
							// "更多" clears series, type, displacement and fuel from mapcar, writes
							// that, and requests every series for the brand's Mid.
							if(which==arrays.length-1&&!isAll2)
							{
								//车系
								mapcar.remove("CarSeries");
								mapcar.remove("CarSeriesId");
								//车型
								if(mapcar.containsKey("CarType"))
								{
									mapcar.remove("CarType");
								}
								if(mapcar.containsKey("CarTypeId"))
								{
									mapcar.remove("CarTypeId");
								}
								//排量
								if(mapcar.containsKey("Displacement"))
								{
									mapcar.remove("Displacement");
								}
								//燃料类型
								if(mapcar.containsKey("FuelOilType"))
								{
									mapcar.remove("FuelOilType");
								}
									
								updateCarInfo(mapcar);
								
								getCarSeries(mapcar.get("Mid"), "searchallcarseries");//取得所有可能的车系
								
							}
							else
							{
								mapcar.put("CarSeries", arrays[which]);
								mapcar.put("CarSeriesId", arrayId[which]);
									
								// After a series pick, the type picker follows only when mapcar
								// holds CarType and the lookup was not searchCarSeries; otherwise
								// the pick is written directly.
								if(!action.equals("searchCarSeries")&&mapcar.containsKey("CarType"))
								{
									choiceCarInfoCarType();
								}
								else
								{
									updateCarInfo(mapcar);
								}
							}
							
						}
					}).show();
				}
				else
				{
					//如果不是查找所有车系，而且carType字段不是空的
					if(!action.equals("searchCarSeries")&&mapcar.containsKey("CarType"))
					{
						choiceCarInfoCarType();
					}
					else
					{
						updateCarInfo(mapcar);
					}
				}
				
			}
			else
			{
				updateCarInfo(mapcar);
				showMessage("抱歉没有找到车系数据");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/**
	 * 选择车型，为更新车辆信息表做准备
	 */
	private void  choiceCarInfoCarType()
	{
		try
		{
            // The four keys CarType, CarTypeId, FuelOilType and Displacement are parallel
            // "&"-joined lists. If FuelOilType or Displacement is missing, the split throws and
            // the catch ends the step.
            if(mapcar.containsKey("CarType"))
            {
                // The exact value "empty" clears type, displacement and fuel, writes the rest and
                // reports no types.
                if("empty".equals(mapcar.get("CarType")))
                {
                	//车型
                	mapcar.remove("CarType");
                	mapcar.remove("CarTypeId");
                	//排量
                	mapcar.remove("Displacement");
                	//燃料类型
                	mapcar.remove("FuelOilType");

                	updateCarInfo(mapcar);

					showMessage("抱歉没有找到车型数据");
                    return ;
                }

				//车型id中带有<车系id>的前缀
				String carSeriesId="<"+mapcar.get("CarSeriesId")+">";

				//车型array
                final String[] array=mapcar.get("CarType").split("&");
                //车型id array
                
                final String[] arrayId=mapcar.get("CarTypeId").split("&");
                
                //燃料类型
                final String[] arrayFuelOilType=mapcar.get("FuelOilType").split("&");
                
                //排量
                final String[] arrayDisplacement=mapcar.get("Displacement").split("&");
                
				// Each type id carries the mark "<seriesId>". Only entries with the mark for
				// mapcar's CarSeriesId are kept, and the mark is removed. With series 7 and ids
				// "<7>101&<8>102", only index 0 is kept, as "101".
				String carTypeStr="";
				String carTypeIdStr="";
				String FuelOilTypeStr="";
				String DisplacementStr="";
				
				for (int i=0;i<array.length;i++)
				{
                    // Entries containing "empty" are skipped so they never appear in the picker.
                    if(array[i].contains("empty"))
                    {
                    	continue;
                    }
					
					if(arrayId[i].contains(carSeriesId))
					{
						if("".equals(carTypeStr))
						{
							carTypeStr=array[i];
						}
						else
						{
							carTypeStr+="&"+array[i];
						}
						
						if("".equals(carTypeIdStr))
						{
							carTypeIdStr=arrayId[i].replace(carSeriesId, "");
						}
						else
						{
							carTypeIdStr+="&"+arrayId[i].replace(carSeriesId, "");
						}
						
						if("".equals(FuelOilTypeStr))
						{
							FuelOilTypeStr=arrayFuelOilType[i];
						}
						else
						{
							FuelOilTypeStr+="&"+arrayFuelOilType[i];
						}
						
						if("".equals(DisplacementStr))
						{
							DisplacementStr=arrayDisplacement[i];
						}
						else
						{
							DisplacementStr+="&"+arrayDisplacement[i];
						}
					}
				}
				
				//是否存在<all>的标示
				boolean isAll=carTypeStr.contains("<all>");
				// Types marked "<all>" form a complete list and get no "更多" item.
				if(isAll)
				{
					carTypeStr=carTypeStr.replace("<all>", "");
				}
				// No type matched the chosen series: type, displacement and fuel are cleared in
				// t_vin.
				if("".equals(carTypeStr))
				{
					//车型
					mapcar.remove("CarType");
					mapcar.remove("CarTypeId");
					//排量
					mapcar.remove("Displacement");
					//燃料类型
					mapcar.remove("FuelOilType");
					updateCarInfo(mapcar);
					
					showMessage("抱歉没有找到车型数据");
					
					return ;
				}
				final boolean isAll2=isAll;
				
				//不含<all>时会有一个“更多”选项
				if(!isAll2)
				{
					// The "更多" item has no matching id, fuel or displacement entry; the click
					// handler catches it by position first.
					carTypeStr+="&更多";
				}
				
				if(!"".equals(carTypeStr))
				{
					final String[] aray=carTypeStr.split("&");
					final String[] arrId=carTypeIdStr.split("&");
					final String[] arayFuelOilType=FuelOilTypeStr.split("&");
					final String[] arayDisplacement=DisplacementStr.split("&");
					new AlertDialog.Builder(this).setTitle("请选择相应的车型")
					.setItems(aray, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// "更多" clears the type fields and requests every type of the chosen
							// series.
							if(which==aray.length-1&&!isAll2)
							{
								//车型
								mapcar.remove("CarType");
								mapcar.remove("CarTypeId");
								//排量
								mapcar.remove("Displacement");
								//燃料类型
								mapcar.remove("FuelOilType");
								
								updateCarInfo(mapcar);
								getCarType(mapcar.get("CarSeriesId"), "searchallcartype");
							}
							else
							{
								mapcar.put("CarType", aray[which]);
								mapcar.put("CarTypeId", arrId[which]);

								//排量与燃料类型
								String FuelOilTypeStr = arayFuelOilType[which].equals("empty") ? "" : arayFuelOilType[which];
								// "empty" fuel or displacement values are stored as empty strings,
								// so the row keeps no placeholder text.
								String DisplacementStr = arayDisplacement[which].equals("empty") ? "" : arayDisplacement[which];
								mapcar.put("FuelOilType", FuelOilTypeStr);
								mapcar.put("Displacement", DisplacementStr);
								 
								updateCarInfo(mapcar);
							}
						}
					}).show();
				}
				else
				{
					//车型
					mapcar.remove("CarType");
					mapcar.remove("CarTypeId");
					//排量
					mapcar.remove("Displacement");
					//燃料类型
					mapcar.remove("FuelOilType");
					updateCarInfo(mapcar);
				}
			}
            else
            {
                updateCarInfo(mapcar);
                showMessage("抱歉没有找到车型数据");
            }
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/**
	 * 手动设置选择车系
	 */
	private void choiceCarSeries()
	{
		try
		{
			// Handles searchCarSeries. Picks are written as a new map holding only the two series
			// keys, so brand fields stay as they are.
			if(listCar.size()>0)
			{
				//取车系字段
				mapcar=listCar.get(0);
				if(mapcar==null)
				{
					showMessage("获取车辆信息失败");
				}
				else
				{
					//判断车系字段
					String value="";
					if(mapcar.containsKey("CarSeries"))
					{
						// Only the exact value "empty" is rejected; a missing key leads to the
						// failure message.
						if("empty".equals(mapcar.get("CarSeries")))
						{
							showMessage("抱歉没有找到数据");

							return ;
						}
						value=mapcar.get("CarSeries").trim();
					}
					
					if(value==null||""==value)
					{
						showMessage("获取车辆信息失败");
                        return;
					}
					
					Datadialog.dismiss();
					
					final boolean isAll=value.contains("<all>");
					
					if(isAll)
					{
						value=value.replace("<all>", "");
					}
					
					//array定义车系名称
					final String[] array=value.split("&"); 
					
					//id
					final String[] arrayId=mapcar.get("CarSeriesId").split("&");
					
					final String[] arrays=new String[isAll?array.length:array.length+1];
					
					for (int i=0;i<array.length;i++)
					{
						arrays[i]=array[i];
					}
					
					if(!isAll)
					{
						arrays[arrays.length-1]="更多";	
					}
					
					//弹出选择
					new AlertDialog.Builder(this).setTitle("请选择相应的车系")
					.setItems(arrays, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int which)
						{
							// "更多" asks for every type of the series id already stored in
							// CarInfoMap, not the one shown in the list.
							if(which==arrays.length-1&&!isAll)
							{
								updateMap = new HashMap<String, String>();
								getCarType(XmlValue.CarInfoMap.get("CarSeriesId"), "searchallcartype");
							}
							//只更新车辆信息表到sqlite中
							else
							{
								Map<String,String> map=new HashMap<String, String>();
								map.put("CarSeries", arrays[which]);
								map.put("CarSeriesId", arrayId[which]);
								
								updateCarInfo(map);
							}
						}
					}).show();
					
				}
			}
			else
			{
				showMessage("获取车辆信息失败");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}

	/**
	 * 手动设置选择车系-->获取品牌的所有车系 
	 */
	private void choiceCarAllSeries()
	{
		// Handles searchallcarseries by passing the first row to the shared series picker. The
		// action is not searchCarSeries, so a pick goes on to the type picker when types are
		// present.
		try
		{
			if(listCar.size()>0)
			{
				//取所有的车系字段
				mapcar=listCar.get(0);
				if(mapcar==null)
				{
					showMessage("获取车辆信息失败");
				}
				else
				{										
					choiceCarInfoCarSeries();
				}
			}
			else
			{
				showMessage("获取车辆信息失败");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/**
	 * 手动设置选择车系-->通过品牌与Id获取车系
	 */
	private void choiceCarSeries2()
	{
		try
		{
			// Handles json_commonbrand_and_carseries_by_brand. Rows whose Mid is real are brand
			// headers; rows whose Mid is "NULL" are series listed under the header above them.
			if(listCar.size()>0)
			{
				//取所有的车系字段
				mapcar=listCar.get(0);
				if(mapcar==null)
				{
					showMessage("获取车辆信息失败");
					return ;
				}
				else
				{										
					//判断车系字段
					if(mapcar.containsKey("CarSeries"))
					{
						// Only the first row is checked for "empty".
						if(mapcar.get("CarSeries").contains("empty"))
						{
							mapcar.remove("CarSeries");
							mapcar.remove("CarSeriesId");
							updateCarInfo(mapcar);
							showMessage("抱歉没有找到车系数据");
							return ;
						}
						
						if(Datadialog!=null)
						{
							Datadialog.dismiss();
						}
						
						//定义全局的array
						int length=listCar.size();
						// Three parallel arrays (name, id, Mid) are filled in list order, so
						// picker positions map back to rows.
						final String[] arrays =new String[length];  //车系
					    final String[] arraysId =new String[length];  //车系id
					    final String[] midArrays =new String[length];  //品牌id
						
						//获取全部车系数据
						for(int i=0;i<length;i++)
						{
							Map<String,String> map=listCar.get(i);
							String Series=map.get("CarSeries");
							String Id=map.get("Id");
							String midArray=map.get("Mid");
							arrays[i]=Series;
							arraysId[i]=Id;
							midArrays[i]=midArray;
						}
						
					    if(arrays.length>0)
					    {
							//弹出选择
							new AlertDialog.Builder(this).setTitle("请选择相应的车系")
							.setItems(arrays, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,int which)
								{
									String group=midArrays[which];
									// Picking a header reopens the picker with a toast. Only
									// series rows are accepted.
									if(group.toUpperCase().contains("NULL"))
									{
										// trim removes the five-space indent the local path adds
										// to series names.
										String series=arrays[which].trim();
										String id=arraysId[which];
										String mid="";
										
										//向上查找所属品牌的id
										for(int i=which;i<midArrays.length&&i>=0;i--)
										{
											// Walks up to the nearest header for the brand id. In
											// the rows [H1 (Mid 5), S1, S2, H2 (Mid 9)], picking
											// S2 at index 2 checks 2, then 1, then 0, and takes 5.
											if(!midArrays[i].toUpperCase().contains("NULL"))
											{
												mid=midArrays[i];
												break;
											}
										}

										mapcar=new HashMap<String, String>();
										mapcar.put("CarSeries", series);
										mapcar.put("CarSeriesId", id);
										mapcar.put("Mid", mid);
										//车型
										if(mapcar.containsKey("CarType"))
										{
											mapcar.remove("CarType");
										}
										if(mapcar.containsKey("CarTypeId"))
										{
											mapcar.remove("CarTypeId");
										}
										//排量
										if(mapcar.containsKey("Displacement"))
										{
											mapcar.remove("Displacement");
										}
										//燃料类型
										if(mapcar.containsKey("FuelOilType"))
										{
											mapcar.remove("FuelOilType");
										}
										if(mapcar.containsKey("Manufacturer"))
										{
											mapcar.remove("Manufacturer");
										}
										if(mapcar.containsKey("ManufacturerId"))
										{
											mapcar.remove("ManufacturerId");
										}
										// Clears the manufacturer and both fuel figures in t_vin
										// first, so data from the old series is not kept.
										// autoSearchMsg then fetches them again for the new Mid.
										removeData();
										
										updateCarInfo(mapcar);
										autoSearchMsg();
										
										//接着选择车型
										myOnClickListener(setcarinfo_ll_carType);
									}
									else
									{									
										//重新选择车系
										choiceCarSeries2();

										GeneralUtils.toastShort(getApplicationContext(), "请选择车系！");
									}
								}
							}).show();
					    }
					    else
					    {
					    	if(!action.equals("searchCarSeries")&&mapcar.containsKey("CarType"))
					    	{
					    		choiceCarInfoCarType();
					    	}
					    	else
					    	{
					    		updateCarInfo(mapcar);
					    	}
							return ;
						}
					}
					else
					{
						updateCarInfo(mapcar);
						showMessage("抱歉没有找到车系数据");
						return ;
					}
				}
			}
			else
			{
				showMessage("获取车辆信息失败");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/**
	 * 手动设置车型-->车系所有车型
	 */
	private void choiceAllCarType()
	{
		try
		{
			// Handles searchallcartype from the web or from the local t_car_type table. The
			// progress dialog exists only on the web path.
			if(Datadialog!=null)
			{
				Datadialog.dismiss();
			}
			
			if(listCar.size()>0)
			{
				//取车型字段
				mapcar=listCar.get(0);
				if(mapcar==null)
				{
					showMessage("获取车辆信息失败!");
				}
				else
				{										
					//判断车型字段
					String value="";
					if(mapcar.containsKey("CarType")&&mapcar.get("CarType")!=null)
					{
						// A list that is only "empty", with or without "<all>", is rejected.
						if("empty".equals(mapcar.get("CarType").toLowerCase())||"empty<all>".equals(mapcar.get("CarType").toLowerCase()))
						{
							showMessage("抱歉没有找到数据");

							return ;
						}
						value=mapcar.get("CarType").trim();
					}
					
					if(value==null||""==value)
					{
						showMessage("获取车辆信息失败");

                        return;
					}
					// The "<all>" mark is removed. This picker never adds a "更多" item.
					value=value.replace("<all>","");
					//车型
					final String[] array=value.split("&"); 
					
					//燃料类型
					final String[] arrayFuelOilType=mapcar.get("FuelOilType")==null?null:mapcar.get("FuelOilType").split("&"); 
					
					//排量
					final String[] arrayDisplacement=mapcar.get("Displacement")==null?null:mapcar.get("Displacement").split("&"); 
					
					//车型id
					final String[] arrayId=mapcar.get("CarTypeId").split("&");
					
					//弹出选择
					new AlertDialog.Builder(this).setTitle("请选择相应的车型")
					.setItems(array, new DialogInterface.OnClickListener() {
						
						// Fuel and displacement lists are optional. The local path supplies only
						// names and ids, so those keys are skipped there.
						public void onClick(DialogInterface dialog, int which) 
						{
							Map<String,String> map=new HashMap<String, String>();
							map.put("CarType", array[which]);
							map.put("CarTypeId", arrayId[which]);
							
							if(arrayFuelOilType!=null)
							{
								map.put("FuelOilType", arrayFuelOilType[which].equals("empty")?"":arrayFuelOilType[which]);
							}
							if(arrayDisplacement!=null)
							{
								map.put("Displacement", arrayDisplacement[which].equals("empty")?"":arrayDisplacement[which]);
							} 
							//根据car_type表解析出正确的排量数据
							try 
							{
								// A local t_car_type row with this Id replaces the displacement
								// with its ShowValue. If mydb2 has not been opened, the query
								// throws, the catch ignores it, and the list value stays.
								Cursor carTypeCuursor=mydb2.rawQuery("select * from t_car_type where Id is ?", new String[]{arrayId[which]});
								if (carTypeCuursor.getCount()>0)
								{
									carTypeCuursor.moveToNext();
									map.put("Displacement",carTypeCuursor.getString(carTypeCuursor.getColumnIndex("ShowValue")));
								}
								DbUtils.close(carTypeCuursor);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}

							// After the write, three background requests fill maintenance data and
							// both fuel figures for the new type, and a tips dialog is shown.
							updateCarInfo(map);
							getInfoByCarTypeAndSeriesId(arrayId[which]);
							getActualFuelAvg2(XmlValue.CarInfoMap.get("Vin"),arrayId[which]);
							getOfficialFuelAvg2(XmlValue.CarInfoMap.get("Vin"),arrayId[which]);
							showFunctionDialog();
						}
					}).show();
				}
			}
			else
			{
				showMessage("获取车辆信息失败！");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/**
	 * 显示汽车功能对话框
	 */
	private void showFunctionDialog() 
	{
		new AlertDialog.Builder(this).setTitle("信息完成设置后")
			.setMessage("设置完车辆信息后，\n您可以进行:\n" +
					"1,进行汽车体检，查看爱车是否有故障;\n" +
					"2,进入油耗监控,可以查看车辆实时数据;\n" +
					"3，查看行车轨迹\n" +
					"4，进行专业测试\n" +
					"...\n" +
					"赶紧去体验吧！\n" +
					"小提示：点左上角可返回主页。")
			.setPositiveButton("知道啦", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			}).show();
		
	}

	/**
	 * 更新保养
	 */
	public void getInfoByCarTypeAndSeriesId(final String carTypeId)
	{
		// Queries type and series information for the new type (tid) and the current CarSeriesId
		// (sid).
		final String http="http://api.carinfo.example/api/doCarApi.action?s=android&m=cartypeinfo&tid="+carTypeId+"&sid="+XmlValue.CarInfoMap.get("CarSeriesId");
		Thread thread=new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					HttpGet request = new HttpGet(http);  
		            request.getParams().setParameter("http.protocol.content-charset","utf-8");  
		            
		            HttpClient httpClient = new DefaultHttpClient();  
		            HttpResponse response = httpClient.execute(request);  
		            if (response.getStatusLine().getStatusCode() == 200) {
		            	 String responseBody = EntityUtils.toString(response.getEntity(),"UTF-8"); 
		            	 
		                 //解析返回的json
		                 JSONObject root_Json = new JSONObject(responseBody);
		                 
		                 // A missing key makes getString throw, and the catch ends the request
		                 // with nothing written.
		                 String status=root_Json.getString("status");

		                 log("获得保养信息:"+responseBody);
		                 
		                /* 更新维保数据*/
		                if("1".equals(status))
		                {
		                	 String baoyang=root_Json.getString("baoyang");
		                	 String oiltype=root_Json.getString("oiltype");
		                	 String pl=root_Json.getString("pl");
		                	 String literAvg=root_Json.getString("literAvg");
		                	 
		                	 Map<String,String> map=new HashMap<String, String>();
		                	 // Each field is copied only when it is non-empty and does not contain
		                	 // "null": baoyang to MaintenanceInterval, oiltype to FuelOilType, pl
		                	 // to Displacement, literAvg to LiterAvg.
		                	 if(!"".equals(baoyang)&&!baoyang.contains("null"))
		                	 {
		                		 map.put("MaintenanceInterval", baoyang);
		                	 }
		                	 if(!"".equals(oiltype)&&!oiltype.contains("null"))
		                	 {
		                		 map.put("FuelOilType", oiltype);
		                	 }
		                	 if(!"".equals(pl)&&!pl.contains("null"))
		                	 {
		                		 map.put("Displacement", pl);
		                	 }
		                	 if(!"".equals(literAvg)&&!literAvg.contains("null"))
		                	 {
		                		 map.put("LiterAvg", literAvg);
		                	 }
		                	 
		                	 //仅当手机取得的数据为null时才使用接口的数据
		                	 Cursor cursor=BaseActivity.db.rawQuery("select LiterAvg from t_vin where VinCode is ?", new String[]{XmlValue.CarInfoMap.get("Vin")});
		                	 if(cursor.getCount()>0)
		                	 {
		                		 cursor.moveToNext();
		                		 
		                		 String LiterAvg=cursor.getString(cursor.getColumnIndex("LiterAvg"));
		                		 // A LiterAvg already stored in t_vin replaces the value from the
		                		 // service.
		                		 if(LiterAvg!=null&&!LiterAvg.toLowerCase().contains("null"))
		                		 {
		                			 map.put("LiterAvg", LiterAvg);
		                		 }
		                	 }
		                	 

		                	 // The map goes to myHandler as msg.obj. A non-null obj makes
		                	 // myHandler call updateCarInfo on the UI thread and skip the list
		                	 // dispatch.
		                	 Message msg=new Message();
		            		 msg.obj=map;
		            		 
		            		 myHandler.sendMessage(msg);
							
		                	 log("更新保养信息成功！");
		                }
		            }
				}
				catch (Exception e)
				{
					BaseActivity.exceptionHandler(e);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 获取实测油耗
	 */
	public void getActualFuelAvg2(final String VinCode,final String carTypeId)
	{
		// Writes ActualFuelAvg straight into t_vin for the given VinCode instead of going through
		// updateCarInfo.
		final String http="http://api.carinfo.example/json/doCarOil.action?action=json_cartype_info&carTypeVo.id="+carTypeId;
		Thread thread=new Thread(new Runnable()
		{
			public void run()
			{							
				try
				{	
					HttpGet request = new HttpGet(http);  
		            HttpClient httpClient = new DefaultHttpClient();  
		            HttpResponse response = httpClient.execute(request);  
		            if (response.getStatusLine().getStatusCode() == 200) 
		            {
		            	 String responseBody = EntityUtils.toString(response.getEntity(),"UTF-8"); 
		            	 
		                 //解析返回的json
		                 JSONObject root_Json = new JSONObject(responseBody);
		                 
		                 log("获得实测油耗");
		            	 
		                 String carTypeSummarize=root_Json.getString("carTypeSummarize");
		                 JSONObject carTypeSummarizeJson=new JSONObject(carTypeSummarize);
		                 
		            	 String totalAvgFuel=carTypeSummarizeJson.getString("totalAvgFuel");

		            	 // Every "-" is removed first, so a bare "-" becomes empty and is skipped,
		            	 // while "7.5" is stored as is.
		            	 if(totalAvgFuel!=null)
		             	{
			            	 //清理-号
			            	 totalAvgFuel=totalAvgFuel.replace("-", "");
			            	 
			            	 //如果数据是null  或 没数据
		            		 if(!totalAvgFuel.toLowerCase().contains("null")&&!totalAvgFuel.equals(""))
		            		 {
		   					
			            		 ContentValues values = new ContentValues();
						    	 values.put("ActualFuelAvg", totalAvgFuel);

								DbUtils.getDb(context).update("t_vin", values," VinCode is ?", new String[]{VinCode});
								
								// A redraw is requested only while the screen is resumed.
								if(onResume)
								{
									updateUIHandler.sendEmptyMessage(1);
								}
		            		 }
		             	}
		            }
				}
				catch(Exception ex)
				{
					BaseActivity.exceptionHandler(ex);
				}
			}
		});
		
		if(!thread.isAlive())
		{
			thread.start();
		}
	}
	
	/**
	 * 获取实测油耗
	 */
	public void getActualFuelAvg(final String carTypeId)
	{
		// Same service as getActualFuelAvg2, but the value goes to myHandler as a map, so it is
		// written through updateCarInfo on the UI thread.
		final String http="http://api.carinfo.example/json/doCarOil.action?action=json_cartype_info&carTypeVo.id="+carTypeId;
		Thread thread=new Thread(new Runnable()
		{
			public void run()
			{							
				try
				{	
					HttpGet request = new HttpGet(http);  
		            HttpClient httpClient = new DefaultHttpClient();  
		            HttpResponse response = httpClient.execute(request);  
		            if (response.getStatusLine().getStatusCode() == 200) 
		            {
		            	 String responseBody = EntityUtils.toString(response.getEntity(),"UTF-8"); 
		            	 
		                 //解析返回的json
		                 JSONObject root_Json = new JSONObject(responseBody);
		                 
		                 log("获得网站统计油耗:"+responseBody);
		            	 
		                 String carTypeSummarize=root_Json.getString("carTypeSummarize");
		                 JSONObject carTypeSummarizeJson=new JSONObject(carTypeSummarize);
		                 
		            	 String totalAvgFuel=carTypeSummarizeJson.getString("totalAvgFuel");

		            	 if(totalAvgFuel!=null)
		             	{
			            	 //清理-号
			            	 totalAvgFuel=totalAvgFuel.replace("-", "");
			            	 
			            	 //如果数据是null  或 没数据
		            		 if(!totalAvgFuel.toLowerCase().contains("null")&&!totalAvgFuel.equals(""))
		            		 {
								Map<String,String> map=new HashMap<String, String>();
								
								if(!"".equals(totalAvgFuel)&&!totalAvgFuel.toLowerCase().contains("null"))
								{
									map.put("ActualFuelAvg", totalAvgFuel);
								}
								
			                	 Message msg=new Message();
			            		 msg.obj=map;
			            		 
			            		 myHandler.sendMessage(msg);
								
			                	 log("更新网站统计油耗成功！");
		             		 }
		            	 }
		            }
				}
				catch(Exception ex)
				{
					BaseActivity.exceptionHandler(ex);
				}
			}
		});
		
		if(!thread.isAlive())
		{
			thread.start();
		}
	}
	
	/**
	 * 更新工信油耗
	 */
	public void getOfficialFuelAvg2(final String VinCode,final String carTypeId){
		// Fetches detail ids "14" for the type and writes the cleaned showValue as
		// OfficialFuelAvg.
		final String http="http://api.carinfo.example/json/doCarParticular.action?action=json_carparticular_load&carTypeId="+carTypeId+"&ids=14";
		Thread thread=new Thread(new Runnable()
		{
			
			public void run() {
				try
				{	
					HttpGet request = new HttpGet(http);  
		            HttpClient httpClient = new DefaultHttpClient();  
		            HttpResponse response = httpClient.execute(request);  
		            if (response.getStatusLine().getStatusCode() == 200) 
		            {
		            	String responseBody = EntityUtils.toString(response.getEntity(),"UTF-8");
		            	
		            	JSONObject root_Json = new JSONObject(responseBody);
		                
		                String carParticularVos=root_Json.getString("carParticularVos");
		                
		                JSONArray carParticularVosJson=new JSONArray(carParticularVos);
		                
		                for (int i = 0; i < carParticularVosJson.length(); i++) 
				        { 
		                	String showValue=carParticularVosJson.getJSONObject(0).getString("showValue");
		                    if (showValue!=null) 
		                    { 
		                    	//清理-号
		                    	showValue=showValue.replace("-", "");
		                    	// The value is stored lowercased after every "-" is removed;
		                    	// "null" or empty values are not written.
		                    	showValue=showValue.toLowerCase();
		                    	//若出现null或空,不更新
			                    if(!showValue.contains("null")&&!showValue.equals(""))
			                    {
			                    	 ContentValues values = new ContentValues();
								     values.put("OfficialFuelAvg", showValue);

									DbUtils.getDb(context).update("t_vin", values," VinCode is ?", new String[]{VinCode});
									
									if(onResume)
									{
										updateUIHandler.sendEmptyMessage(1);
									}
			                    	log("更新网站工信成功！");
			                    }
		                    } 
				        } 
		            }
				}
				catch(Exception ex)
				{
					BaseActivity.exceptionHandler(ex);
				}
			}
		});
		 if(!thread.isAlive())
		 {
			 thread.start();
		 }
	}
	
	/**
	 * 获取指定参数并更新到车辆表的指定字段
	 * @param carTypeId
	 */
	public void getDateByIds(final String VinCode,final String carTypeId,final String updateColumn,final String ids)
	{
		// General form of the detail request: ids selects what is fetched and updateColumn names
		// the t_vin column that receives it.
		final String http="http://api.carinfo.example/json/doCarParticular.action?action=json_carparticular_load&carTypeId="+carTypeId+"&ids="+ids;
		Thread thread=new Thread(new Runnable()
		{
			public void run() 
			{
				try
				{	
					HttpGet request = new HttpGet(http);  
					HttpClient httpClient = new DefaultHttpClient();  
					HttpResponse response = httpClient.execute(request);  
					if (response.getStatusLine().getStatusCode() == 200) 
					{
						String responseBody = EntityUtils.toString(response.getEntity(),"UTF-8");
						
						JSONObject root_Json = new JSONObject(responseBody);
					                
						String carParticularVos=root_Json.getString("carParticularVos");
						
						JSONArray carParticularVosJson=new JSONArray(carParticularVos);
						
						for (int i = 0; i < carParticularVosJson.length(); i++) 
						{ 
							String showValue=carParticularVosJson.getJSONObject(0).getString("showValue");
							if (showValue!=null) 
							{ 
								//清理-号
								showValue=showValue.replace("-", "");
								showValue=showValue.toLowerCase();
								//若出现null或空,不更新
								if(!showValue.contains("null")&&!showValue.equals(""))
								{
									ContentValues values = new ContentValues();
									// An empty column name is logged and the thread ends without
									// writing.
									if(updateColumn==null||updateColumn.length()==0)
									{
										log("getDateByIds更新字段不能为空！");
										return;
									}
									values.put(updateColumn, showValue);

									DbUtils.getDb(context).update("t_vin", values," VinCode is ?", new String[]{VinCode});
									
									if(onResume)
									{
										updateUIHandler.sendEmptyMessage(1);
									}
									
									log("getDateByIds更新"+updateColumn+"成功！");
								}
							} 
						} 
					}
				}
				catch(Exception ex)
				{
					BaseActivity.exceptionHandler(ex);
				}
			}
		});
		if(!thread.isAlive())
		{
			thread.start();
		}
	}
	
	/**
	 * 获取工信油耗
	 * @param carTypeId
	 */
	public void getOfficialFuelAvg(final String carTypeId)
	{
		// Fetches detail ids "13" and posts the value to myHandler, which writes OfficialFuelAvg
		// through updateCarInfo.
		final String http="http://api.carinfo.example/json/doCarParticular.action?action=json_carparticular_load&carTypeId="+carTypeId+"&ids=13";
	Thread thread=new Thread(new Runnable()
	{
		public void run() 
		{
			try
			{	
				HttpGet request = new HttpGet(http);  
	            HttpClient httpClient = new DefaultHttpClient();  
	            HttpResponse response = httpClient.execute(request);  
	            if (response.getStatusLine().getStatusCode() == 200) 
	            {
	            	String responseBody = EntityUtils.toString(response.getEntity(),"UTF-8");
	            	JSONObject root_Json = new JSONObject(responseBody);
	                 
	                log("获得工信油耗:"+responseBody);
	            	
	                String carParticularVos=root_Json.getString("carParticularVos");
	                
	                JSONArray carParticularVosJson=new JSONArray(carParticularVos);
	                
	                for (int i = 0; i < carParticularVosJson.length(); i++) 
			        { 
	                	String showValue=carParticularVosJson.getJSONObject(0).getString("showValue");
	                    if (showValue!=null) 
	                    { 
	                    	//清理-号
	                    	showValue=showValue.replace("-", "");
	                    	showValue=showValue.toLowerCase();
	                    	//若出现null或空,不更新
		                    if(!showValue.contains("null")&&!showValue.equals(""))
		                    {
		                    	Map<String,String> map=new HashMap<String, String>();
								map.put("OfficialFuelAvg", showValue);
								
			                	 Message msg=new Message();
			            		 msg.obj=map;
			            		 
			            		 myHandler.sendMessage(msg);
								
		                    	 log("更新网站工信成功！");
		                    }
	                    } 
			        } 
	            }
			}
			catch(Exception ex)
			{
				BaseActivity.exceptionHandler(ex);
			}
		}
	});
	 if(!thread.isAlive())
	 {
		 thread.start();
	 }
}
	
	/**
	 * 根据车代码获取车系、车型
	 */
	private void searchByVinCode()
	{
		try
		{
			Datadialog.dismiss();
			if(listCar.size()>0)
			{
				mapcar=listCar.get(0);
				if(mapcar==null)
				{
					showMessage("获取车辆信息失败");
				}
				else
				{	
					// Handles searchbyvin. A request URL containing "type=2" leads to the series
					// picker, any other to the type picker.
					if(httpUrl.contains("type=2"))
					{
						choiceCarInfoCarSeries();
					}
					else
					{
						choiceCarInfoCarType();
					}
				}
			}
			else
			{
				showMessage("获取车辆信息失败");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/**
	 * 选择所有制造商工厂地址
	 */
	private void choiceAllFactoryAddress()
	{
		try
		{
			if(listCar.size()>0)
			{
				//取制造商字段
				mapcar=listCar.get(0);
				if(mapcar==null)
				{
					showMessage("获取车辆信息失败");
				}
				else
				{	
					String value="";
					// Handles searchallfactoryaddress. The "&"-joined addresses get an extra "其他"
					// item.
					if(mapcar.containsKey("ManufacturerAddress"))
					{
						if("empty".equals(mapcar.get("ManufacturerAddress")))
						{
							showMessage("抱歉没有找到数据");
                            
                            return ;
						}
					    value=mapcar.get("ManufacturerAddress").trim();
					}

					if(value==null||""==value)
					{
						showMessage("获取车辆信息失败");

						return ;
					}
					
					Datadialog.dismiss();
					//增加支持“其他”选项
					String[] array=new StringBuilder(value).append("&其他").toString().split("&"); 
					//弹出选择
					new AlertDialog.Builder(this).setTitle("请选择相应的厂址")
					.setItems(array, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) 
						{
							//只更新车辆信息表到sqlite中
							if(!array[which].equals(XmlValue.CarInfoMap.get("ManufacturerAddress")))
							{
								// "其他" is stored as "NULL", so initData shows the placeholder for
								// it.
								String sValue=array[which].equals("其他")?"NULL":array[which];
								
								updateMap.put("ManufacturerAddress", sValue);

								updateCarInfo(updateMap);
							}
						}
					}).show();
				}
			}
			else
			{
				showMessage("获取车辆信息失败");
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	//根据vin码获取车辆品牌、车系、车型
	private void getCarInfo()
	{
		try
		{
			// Unlike the other fetch methods, no progress dialog is shown, because getCarInfoByVin
			// calls this from a worker thread. The label change goes through runOnUiThread for the
			// same reason.
			listCar =new ArrayList<Map<String, String>>(); 
			Thread updateThread=new Thread(runs);	
			isGetData=true;
			// action and httpUrl are set before start(), so the worker sees them; start()
			// guarantees the thread sees earlier writes.
			action="searchCarInfo";
			httpUrl="http://api.carinfo.example/json/doCodeVin.action?query=3&vin="+XmlValue.CarInfoMap.get("Vin")+"&action="+action;
			
			//getCarInfoByVin也从子线程调用
			runOnUiThread(new Runnable() {
				public void run()
				{
					setcarinfo_tv_searching.setVisibility(View.VISIBLE);
				}
			});
			updateThread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	
	//获取所有品牌
	private void getAllBrand()
	{
		try
		{
			// Every fetch method follows the same order: show the progress dialog, replace
			// listCar, set isGetData, set action and httpUrl, show the searching label, then start
			// runs.
			Datadialog= new AlertDialog.Builder(this).setTitle("正在获取数据...") .show();
			listCar =new ArrayList<Map<String, String>>(); 
			Thread updateThread=new Thread(runs);	
			isGetData=true;
			action="json_commonbrand_list_all";
			httpUrl="http://api.carinfo.example/json/doCommonBrand.action?action=json_commonbrand_list_all";
			
			setcarinfo_tv_searching.setVisibility(View.VISIBLE);
			updateThread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	//获取品牌及id
	private void getAllBrand2()
	{
		try
		{
			Datadialog= new AlertDialog.Builder(this).setTitle("正在获取数据...") .show();
			listCar =new ArrayList<Map<String, String>>(); 
			Thread updateThread=new Thread(runs);	
			isGetData=true;
			action="json_brand_list_res";
			// The action is also part of the URL, so the name myHandler uses to pick the handler
			// matches the request.
			httpUrl="http://api.carinfo.example/json/doBrand.action?m=qcwp.car.brand.get&s=ip&action="+action;
			
			setcarinfo_tv_searching.setVisibility(View.VISIBLE);
			updateThread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	//根据vin码获取品牌
	private void getBrandByVin()
	{
		try
		{
			Datadialog= new AlertDialog.Builder(this).setTitle("正在获取数据...") .show();
			listCar =new ArrayList<Map<String, String>>(); 
			Thread updateThread=new Thread(runs);	
			isGetData=true;
			action="searchallbrand";
			// Vin-based brand lookup; its result goes to choiceCarBrandByVin.
			httpUrl="http://api.carinfo.example/json/doCodeVin.action?action="+action+"&vin="+XmlValue.CarInfoMap.get("Vin");
			
			setcarinfo_tv_searching.setVisibility(View.VISIBLE);
			updateThread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	//通过品牌获取车系
	private void getCarSeries(String commonBrandId,String action)
	{
		try
		{
			Datadialog= new AlertDialog.Builder(this).setTitle("正在获取数据...") .show();
			listCar =new ArrayList<Map<String, String>>(); 
			Thread updateThread=new Thread(runs);	
			isGetData=true;
			// The parameter hides the field of the same name, so this.action is needed to set the
			// shared field.
			this.action=action;
			httpUrl="http://api.carinfo.example/json/doCodeVin.action?action="+action+"&commonBrandId="+commonBrandId;
			
			setcarinfo_tv_searching.setVisibility(View.VISIBLE);
			updateThread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	//通过品牌id获取车系
	private void getCarSeries2(String BrandId,String action)
	{
		try
		{
			Datadialog= new AlertDialog.Builder(this).setTitle("正在获取数据...") .show();
			listCar =new ArrayList<Map<String, String>>(); 
			Thread updateThread=new Thread(runs);	
			isGetData=true;
			this.action=action;
			// The action parameter is stored for runs and myHandler, but the URL always asks for
			// json_commonbrand_and_carseries_by_brand.
			httpUrl="http://api.carinfo.example/json/doCommonBrand?action=json_commonbrand_and_carseries_by_brand&brandVo.id="+BrandId;
			
			setcarinfo_tv_searching.setVisibility(View.VISIBLE);
			updateThread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	private void getCarType(String carSeriesId,String action)
	{
		try
		{
			Datadialog= new AlertDialog.Builder(this).setTitle("正在获取数据...") .show();
			listCar =new ArrayList<Map<String, String>>(); 
			Thread updateThread=new Thread(runs);	
			isGetData=true;
			this.action=action;
			// Used with searchallcartype to list every type of a series.
			httpUrl="http://api.carinfo.example/json/doCodeVin.action?action="+action+"&carSeriesId="+carSeriesId;

			setcarinfo_tv_searching.setVisibility(View.VISIBLE);
			updateThread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	//获取制造商
	@SuppressWarnings("unused")
	private void getManufacturer(String commonBrandId,String action)
	{
		try
		{
			Datadialog= new AlertDialog.Builder(this).setTitle("正在获取数据...") .show();
			listCar =new ArrayList<Map<String, String>>(); 
			Thread updateThread=new Thread(runs);	
			isGetData=true;
			this.action=action;
			// The action parameter is stored and also becomes the query's action value.
			httpUrl="http://api.carinfo.example/json/doCommonBrand?action="+action+"&id="+commonBrandId;


			setcarinfo_tv_searching.setVisibility(View.VISIBLE);
			updateThread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	private void getManufacturerAddress(String commonBrandId,String action)
	{
		try
		{
			Datadialog= new AlertDialog.Builder(this).setTitle("正在获取数据...") .show();
			listCar =new ArrayList<Map<String, String>>(); 
			Thread updateThread=new Thread(runs);	
			isGetData=true;
			this.action=action;
			// Used with searchallfactoryaddress; its result goes to choiceAllFactoryAddress.
			httpUrl="http://api.carinfo.example/json/doCodeVin.action?action="+action+"&commonBrandId="+commonBrandId;

			setcarinfo_tv_searching.setVisibility(View.VISIBLE);
			updateThread.start();
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}

	/***********************************
	 * 根据vinId判断品牌是否存在于数据库
	 ***********************************/
	private boolean isExistBrand(String vinId)
	{
		// True only for a stored Brand that is non-null, non-empty and not the lowercase text
		// "null". The compare is case-sensitive, so "NULL" counts as a brand here. Any error
		// returns false.
		boolean isExist=false;
		try
		{
            Cursor cur = BaseActivity.db.query("t_vin",new String[]{"Brand"}, "VinCode=?",new String[]{vinId}, null, null, null);
            cur.moveToFirst();
            if(!cur.isAfterLast())
            {
                String brand=cur.getString(0);
                if(brand!=null&&!"null".equals(brand)&&!"".equals(brand))
                {
                    isExist=true;
                }
            }
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
		
		return isExist;
	}

	/***********************************
	 * 更新车辆信息表
	 * @param car 要更新到车辆信息表的字段和对应的值
	 ***********************************/
	private void updateCarInfo(Map<String,String> car)
	{
		// Central write path: every key left in the map becomes a t_vin column, so callers may
		// pass only column names. An empty map writes nothing. The caller's map is changed in
		// place.
		log("updateCarInfoIndex执行次数"+(updateCarInfoIndex++));
		try
		{
			if(car.size()>0)
			{					
				ContentValues values = new ContentValues();
				
				//将扩展字段过滤掉
				if(car.containsKey("carBrandArray"))
				{
					// The two list keys from choiceCarInfo are not columns and are removed before
					// the write.
					car.remove("carBrandArray");
				}
				if(car.containsKey("carBrandIdArray"))
				{
					car.remove("carBrandIdArray");
				}
				
				/*品牌变更且原品牌不为NULL时，清空车系与车型*/
				boolean modifySeries1=car.containsKey("Brand");
				// A brand change from a value other than "NULL" clears series, type and
				// displacement unless the caller supplies them. Current "X" with {Brand:"Y",
				// Mid:"3"} also writes empty CarSeries, CarSeriesId, CarType, CarTypeId and
				// Displacement.
				boolean modifySeries2=modifySeries1&&!XmlValue.CarInfoMap.get("Brand").equals(car.get("Brand"));
				boolean modifySeries3=modifySeries1&&!XmlValue.CarInfoMap.get("Brand").equals("NULL");
				if(modifySeries1&&modifySeries2&&modifySeries3)
				{
					if(!car.containsKey("CarSeries"))
					{									
						car.put("CarSeries", "");
						car.put("CarSeriesId", "");
						car.put("CarType", "");
						car.put("CarTypeId", "");
						car.put("Displacement", "");
					}
					if(!car.containsKey("CarType"))
					{									
						car.put("CarType", "");
						car.put("CarTypeId", "");
						car.put("Displacement", "");
					}
				}
				
				/*车系变更且原车系不为NULL时，清空车型*/
				boolean modifyCarSeries1=car.containsKey("CarSeries");
				// Likewise, a series change from a value other than "NULL" clears the type fields
				// unless the caller supplies CarType.
				boolean modifyCarSeries2=modifyCarSeries1&&!XmlValue.CarInfoMap.get("CarSeries").equals(car.get("CarSeries"));
				boolean modifyCarSeries3=modifyCarSeries1&&!XmlValue.CarInfoMap.get("CarSeries").equals("NULL");
				if(modifyCarSeries1&&modifyCarSeries2&&modifyCarSeries3)
				{
					//只传入carseries
					if(car.get("CarSeries").equals(""))
					{
						car.put("CarType", "");
						car.put("CarTypeId", "");
						car.put("Displacement", "");
					}
					else if(!car.containsKey("CarType"))
					{
						car.put("CarType", "");
						car.put("CarTypeId", "");
						car.put("Displacement", "");
					}
				}
				
				// Copies every remaining entry into the ContentValues, keeping keys as column
				// names.
				Map<String,String> mapitem=car;
				Iterator  itor=   mapitem.keySet().iterator();
				while(itor.hasNext())
				{
					String key=(String)itor.next();
					String value=mapitem.get(key);
					values.put(key, value);	
				}
				//标记为通过手机更新
	    		values.put("UpdateStatus", "1");
	    		values.put("EndUpdateDate", DateTime.getTimeString());
				BaseActivity.db.update("t_vin", values, "VinCode=?", new String[]{XmlValue.CarInfoMap.get("Vin")});
				
				//更新车辆表到Map
				DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
				
				// Reloads CarInfoMap from the row just written before initData redraws, so the
				// screen shows stored values, not the caller's map.
				String oldCarSeries=XmlValue.CarInfoMap.get("CarSeries");
				if(oldCarSeries!=null&&!"".equals(oldCarSeries))
				{
					oldCarSeries.equals("NULL");
				}
				
                //更新界面
                initData();
			}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}

	/**
	 * 更新到文件
	 * @param vinValue 车架号
	 */
	private void setCarInfo(String vinValue)
	{
		// Copies a fixed set of t_vin columns into CarInfoMap, then writes Vin and Mid into
		// resources.xml under carInfo through CreateXml.
		try
		{
			//再次取得数据
			Cursor cur=  BaseActivity.db.rawQuery("select * from t_vin where VinCode is ?", new String[]{XmlValue.CarInfoMap.get("Vin")});
			cur.moveToFirst();
			if(!cur.isAfterLast())
			{
				String value=cur.getString(cur.getColumnIndex("VinCode"));
				XmlValue.CarInfoMap.put("Vin", value);
				
				value=cur.getString(cur.getColumnIndex("IsTestSteer"));
				XmlValue.CarInfoMap.put("IsTestSteer", value);
				
				value=cur.getString(cur.getColumnIndex("CarNumber"));
				XmlValue.CarInfoMap.put("CarNumber", value);
				
				value=cur.getString(cur.getColumnIndex("OwnerName"));
				XmlValue.CarInfoMap.put("OwnerName", value);
				
				value=cur.getString(cur.getColumnIndex("BuyDate"));
				XmlValue.CarInfoMap.put("BuyDate", value);
				
				value=cur.getString(cur.getColumnIndex("Brand"));
				XmlValue.CarInfoMap.put("Brand", value);
				
				value=cur.getString(cur.getColumnIndex("ManufacturerAddress"));
				XmlValue.CarInfoMap.put("ManufacturerAddress", value);
				
				value=cur.getString(cur.getColumnIndex("CarType"));
				XmlValue.CarInfoMap.put("CarType", value);
				
				value=cur.getString(cur.getColumnIndex("CarTypeId"));
				XmlValue.CarInfoMap.put("CarTypeId", value);
				
				value=cur.getString(cur.getColumnIndex("ProductiveYear"));
				XmlValue.CarInfoMap.put("ProductiveYear", value);
				
				value=cur.getString(cur.getColumnIndex("Country"));
				XmlValue.CarInfoMap.put("Country", value);
				
				value=cur.getString(cur.getColumnIndex("LiterAvg"));
				XmlValue.CarInfoMap.put("LiterAvg", value);
				
				value=cur.getString(cur.getColumnIndex("MaintenanceInterval"));
				XmlValue.CarInfoMap.put("MaintenanceInterval", value);
				
				value=cur.getString(cur.getColumnIndex("CarColor"));
				XmlValue.CarInfoMap.put("CarColor", value);
				
				value=cur.getString(cur.getColumnIndex("FuelOilType"));
				XmlValue.CarInfoMap.put("FuelOilType", value);
				
				value=cur.getString(cur.getColumnIndex("CarPic"));
				XmlValue.CarInfoMap.put("CarPic", value);
				
				value=cur.getString(cur.getColumnIndex("CarSeries"));
				XmlValue.CarInfoMap.put("CarSeries", value);
				
				value=cur.getString(cur.getColumnIndex("Manufacturer"));
				XmlValue.CarInfoMap.put("Manufacturer", value);
				
				value=cur.getString(cur.getColumnIndex("Mid"));
				XmlValue.CarInfoMap.put("Mid", value);
				
				value=cur.getString(cur.getColumnIndex("CarSeriesId"));
				XmlValue.CarInfoMap.put("CarSeriesId", value);
				
				value=cur.getString(cur.getColumnIndex("Nick"));
				XmlValue.CarInfoMap.put("Nick", value);
				
				value=cur.getString(cur.getColumnIndex("TotalMileage"));
				XmlValue.CarInfoMap.put("TotalMileage", value);
				
				//数据准备
	    		Map<String,String> map=new HashMap<String, String>();
	    		map.put("Vin", vinValue);
	    		map.put("Mid", XmlValue.CarInfoMap.get("Mid"));
	    		
	    		//重设Map数据到xml文件
	    		CreateXml.xmlUpdateDemo(getFilesDir()+"/data/resources.xml", "carInfo", map);
			}
		}
		catch (Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
	}
	
	/***********************************
	 * 在后台发送一个更新数据消息
	 ***********************************/
	 public void sendMyMessage()
	 {
		 // myHandler ignores arg1 and the bundle. With obj left null, the message leads to the
		 // dispatch on action using listCar. It is called both from runs and from the
		 // local-database branches.
		 Message msg = new Message();
		 Bundle b = new Bundle();// 存放数据
		 msg.arg1 = 1;
		 b.putString("msg", "success");
		 msg.setData(b);
		 myHandler.sendMessage(msg); // 向Handler发送消息
	 }
	
	/**
	 * Counts updateCarInfo calls, for the log only.
	 */
	int updateCarInfoIndex=0;
	/***********************************
	 * 后台执行命令
	 ***********************************/
	Runnable runs= new Runnable()
	{
		// Runs on the worker thread started by a fetch method. It reads action and httpUrl, which
		// were set before the start.
		@Override
		public void run()
		{
			try
			{
			    // Three actions have their own parsers. json_load_commonbrand is not parsed, so
			    // listCar stays the empty list the fetch method created. Every other action uses
			    // showCarInfos.
			    if(action.equals("json_brand_list_res"))//获取品牌及id
		    	{
			    	listCar =GetXmlValue.showCarInfoCommonBrand2(httpUrl);
	    		}
				else if(action.equals("json_commonbrand_list_all"))//获取所有品牌及id
				{
					listCar =GetXmlValue.showCarInfoCommonBrand(httpUrl);
	    		}
			    else if(action.equals("json_commonbrand_and_carseries_by_brand"))//通过品牌id获取车系
			    {
			    	listCar =GetXmlValue.showCarInfoSeries2(httpUrl);
			    }
			    else if(!action.equals("json_load_commonbrand"))
			    {
	    		    listCar =GetXmlValue.showCarInfos(httpUrl);
	    		}
				
				if(listCar!=null)
				{
					log(listCar.toString());
				}
				// On an exception this message is never sent, so no picker opens and the searching
				// label stays visible. isGetData is still cleared below.
				sendMyMessage();
			}
			catch (Exception e)
			{
				BaseActivity.exceptionHandler(e);
			}
			// Runs after the try/catch, so a failed request also frees the next lookup.
			isGetData=false;
		}
	};
	
	/***********************************
	 * 交互界面
	 ***********************************/
	Handler updateUIHandler = new Handler(){
		// Built while the activity is constructed on the main thread, so messages from workers run
		// on the UI thread. Any message reloads CarInfoMap and redraws.
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			setCarInfoAndInit();
		}
	};
	
	/**********************************
	 * 后台消息处理
	 **********************************/
	 Handler myHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {   
			 super.handleMessage(msg);
			 try
			 {
				 // Messages arriving after onDestroy are dropped, so no dialog is built for a
				 // destroyed screen.
				 if(!isOnDestroy)
				 {
					 try
					 {
						 //自动更新车辆表
				    	 if(msg.obj!=null)
				    	 {				    		 
				    		 // A map in obj comes from a background request and is written as is.
				    		 // The return skips the list dispatch below.
				    		 Map<String,String> map=(Map<String,String>)msg.obj;
				    		//更新
				    		 updateCarInfo(map);
				    		 return;
				    	 }
					 }
					 catch(Exception ex)
					 {
						 BaseActivity.exceptionHandler(ex);
					 }
					 
					 // Hides the searching label for every list result, including failures.
					 setcarinfo_tv_searching.setVisibility(View.GONE);
					
					 // A null listCar means the parser returned nothing. An empty list still
					 // reaches the choice method, which reports "获取车辆信息失败".
					 if(listCar==null)
					 {
						 if(Datadialog!=null)
						 {
							 Datadialog.dismiss();
						 }
						new AlertDialog.Builder(SetCarInfoActivity.this).setTitle("提示").setMessage("请求数据失败,请检查网络！") .setPositiveButton("确定",null).show();
					 }
					 else
					 {
						 // Each action maps to the choice method that reads listCar in its format.
						 // An action with no branch, such as json_load_commonbrand, only hides the
						 // label.
						 if(action.equals("searchCarInfo"))
						 {
							 choiceCarInfo();
						 }
						 else if(action.equals("searchCarSeries"))
						 {
							 choiceCarSeries();
						 }
						 else if(action.equals("searchallcarseries"))//选择所有车系
						 {
							 choiceCarAllSeries();
						 }
						 else if(action.equals("searchallcartype"))//更新车型
						 {
							 choiceAllCarType();
						 }
						 else if(action.equals("searchallbrand"))
						 {
							 choiceCarBrandByVin();
						 }
						 else if(action.equals("json_commonbrand_list_all"))
						 {
							 choiceCommonBrand();
						 }
						 else if(action.equals("searchbyvin"))
						 {
							 searchByVinCode();
						 }
						 else if(action.equals("searchallfactoryaddress"))
						 {
							 choiceAllFactoryAddress();
						 }
						 else if(action.equals("json_brand_list_res"))//解析品牌数据
						 {
							 choiceCommonBrand2();
						 }
						 else if(action.equals("json_commonbrand_and_carseries_by_brand"))//解析品牌及车系数据
						 {
							 choiceCarSeries2();
						 }
					 }
				 }
			 }
			 catch(Exception ex)
			 {
				 BaseActivity.exceptionHandler(ex);
			 }
		 }
	 };

	 /**
	  * 长按监听事件
	  */
	 View.OnLongClickListener myLongClickListener=new View.OnLongClickListener()
	 {
		// Returning false leaves the long press unconsumed, so Android also delivers the ordinary
		// click when the finger lifts.
		@Override
		public boolean onLongClick(View v)
		{
			switch(v.getId())
			{
				case R.id.setcarinfo_ll_carType:
			         Log.e("override SetCarInfoActivity", "品牌数据库为空！");
                     // Fetches all types of the current series from the web, if the vehicle row
                     // exists, the series id is not "NULL", the network is up and no lookup is
                     // running.
                     String carSeriesId2=XmlValue.CarInfoMap.get("CarSeriesId");
                     //更新vin所对应的车型
                     if(isExistCarInfo(XmlValue.CarInfoMap.get("Vin"))&&!carSeriesId2.equals(null)&&!carSeriesId2.equals("NULL")&&!GeneralHelper.isNetworkUnavailable(context)&&!isGetData)
                     {
                         updateMap = new HashMap<String, String>();
                         getCarType(carSeriesId2,"searchallcartype");
                     }
                     break;
	             case R.id.setcarinfo_ll_carseries2:
                     // Series by Bid, or the Mid-based series row when Bid is unusable; see
                     // triggerSearchCarseries.
                     String BrandId=XmlValue.CarInfoMap.get("Bid");
                     triggerSearchCarseries(BrandId);
	                 break;
                 case R.id.setcarinfo_btn_getAllBrand3:
                     // Goes straight to the web brand list, skipping the local t_brand table the
                     // short click tries first.
                     myOnClickListener.onClick(setcarinfo_btn_getAllBrand2);
                     break;
				default:break;
			}
			return false;
		}
	 };
	
	 /**
	  * 点击监听事件
	  */
	 View.OnClickListener myOnClickListener=new View.OnClickListener()
	 {
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.setcarinfo_btn_back:
					finish();
					break;
				case R.id.setcarinfo_default_vin:
					showDefualtVinListDialog();
					break;
				case R.id.setcarinfo_btn_other_vin:
					showVinListDialog();
					break;
				case R.id.setcarinfo_tv_toMaintain://跳到维护保养界面
					// Finishes this screen before opening the maintenance screen, so going back
					// does not return here.
					finish();
					Intent it=new Intent();
					it.setClass(SetCarInfoActivity.this, MaintainActivity.class);
					SetCarInfoActivity.this.startActivity(it);
					
					break;
                case R.id.setcarinfo_btn_getAllBrand:
                    boolean noNetwork2=GeneralHelper.isNetworkUnavailable(SetCarInfoActivity.this);
                    // Only one web lookup at a time, and only with a network.
                    if(noNetwork2==false&&isGetData==false)
                    {
                        updateMap = new HashMap<String, String>();
                        getAllBrand();
                    }
                    break;
                case R.id.setcarinfo_btn_getAllBrand2:
                    boolean noNetwork3=GeneralHelper.isNetworkUnavailable(SetCarInfoActivity.this);
                    if(noNetwork3==false&&isGetData==false)
                    {
                        updateMap = new HashMap<String, String>();
                        getAllBrand2();
                    }
                    break;
                // Local data first: t_brand rows become id/brandName maps in the format
                // choiceCommonBrand2 expects. sendMyMessage then routes them on the UI thread with
                // no request and no isGetData change.
                case R.id.setcarinfo_btn_getAllBrand3:
                	//优先从本地数据库获取品牌
                	connectDB2();
                	Cursor cursorBrand=mydb2.rawQuery("select * from t_brand", null);
                    if (cursorBrand.getCount()>0)
                    {
                    	ArrayList<Map<String, String>> array2=new ArrayList<Map<String, String>>(); 
                    	while(cursorBrand.moveToNext())
                    	{	
                    		String brandName=cursorBrand.getString(cursorBrand.getColumnIndex("BrandName"));
                    		String brandId=cursorBrand.getString(cursorBrand.getColumnIndex("Id"));
                    		HashMap<String, String> map=new HashMap<String, String>();
                    		map.put("id", brandId);
                    		map.put("brandName", brandName);
                    		array2.add(map);
                    	}
                    	action="json_brand_list_res";
                    	listCar=array2;
                    	sendMyMessage();
                    }
                    else
                    {
                    	// An empty t_brand table falls back to the web brand list.
                    	myOnClickListener.onClick(setcarinfo_btn_getAllBrand2);
                    }
                    
                    break;
				default:break;
			}
		}
	 };
	
	 
	 /******************************************************
	  * 封装一个公共的Handler方法处理器,改善代码的复用
	  ******************************************************/
	 boolean isOnDestroy=false; //是否销毁此界面对象
	 /**
	  * Set to this in onCreate. initData and the background threads use it to reach the database.
	  */
	 private Activity context;
	 private void showMessage(String message)
	 {
		 // No dialog is built after onDestroy. Any progress dialog is closed first so the message
		 // is not hidden behind it.
		 if(!isOnDestroy)
		 {
			 if(Datadialog!=null)
			 {
				 Datadialog.dismiss();
			 }
			 new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
			 .setPositiveButton("确定", null).show();	
		 }
	 }
	 
	 /**
	  * Separate local database at a fixed path, opened lazily and shared by the brand, series and
	  * type lookups. openOrCreateDatabase creates an empty file if none exists.
	  */
	 SQLiteDatabase mydb2;
		/**
		 * 连接外部数据库
		 */
	   public void connectDB2()
	   {
		   // Opens the database only once; later calls reuse the open handle.
		   if(mydb2==null)
		   {
			   mydb2=SQLiteDatabase.openOrCreateDatabase("/data/data/com.auto.activity/databases/auto_king_query_db", null);
		   }
	   }
	   
		/**
		 * 获取外部数据库连接
		 * @return
		 */
	   public SQLiteDatabase getmyDb2()
	   {
		   if(mydb2==null)
		   {
			   mydb2=SQLiteDatabase.openOrCreateDatabase("/data/data/com.auto.activity/databases/auto_king_query_db", null);
		   }
		   return mydb2;
	   }
	   
	   @Override
    protected void onDestroy()
    {
		super.onDestroy();
	   // Set after super.onDestroy so myHandler and showMessage stop building dialogs.
	   isOnDestroy=true;
	   MyApplication.getInstance().delActivity(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Lets background threads request redraws again.
    	onResume=true;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Background threads stop requesting redraws while the screen is hidden.
    	onResume=false;
    }
    
    /**
     * 清空车辆表中此车架号的制造商及油耗数据
     */
    private void removeData()
    {
    	try
    	{
    		// Clears the manufacturer and both fuel figures for the current vin so the next
    		// autoSearchMsg fetches them again for a new series.
    		ContentValues values = new ContentValues();
      		values.put("Manufacturer", "");
      		values.put("ManufacturerId", "");
      		values.put("ActualFuelAvg", "");
      		values.put("OfficialFuelAvg", "");
      		
      		DbUtils.getDb(context).update("t_vin", values,"VinCode is ?", new String[]{XmlValue.CarInfoMap.get("Vin")});
    	}
    	catch(Exception ex)
		{
			DbUtils.exceptionHandler(context, ex); 
		}
    }

    /**
     * 选择车系
     * @param BrandId
     */
	private void triggerSearchCarseries(String BrandId)
	{
		log("Bid"+BrandId);
		// A usable Bid starts the web lookup of brands and series by Bid. Otherwise the Mid-based
		// series row is used.
		if(BrandId!=null&&!BrandId.equals("")&&!BrandId.toUpperCase().contains("NULL"))
		{
			if(isExistCarInfo(XmlValue.CarInfoMap.get("Vin"))&&BrandId!=null&&!BrandId.equals("NULL")&&!GeneralHelper.isNetworkUnavailable(SetCarInfoActivity.this)&&!isGetData)
            {
                updateMap = new HashMap<String, String>();
                getCarSeries2(BrandId,"json_commonbrand_and_carseries_by_brand");
            }
		}
		else
		{
			myOnClickListener(findViewById(R.id.setcarinfo_ll_carseries));
		}
	}
    
	/**
     * 公共处理方法
     * @param v 事件控件
     */
	public void myOnClickListener(View v)
	{
		// Also called directly from code, not only from the layout. Only the ParseException from
		// the purchase-date parse is caught here; other runtime errors go to the caller.
		try
		{
			switch(v.getId())
			{
				case R.id.setcarinfo_ll_vin:
					// Starts the interactive lookup by vin when the vin is known, the network is
					// up and no lookup is running.
					if(!XmlValue.CarInfoMap.get("Vin").equals("NULL")&&!XmlValue.CarInfoMap.get("Vin").equals("")&&!GeneralHelper.isNetworkUnavailable(SetCarInfoActivity.this)&&!isGetData)
					{
						updateMap = new HashMap<String, String>();
						getCarInfo();
					}
			    	break;
				case R.id.setcarinfo_ll_brand:
			    	// In the WIFI OBD state the brands come from the local t_brand table.
			    	// Otherwise the brand lookup by vin runs when the vehicle row exists and the
			    	// network is available.
			    	boolean isBlueToothWifiGprs=(BaseActivity.getObdType()==2&&BluetoothService.getState()==BluetoothService.STATE_CONNECTED);
	                        if(isBlueToothWifiGprs)
	                        {
	                            myOnClickListener.onClick(setcarinfo_btn_getAllBrand3);
	                            GeneralHelper.toastLong(context, "您当前是WIFI方式连接OBD，自动切换离线数据查询...");
	                        }
	                        else
	                        {
	                            //根据vin码查询品牌 ->查找车系->查找车型
	                            if(isExistCarInfo(XmlValue.CarInfoMap.get("Vin"))&&!XmlValue.CarInfoMap.get("Vin").equals("")&&NetUtils.isNetworkAvailable(context)&&!isGetData)
	                            {
	                            	updateMap = new HashMap<String, String>();
									getBrandByVin();
	                            }
	                        }
	                    break;
				case R.id.setcarinfo_ll_carseries:
						// Lists all series of the current brand by Mid.
						String commonBrandId=XmlValue.CarInfoMap.get("Mid");//通过品牌获取车系时需要
                        log("Mid"+commonBrandId);
						if(isExistCarInfo(XmlValue.CarInfoMap.get("Vin"))&&!commonBrandId.equals(null)&&!commonBrandId.equals("NULL")&&!GeneralHelper.isNetworkUnavailable(SetCarInfoActivity.this)&&!isGetData)
	                    {
	                        updateMap = new HashMap<String, String>();
	                        getCarSeries(commonBrandId,"searchallcarseries");
	                    }
	                    break;
                case R.id.setcarinfo_ll_carseries2:
                	// A missing Bid is first derived by CarInfoUtil.setBid, and CarInfoMap is
                	// reloaded before it is read again.
                	String BrandId=XmlValue.CarInfoMap.get("Bid");
                	
                	if(BrandId==null||BrandId.equals("")||BrandId.toLowerCase().contains("null"))
                    {
                        CarInfoUtil.setBid(BaseActivity.db);
                        DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
                    }
                	
                	String BrandId2=XmlValue.CarInfoMap.get("Bid");
                    /*选择车系时，优先从本地数据库取数据*/
                    if(BrandId2==null||BrandId2.equals("")||BrandId2.toLowerCase().contains("null"))
                    {
                        GeneralHelper.toastShort(getApplicationContext(), "请先设置品牌");
                    }
                    else
                    {
						//通过bid从本地数据库t_common_brand表获取数据
						connectDB2();
						// The local t_common_brand rows for the Bid become headers, each followed
						// by its t_car_series rows (Cid equal to the header Id). This is the
						// header/series layout choiceCarSeries2 expects.
						if(mydb2!=null)
						{
							//获取所有品牌
							Cursor cursor2=mydb2.rawQuery("select * from t_common_brand where Bid is ?", new String[]{BrandId2});
							if(cursor2.getCount()>0)
							{
								ArrayList<Map<String, String>> brandAndSeriesMap=new ArrayList<Map<String, String>>(); 
								while (cursor2.moveToNext())
								{
									String Id=cursor2.getString(cursor2.getColumnIndex("Id"));
									String CommonBrandName=cursor2.getString(cursor2.getColumnIndex("CommonBrandName"));
									Map<String, String> map=new HashMap<String, String>();
									map.put("Id", Id);
									map.put("CarSeries", CommonBrandName);
									map.put("Mid", Id);
									brandAndSeriesMap.add(map);
									
									//循环t_car_series表，下级车系
									Cursor cursorBrandAndSeries=mydb2.rawQuery("select * from t_car_series where Cid is ?", new String[]{Id});
									// Series rows get Mid "NULL" and a five-space indent, which
									// choiceCarSeries2 uses to tell them from headers and to find
									// their brand.
									if(cursorBrandAndSeries.getCount()>0)
									{
										while(cursorBrandAndSeries.moveToNext())
										{
											Map<String, String> map2=new HashMap<String, String>();
											map2.put("Id", cursorBrandAndSeries.getString(cursorBrandAndSeries.getColumnIndex("Id")));
											map2.put("CarSeries", "     "+cursorBrandAndSeries.getString(cursorBrandAndSeries.getColumnIndex("SeriesName")));
											map2.put("Mid", "NULL");
											brandAndSeriesMap.add(map2);
										}
									}
								}
								
								// Routed through myHandler like a web result but without a
								// request; isGetData is not touched.
								action="json_commonbrand_and_carseries_by_brand";
								listCar=brandAndSeriesMap;
								sendMyMessage();
								Log.i("override SetCarInfoActivity", "通过bid查询成功!");
							}
							else
							{
								triggerSearchCarseries(BrandId2);
							}
						}
						else
						{
							triggerSearchCarseries(BrandId2);
						}
                        
                        GeneralHelper.toastShort(context, "小提示：长按可获取最新车系！");
                    }
                	break;
				case R.id.setcarinfo_ll_carType:
			    	// A missing or "NULL" series id stops here with "请先设置车系".
			    	String carSeriesId=XmlValue.CarInfoMap.get("CarSeriesId");
					/*根据车系id，如果有则更新*/
					if(carSeriesId==null||carSeriesId.equals("")||carSeriesId.toLowerCase().contains("null"))
	                    {
	                        GeneralHelper.toastShort(getApplicationContext(), "请先设置车系");
	                    }
                    else
                    {                  
                    	connectDB2();
						if(mydb2!=null)
						{
							Cursor c = null;
							//获取汽车车型
							try {
								// Newest model year first. If that query throws, it is run again
								// without ORDER BY.
								c = mydb2.rawQuery("select * from t_car_type where Sid is ? order by Year desc", new String[]{carSeriesId});
							} catch (Exception e) {
								c = mydb2.rawQuery("select * from t_car_type where Sid is ?", new String[]{carSeriesId});
								e.printStackTrace();
							}
							
							if (c!=null&&c.getCount()>0)
							{
								ArrayList<Map<String, String>> array=new ArrayList<Map<String, String>>(); 
								StringBuffer CarTypeIdStr=new StringBuffer();
								StringBuffer CarTypeStr=new StringBuffer();
							    while (c.moveToNext())
							    {	
							    	String Id=c.getString(c.getColumnIndex("Id"));
							    	String CarTypeName=c.getString(c.getColumnIndex("CarTypeName"));
							    	// Each row adds "&" plus its value, so the lists start with a
							    	// stray "&"; "&5&6" becomes "5&6" below.
							    	CarTypeIdStr.append("&"+Id);
							    	CarTypeStr.append("&"+CarTypeName);
							    }
							    //以&拼接车型与车型ID
							    String carTypeId = CarTypeIdStr.toString();
							    String carTypeName = CarTypeStr.toString();
					            if(carTypeId!=null&&carTypeId.length()>1)
					            {
					            	carTypeId=carTypeId.substring(1, carTypeId.length());
					            	carTypeName=carTypeName.substring(1, carTypeName.length());
					            }
					            Map<String, String> map=new HashMap<String, String>();
					            map.put("CarTypeId", carTypeId);
					            map.put("CarType", carTypeName);
					            array.add(map);
					            
								// Sent as one map in the searchallcartype format with only names
								// and ids, so choiceAllCarType uses no fuel or displacement lists.
								action="searchallcartype";
								listCar=array;
								sendMyMessage();
							}
							else
							{
								// With no local types, the tips dialog is shown and the web lookup
								// runs if its conditions hold.
								showFunctionDialog();
								Log.e("override SetCarInfoActivity", "品牌数据库为空！");
								carSeriesId=XmlValue.CarInfoMap.get("CarSeriesId");
								if(isExistCarInfo(XmlValue.CarInfoMap.get("Vin"))&&!carSeriesId.equals(null)&&!carSeriesId.equals("NULL")&&!GeneralHelper.isNetworkUnavailable(SetCarInfoActivity.this)&&!isGetData)
								{
									updateMap = new HashMap<String, String>();
									getCarType(carSeriesId,"searchallcartype");
								}
							}
						}
						else
						{
							Log.e("override SetCarInfoActivity", "品牌数据库为空！");
							carSeriesId=XmlValue.CarInfoMap.get("CarSeriesId");
							if(isExistCarInfo(XmlValue.CarInfoMap.get("Vin"))&&!carSeriesId.equals(null)&&!carSeriesId.equals("NULL")&&!GeneralHelper.isNetworkUnavailable(SetCarInfoActivity.this)&&!isGetData)
							{
								updateMap = new HashMap<String, String>();
								getCarType(carSeriesId,"searchallcartype");
							}
						}
                        
                        GeneralHelper.toastShort(context, "小提示：长按可获取最新车型！");
                    }
					break;
				case R.id.setcarinfo_ll_carNum:
					txt =new EditText(getApplicationContext());	 
					txt.setText(setcarinfo_tv_carNum_value.getText().toString());
					new AlertDialog.Builder(this).setTitle("请填写车牌号码").setView(txt)  
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
		            { 
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							// Uppercased and trimmed. An empty entry becomes "NULL", which is
							// saved only if it matches Val.CarNumberMatch.
							String value=txt.getText().toString().toUpperCase().trim() ;
							value=(value==null||value.trim().equals(""))?"NULL":value;
							//检验车牌号码是否合法
							if(value.equals("无车牌")||value.equals("测试车")||value.equals("新车")||value.matches(Val.CarNumberMatch))
							{
								// Accepted: the three literal words or a match of
								// Val.CarNumberMatch. Anything else only shows a toast.
								Map<String,String> map=new HashMap<String, String>();
								map.put("CarNumber", value);
								updateCarInfo(map);
							}
							else
							{
								showToast("请输入正确的车牌");
							}
						}   
		            })  
					.setNegativeButton("取消", null).show();  
					break;
				case R.id.setcarinfo_ll_totalMileage:
					txt =new EditText(getApplicationContext());
					txt.setInputType(InputType.TYPE_CLASS_NUMBER);
					txt.setText(setcarinfo_tv_totalMileage_value.getText().toString().replace("KM", ""));
					
					new AlertDialog.Builder(this).setTitle("请输入里程：").setView(txt)  
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
		            { 
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							// The first pattern needs at least two digits, with an optional dot
							// between them, and the second takes plain digits: "12.5" and "5"
							// pass, "12." and "abc" do not.
							String value=txt.getText().toString().trim();
							value=(value==null||value.trim().equals(""))?"NULL":value;
							//正则匹配
							if(value.matches("^(\\d+)(\\.)?(\\d+)$")||value.matches("\\d+"))  
							{
								//如果含有.，判断小数点前面几位数是否合理
								int i=value.indexOf(".");
								// With a dot at index 1 to 9, up to nine integer digits pass, such
								// as "123456789.5". A value with no dot must be under 10
								// characters, so "1234567890" is rejected.
								if(i>0)
								{
									if(i<10)
									{
										// Also sets the starting mileage in SensorsService. The
										// view text is replaced anyway when updateCarInfo calls
										// initData.
										setcarinfo_tv_totalMileage_value.setText(value);
										//设置起始里程
										SensorsService.beginMileage(Double.parseDouble(value));
										
										Map<String,String> map=new HashMap<String, String>();
										map.put("TotalMileage", value);
										updateCarInfo(map);
									}
									else
									{
										showToast("您输入的里程数过长，请填写合理里程!");
									}
								}
								else//没有小数点，判断整数位数
								{
									if(value.length()<10)
									{
										setcarinfo_tv_totalMileage_value.setText(value);
										//设置起始里程
										SensorsService.beginMileage(Double.parseDouble(value));
										
										Map<String,String> map=new HashMap<String, String>();
										map.put("TotalMileage", value);
										updateCarInfo(map);
									}
									else
									{
										showToast("您输入的里程数过长，请填写合理里程!");
									}
								}
							}
							else
							{
								showToast("请输入正确里程!");
							}
						}   
		            })  
					.setNegativeButton("取消", null).show();  
					break;
				case R.id.setcarinfo_ll_OfficialFuelAvg:
					getOfficialFuelAvg2(XmlValue.CarInfoMap.get("Vin"),XmlValue.CarInfoMap.get("CarTypeId"));
					break;
				case R.id.setcarinfo_ll_actualFuelAvg:
					getActualFuelAvg2(XmlValue.CarInfoMap.get("Vin"),XmlValue.CarInfoMap.get("CarTypeId"));
						
					break;
				case R.id.setcarinfo_ll_maintain:
					// -1 leaves no item selected when the stored interval matches none of the list
					// items.
					int index=-1;
					final String []array=new String[car_baoyang_set.getCount()];
					for(int i=0;i<car_baoyang_set.getCount();i++)
					{
						array[i]=car_baoyang_set.getItem(i).toString();
						if(array[i].equals(XmlValue.CarInfoMap.get("MaintenanceInterval")))
						{
							index=i;
						}
					}
					
					//弹出选择
					new AlertDialog.Builder(this).setTitle("请选择保养间隔").setSingleChoiceItems(array,index, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							Map<String,String> map=new HashMap<String, String>();
							map.put("MaintenanceInterval", array[which]);
							updateCarInfo(map);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
					
					break;
				
				case R.id.setcarinfo_ll_manufacturer:
					// Refetches the manufacturer and Bid for the current Mid when the vehicle row
					// exists and the network is up.
					if(isExistCarInfo(XmlValue.CarInfoMap.get("Vin"))&&!GeneralHelper.isNetworkUnavailable(SetCarInfoActivity.this))
	                    {
							if(XmlValue.CarInfoMap.get("Mid").length()>0)
	                        {
	                    		log("开始更新制造商或bid");
	                            searchManufacturer(XmlValue.CarInfoMap.get("Vin"),XmlValue.CarInfoMap.get("Mid"));
	                        }
	                    }
					break;
					
				case R.id.setcarinfo_ll_buyTime:
					{
						// "NULL" becomes the "" literal, and the reference test below then skips
						// parsing, so the picker opens on today. A stored date with a time part
						// still parses, because parse reads only the leading "yyyy-MM-dd".
						String BuyDate=XmlValue.CarInfoMap.get("BuyDate").equals("NULL")?"":XmlValue.CarInfoMap.get("BuyDate");
						
						int YEAR=0;  
						int MONTH=0;  
						int DAY_OF_MONTH=0;  
						  
						Calendar c=Calendar.getInstance();  
						if(""!=BuyDate)
						{
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
							Date dl=df.parse(BuyDate);
							c.setTime(dl);
						}
						
						YEAR=c.get(Calendar.YEAR);  
						MONTH=c.get(Calendar.MONTH);  
						DAY_OF_MONTH=c.get(Calendar.DAY_OF_MONTH);
						
						new DatePickerDialog(this,  
				                new DatePickerDialog.OnDateSetListener()
				                {  
									@Override
									public void onDateSet(DatePicker arg0, int year,int month, int dayofmonth)
									{
										// DatePicker months start at 0, hence +1. Values are not
										// zero-padded, so month 2, day 5 gives "yyyy-3-5".
										String value=year+"-"+(month+1)+"-"+dayofmonth;
										Map<String,String> map=new HashMap<String, String>();
										map.put("BuyDate", value);
										updateCarInfo(map);	
									}  
				                }  
				        , YEAR, MONTH, DAY_OF_MONTH).show();
					}
					break;
					
				case R.id.setcarinfo_ll_productiveAddress:
					if(isExistCarInfo(XmlValue.CarInfoMap.get("Vin"))&&!GeneralHelper.isNetworkUnavailable(SetCarInfoActivity.this)&&!isGetData)
	                    {
	                        updateMap = new HashMap<String, String>();
	                        getManufacturerAddress(XmlValue.CarInfoMap.get("Mid"),"searchallfactoryaddress");
	                    }
						break;
				
				case R.id.setcarinfo_ll_fuelType:
					String fuelType=setcarinfo_tv_fuelType_value.getText().toString();
					// The fuel picker opens only while the placeholder or no value is shown. Once
					// a fuel type is set, tapping the row does nothing.
					if(fuelType.contains("点击") || fuelType.toUpperCase().contains("NULL") || fuelType.equals(""))
					{
						int fuleTypeindex=-1;
						//弹出选择对话框
						final String [] fuelTypearray=new String[fuel_type_set.getCount()];
						for(int i=0;i<fuel_type_set.getCount();i++)
						{
							fuelTypearray[i]=fuel_type_set.getItem(i).toString();
							if(fuelTypearray[i].equals(XmlValue.CarInfoMap.get("FuelOilType")))
							{
								fuleTypeindex=i;
							}
						}
						new AlertDialog.Builder(this).setTitle("请选择燃油种类").setSingleChoiceItems(fuelTypearray,fuleTypeindex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
								Map<String,String> map=new HashMap<String, String>();
								map.put("FuelOilType", fuelTypearray[which]);
								updateCarInfo(map);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
					}
						break;
				case R.id.setcarinfo_ll_carColor:
					// -1 leaves no item selected when the stored colour is not in the list.
					int carColorindex=-1;
					final String []carColorarray=new String[car_color_set.getCount()];
					for(int i=0;i<car_color_set.getCount();i++)
					{
						carColorarray[i]=car_color_set.getItem(i).toString();
						//与当前车辆颜色对应上才能选中
						if(carColorarray[i].equals(XmlValue.CarInfoMap.get("CarColor")))
						{
							carColorindex=i;
						}
					}
					new AlertDialog.Builder(this).setTitle("请选择车辆颜色").setSingleChoiceItems(carColorarray,carColorindex, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							Map<String,String> map=new HashMap<String, String>();
							map.put("CarColor", carColorarray[which]);
							updateCarInfo(map);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
					break;
			}
		}
		catch (ParseException e)
		{
			BaseActivity.exceptionHandler(e);
		}
	}

	/*
	 *判断车辆信息是否存在于数据库中
	 *@Param VinCode 车辆识别码 
	 */
	private boolean isExistCarInfo(String VinCode)
	{
		// True when any t_vin row has this VinCode. Query errors return false.
		boolean isExist=false;
		try
		{
				Cursor cur = BaseActivity.db.query("t_vin",new String[]{"VinCode"}, "VinCode=?",new String[]{VinCode}, null, null, null);
				cur.moveToFirst();
				if(cur.getCount()>0)
				{
					isExist=true;
				}
		}
		catch(Exception ex)
		{
			BaseActivity.exceptionHandler(ex);
		}
		
		return isExist;
	}
	
	private void showToast(String message)
	{
		if(toast!=null)
		{
			// Cancels the previous toast so repeated messages do not pile up.
			toast.cancel();
		}
		toast=Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public void log(String str)
	{
		// Every log line uses the same tag with a ":" prefix.
		Log.i("override SetCarInfoActivity",":"+str);
	}
	 
	 /**
		 * 展示协议
		 */
		private void showProtocol()
		{
			// Protocol text comes from the row's SpValue. When that is missing, the live
			// SensorsService.SPValue converted by changeSpValue is used. The resulting key is
			// looked up in XmlValue.protocolMap.
			String vin=XmlValue.CarInfoMap.get("Vin");
			if(vin.toUpperCase().contains("NULL"))
			{
				setcarinfo_tv_protocol_value.setText("未连接");
			}
			else
			{
				Cursor cursor=DbUtils.getDb(context).rawQuery("select * from t_vin where VinCode is ?", new String[]{vin});
				if(cursor!=null&&cursor.getCount()>0)
				{
					cursor.moveToNext();
					String protocol=cursor.getString(cursor.getColumnIndex("SpValue"));
					if(protocol ==null||protocol.equals("")||protocol.equals("NULL")||protocol.equals("null"))
					{
						protocol=GeneralHelper.changeSpValue(SensorsService.SPValue);
						if(protocol ==null||protocol.equals("")||protocol.equals("NULL")||protocol.equals("null"))
						{
							setcarinfo_tv_protocol_value.setText("暂无数据,请重新连接此车辆");
						}
						else
						{
							setcarinfo_tv_protocol_value.setText(XmlValue.protocolMap.get(protocol));
						}
					}
					else
					{
						if(protocol.contains("ATSP"))
						{
							// A stored value containing "ATSP" is cut to the text after its last
							// "P"; "ATSP6" becomes "6" before the lookup.
							protocol=protocol.substring(protocol.lastIndexOf("P")+1);
						}
						
						log("协议数字:"+protocol);
						log(XmlValue.protocolMap.get(protocol));
						
						setcarinfo_tv_protocol_value.setText(XmlValue.protocolMap.get(protocol));
					}
				}
				DbUtils.close(cursor);
			}
			
		}
}
