/*
 * Adds or edits one maintenance record in the t_car_maintain table, through BaseActivity.db, for
 * the car whose VIN is in XmlValue.CarInfoMap. onCreate binds the views and, based on the "action"
 * extra, either prefills a new record (addData) or loads an existing row (changeData). The shared
 * click listener opens a date picker, reveals extra item checkboxes, launches shop search or calls
 * saveData. saveData validates the fields, encodes the ticked items as a comma-separated code list
 * via getMaintainItems, then inserts or updates the row. initCheckbox maps codes back to
 * checkboxes, so both methods must use the same code numbers.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.auto.bean.MyNet;
import com.auto.bean.OperationType;
import com.auto.utils.CarInfoUtil;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.XmlValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MaintainAddActivity extends Activity
{
	/**
	 * Request code passed to startActivityForResult for the shop search; onActivityResult does not
	 * check it and reacts only to result code 1.
	 */
	public static int REQUEST_CODE_TO_SHOP = 2;
	Context context;
	private Button keep_item_btn_more;
	private Button keep_item_btn_save;
	private Button keep_item_btn_back;
	private TextView keep_item_btn_title;
	private TextView keep_item_tv_carseries;
	private EditText keep_item_tv_date;
	private TextView keep_item_tv_date2;
	private EditText keep_item_tv_dist;
	private EditText keep_item_tv_shop;
	private EditText keep_item_tv_fee;
	private EditText keep_item_tv_remark;
	private CheckBox keep_item_cb_engine; // 修理发动机
	private CheckBox keep_item_cb_oil; // 更换机油
	private CheckBox keep_item_cb_airCondititor;
	private CheckBox keep_item_cb_air; // 空气滤清器
	private CheckBox keep_item_cb_fuel; // 燃油滤清器
	private CheckBox keep_item_cb_spark; // 更换空气滤芯
	private CheckBox keep_item_cb_dct; // 轮胎调整
	private CheckBox keep_item_cb_brak; // 刹车片
	private CheckBox keep_item_cb_prebrak; // 前刹车片
	private CheckBox keep_item_cb_sufbrak; // 后刹车片
	private CheckBox keep_item_cb_at; // 自动变速箱
	private CheckBox keep_item_cb_turn; // 调整节气门
	private CheckBox keep_item_cb_enigine_correct;// 系统基础数据匹配
	private CheckBox keep_item_cb_cvt;// CVT变速箱
	private CheckBox keep_item_cb_mt;// 手动变速箱
	private CheckBox keep_item_cb_enigine_cool; // 发动机冷却液
	private CheckBox keep_item_cb_differetial; // 差速器
	private CheckBox keep_item_cb_divide; // 分动箱
	private CheckBox keep_item_cb_amt; // AMT变速箱
	private CheckBox keep_item_cb_rear; // 后桥润滑油
	private CheckBox keep_item_cb_compress; // 空调压缩机
	private CheckBox keep_item_cb_electric; // 电瓶
	private Button btn_add_maintain_getshop;

	/**
	 * Chosen maintenance date as text. It starts as today's date from DateTime and is replaced by
	 * the stored date when editing or by the picker. It is parsed as yyyy-MM-dd when the picker
	 * opens.
	 */
	private String CreateDate = DateTime.getDateString();
	/**
	 * Either "add" or "revise"; saveData updates the row with Id classId only when this is
	 * "revise" and inserts a new row otherwise.
	 */
	private String classAction = "add";
	/**
	 * Id of the row being edited, taken from the "sequence" extra; it is only read in revise mode.
	 */
	private String classId = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_add_activity); // 指定要访问的ＸＭＬ文件
		context = this;
		// Registered here and removed again in onDestroy, so MyApplication's collection holds this
		// activity only while it exists.
		MyApplication.getInstance().addActivity(this); // 放入集合里面
		keep_item_btn_more = (Button) findViewById(R.id.keep_item_btn_more);
		keep_item_btn_title = (TextView) findViewById(R.id.keep_item_btn_title);
		keep_item_tv_carseries = (TextView) findViewById(R.id.keep_item_tv_carseries); // 车系
		keep_item_tv_date = (EditText) findViewById(R.id.keep_item_tv_date); // 保养日期
		keep_item_tv_date2 = (TextView) findViewById(R.id.keep_item_tv_date2); // 日期2
		keep_item_tv_dist = (EditText) findViewById(R.id.keep_item_tv_dist); // 当前里程
		keep_item_tv_shop = (EditText) findViewById(R.id.keep_item_tv_shop); // 保养店铺
		keep_item_tv_fee = (EditText) findViewById(R.id.keep_item_tv_fee); // 保养费用
		keep_item_tv_remark = (EditText) findViewById(R.id.keep_item_tv_remark); // 备注
		keep_item_cb_engine = (CheckBox) findViewById(R.id.keep_item_cb_engine); // 修理发动机
		keep_item_cb_oil = (CheckBox) findViewById(R.id.keep_item_cb_oil); // 更换机油
		keep_item_cb_air = (CheckBox) findViewById(R.id.keep_item_cb_air); // 空气滤清器
		keep_item_cb_fuel = (CheckBox) findViewById(R.id.keep_item_cb_fuel); // 燃油滤清器
		keep_item_cb_spark = (CheckBox) findViewById(R.id.keep_item_cb_spark); // 更换空气滤芯
		keep_item_cb_dct = (CheckBox) findViewById(R.id.keep_item_cb_dct); // 轮胎调整
		keep_item_cb_brak = (CheckBox) findViewById(R.id.keep_item_cb_brak); // 刹车片

		keep_item_cb_airCondititor = (CheckBox) findViewById(R.id.keep_item_cb_airCondititor);
		keep_item_cb_prebrak = (CheckBox) findViewById(R.id.keep_item_cb_prebrak); // 前刹车片
		keep_item_cb_sufbrak = (CheckBox) findViewById(R.id.keep_item_cb_sufbrak); // 后刹车片
		keep_item_cb_at = (CheckBox) findViewById(R.id.keep_item_cb_at); // 自动变速箱
		keep_item_cb_turn = (CheckBox) findViewById(R.id.keep_item_cb_turn); // 调整节气门
		keep_item_cb_enigine_correct = (CheckBox) findViewById(R.id.keep_item_cb_enigine_correct);
		keep_item_cb_cvt = (CheckBox)findViewById(R.id.keep_item_cb_cvt);// CVT变速箱
		keep_item_cb_mt = (CheckBox)findViewById(R.id.keep_item_cb_mt);// 手动变速箱
		keep_item_cb_enigine_cool = (CheckBox) findViewById(R.id.keep_item_cb_enigine_cool); // 发动机冷却液
		keep_item_cb_differetial = (CheckBox) findViewById(R.id.keep_item_cb_differetial); // 差速器
		keep_item_cb_divide = (CheckBox) findViewById(R.id.keep_item_cb_divide); // 分动箱
		keep_item_cb_amt = (CheckBox) findViewById(R.id.keep_item_cb_amt); // amt变速箱
		keep_item_cb_rear = (CheckBox) findViewById(R.id.keep_item_cb_rear); // 后桥润滑油
		keep_item_cb_compress = (CheckBox) findViewById(R.id.keep_item_cb_compress);// 空调压缩机
		keep_item_cb_electric = (CheckBox) findViewById(R.id.keep_item_cb_electric); // 电瓶

		keep_item_btn_save = (Button) findViewById(R.id.keep_item_btn_save);
		keep_item_btn_back = (Button) findViewById(R.id.keep_item_btn_back);
		btn_add_maintain_getshop = (Button) this
				.findViewById(R.id.btn_add_maintain_getshop);
		keep_item_btn_save.setOnClickListener(myClickListener);// 保存按钮
		keep_item_tv_date.setOnClickListener(myClickListener);// 日期选择
		keep_item_tv_date2.setOnClickListener(myClickListener);// 日期选择
		keep_item_btn_more.setOnClickListener(myClickListener);
		keep_item_btn_back.setOnClickListener(myClickListener);
		btn_add_maintain_getshop.setOnClickListener(myClickListener);

		keep_item_tv_date.setFocusable(false);// 不允许直接输入日期

		Intent intent = getIntent();
		// 将所有参数捆绑起来
		Bundle bundle = intent.getExtras();
		String action = bundle.getString("action");
		// A missing or empty action starts a new record with preference key 0. An action that is
		// neither "revise" nor "add" leaves the form unfilled.
		if (action == null || action.equals(""))
		{
			addData(0);
		} else
		{
			if (action.equals("revise"))
			{
				classAction = action;
				String sequence = bundle.getString("sequence");
				classId = sequence;
				// Matches both the Id and the current VIN, so a sequence that belongs to another
				// car yields no row and the form stays empty.
				Cursor cursor2 = BaseActivity.db.rawQuery("select * from t_car_maintain where Id is ? and VinCode is ?",
						new String[] { String.valueOf(sequence), String.valueOf(XmlValue.CarInfoMap.get("Vin")) });
				if (cursor2.getCount() > 0)
					changeData(cursor2);
			} else if ("add".equals(action))
			{
				classAction = action;
				// The number of records already stored for this VIN becomes the SharedPreferences
				// key in addData; for example, three rows make it read key "3".
				Cursor cursor2 = BaseActivity.db.rawQuery(
						"select * from t_car_maintain where VinCode is ?",
						new String[] { String.valueOf(XmlValue.CarInfoMap.get("Vin")) });
				addData(cursor2.getCount());
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyApplication.getInstance().delActivity(this); // 从集合里面移除
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 carries a shop name, and the request code is not compared. A failure
		// while reading the extra is printed and otherwise ignored.
		if (resultCode == 1)
			try
			{
				String shopName = data.getStringExtra("shopName");
				keep_item_tv_shop.setText(shopName);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	// 更新保养信息点击事件
	View.OnClickListener myClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_add_maintain_getshop:// 获取保养店铺的名称
				// The shop search screen opens only when MyNet reports a network connection;
				// otherwise only a short toast is shown.
				if (new MyNet().checkNet())
				{
					Intent it = new Intent(context, SearchShopActivity.class);
					it.putExtra("FROM_ADD", true);
					startActivityForResult(it, REQUEST_CODE_TO_SHOP);
				} else
					GeneralHelper.toastShort(context, "网络出问题啦！");
				break;
			case R.id.keep_item_tv_date:// 选择时间
				// Defaults to the current time. If CreateDate parses as yyyy-MM-dd, the picker
				// opens on that date instead. A parse error goes to BaseActivity.exceptionHandler
				// and leaves the current date in place.
				final Calendar c = Calendar.getInstance();
				try
				{
					if ("" != CreateDate)
					{
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Date dl = df.parse(CreateDate);
						c.setTime(dl);
					}
				} catch (Exception e)
				{
					BaseActivity.exceptionHandler(e);
				}
				int YEAR = c.get(Calendar.YEAR);
				int MONTH = c.get(Calendar.MONTH);
				int DAY_OF_MONTH = c.get(Calendar.DAY_OF_MONTH);
				new DatePickerDialog(MaintainAddActivity.this,
						new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayofmonth)
							{
								// DatePicker months are zero-based, so one is added. Month and day
								// are zero-padded to two digits, so month index 2 and day 5 give
								// "-03-05".
								String month2 = new StringBuilder()
										.append(month + 1).toString();
								String day2 = new StringBuilder().append(
										dayofmonth).toString();
								CreateDate = new StringBuilder().append(year)
										.append("-")
										.append((month2.length() == 2) ? month2: "0" + month2)
										.append("-")
										.append((day2.length() == 2) ? day2: "0" + day2).toString();
								keep_item_tv_date.setText(CreateDate);
							}
						}, YEAR, MONTH, DAY_OF_MONTH).show();
				break;
			case R.id.keep_item_btn_more:// 更多按钮
				// Hides the button itself and shows the additional item checkboxes; nothing in
				// this class hides them again.
				keep_item_btn_more.setVisibility(View.GONE);
				keep_item_cb_at.setVisibility(View.VISIBLE); // 自动变速箱
				keep_item_cb_turn.setVisibility(View.VISIBLE); // 调整节气门
				keep_item_cb_enigine_correct.setVisibility(View.VISIBLE); // 基础数据匹配
				keep_item_cb_cvt.setVisibility(View.VISIBLE);//CVT变速箱
				keep_item_cb_enigine_cool.setVisibility(View.VISIBLE);// 发动机冷却液
				keep_item_cb_mt.setVisibility(View.VISIBLE);
				keep_item_cb_differetial.setVisibility(View.VISIBLE);// 差速器
				keep_item_cb_divide.setVisibility(View.VISIBLE);// 分动箱
				keep_item_cb_amt.setVisibility(View.VISIBLE); // amt变速箱
				keep_item_cb_rear.setVisibility(View.VISIBLE); // 后桥润滑油
				keep_item_cb_compress.setVisibility(View.VISIBLE);// 空调压缩机
				keep_item_cb_electric.setVisibility(View.VISIBLE); // 电瓶
				break;
			case R.id.keep_item_btn_save:
				saveData();
				break;
			case R.id.keep_item_btn_back:
				MaintainAddActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};

	// 保存保养信息
	public void saveData()
	{
		DbUtils.insertUserClick(context, OperationType.AddMaintain);
		String dist = keep_item_tv_dist.getText().toString().trim();
		String fee = keep_item_tv_fee.getText().toString().trim();
		String shop = keep_item_tv_shop.getText().toString().trim();
		String remark = keep_item_tv_remark.getText().toString().trim();
		String items = this.getMaintainItems();
		// 判断里程是否为0开头
		int in = dist.indexOf("0");
		// 里程为0开头的：去掉开头的0后重新保存
		if (in == 0)
		{
			// A mileage starting with "0" loses one leading zero, and saveData then runs again on
			// the updated field. So "007" becomes "07" and then "7". A lone "0" becomes empty and
			// then fails the mileage check.
			dist = dist.substring(1, dist.length());
			keep_item_tv_dist.setText(dist);
			saveData();
		} else
		{
			// 判断费用是否为0开头
			int indexfee = fee.indexOf("0");
			if (indexfee == 0 && fee.length() >= 2)
			{
				// The fee loses one leading zero only when it has at least two characters, so "05"
				// becomes "5" before saveData runs again, while a fee of "0" is kept as is.
				fee = fee.substring(1, fee.length());
				keep_item_tv_fee.setText(fee);
				saveData();
			} else
			{
				// Checks run in this order: date present, mileage present, fee present, then
				// mileage and fee format. Only the first failing check shows a toast, and nothing
				// is saved.
				if (null == CreateDate || "".equals(CreateDate))
					GeneralHelper.toastLong(this, "日期不能为空！");
				else if (null == dist || "".equals(dist))
					GeneralHelper.toastLong(this, "请输入里程！");
				else if (null == fee || "".equals(fee))
				{
					GeneralHelper.toastLong(this, "请输入费用！");
				} else if (!dist.matches("[0-9]*\\.?[0-9]*"))
				{
					GeneralHelper.toastLong(this, "请输入有效里程！");
				} else if (!fee.matches("[0-9]*\\.?[0-9]*"))
				{
					GeneralHelper.toastLong(this, "请输入有效费用！");
				} else
				{
					// Dist and Cost are stored as the validated strings. Time is the moment of
					// saving from DateTime, separate from the chosen CreateDate.
					ContentValues values = new ContentValues();
					values.put("UserId", DbUtils.queryUserId(context));
					values.put("VinCode", XmlValue.CarInfoMap.get("Vin"));
					values.put("CreateDate", CreateDate);
					values.put("Dist", dist);
					values.put("Cost", fee);
					values.put("MaintainShop", shop);
					values.put("Items", items);
					values.put("remark", remark);
					values.put("Time", DateTime.getTimeString());
					if ("revise".equals(classAction))
					{
						// The update matches on Id alone, whereas the query in onCreate that
						// loaded the row also matched the VIN.
						if (classId.length() > 0)
							BaseActivity.db.update("t_car_maintain", values, " Id is ?",
									new String[]
									{ classId });
					} else
						BaseActivity.db.insert("t_car_maintain", null, values);
					GeneralHelper.toastLong(this, "操作成功！");
					// Closes the screen only after a save; on a validation failure it stays open
					// so the input can be corrected.
					this.finish();
				}
			}
		}
	}

	private void log(String string)
	{
		Log.i("override", ":" + string);
	}

	/**
	 * 获取选中的保养项目，以逗号分隔
	 */
	private String getMaintainItems()
	{
		// Each code appended here must match the one initCheckbox maps back to the same checkbox,
		// or saved records reload with the wrong items ticked.
		String items = "";
		// 修理发动机
		if (keep_item_cb_engine.isChecked())
			items += "1,";
		// 更换机油
		if (keep_item_cb_oil.isChecked())
			items += "2,";
		// 空气滤清器
		if (keep_item_cb_air.isChecked())
			items += "3,";
		// 燃油滤清器
		if (keep_item_cb_fuel.isChecked())
			items += "4,";
		// 更换空气滤芯
		if (keep_item_cb_spark.isChecked())
			items += "5,";
		// 调整轮胎
		if (keep_item_cb_dct.isChecked())
			items += "6,";
		// 刹车片
		if (keep_item_cb_brak.isChecked())
			items += "7,";

		if (keep_item_cb_airCondititor.isChecked())
			items += "8,";

		if (keep_item_cb_prebrak.isChecked())
			items += "9,";
		// 后刹车片
		if (keep_item_cb_sufbrak.isChecked())
			items += "10,";

		// 自动变速箱
		if (keep_item_cb_at.isChecked())
			items += "13,";
		// 调整节气门
		if (keep_item_cb_turn.isChecked())
			items += "14,";
		// 系统基础数据匹配
		if (keep_item_cb_enigine_correct.isChecked())
			items += "15,";
		// CVT变速箱
		if (keep_item_cb_cvt.isChecked())
			items += "16,";
		// 手动变速箱
		if (keep_item_cb_mt.isChecked())
			items += "17,";
		if (keep_item_cb_enigine_cool.isChecked())
			items += "18,";
		if (keep_item_cb_differetial.isChecked())
			items += "19,";
		if (keep_item_cb_divide.isChecked())
			items += "20,";
		if (keep_item_cb_amt.isChecked())
			items += "21,";
		if (keep_item_cb_rear.isChecked())
			items += "22,";
		if (keep_item_cb_compress.isChecked())
			items += "23,";
		if (keep_item_cb_electric.isChecked())
			items += "24,";
		// Cuts the trailing comma left by the last appended code, so ticking engine and oil gives
		// "1,2". With no box ticked there is no comma and the result stays empty.
		int i = items.lastIndexOf(",");
		if (i >= 0)
			items = items.substring(0, items.length() - 1);
		return items;
	}

	/**
	 * 新增保养记录
	 */
	public void addData(int Id)
	{
		// Prefills both date fields with CreateDate and the mileage with CarInfoUtil.getTotalDist;
		// the fee, shop and remark fields are left as they are.
		initCarSeries();
		keep_item_btn_title.setText("新增保养信息");
		keep_item_tv_date.setText(CreateDate.trim());
		keep_item_tv_date2.setText(CreateDate.trim());
		keep_item_tv_dist.setText(CarInfoUtil.getTotalDist());
		// The preferences file is named after the VIN and keyed by the record count passed in as
		// Id; a missing key yields "-1".
		SharedPreferences preferences = getSharedPreferences(XmlValue.CarInfoMap.get("Vin"), 0);
		String index = preferences.getString(new StringBuilder(String.valueOf(Id)).toString(), "-1");
		if (!index.equals("-1"))
		{
			// The stored value is expected to hold a bracketed list. The text between the first
			// "[" and "]" is split on commas, so "[1, 5]" gives "1" and " 5", which initCheckbox
			// trims.
			String substring = index.substring(index.indexOf("[") + 1, index.indexOf("]"));
			String[] split = substring.split(",");
			initCheckbox(split);
		} else
		{
			// Without a stored entry, codes 1 and 2 (the engine and oil boxes) are ticked by
			// default.
			String[] s =
			{ "1", "2" };
			initCheckbox(s);
		}
	}

	public void initCarSeries()
	{
		String str = "未知车系";
		String series = XmlValue.CarInfoMap.get("CarSeries");
		// Falls back to the placeholder label when the series is null, empty, or contains "null"
		// in any letter case.
		if (series != null && series.length() > 0 && !series.toLowerCase().contains("null"))
			str = series;
		keep_item_tv_carseries.setText(str);
	}

	/**
	 * 改信息
	 * 
	 * @param cursor
	 */
	public void changeData(Cursor cursor)
	{
		if (cursor.getCount() > 0)
		{
			// Only the first row is used; the callers have already checked that the cursor is not
			// empty.
			cursor.moveToNext();
			keep_item_btn_title.setText("修改保养信息");
			CreateDate = cursor.getString(cursor.getColumnIndex("CreateDate"));
			keep_item_tv_date.setText(CreateDate);
			keep_item_tv_date2.setText(CreateDate);
			String dist = cursor.getString(cursor.getColumnIndex("Dist"));
			// Drops any fractional part of the stored mileage, so "12345.6" shows as "12345". A
			// value that starts with the dot (index 0) is kept whole.
			int isIndex = dist.indexOf(".");
			if (isIndex > 0)
				dist = dist.substring(0, isIndex);
			keep_item_tv_dist.setText(dist);
			keep_item_tv_fee.setText(cursor.getString(cursor.getColumnIndex("Cost")));
			keep_item_tv_shop.setText(cursor.getString(cursor.getColumnIndex("MaintainShop")));
			keep_item_tv_remark.setText(cursor.getString(cursor.getColumnIndex("Remark")));
			String itemsStr = cursor.getString(cursor.getColumnIndex("Items"));
			// A null Items column leaves the boxes untouched; otherwise each comma-separated code
			// ticks its box.
			if (itemsStr != null)
			{
				String[] items = itemsStr.split(",");
				initCheckbox(items);
			}
			initCarSeries();
		}
	}

	/**
	 * 根据项目保养Id启动相应的复选框。
	 * 
	 * @param items
	 */
	public void initCheckbox(String[] items)
	{
		// Only ever ticks boxes and never clears them. Each code is trimmed first, and codes that
		// match no branch are ignored.
		if (items != null)
			for (int i = 0; i < items.length; i++)
			{
				String tmp = items[i].trim();
				// 发动机
				if (tmp.equals("1"))
					keep_item_cb_engine.setChecked(true);
				// 机油
				else if (tmp.equals("2"))
					keep_item_cb_oil.setChecked(true);
				// 空气滤清器
				else if (tmp.equals("3"))
					keep_item_cb_air.setChecked(true);
				// 燃油滤清器
				else if (tmp.equals("4"))
					keep_item_cb_fuel.setChecked(true);
				// 空气滤芯
				else if (tmp.equals("5"))
					keep_item_cb_spark.setChecked(true);
				// 轮胎
				else if (tmp.equals("6"))
					keep_item_cb_dct.setChecked(true);
				// 刹车片
				else if (tmp.equals("7"))
					keep_item_cb_brak.setChecked(true);
				// 温度调节装置
				else if (tmp.equals("8"))
					keep_item_cb_airCondititor.setChecked(true);
				// 前刹车片

				else if (tmp.equals("9"))
					keep_item_cb_prebrak.setChecked(true);
				// 后刹车片

				else if (tmp.equals("10"))
					keep_item_cb_sufbrak.setChecked(true);

				// 自动变动箱
				else if (tmp.equals("13"))
					keep_item_cb_at.setChecked(true);
				// 调整节气门

				else if (tmp.equals("14"))
					keep_item_cb_turn.setChecked(true);
				// 系统基础配置数据
				else if (tmp.equals("15"))
					keep_item_cb_enigine_correct.setChecked(true);
				// CVT变速箱
				else if(tmp.equals("16"))
					keep_item_cb_cvt.setChecked(true);
				// 手动变速箱
				else if(tmp.equals("17"))
					keep_item_cb_mt.setChecked(true);
				else if(tmp.equals("18"))// 发动机冷却液
					keep_item_cb_enigine_cool.setChecked(true);
				else if(tmp.equals("19"))// 差速器
					keep_item_cb_differetial.setChecked(true);
				else if(tmp.equals("20"))// 分动箱
					keep_item_cb_divide.setChecked(true);
				else if(tmp.equals("21"))// amt变速箱
					keep_item_cb_amt.setChecked(true);
				else if(tmp.equals("22"))// 后桥润滑油
					keep_item_cb_rear.setChecked(true);
				else if(tmp.equals("23"))// 空调压缩机
					keep_item_cb_compress.setChecked(true);
				else if(tmp.equals("24"))// 电瓶
					keep_item_cb_electric.setChecked(true);
			}
	}
}
