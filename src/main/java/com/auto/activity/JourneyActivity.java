/*
 * Lists recorded trips from the local SQLite database and lets the user filter them by start date,
 * plate number, car series or distance band. Tapping a trip returns its summary id to the caller
 * as an activity result. onCreate wires the buttons and, when coordinate rows exist, calls
 * initData, which builds the car maps, marks summaries that have coordinates as routed and renders
 * rows through showJourneyData2. Filter buttons first draw a column of labels; tapping a label
 * queries t_travel_data_summarize and renders the result through the same showJourneyData2. All
 * rows are inflated views stacked in one RelativeLayout by chaining ids from the shared rl_id
 * counter, and SEARCH_TYPE, set by the filter button, decides how a tapped label is read.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.auto.asyncTask.GetDataAsyncTask;
import com.auto.bean.Car;
import com.auto.utils.CarInfoUtil;
import com.auto.utils.DateTime;
import com.auto.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：显示行程信息
 */
public class JourneyActivity extends Activity {

	private ListView journey_history_lv;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter routeHistoryAdapter;
	private TextView journey_tv_nodata;
	/**
	 * Maps a t_vin Id to the car label shown in each trip row: CarSeries if present, else Brand,
	 * else 未知车系; rebuilt on every getVinMap call.
	 */
	HashMap<Integer, String> VinMap;
	private Button journery_btn_back;// 返回按钮
	private ImageView journery_iv_search;// 搜索按钮
	/**
	 * Date of the previously rendered row; this sentinel never equals a real date, so the first
	 * row always shows its date header.
	 */
	String CurrentDate = "与日期对比";
	/**
	 * Next view id for stacked rows. Each row is placed BELOW id rl_id - 1, so the counter must
	 * advance exactly once per added row. It is never reset, so ids keep growing across refreshes.
	 */
	int rl_id = 1000;//初始id
	/**
	 * Result code sent with the TravelSummarizeId extra when a trip is picked.
	 */
	public final static int EXIST_JOURNEY_DATA = 1;
	private RelativeLayout journey_history_rl;// 展示历史的layout
	private LinearLayout journey_history_ll_search;// 筛选滤镜
	LayoutInflater inflater;// 行程条目的布局
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {// 点击一条行程后的跳转动作

			log("点击rl");
			// Child 0 of a trip row is the id TextView that showJourneyData2 fills, so its text is
			// the summary id.
			TextView tv = (TextView) ((RelativeLayout) v).getChildAt(0);
			String TravelSummarizeId = tv.getText().toString();

			Intent it = new Intent();
			it.putExtra("TravelSummarizeId", TravelSummarizeId);
			// The result is set before finish so the caller receives it together with the extra.
			setResult(EXIST_JOURNEY_DATA, it);
			finish();
		}
	};
	View.OnClickListener clickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {//删除行程
			// The delete icon sits two levels below the row layout, so its grandparent is the row
			// whose child 0 holds the summary id.
			TextView tv = (TextView) ((RelativeLayout) v.getParent().getParent()).getChildAt(0);
			log("点击删除");
			final String TravelSummarizeId = tv.getText().toString();
			new AlertDialog.Builder(context).setMessage("是否删除此段行程？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).setPositiveButton("删除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//删除坐标记录 并将汇总表中此段行程的IsHadRoute置为0
					MainActivity.db.delete("t_car_coordinate", " TravelSummarizeId is ? ", new String[] { TravelSummarizeId });
					updateSummarize(new String[] { TravelSummarizeId },"0");
					// Reloading rebuilds the list from the coordinate table, so the trip whose
					// coordinates were just deleted no longer appears.
					initData();
				}
			}).create().show();
		}
	};
	View.OnClickListener BtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.journery_iv_search) {
				// The search icon toggles the filter bar; closing it replays the 'all' button, so
				// the full list returns and that button's highlight is restored.
				if (journey_history_ll_search.isShown()) {
					journey_history_ll_search.setVisibility(View.GONE);
					BtnOnClickListener.onClick(jou_btn_search_all);
				} else {
					updateBtnUI(jou_btn_search_all);
					journey_history_ll_search.setVisibility(View.VISIBLE);
				}
			} else if (id == R.id.jou_btn_search_date) {
				updateBtnUI(jou_btn_search_date);
				// Dates come newest first and may repeat; addDateListView collapses adjacent equal
				// dates into one label.
				String sql = "Select StartDate from t_travel_data_summarize where IsHadRoute is 1 order by StartDate desc";
				Cursor cursor = MainActivity.db.rawQuery(sql, null);
				SEARCH_TYPE = TYPE_DATE;
				addDateListView(cursor);
			} else if (id == R.id.jou_btn_search_number) {
				updateBtnUI(jou_btn_search_number);
				String sql = "Select VinId from t_travel_data_summarize where IsHadRoute is 1 group by VinId";
				Cursor cursor = MainActivity.db.rawQuery(sql, null);
				// SEARCH_TYPE must be set before building labels: addNumberListView reads it to
				// choose plate or series text, and itemsOnClickListener reads it later to
				// interpret the tapped label.
				SEARCH_TYPE = TYPE_NUMBER;
				addNumberListView(cursor);
			} else if (id == R.id.jou_btn_search_car) {
				updateBtnUI(jou_btn_search_car);
				// Same VinId query as the plate filter; only SEARCH_TYPE differs, which makes
				// addNumberListView label the rows by series.
				String sql = "Select VinId from t_travel_data_summarize where IsHadRoute is 1 group by VinId";
				Cursor cursor = MainActivity.db.rawQuery(sql, null);
				SEARCH_TYPE = TYPE_CAR;
				addNumberListView(cursor);
			} else if (id == R.id.jou_btn_search_dist) {
				updateBtnUI(jou_btn_search_dist);
				// Distance bands are fixed, so no query is needed to draw them.
				SEARCH_TYPE = TYPE_DIST;
				addDistListView();
			} else if (id == R.id.jou_btn_search_all) {
				updateBtnUI(jou_btn_search_all);
				initData();
			}
		}
	};
	View.OnClickListener itemsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RelativeLayout rl = (RelativeLayout) v;
			// Every filter label row keeps its text in child 0, the TextView that the three label
			// builders fill.
			TextView text = (TextView) rl.getChildAt(0);
			String data = text.getText().toString();

			if (SEARCH_TYPE.equals(TYPE_DATE)) {
				// The label is used as a LIKE prefix on StartDate, so every routed trip whose
				// stored start text begins with it matches.
				Cursor cursor = MainActivity.db.rawQuery("select * from t_travel_data_summarize where StartDate like ? and IsHadRoute = 1", new String[] { data + "%" });
				showJourneyData2(cursor);
			} else if (SEARCH_TYPE.equals(TYPE_NUMBER)) {
				String sql1 = "select * from t_travel_data_summarize where IsHadRoute = 1";
				String sql2 = "";
				// haveRouteVinList was filled by addNumberListView when the labels were drawn.
				// Several cars may share a plate, so every matching VinId is OR-ed in.
				for (Car c : haveRouteVinList) {
					if (data.equals(c.number)) {
						sql2 += " or VinId is " + c.id;
					}
				}
				if (sql2.length() > 0) {
					// Drops the leading ' or ' (4 chars): ' or VinId is 3 or VinId is 7' becomes
					// 'VinId is 3 or VinId is 7'.
					sql2 = sql2.substring(4, sql2.length());
					String sql3 = "Select * from ( " + sql1 + " ) where " + sql2;
					Cursor cursor = MainActivity.db.rawQuery(sql3, null);
					showJourneyData2(cursor);
				}
			} else if (SEARCH_TYPE.equals(TYPE_CAR)) {
				String sql1 = "select * from t_travel_data_summarize where IsHadRoute = 1";
				String sql2 = "";
				for (Car c : haveRouteVinList) {
					// The label 未知车系 stands for cars stored with an empty series, because
					// getVinMap turns a null CarSeries into '' in each Car.
					if (data.equals("未知车系")) {
						data = "";
					}
					if (data.equals(c.series)) {
						sql2 += " or VinId is " + c.id;
					}
				}
				if (sql2.length() > 0) {
					sql2 = sql2.substring(4, sql2.length());
					String sql3 = "Select * from (" + sql1 + ") where " + sql2;
					Cursor cursor = MainActivity.db.rawQuery(sql3, null);
					showJourneyData2(cursor);
				}

			} else if (SEARCH_TYPE.equals(TYPE_DIST)) {
				// Labels come from addDistListView. For '20~40KM', i=2 and j=5, giving start 20
				// and end 40. '300KM以上' has no '~', so j=3 gives start 300 with end 0, meaning no
				// upper limit.
				int i = data.indexOf("~");
				int j = data.indexOf("K");

				if (i > 0) {
					String start = data.substring(0, i);
					String end = data.substring(i + 1, j);
					long start2 = Long.parseLong(start);
					long end2 = Long.parseLong(end);
					showJourneyData2(compareDist(start2, end2));
				} else {
					String start = data.substring(0, j);
					long start2 = Long.parseLong(start);
					showJourneyData2(compareDist(start2, 0));
				}

			}
		}
	};
	ArrayList<Car> carList;
	Context context;
	private Button jou_btn_search_date;
	private Button jou_btn_search_number;
	private Button jou_btn_search_car;
	private Button jou_btn_search_dist;
	private Button jou_btn_search_all;
	/**
	 * Held at class level, so the last chosen filter type is shared by all instances of this
	 * activity.
	 */
	static String SEARCH_TYPE = "TYPE_DATE";
	String tempDate = "";

	/**
	 * These constants are compared with SEARCH_TYPE by equals, so their text must match the
	 * initial value of SEARCH_TYPE.
	 */
	final String TYPE_DATE = "TYPE_DATE";
	final String TYPE_NUMBER = "TYPE_NUMBER";
	final String TYPE_CAR = "TYPE_CAR";
	final String TYPE_DIST = "TYPE_DIST";
	/**
	 * Label texts already added, used to skip duplicate plates or series.
	 */
	ArrayList<String> tempList;
	/**
	 * Cars that have at least one routed trip, in the order their VinIds were returned; built by
	 * addNumberListView and read by itemsOnClickListener.
	 */
	ArrayList<Car> haveRouteVinList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_journey_activity);
		context = this;
		// Registration with MyApplication is undone by delActivity in onDestroy.
		MyApplication.getInstance().addActivity(this);
		// 在activity初始化后执行initData方法，用于从本地数据库中读取行程

		journey_history_lv = (ListView) findViewById(R.id.journey_history_lv);
		journey_tv_nodata = (TextView) findViewById(R.id.journey_tv_nodata);
		journery_btn_back = (Button) findViewById(R.id.journery_btn_back);
		journery_iv_search = (ImageView) findViewById(R.id.journery_iv_search);

		journey_history_rl = (RelativeLayout) findViewById(R.id.journey_history_rl);
		journey_history_ll_search = (LinearLayout) findViewById(R.id.journey_history_ll_search);

		jou_btn_search_date = (Button) findViewById(R.id.jou_btn_search_date);
		jou_btn_search_number = (Button) findViewById(R.id.jou_btn_search_number);
		jou_btn_search_car = (Button) findViewById(R.id.jou_btn_search_car);
		jou_btn_search_dist = (Button) findViewById(R.id.jou_btn_search_dist);
		jou_btn_search_all = (Button) findViewById(R.id.jou_btn_search_all);

		journery_iv_search.setOnClickListener(BtnOnClickListener);
		jou_btn_search_date.setOnClickListener(BtnOnClickListener);
		jou_btn_search_number.setOnClickListener(BtnOnClickListener);
		jou_btn_search_car.setOnClickListener(BtnOnClickListener);
		jou_btn_search_dist.setOnClickListener(BtnOnClickListener);
		jou_btn_search_all.setOnClickListener(BtnOnClickListener);

		inflater = getLayoutInflater();

		journery_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list is loaded only when some coordinate row references a trip. Otherwise
		// journey_tv_nodata stays visible and carList stays null until 'all' is pressed.
		if (BaseActivity.db != null) {
			Cursor minCursor = BaseActivity.db.rawQuery("select TravelSummarizeId from t_car_coordinate where TravelSummarizeId > 0", null);
			if (minCursor.getCount() > 0) {
				journey_tv_nodata.setVisibility(View.GONE);
				initData();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	/**
	 * 从本地数据库获得行程
	 */
	private void initData() {
		// getVinMap must run first, because showJourneyData2 reads VinMap for each row and the
		// plate and series filters read carList.
		getVinMap();
		Cursor cursor = getCursorData();
		showJourneyData2(cursor);
	}

	/**
	 * 获取车型
	 */
	public void getVinMap() {
		VinMap = new HashMap<Integer, String>();
		carList = new ArrayList<Car>();
		Cursor cursor = MainActivity.db.rawQuery("Select Id,Brand,CarSeries,CarNumber from t_vin", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int Id = cursor.getInt(cursor.getColumnIndex("Id"));
				String brand = cursor.getString(cursor.getColumnIndex("Brand"));
				String series = cursor.getString(cursor.getColumnIndex("CarSeries"));
				String number = cursor.getString(cursor.getColumnIndex("CarNumber"));
				// Car keeps '' instead of null for a missing series, so the series filter can
				// compare it with equals.
				carList.add(new Car(Id, brand, series == null ? "" : series, "", number));
				if (series != null && series.length() > 0) {
					VinMap.put(Id,series);
				} else {
					if (brand != null && brand.length() > 0) {
						VinMap.put(Id, brand);
					} else {
						VinMap.put(Id, "未知车系");
					}
				}
			}
		}
	}

	/**
	 * 显示行程列表 数据
	 */
	private void showJourneyData2(Cursor cursor) {
		// Resetting the sentinel makes the first row of every new list show its date.
		CurrentDate = "与日期对比";
		journey_history_rl.removeAllViews();

		// A null cursor, from no coordinate rows or no distance match, falls through to the single
		// not-found row.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_history_list, null);

				rl.setId(rl_id);
				rl.setOnClickListener(clickListener);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				//设置行程条目布局 作为游标顺序加在前一个布局下方
				params.addRule(RelativeLayout.BELOW, rl_id - 1);
				rl.setLayoutParams(params);
				rl_id++;
				//从布局内容中找到对应textview或按钮
				TextView tv_id = (TextView) rl.findViewById(R.id.journey_templeate_Id);
				TextView tv_date = (TextView) rl.findViewById(R.id.journey_templeate_tv_date);
				TextView tv_time = (TextView) rl.findViewById(R.id.journey_templeate_time);
				TextView tv_car = (TextView) rl.findViewById(R.id.journey_templeate_car);
				TextView tv_dict = (TextView) rl.findViewById(R.id.journey_templeate_dict);
				ImageView iv_delete = (ImageView) rl.findViewById(R.id.journey_templeate_delete);
				// Every row's delete icon shares clickListener2, which finds the trip through the
				// row layout.
				iv_delete.setOnClickListener(clickListener2);

				String id = cursor.getString(cursor.getColumnIndex("Id"));
				String StartDate = cursor.getString(cursor.getColumnIndex("StartDate"));
				String Dist = cursor.getString(cursor.getColumnIndex("Dist"));
				int VinId = cursor.getInt(cursor.getColumnIndex("VinId"));

				//提取日期和时间段
				int index = StartDate.indexOf(" ");
				// For a StartDate like '<date> 08:15:30', date is the text before the first space
				// and time runs up to the last colon, giving '08:15'. A value without a space
				// throws here.
				int index2 = StartDate.lastIndexOf(":");
				String date = StartDate.substring(0, index);
				String time = StartDate.substring(index + 1, index2);

				tv_id.setText(id);
				tv_dict.setText(CarInfoUtil.getDist(Dist) + "KM");
				tv_date.setText(date + "　" + DateTime.getDay2(DateTime.pars2Calender(StartDate)));
				tv_time.setText(time);
				tv_car.setText(VinMap.get(VinId));

				// A date header is hidden when it equals the previous row's date, so adjacent
				// same-day trips share one header; getCursorData orders by StartDate desc so that
				// same-day trips are adjacent.
				if (CurrentDate.equals(date)) {
					tv_date.setVisibility(View.GONE);
				}
				// 临时记录当前日期 用于比较判断
				CurrentDate = date;
				// 将设置好的条目layout放入主读条目布局中
				journey_history_rl.addView(rl);
			}
		} else {
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
			TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
			tv_data.setText("未找到相关行程!");
			journey_history_rl.addView(rl);
		}
	}

	/**
	 * 查询坐标表中有路线的行程汇总 并将其IsHadRoute置为1
	 * @return 查询的游标，无行程时为null
	 */
	public Cursor getCursorData() {
		// Holds the distinct trip ids found in the coordinate table, with the trip being recorded
		// replaced by '0'.
		String[] arr = querySummarize();
		Cursor cursor = null;
		// With no coordinate rows, arr is null and the method returns null, which shows the
		// not-found row.
		if (arr != null && arr.length > 0) {
			//筛选出所有序列的TravelSummarizeId
			String whereStr = " Id is  ? ";
			for (int i = 0; i < arr.length; i++) {
				whereStr += " or Id is ? ";
			}
			// Selects only the four columns showJourneyData2 reads, newest first.
			cursor = MainActivity.db.query("t_travel_data_summarize", new String[] { "Id", "Dist", "StartDate", "VinId" }, whereStr, arr, null, null, " StartDate desc ");
			//标记这些行程已有路线
			updateSummarize(arr);
			return cursor;
		}
		return cursor;
	}

	/**
	 * Sets IsHadRoute to 1 on each summary whose Id is in arr, so the filter queries, which all
	 * require IsHadRoute = 1, can find it.
	 */
	private void updateSummarize(String[] arr) {
		if (arr != null) {
			// 设置修改条件
			String whereStr = " Id is  ? ";
			for (int i = 0; i < arr.length; i++) {
				whereStr += " or Id is ? ";
			}
			//更新总数目内容的IsHadRoute参数=1
			ContentValues values = new ContentValues();
			values.put("IsHadRoute", 1);
			MainActivity.db.update("t_travel_data_summarize", values, whereStr, arr);
		}
	}

	/**
	 * Same OR-chained Id condition with a caller-chosen value; the delete handler passes '0' to
	 * hide a trip from every filter.
	 */
	private void updateSummarize(String[] arr, String IsHadRouteValue) {
		if (arr != null) {
			String whereStr = " Id is  ? ";
			for (int i = 0; i < arr.length; i++) {
				whereStr += " or Id is ? ";
			}
			ContentValues values = new ContentValues();
			values.put("IsHadRoute", IsHadRouteValue);
			MainActivity.db.update("t_travel_data_summarize", values, whereStr, arr);
		}
	}

	private String[] querySummarize() {
		Cursor cursor = MainActivity.db.rawQuery("select distinct(TravelSummarizeId) from t_car_coordinate", null);
		String[] arr = null;
		int i = 0;
		// 将坐标表中所有不同的TravelSummarizeId存入数组 当前正在获取的行程记为"0"
		if (cursor.getCount() > 0) {
			arr = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				String TravelSummarizeId = cursor.getString(cursor.getColumnIndex("TravelSummarizeId"));
				// The trip GetDataAsyncTask is recording now is replaced by '0', so it is neither
				// listed nor marked while in progress, provided no summary has Id 0.
				if (!TravelSummarizeId.equals(GetDataAsyncTask.travelSummarizeId)) {
					arr[i] = TravelSummarizeId;
					i++;
				} else {
					arr[i] = "0";
					i++;
				}
			}
		}
		return arr;
	}

	/**
	 * 显示行程列表 数据
	 */
	private void showJourneyData() {
		Cursor IdArrayCursor = MainActivity.db.rawQuery("select distinct(TravelSummarizeId) from t_car_coordinate", null);
		String[] IdArray = new String[IdArrayCursor.getCount()];
		int i = 0;
		// 根据坐标表中取出的行程ID 拼接查询汇总表的语句
		String sql = "select Id,Dist,StartDate from t_travel_data_summarize where Id = ";
		if (IdArrayCursor.getCount() != 0) {
			while (IdArrayCursor.moveToNext()) {
				IdArray[i] = IdArrayCursor.getString(IdArrayCursor.getColumnIndex("TravelSummarizeId"));
				if (i != IdArrayCursor.getCount() - 1) {
					sql += IdArray[i] + " or id = ";
				} else {
					sql += IdArray[i] + ";";
				}
				i++;
			}
			Cursor cur = MainActivity.db.rawQuery(sql, null);
			int j = cur.getCount();
			// 非空
			if (j != 0) {
				// 只有一条行程时
				if (cur.getCount() == 1) {
					cur.moveToNext();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Sequence", "" + j);
					map.put("TravelSummarizeId", cur.getString(cur.getColumnIndex("Id")));
					String dist = cur.getString(cur.getColumnIndex("Dist"));
					if (dist.length() > 5) {
						dist = dist.substring(0, 4);
					}
					map.put("Dist", dist);
					map.put("Time", cur.getString(cur.getColumnIndex("StartDate")));
					dataList.add(map);
					j--;
				} else {
					// 从后赋值 使得dataList显示顺序编号是从大到小
					for (cur.moveToLast(); cur.moveToPrevious();) {
						if (j == cur.getCount()) {
							cur.moveToLast();
						}

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Sequence", "" + j);
						map.put("TravelSummarizeId", cur.getString(cur.getColumnIndex("Id")));
						String dist = cur.getString(cur.getColumnIndex("Dist"));
						if (dist.length() > 5) {
							dist = dist.substring(0, 4);
						}
						map.put("Dist", dist);
						map.put("Time", cur.getString(cur.getColumnIndex("StartDate")));
						dataList.add(map);
						j--;
					}

				}
				routeHistoryAdapter.notifyDataSetChanged();
			}
		}
	}

	private class JourneyHistoryOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 获取点击的数据项（条目）获得包含TravelSummarizeId的textView 获取其内容值
			TextView textView2 = (TextView) ((LinearLayout) ((LinearLayout) view).getChildAt(0)).getChildAt(2);
			String TravelSummarizeId = textView2.getText().toString();
			Intent it = new Intent();
			it.putExtra("TravelSummarizeId", TravelSummarizeId);
			setResult(EXIST_JOURNEY_DATA, it);
		}
	}

	/**
	 * All five filter buttons are first reset to the translucent color, so exactly one, the given
	 * button, ends up highlighted.
	 */
	private void updateBtnUI(Button btn) {
		jou_btn_search_dist.setBackgroundColor(getResources().getColor(R.color.half_translate));
		jou_btn_search_all.setBackgroundColor(getResources().getColor(R.color.half_translate));
		jou_btn_search_car.setBackgroundColor(getResources().getColor(R.color.half_translate));
		jou_btn_search_number.setBackgroundColor(getResources().getColor(R.color.half_translate));
		jou_btn_search_date.setBackgroundColor(getResources().getColor(R.color.half_translate));

		btn.setBackgroundColor(getResources().getColor(R.color.white_pagerview_text));
	}

	/**
	 * 寻找summarize表中里程数满足要求的行程id
	 * @param start 起始里程
	 * @param end 0为无穷
	 * @return 查询的游标，无匹配时为null
	 */
	private Cursor compareDist(long start, long end) {
		ArrayList<DistBean> tempDistList = new ArrayList<DistBean>();
		ArrayList<Integer> tempIdList = new ArrayList<Integer>();

		// Filtering happens in Java: every routed summary's Dist is read, matching ids are kept,
		// then the full rows are fetched with an Id OR-chain.
		String sql1 = "select Id,Dist from t_travel_data_summarize where IsHadRoute = 1";
		Cursor cursor = MainActivity.db.rawQuery(sql1, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				long dist = cursor.getLong(cursor.getColumnIndex("Dist"));
				int id = cursor.getInt(cursor.getColumnIndex("Id"));
				tempDistList.add(new DistBean(id, dist));
			}
		}

		// An end below 1 means no upper limit. The lower bound is inclusive and the upper bound
		// exclusive, so a trip of exactly 20 falls in "20~40".
		if (end < 1) {
			for (DistBean d : tempDistList) {
				if (d.dist >= start) {
					tempIdList.add(d.id);
				}
			}
		} else {
			for (DistBean d : tempDistList) {
				if ((d.dist >= start) & (d.dist < end)) {
					tempIdList.add(d.id);
				}
			}
		}

		if (tempIdList.size() > 0) {
			String sql2 = "";
			for (int i : tempIdList) {
				sql2 += " or Id = " + i;
			}
			if (sql2.length() > 0) {
				// Strips the leading ' or' (3 chars), so ' or Id = 4 or Id = 9' becomes ' Id = 4
				// or Id = 9'.
				sql2 = sql2.substring(3, sql2.length());
				String sql3 = "select * from ( select * from t_travel_data_summarize where IsHadRoute = 1 ) where " + sql2;
				return MainActivity.db.rawQuery(sql3, null);
			}
		}

		// null makes showJourneyData2 show the not-found row.
		return null;
	}

	/**
	 * Pairs a summary Id with its Dist, so the range test runs after the cursor has been read.
	 */
	class DistBean {
		public int id;
		public long dist;

		public DistBean(int id, long dist) {
			this.id = id;
			this.dist = dist;
		}
	}

	/**
	 * 添加行程日期标签
	 */
	private void addDateListView(Cursor cursor) {
		// Sentinel that never equals a real date, so the first date label is always added.
		tempDate = "临时值";
		journey_history_rl.removeAllViews();
		if (cursor != null && cursor.getCount() > 0) {
			// The date query selects only StartDate, so column 0 is that value.
			String[] columnArr = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);

				rl.setId(rl_id);
				rl.setOnClickListener(itemsOnClickListener);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, rl_id - 1);
				rl.setLayoutParams(params);

				TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);

				if (SEARCH_TYPE.equals(TYPE_DATE)) {
					String db_Date = cursor.getString(cursor.getColumnIndex(columnArr[0]));
					String data = DateTime.getDateFromTimestamp(db_Date);
					tv_data.setText(data);
					// Only the first of a run of equal dates is added, and the id advances only
					// then. A skipped row's id is reused, so the next added label still sits below
					// the last shown one.
					if (!tempDate.equals(data)) {
						journey_history_rl.addView(rl);
						rl_id++;
					}
					tempDate = data;
				}
			}
		} else {
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
			TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
			tv_data.setText("未找到相关行程!");
			journey_history_rl.addView(rl);
		}

	}

	private void addNumberListView(Cursor cursor) {
		journey_history_rl.removeAllViews();
		tempList = new ArrayList<String>();
		haveRouteVinList = new ArrayList<Car>();
		if (cursor != null && cursor.getCount() > 0) {
			String[] columnArr = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				int vinId = cursor.getInt(cursor.getColumnIndex(columnArr[0]));
				// carList is filled only by getVinMap. If initData never ran, the filter stops
				// here with the view already cleared.
				if(carList == null){
					return;
				}
				// Each VinId is matched to its Car; a VinId with no t_vin row is dropped.
				for (Car c : carList) {
					if (vinId == c.id) {
						haveRouteVinList.add(c);
						break;
					}
				}
			}

			for (Car c : haveRouteVinList) {
				RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
				rl.setId(rl_id);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, rl_id - 1);
				rl.setLayoutParams(params);
				rl.setOnClickListener(itemsOnClickListener);

				TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
				if (SEARCH_TYPE.equals(TYPE_NUMBER)) {
					tv_data.setText(c.number);
					// Only the first car with a given plate gets a label; itemsOnClickListener
					// later ORs in every car with that plate.
					boolean isAdded = tempList.contains(c.number);
					if (!isAdded) {
						journey_history_rl.addView(rl);
						rl_id++;
						tempList.add(c.number);
					}
				} else {
					// A null or empty series is shown as 未知车系, the text itemsOnClickListener maps
					// back to ''.
					String series;
					if (c.series != null) {
						if (c.series.equals("")) {
							series = "未知车系";
						} else {
							series = c.series;
						}
					} else {
						series = "未知车系";
					}
					tv_data.setText(series);
					// Duplicates are checked on the raw series, so all cars with an empty series
					// collapse into one 未知车系 label.
					boolean isAdded = tempList.contains(c.series);
					if (!isAdded) {
						journey_history_rl.addView(rl);
						rl_id++;
						tempList.add(c.series);
					}
				}
			}
		} else {
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
			TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
			tv_data.setText("未找到信息!");
			journey_history_rl.addView(rl);
		}
	}

	private void addDistListView() {
		journey_history_rl.removeAllViews();
		// Band edges in KM. Each pair gives a label like '0~20KM', and the last edge gives the
		// open band '300KM以上', matching the parsing in itemsOnClickListener.
		int[] arr = new int[] { 0, 20, 40, 60, 100, 150, 200, 300 };
		for (int i = 0; i < arr.length; i++) {
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.template_journey_his_filter, null);
			rl.setId(rl_id);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, rl_id - 1);
			rl.setLayoutParams(params);
			rl.setOnClickListener(itemsOnClickListener);

			TextView tv_data = (TextView) rl.findViewById(R.id.templeate_tv_pre_data);
			if (i == arr.length - 1) {
				tv_data.setText(arr[i] + "KM以上");
			} else {
				tv_data.setText(arr[i] + "~" + arr[i + 1] + "KM");
			}
			journey_history_rl.addView(rl);
			rl_id++;
		}
	}

	public void log(String str) {
		// Logs at info level with a fixed tag; the message is prefixed with ':'.
		Log.i("override Journey", ":" + str);
	}

}
