/*
 * Shows the maintenance history of the vehicle whose VIN is in XmlValue.CarInfoMap, and reminds
 * the owner when a service is due. onCreate builds the views and a reminder dialog. If the VIN's
 * SharedPreferences lack a schedule, it fetches one on a background thread, then runs the due
 * check. onResume rebuilds the history list from t_car_maintain each time the screen returns.
 * Tapping a record opens MaintainAddActivity to revise it, long-pressing soft-deletes it, and the
 * add button opens the same activity in add mode. The schedule that the thread caches in
 * SharedPreferences is read back by isHadServiceData, isMaintained and initDialog.
 */
package com.auto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auto.bean.MaintainBean;
import com.auto.utils.CarInfoUtil;
import com.auto.utils.CustomDialog;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.NetUtils;
import com.auto.utils.XmlValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** 保养信息界面 */
@SuppressLint("CutPasteId")
public class MaintainActivity extends Activity {

	private Activity context;
	private Button keep_main_btn_add;
	private TextView keep_main_tv_carseries;
	private TextView keep_main_tv_counts;
	private TextView keep_main_tv_sum;
	private RelativeLayout keep_main_rl_Items;
	private Button keep_main_btn_back;
	/**
	 * Both counters are static, so every instance shares them; they only feed the log messages of
	 * initView and isMaintained.
	 */
	static int initviewIndex = 0;
	static int maintain = 0;

	// AlertDialog对话框
	AlertDialog alert;

	/**
	 * Reminder dialog built once in onCreate from maintain_dialog; the child views below are
	 * looked up through it and filled by initDialog.
	 */
	private CustomDialog dialog1;
	private View dialogView;
	private Button keep_dialog_btn_searchShop;
	private Button keep_dialog_btn_addMaintain;
	private Button keep_dialog_btn_cancel;
	private LinearLayout keep_dialog_ll_propose;
	private TextView keep_dialog_tv_info;
	private TextView keep_dialog_tv_carSeries;
	private ImageView keep_main_iv_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_activity);
		context = this;

		MyApplication.getInstance().addActivity(this);

		keep_main_btn_add = (Button) findViewById(R.id.keep_main_btn_add);
		keep_main_btn_back = (Button) findViewById(R.id.keep_main_btn_back);

		keep_main_rl_Items = (RelativeLayout) findViewById(R.id.keep_main_rl_Items);
		keep_main_tv_carseries = (TextView) findViewById(R.id.keep_main_tv_carseries);
		keep_main_tv_counts = (TextView) findViewById(R.id.keep_main_tv_counts);
		keep_main_tv_sum = (TextView) findViewById(R.id.keep_main_tv_sum);
		keep_main_iv_search = (ImageView) findViewById(R.id.keep_main_iv_search);

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		// The dialog takes 80% of the screen width and 60% of its height, e.g. 1080x1920 gives
		// 864x1152; the fixed sizes apply only when the display reports a non-positive dimension.
		int dialog1Width = (int) (width > 0 ? width * 0.8 : 400);
		int dialog1Height = (int) (height > 0 ? height * 0.6 : 800);

		dialog1 = new CustomDialog(this, dialog1Width, dialog1Height,
				R.layout.maintain_dialog, R.style.Theme_dialog);

		keep_dialog_btn_searchShop = (Button) dialog1
				.findViewById(R.id.keep_dialog_btn_searchShop);
		keep_dialog_btn_addMaintain = (Button) dialog1
				.findViewById(R.id.keep_dialog_btn_addMaintain);
		keep_dialog_btn_cancel = (Button) dialog1
				.findViewById(R.id.keep_dialog_btn_cancel);
		keep_dialog_ll_propose = (LinearLayout) dialog1
				.findViewById(R.id.keep_dialog_ll_propose);
		keep_dialog_tv_info = (TextView) dialog1
				.findViewById(R.id.keep_dialog_tv_info);
		keep_dialog_tv_carSeries = (TextView) dialog1
				.findViewById(R.id.keep_dialog_tv_carSeries);

		keep_dialog_btn_searchShop.setOnClickListener(clickListener);
		keep_dialog_btn_addMaintain.setOnClickListener(clickListener);
		keep_dialog_btn_cancel.setOnClickListener(clickListener);
		keep_main_iv_search.setOnClickListener(clickListener);
		keep_main_btn_add.setOnClickListener(clickListener);
		keep_main_btn_back.setOnClickListener(clickListener);

		// A series that is missing, empty or contains "null" in any case makes DbUtils.setCarInfo2
		// run with the VIN before the reminder dialog reads CarSeries.
		String series = XmlValue.CarInfoMap.get("CarSeries");
		if (series == null || series.length() == 0
				|| series.toLowerCase().contains("null")) {
			DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
		}

		// The schedule download runs asynchronously, so the isMaintained check right after it may
		// still find no cached schedule and fall back to its default interval.
		isHadServiceData();
		isMaintained();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	// 初始化车系
	public void initCarSeries() {
		// Falls back to the fixed label with the same test used in onCreate: a null, empty or
		// "null"-containing series counts as unknown.
		String tmpCarSeries = "未知车系";
		String carSeries = XmlValue.CarInfoMap.get("CarSeries");
		if (carSeries != null && carSeries.length() > 0
				&& !carSeries.toLowerCase().contains("null")) {
			tmpCarSeries = carSeries;
		}
		keep_main_tv_carseries.setText(tmpCarSeries);
	}

	/**
	 * Rebuilds the record list from scratch: it clears the container, refreshes the series label
	 * and adds one white card per live record of the current VIN. The cards are chained vertically
	 * by RelativeLayout BELOW rules on consecutive ids starting at 10000. It returns without
	 * touching any view when BaseActivity.db is null.
	 */
	private void initView() {
		log("initView执行次数：" + initviewIndex);
		if (null == BaseActivity.db)
			return;

		keep_main_rl_Items.removeAllViews();
		initCarSeries();

		// 从数据库中读取数据保养列表
		Cursor cursor = BaseActivity.db
				.rawQuery(
						"select * from t_car_maintain where VinCode is ? and IsDelete is not 1 order by CreateDate,Time DESC",
						new String[] { String.valueOf(XmlValue.CarInfoMap.get("Vin")) });

		// The query keeps rows whose IsDelete is not 1, so soft-deleted rows vanish and a NULL
		// flag counts as live; rows are ordered by CreateDate ascending and, within a date, by
		// Time descending.
		if (cursor.getCount() > 0) {

			keep_main_tv_counts.setText("共保养" + cursor.getCount() + "次");

			// Running sum of the Cost column; a null or blank cost adds nothing. With costs 300
			// and 450.5 the footer reads 共花费750.5元.
			Double totalCost = 0.00;
			// 保养项目
			int mainItemId = 10000;
			while (cursor.moveToNext()) {

				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Each card anchors below the id of the card before it; the hint after the loop
				// uses the same rule to sit under the last card.
				rlParams.addRule(RelativeLayout.BELOW, mainItemId - 1);
				rlParams.topMargin = 5;

				LinearLayout ll = new LinearLayout(this);
				ll.setLayoutParams(rlParams);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setId(mainItemId);
				ll.setPadding(30, 10, 30, 10);
				ll.setBackgroundColor(Color.WHITE);
				ll.setOnClickListener(LLOnClickListener);
				ll.setOnLongClickListener(LLOnLongClickListener);

				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// This hidden first child stores the row's Id. Both LLOnClickListener and
				// LLOnLongClickListener read getChildAt(0), so it must stay the first view added
				// to the card.
				TextView tempTextView = new TextView(this);
				tempTextView.setText(cursor.getString(cursor
						.getColumnIndex("Id")));
				tempTextView.setVisibility(View.GONE);
				ll.addView(tempTextView);

				lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tempTextView = new TextView(this);
				tempTextView.setText("保养日期："
						+ cursor.getString(cursor.getColumnIndex("CreateDate")));
				tempTextView.setTextColor(Color.BLACK);
				ll.addView(tempTextView);

				lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tempTextView = new TextView(this);
				tempTextView.setText("里　　程："
						+ cursor.getString(cursor.getColumnIndex("Dist")));
				tempTextView.setTextColor(Color.BLACK);
				ll.addView(tempTextView);

				String tcost = cursor.getString(cursor.getColumnIndex("Cost"));
				if (tcost != null && tcost.length() > 0) {
					// Cost text must parse as a double; non-numeric text throws
					// NumberFormatException out of initView.
					Double dTcost = Double.parseDouble(tcost);
					totalCost += dTcost;
				}

				lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tempTextView = new TextView(this);
				tempTextView.setText("费　　用：" + tcost);
				tempTextView.setTextColor(Color.BLACK);
				ll.addView(tempTextView);

				lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tempTextView = new TextView(this);
				tempTextView.setText("保养4S店："
						+ cursor.getString(cursor.getColumnIndex("MaintainShop")));
				tempTextView.setTextColor(Color.BLACK);
				ll.addView(tempTextView);

				String mitems = cursor.getString(cursor.getColumnIndex("Items"));
				if (mitems != null && mitems.length() > 0) {
					LinearLayout ll2 = new LinearLayout(this);
					LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					ll2.setLayoutParams(lParams2);
					ll2.setOrientation(LinearLayout.HORIZONTAL);

					tempTextView = new TextView(this);
					tempTextView.setText("保养项目：");
					tempTextView.setTextColor(Color.BLACK);
					ll2.addView(tempTextView);

					LinearLayout ll3 = new LinearLayout(this);
					LinearLayout.LayoutParams lParams3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					ll3.setLayoutParams(lParams3);
					ll3.setOrientation(LinearLayout.VERTICAL);
					ll3.setId(mainItemId);

					// Items is a comma-separated list of keys into XmlValue.MaintainItems, shown
					// two names per row. An even position stores a name, and an odd position
					// appends padding and the second name, then emits the row. An odd-length list
					// emits its last name alone, so keys a,b,c give one row with the names for a
					// and b, then one row with the name for c.
					String[] array = mitems.split(",");
					String kong = "　";
					String tmpItemName = "";
					for (int i = 0; i < array.length; i++) {

						if (i % 2 == 0) {
							// MaintainItems
							tmpItemName = (String) XmlValue.MaintainItems.get(array[i]
									.trim());

							if (i == array.length - 1) {

								lParams2 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								tempTextView = new TextView(this);
								tempTextView.setText(tmpItemName);
								tempTextView.setTextColor(Color.BLACK);
								ll3.addView(tempTextView);
							}

							continue;

						} else {
							// Pads the first name into a column: one full-width space, plus one
							// more per character short of 7, so a 4-character name is followed by
							// 4 spaces.
							String spaceStr = "　";
							if (tmpItemName.length() < 7) {

								int loopCount = 7 - tmpItemName.length();
								for (int j = 0; j < loopCount; j++) {
									spaceStr += kong;
								}
							}
							tmpItemName += spaceStr;

							tmpItemName += (String) XmlValue.MaintainItems.get(array[i]
									.trim());

							lParams2 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							tempTextView = new TextView(this);
							tempTextView.setText(tmpItemName);
							tempTextView.setTextColor(Color.BLACK);
							ll3.addView(tempTextView);
						}
					}
					ll2.addView(ll3);
					ll.addView(ll2);
				} else {
					lParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					tempTextView = new TextView(this);
					tempTextView.setText("保养项目：");
					ll.addView(tempTextView);
				}
				keep_main_rl_Items.addView(ll);
				mainItemId += 1;
			}
			
			// Placed below the last card, whose id is mainItemId - 1 after the loop's final
			// increment.
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParams.addRule(RelativeLayout.BELOW, mainItemId - 1);
			rlParams.topMargin = 5;
			rlParams.leftMargin = 30;
			TextView hintTextView = new TextView(context);
			hintTextView.setText("提示：长按可删除无效保养信息！");
			hintTextView.setLayoutParams(rlParams);
			hintTextView.setTextSize(12);
			keep_main_rl_Items.addView(hintTextView);
			
			keep_main_tv_sum.setText("共花费" + totalCost + "元");
			
		} else {
			// The counters are reset explicitly because the TextViews may still show values from
			// an earlier pass, e.g. after a deletion emptied the list.
			keep_main_tv_counts.setText("共保养0次");
			keep_main_tv_sum.setText("共花费0.0元");

			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView hintTextView = new TextView(context);
			hintTextView.setText("暂无保养项目,赶紧添加吧！");
			hintTextView.setTextSize(20);
			hintTextView.setPadding(0, 35, 0, 0);
			hintTextView.setLayoutParams(rlParams);
			keep_main_rl_Items.addView(hintTextView);
		}

		log("initView执行完成：" + initviewIndex);
		initviewIndex++;
	}

	/** LL单击事件 */
	View.OnClickListener LLOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Opens the editor for the tapped card, using the Id from its hidden first child; an
			// empty Id does nothing.
			LinearLayout tmp = (LinearLayout) view;
			TextView tx = (TextView) tmp.getChildAt(0);
			String id = tx.getText().toString();
			if (id != null && id.length() > 0) {
				addOrReviseMaintain(id);
			}
		}
	};

	/** LL长按单击事件 */
	View.OnLongClickListener LLOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			LinearLayout tmp = (LinearLayout) v;
			final TextView tx = (TextView) tmp.getChildAt(0);
			final String id = tx.getText().toString();
			if (id != null && id.length() > 0) {

				// 删除操作
				AlertDialog.Builder b = new AlertDialog.Builder(MaintainActivity.this)
						.setTitle("是否删除当前保养?")
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (dialog != null)
											dialog.dismiss();
									}
								})
						.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Deletion is soft: the row keeps its data but gets
										// IsDelete = 1 and a DeleteTime, which the list and
										// due-check queries filter out. initView then rebuilds the
										// list at once instead of waiting for onResume.
										ContentValues cv = new ContentValues();
										cv.put("IsDelete", 1);
										cv.put("DeleteTime",
												DateTime.getTimeString());
										DbUtils.getDb(context).update("t_car_maintain", cv,
												" Id is ?", new String[] { id });
										GeneralHelper.toastShort(
												MaintainActivity.this, "删除成功！");

										if (dialog != null)
											dialog.dismiss();

										initView();
									}
								});
				b.create().show();
			}
			// Returning true consumes the long press.
			return true;
		}
	};

	/** 按钮单击事件 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// One listener serves both the main screen and the reminder dialog; the view id
			// selects the action.
			switch (view.getId()) {
			// ------------------主界面
			case R.id.keep_main_iv_search:
				// The search icon opens the shop search only when a network is available, but it
				// closes the reminder dialog whenever that dialog is showing.
				if (NetUtils.isNetworkAvailable(context)) {
					searchShop();
				}
				if (dialog1 != null && dialog1.isShowing())
					dialog1.cancel();
				break;
			case R.id.keep_main_btn_back:
				MaintainActivity.this.finish();
				break;
			case R.id.keep_main_btn_add:
				addOrReviseMaintain(null);
				break;
			// ------------------提示信息框
			case R.id.keep_dialog_btn_searchShop:
				searchShop();
				break;
			case R.id.keep_dialog_btn_addMaintain:
				// Opens the editor in add mode, then closes both dialogs so they are gone when
				// this screen resumes.
				addOrReviseMaintain(null);

				if (alert != null && alert.isShowing())
					alert.cancel();
				if (dialog1 != null && dialog1.isShowing())
					dialog1.cancel();
				
				break;
			case R.id.keep_dialog_btn_cancel:

				if (alert != null && alert.isShowing())
					alert.cancel();

				if (dialog1 != null && dialog1.isShowing())
					dialog1.cancel();

				break;
			}
		}
	};

	/**
	 * Request URL for GetDataThread; isHadServiceData assigns it before starting the thread.
	 */
	String http = "";
	/**
	 * Schedule entries keyed by MaintenanceMonth, so two distances with the same month keep only
	 * the later one.
	 */
	Map<Integer, MaintainBean> maintainBeanMap = new HashMap<Integer, MaintainBean>();

	// 定义接口服务线程
	Thread GetDataThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Downloads the maintenance schedule for the car type and caches it in the
			// SharedPreferences file named after the VIN. It acts only on HTTP 200 with JSON
			// status "1". Any exception, including a missing JSON key, goes to
			// BaseActivity.exceptionHandler before the commit, so nothing is stored.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(http);

			try {
				HttpResponse response = httpClient.execute(get);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String retSRC = EntityUtils.toString(response.getEntity());
					JSONObject json = new JSONObject(retSRC);

					String status = json.getString("status");

					if (status != null && status.equals("1")) {
						// 获取json对象中的值
						JSONArray projectsArr = new JSONArray(json.get(
								"projects").toString());
						JSONArray distancesArr = new JSONArray(json.get(
								"distances").toString());
						JSONArray datasArr = new JSONArray(json.get("datas")
								.toString());

						// Each distances entry becomes a bean built from its array index, its
						// mileage and its month.
						for (int i = 0; i < distancesArr.length(); i++) {
							json = distancesArr.getJSONObject(i);
							int MaintenanceMileage = json
									.getInt("MaintenanceMileage");
							int MaintenanceMonth = json
									.getInt("MaintenanceMonth");

							maintainBeanMap.put(MaintenanceMonth,
									new MaintainBean(i, MaintenanceMileage,
											MaintenanceMonth));
						}
						log(maintainBeanMap.toString());

						// Each datas entry with a non-empty MaintenanceValue adds its Pid to the
						// item list of the bean with the same month; entries whose month has no
						// bean are dropped.
						for (int i = 0; i < datasArr.length(); i++) {
							json = datasArr.getJSONObject(i);
							String maintenanceValue = json
									.getString("MaintenanceValue");
							if (null == maintenanceValue
									|| maintenanceValue.equals(""))
								continue;
							int MaintenanceMonth = json
									.getInt("MaintenanceMonth");
							MaintainBean mb = maintainBeanMap
									.get(MaintenanceMonth);
							if (null == mb)
								continue;
							int pid = json.getInt("Pid");
							mb.getMaintenanceitems().add(pid);
						}

						Set<Map.Entry<Integer, MaintainBean>> set = maintainBeanMap
								.entrySet();
						maintainBeanMap.toString();
						Iterator<Map.Entry<Integer, MaintainBean>> iterator = set
								.iterator();
						// Each bean is stored under its id as "id;mileage;month;items", e.g.
						// "0;5000;6;[1, 2]" under key "0". isMaintained and initDialog parse this
						// format by the positions of ';' and the brackets.
						SharedPreferences.Editor editor = getSharedPreferences(
								XmlValue.CarInfoMap.get("Vin"),
								MODE_PRIVATE).edit();
						while (iterator.hasNext()) {
							MaintainBean mb = iterator.next().getValue();
							editor.putString(
									String.valueOf(mb.getId()),
									mb.getId()
											+ ";"
											+ mb.getMaintenanceMileage()
											+ ";"
											+ mb.getMaintenanceMonth()
											+ ";"
											+ mb.getMaintenanceitems()
													.toString());
						}
						editor.commit();
					}
				}
			} catch (Exception e) {
				BaseActivity.exceptionHandler(e);
			}
		}
	});

	// 判断该vin是否有配置服务项目
	public void isHadServiceData() {
		// The download starts only when key "1" is absent (read as "-1") and the thread is not
		// running; a cached schedule skips the network entirely.
		SharedPreferences preferences = getSharedPreferences(
				XmlValue.CarInfoMap.get("Vin"), MODE_PRIVATE);
		String maintainDist = preferences.getString("1", "-1");

		if (maintainDist.equals("-1")) {
			if (GetDataThread.isAlive() == false) {
				http = "http://www.service.example/api/doBaoyangApi.action?m=baoyang.info&tid="
						+ XmlValue.CarInfoMap.get("CarTypeId");
				GetDataThread.start();
			}
		}
	}

	/** 判断是否需要保养 */
	public void isMaintained() {

		// Decides whether to show the reminder. It reads the odometer and configured interval from
		// t_vin, and the Dist of the latest maintenance record. It then compares the distance
		// driven since that record, or the whole odometer when there is none, with the interval
		// minus 500 km. Nothing happens when TotalMileage is null or empty.
		log("isMaintained执行:" + maintain);
		maintain++;

		String vin = XmlValue.CarInfoMap.get("Vin");
		Cursor cursor = BaseActivity.db
				.rawQuery(
						"select TotalMileage,BuyDate,MaintenanceInterval from t_vin where VinCode is ?",
						new String[] { String.valueOf(vin) });

		String totalMileage = "";
		String buyDate = "";
		String maintenanceInterval = "";

		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			totalMileage = cursor.getString(cursor
					.getColumnIndex("TotalMileage"));
			buyDate = cursor.getString(cursor.getColumnIndex("BuyDate"));
			maintenanceInterval = cursor.getString(cursor
					.getColumnIndex("MaintenanceInterval"));
		}

		// Sorted newest first, so the first row is the last service; the row count also picks the
		// schedule entry suggested in the reminder.
		cursor = BaseActivity.db
				.rawQuery(
						"select * from t_car_maintain where VinCode is ? and IsDelete is not 1 order by CreateDate desc,Time desc",
						new String[] { String.valueOf(vin) });

		String setdistCurrent = "";
		String createDate = "";

		if (cursor.getCount() > 0) {
			// 获取上次保养记录的所在行信息
			cursor.moveToNext();
			setdistCurrent = cursor.getString(cursor.getColumnIndex("Dist"));
			createDate = cursor.getString(cursor.getColumnIndex("CreateDate"));
		}

		if (totalMileage != null && !totalMileage.equals("")) {
			// Thousands separators are stripped before parsing, so "12,345" becomes 12345.
			double dtotalMileage = Double.parseDouble(totalMileage.replace(",",
					""));
			if (maintenanceInterval == null || maintenanceInterval.equals("")
					|| maintenanceInterval.toUpperCase().contains("NULL")) {
				// With no configured interval, a toast asks the user to set one, and the interval
				// comes from schedule entry "0" or falls back to the fixed 5000km text.
				GeneralHelper.toastLong(MaintainActivity.this, "您还没设置车辆保养信息，赶紧到车辆信息里设置吧！");

				// 保养检测及提示，读取第一个保养配置中的保养里程
				SharedPreferences preferences = getSharedPreferences(
						XmlValue.CarInfoMap.get("Vin"), MODE_PRIVATE);
				String maintainDist = preferences.getString("0", "-1");
				if (!maintainDist.equals("-1")) {
					// Takes the text between the first and last ';', then up to its first ';', so
					// "0;5000;6;[1, 2]" yields "5000" and the interval becomes "5000km".
					maintainDist = maintainDist.substring(
							maintainDist.indexOf(";") + 1,
							maintainDist.lastIndexOf(";"));

					maintainDist = maintainDist.substring(0,
							maintainDist.indexOf(";"));
					maintenanceInterval = maintainDist + "km";
				} else {
					maintenanceInterval = "5000km/3个月";
				}

			}

			// The interval is whatever precedes "km" in any case, with commas removed:
			// "5,000km/3个月" gives 5000. Text without "km" makes indexOf return -1, and subSequence
			// then throws.
			int maintainDistentClins = maintenanceInterval.toLowerCase()
					.indexOf("km");
			double dmaitenancePost = Double.parseDouble(maintenanceInterval
					.subSequence(0, maintainDistentClins).toString()
					.replace(",", ""));

			// With no record, the reminder shows once the odometer is within 500 km of the
			// interval, e.g. interval 5000 and odometer 4600 (4600 >= 4500); schedule entry "0"
			// supplies the suggested items.
			if (setdistCurrent.equals("")) {

				double loseMinage = dtotalMileage - dmaitenancePost;

				// 提示保养
				if (dtotalMileage >= dmaitenancePost - 500) {// 离保养服务小于500公里
					log("无保养记录");
					initDialog("0");
					showMaintainDialog();
				}
			} else {
				// With records, the reminder shows when the distance since the last service
				// exceeds interval - 500, e.g. last 10000, odometer 14600 and interval 5000 give
				// 4600 > 4500. The record count is the schedule key, so after two services entry
				// "2" is suggested.
				Double dsetdistCurrent = Double.parseDouble(setdistCurrent);

				// 提示保养
				if (dtotalMileage - dsetdistCurrent > dmaitenancePost - 500) {// 离保养服务小于500公里
					log("保养提醒！");
					initDialog(String.valueOf(cursor.getCount()));// 判断应该选择哪一项保养
					showMaintainDialog();
				}
			}

		}

	}

	/** 显示提醒保养框 */
	public void showMaintainDialog() {
		dialog1.show();
	}

	/**
	 * Fills the reminder dialog with the car series, the odometer text from
	 * CarInfoUtil.getTotalDist and the suggested items of the cached schedule entry stored under
	 * index; a missing entry falls back to item keys 1 and 2.
	 */
	private void initDialog(String index) {

		keep_dialog_tv_carSeries.setText("当前车辆："
				+ XmlValue.CarInfoMap.get("CarSeries"));

		keep_dialog_tv_info.setText("您的爱车当前已行程了" + CarInfoUtil.getTotalDist()
				+ "KM，马上进入保养期了，赶紧给爱车做个保养吧！");

		// 读取对应序号的保养配置
		SharedPreferences preferences = getSharedPreferences(
				XmlValue.CarInfoMap.get("Vin"), MODE_PRIVATE);
		String str = preferences.getString(index, "-1");

		keep_dialog_ll_propose.removeAllViews();

		String proStr = "";
		if ("-1".equals(str)) {
			proStr = "1,2";
		} else {

			// Keeps the text inside the brackets and drops everything after its last comma, so "1,
			// 2, 3" becomes "1, 2"; a single item with no comma is kept whole.
			proStr = str.substring(str.indexOf("[") + 1, str.indexOf("]"));
			int tmpIndex = proStr.lastIndexOf(",");
			if (tmpIndex > 0) {
				proStr = proStr.substring(0, tmpIndex);
			}
		}
		String[] array = proStr.split(",");
		String kong = "　";
		String tmpItemName = "";
		// Same two-per-row pairing and padding as the item list in initView, but the rows go into
		// the dialog's propose area.
		for (int i = 0; i < array.length; i++) {

			if (i % 2 == 0) {
				// MaintainItems
				tmpItemName = (String) XmlValue.MaintainItems.get(array[i].trim());

				if (i == array.length - 1) {

					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView tempTextView = new TextView(context);
					tempTextView.setText(tmpItemName);
					tempTextView.setTextColor(Color.BLACK);
					keep_dialog_ll_propose.addView(tempTextView);
				}

				continue;

			} else {
				String spaceStr = "　";
				if (tmpItemName.length() < 7) {

					int loopCount = 7 - tmpItemName.length();
					for (int j = 0; j < loopCount; j++) {
						spaceStr += kong;
					}
				}
				tmpItemName += spaceStr;

				tmpItemName += (String) XmlValue.MaintainItems.get(array[i].trim());

				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView tempTextView = new TextView(context);
				tempTextView.setText(tmpItemName);
				tempTextView.setTextColor(Color.BLACK);
				keep_dialog_ll_propose.addView(tempTextView);
			}
		}
	}

	// 搜索附近的4S店
	public void searchShop() {
		// Opens SearchShopActivity and closes alert if it is showing; the reminder dialog stays
		// open when the dialog's own search button calls this.
		Intent it = new Intent(context, SearchShopActivity.class);
		startActivity(it);

		if (alert != null && alert.isShowing())
			alert.cancel();
	}

	// 添加或者修改保养，修改时传入保养记录的Id
	public void addOrReviseMaintain(String date) {
		// The argument is a record Id taken from a card's hidden view, or null. Null opens
		// MaintainAddActivity with action "add" and sequence "0"; anything else uses action
		// "revise" with that Id as the sequence.
		Intent it = new Intent(getApplicationContext(), MaintainAddActivity.class);
		Bundle bd = new Bundle();
		if (date == null) {
			bd.putString("action", "add");
			bd.putString("sequence", "0");
		} else {
			bd.putString("action", "revise");
			bd.putString("sequence", date);
		}
		it.putExtras(bd);
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here refreshes the list whenever the editor returns, so additions and
		// revisions appear without any result callback.
		initView();
	}
	
	
	private void log(String str){
		// Info-level log under one fixed tag, with each message prefixed by ':'.
		Log.i("override MaintainActivity", ":" + str);
	}
}
