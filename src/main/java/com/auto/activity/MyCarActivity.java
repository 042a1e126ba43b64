/*
 * Shows the selected car's details, maintenance totals and check-up statistics, read from the
 * local database, and refreshes them on every resume. initUI binds the views and wires every tap
 * to childOnClickListener. initUIData then fills the text from DbUtils queries on t_car_maintain
 * and t_vin_statics, keyed by DbUtils.queryCarVin(). showVinListDialog lets the user pick another
 * stored VIN. It writes that VIN to XmlValue.CarInfoMap and DbUtils.setCarInfo2, then calls
 * initUIData again so the screen follows the new car. A left slider menu is opened and closed from
 * the catalogue button, and its touch interception is limited to taps outside the scroll view.
 */
package com.auto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.NetUtils;
import com.auto.utils.Val;
import com.auto.utils.XmlValue;
import com.auto.view.LeftSliderLayout;
import com.auto.view.NavigationMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的车辆界面/我
 */
public class MyCarActivity extends TitleMenuActivity implements LeftSliderLayout.OnLeftSliderLayoutStateListener
{

	/**
	 * Set in onCreate to the VIN held in XmlValue.CarInfoMap; it stays empty when that value is
	 * null or contains "null".
	 */
	String PreVin = "";
	Button btn_main_v3_catalogue;

	Context context;

	TextView tv_my_car_current_car, tv_my_car_current_number, tv_my_car_vin, tv_my_car_dist, tv_my_car_last_time_maintian,
			tv_my_car_next_time_maintian, tv_my_car_score, tv_my_car_last_score, tv_my_car_next_fault_code, tv_my_car_maintain_time,
			tv_my_car_add_maintain, tv_my_car_maintian_4shop, tv_my_car_maintain_main, tv_my_car_health;

	Button btn_main_v3_edit_car;

	private LeftSliderLayout leftSliderLayout;
	private NavigationMenu navigationMenu;
	private ScrollView my_car_scrollview;
	TextView tv_my_car_goto_check;// 去体检

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car);
		// Holds the log tag, which log() rebuilds on every call.
		Tag = "override " + this.getClass().getSimpleName();

		context = this;

		// Registered here and removed again in onDestroy.
		MyApplication.getInstance().addActivity(this);

		// Must be found before initUI, which attaches the slider toggle to this button.
		btn_main_v3_catalogue = (Button) findViewById(R.id.btn_main_v3_catalogue);

		initUI();
		initUIData();

		String vin = XmlValue.CarInfoMap.get("Vin");
		// The check ignores case, so a stored text such as "NULL" is rejected as well as a real
		// null.
		if (vin != null && !vin.toLowerCase().contains("null"))
			PreVin = vin;
		log(SensorsService.vinCode());
	}

	String Tag = "";

	public void log(String str)
	{
		// Recomputed on each call, so the tag is correct even if log() runs before onCreate has
		// set it.
		Tag = "override " + this.getClass().getSimpleName();
		Log.i(Tag, ":" + str);
	}

	private void initUI()
	{
		tv_my_car_current_car = (TextView) findViewById(R.id.tv_my_car_current_car);
		tv_my_car_current_number = (TextView) findViewById(R.id.tv_my_car_current_number);
		tv_my_car_vin = (TextView) findViewById(R.id.tv_my_car_vin);
		tv_my_car_dist = (TextView) findViewById(R.id.tv_my_car_dist);
		tv_my_car_last_time_maintian = (TextView) findViewById(R.id.tv_my_car_last_time_maintian);
		tv_my_car_next_time_maintian = (TextView) findViewById(R.id.tv_my_car_next_time_maintian);
		tv_my_car_score = (TextView) findViewById(R.id.tv_my_car_score);
		tv_my_car_last_score = (TextView) findViewById(R.id.tv_my_car_last_score);
		tv_my_car_next_fault_code = (TextView) findViewById(R.id.tv_my_car_next_fault_code);
		tv_my_car_maintain_time = (TextView) findViewById(R.id.tv_my_car_maintain_time);
		tv_my_car_add_maintain = (TextView) findViewById(R.id.tv_my_car_add_maintain);

		tv_my_car_maintian_4shop = (TextView) findViewById(R.id.tv_my_car_maintian_4shop);
		tv_my_car_maintain_main = (TextView) findViewById(R.id.tv_my_car_maintain_main);
		tv_my_car_health = (TextView) findViewById(R.id.tv_my_car_health);
		btn_main_v3_edit_car = (Button) findViewById(R.id.btn_main_v3_edit_car);
		tv_my_car_goto_check = (TextView) findViewById(R.id.tv_my_car_goto_check);

		tv_my_car_add_maintain.setOnClickListener(childOnClickListener);
		tv_my_car_maintian_4shop.setOnClickListener(childOnClickListener);
		tv_my_car_current_car.setOnClickListener(childOnClickListener);
		btn_main_v3_edit_car.setOnClickListener(childOnClickListener);
		tv_my_car_maintain_main.setOnClickListener(childOnClickListener);
		tv_my_car_health.setOnClickListener(childOnClickListener);
		tv_my_car_goto_check.setOnClickListener(childOnClickListener);

		my_car_scrollview = (ScrollView) findViewById(R.id.my_car_scrollview);
		leftSliderLayout = (LeftSliderLayout) findViewById(R.id.my_car_content);
		navigationMenu = (NavigationMenu) findViewById(R.id.nevigation_menu);

		// The menu's user name comes from the database and its score from the User singleton, read
		// once when the view is built.
		navigationMenu.setAllClickListener(NavigationMenuListener);
		navigationMenu.setUserName(DbUtils.queryUserName(context));
		navigationMenu.setUserScore(User.getInstance().getIntegral());

		btn_main_v3_catalogue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles the slider: a tap closes it when it is open and opens it otherwise.
				if (leftSliderLayout.isOpen())
				{
					leftSliderLayout.close();
				} else
				{
					leftSliderLayout.open();
				}
			}
		});
	}

	private void initUIData()
	{
		// Only the distance parse can throw NumberFormatException. If it fails, the series, plate
		// and VIN are already set and the distance text keeps its previous value.
		try
		{
			tv_my_car_current_car.setText(DbUtils.queryCarSeries());
			tv_my_car_current_number.setText(DbUtils.queryCarNumber());
			tv_my_car_vin.setText(DbUtils.queryCarVin());
			tv_my_car_dist.setText(FormatUtils.format_1fra(Double.parseDouble(DbUtils.queryCarDist())) + "KM");
		} catch (NumberFormatException e1)
		{
			e1.printStackTrace();
		}

		// ------------保养统计---------------------------
		Cursor cursor = DbUtils.getDb(context).rawQuery("select * from t_car_maintain where VinCode is ? order by time ",
				new String[] { String.valueOf(DbUtils.queryCarVin()) });
		// The VIN is queried again for each use, not cached, so the query, the log and the labels
		// all follow the current car.
		log("我的车辆保养信息vin" + DbUtils.queryCarVin());

		// With one or more maintenance rows the count, the summed cost and the last date are
		// shown; with none, fixed zero texts are shown.
		if (cursor.getCount() > 0)
		{
			tv_my_car_maintain_time.setText("车辆已保养" + cursor.getCount() + "次");
			log("我的车辆保养次数" + cursor.getCount());
			int cost = 0;
			String lasttime = "";
			// Rows are ordered by time, so the row where isLast() is true has the latest Time.
			// Cost is summed over every row; for example, costs of 300 and 450 give "合计花费 750 元".
			while (cursor.moveToNext())
			{
				if (cursor.isLast())
				{
					lasttime = cursor.getString(cursor.getColumnIndex("Time"));
				}
				cost += cursor.getInt(cursor.getColumnIndex("Cost"));
			}
			// Keeps only the text before the first space of the latest Time, then replaces each
			// '-' with '/'.
			lasttime = lasttime.substring(0, lasttime.indexOf(" "));
			lasttime = lasttime.replace("-", "/");
			tv_my_car_last_time_maintian.setText("合计花费 " + cost + " 元(最后保养" + lasttime + ")");
			log("我的车辆合计花费" + cost);
			// The remaining distance is computed by DbUtils.queryNextMaintainValue and is shown
			// only when maintenance rows exist.
			tv_my_car_next_time_maintian.setText("距离下次保养" + DbUtils.queryNextMaintainValue(context) + "公里");
		} else
		{
			tv_my_car_maintain_time.setText("车辆已保养 0 次 ");
			tv_my_car_last_time_maintian.setText("合计花费 0 元");
			tv_my_car_next_time_maintian.setText("距离下次保养还差 0 公里");
		}
		// Closed before the cursor variable is reused for the statistics query.
		DbUtils.close(cursor);

		// ------------------体检统计------------------------
		cursor = DbUtils.getDb(context).rawQuery(
				"select * from t_vin_statics where VinCode is ? and StaticsType is "
						+ Val.STATIC_TYPE_COMPARE_DATA, new String[] { String.valueOf(DbUtils.queryCarVin()) });
		// Only the first matching statistics row is read. The statistics type is joined into the
		// SQL from Val.STATIC_TYPE_COMPARE_DATA instead of being bound as a parameter.
		if (cursor.getCount() > 0)
		{
			cursor.moveToNext();
			double CarCheckCount = cursor.getDouble(cursor.getColumnIndex("CarCheckCount"));
			double CarCheckAvg = cursor.getDouble(cursor.getColumnIndex("CarCheckAvg"));
			double LastCarCheck = cursor.getDouble(cursor.getColumnIndex("LastCarCheck"));
			double FaultCodeCount = cursor.getDouble(cursor.getColumnIndex("FaultCodeCount"));
			double ClearCodeCount = cursor.getDouble(cursor.getColumnIndex("ClearCodeCount"));
			double DistCount = cursor.getDouble(cursor.getColumnIndex("DistCount"));
			tv_my_car_last_score.setText("最近一次体检得分：" + FormatUtils.format_0fra(LastCarCheck) + " 分");
			tv_my_car_score.setText("共体检" + FormatUtils.format_0fra(CarCheckCount) + "次,平均得分:"
					+ FormatUtils.format_0fra(CarCheckAvg) + "分");

			tv_my_car_next_fault_code.setText("共检测发现 " + FormatUtils.format_0fra(FaultCodeCount) + " 个故障码，已修复故障码"
					+ FormatUtils.format_0fra(ClearCodeCount) + "个");
		} else
		{
			tv_my_car_last_score.setText("最近一次体检得分：0 分");
			tv_my_car_score.setText("共体检 0 次，平均得分：0 分");
			tv_my_car_next_fault_code.setText("共检测发现  0 个故障码，已修复故障码 0 个");
		}
		// Closes the statistics cursor that the same variable now holds.
		DbUtils.close(cursor);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs right after onCreate, so on first start the data loads twice.
		// Returning from the edit or maintenance screens reloads it here.
		initUIData();
	}

	/** VIN切换列表显示使用 */
	String[] vinListItems = null;

	/**
	 * 显示选择VIN对话框
	 */
	public void showVinListDialog()
	{
		// Uses the inherited db handle. The most recently used vehicles come first.
		Cursor vin_cursor = db.rawQuery("SELECT Brand,CarSeries,VinCode FROM t_vin ORDER BY LastUseTime DESC", null);

		if (vin_cursor.getCount() > 0)
		{
			vinListItems = new String[vin_cursor.getCount()];
			int index = 0;
			String VinWaitToSet = SensorsService.vinCode();
			while (vin_cursor.moveToNext())
			{
				Map<String, String> map = new HashMap<String, String>();
				String brand = "未知";
				// The brand defaults to "未知" when the column is null, empty or the text "null".
				// The series is appended only when a real brand is present and the series is not
				// null or "null".
				if (vin_cursor.getString(vin_cursor.getColumnIndex("Brand")) != null
						&& !vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("")
						&& !vin_cursor.getString(vin_cursor.getColumnIndex("Brand")).equals("null"))
				{
					brand = vin_cursor.getString(vin_cursor.getColumnIndex("Brand")) + " ";

					if (vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")) != null
							&& !vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries")).equals("null"))
					{
						brand += vin_cursor.getString(vin_cursor.getColumnIndex("CarSeries"));
					}
				}
				String VinCode = vin_cursor.getString(vin_cursor.getColumnIndex("VinCode"));
				String info = "";
				// Marks the row whose VIN matches the one SensorsService currently reports, so the
				// user can see which car is connected.
				if (SensorsService.vinCode() != null && SensorsService.vinCode().length() > 0
						&& SensorsService.vinCode().equals(VinCode))
				{
					info = "(已连接)";
				}
				// Each label ends with a newline followed by the VIN. The click handler depends on
				// this layout to recover the VIN.
				vinListItems[index] = brand + " " + info + "\n" + VinCode;
				index++;
			}
		} else
		{
			vinListItems = new String[] { "未发现车辆信息(请手动输入)" };

		}

		// With no stored vehicles the placeholder item is created only to trigger this toast, and
		// no dialog is shown.
		if (vinListItems[0].contains("未发现车辆信息"))
		{
			GeneralHelper.toastLong(context, "暂无车辆信息！");
		} else
		{
			new AlertDialog.Builder(context).setTitle("选择车辆").setItems(vinListItems, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					int indexof = vinListItems[which].indexOf("\n");
					// Takes everything after the first newline. For a label like "BrandX S1
					// (已连接)\n" followed by a 17-character code, this yields the code.
					String vin = vinListItems[which].substring(indexof + 1, vinListItems[which].length());
					// Any VIN that is not exactly 17 characters long is deleted from t_vin. The
					// dialog is then rebuilt, so the list no longer offers that entry.
					if (vin.length() != 17)
					{
						// 删除无效VIN
						db.execSQL("DELETE FROM t_vin WHERE VinCode is ?", new Object[] { vin });
						dialog.dismiss();
						showVinListDialog();
					} else
					{
						// 有效的VIN
						XmlValue.CarInfoMap.put("Vin", vin);
						// Reads the VIN back from the map it was just put into, then refreshes the
						// screen for the newly selected car.
						DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
						initUIData();
						dialog.dismiss();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
	}

	View.OnClickListener childOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (R.id.tv_my_car_add_maintain == id)
			{
				// 添加保养
				Intent it = new Intent(context, MaintainAddActivity.class);
				it.putExtra("action", "add");
				startActivity(it);
			} else if (R.id.tv_my_car_maintian_4shop == id)
			{
				// 搜索店铺
				if (NetUtils.isNetworkAvailable(context))
					searchShop();
			} else if (R.id.tv_my_car_current_car == id)
			{
				showVinListDialog();
			} else if (R.id.btn_main_v3_edit_car == id)
			{
				// 车辆编辑界面
				Intent it = new Intent(context, SetCarInfoActivity.class);
				startActivity(it);
			} else if (R.id.tv_my_car_maintain_main == id)
			{
				// 车辆保养界面
				Intent it = new Intent(context, MaintainActivity.class);
				startActivity(it);
			} else if (R.id.tv_my_car_health == id)
			{
				// 健康档案
				Intent it = new Intent(context, CarCheckingActivity_v2.class);
				startActivity(it);
			} else if (R.id.tv_my_car_goto_check == id)
			{
				// 去体检
				if (BluetoothService.isConnected())
				{
					Intent intent = new Intent(context, CarCheckingActivity_v2.class);
					startActivity(intent);
				} else
				{
					GeneralHelper.toastShort(context, "OBD未连接，无法进行体检！");
				}
			}
		}
	};

	public void searchShop()
	{
		Intent it = new Intent(context, SearchShopActivity.class);
		startActivity(it);
	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen)
	{
	}

	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev)
	{
		// Returns false while the touch lies inside the scroll view and true everywhere else.
		return !isViewTouched(my_car_scrollview, ev.getRawX(), ev.getRawY());
	}

	/**
	 * Compares raw screen coordinates against the view's on-screen bounds. For a view at (100,
	 * 200) sized 50×80, a touch at (120, 200) counts as inside, because the top edge is inclusive.
	 * A touch at (100, 250) is outside, because both x edges are exclusive.
	 */
	private boolean isViewTouched(View view, float fX, float fY)
	{
		int nStartY, nEndY;
		int nStartX, nEndX;

		// get the position of the specified view on screen
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// get the range of Y of the view on screen
		nStartY = location[1];
		nEndY = location[1] + view.getHeight();

		// get the range of X of the view on screen
		nStartX = location[0];
		nEndX = location[0] + view.getWidth();

		// true if the touch point is within the range of view
		if (fY >= nStartY && fY < nEndY && fX > nStartX && fX < nEndX)
			return true;

		return false;
	}
}
