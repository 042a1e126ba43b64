package com.auto.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.auto.bean.User;
import com.auto.service.start.StartService;
import com.auto.soft.update.DownloadSoftThread;
import com.auto.soft.update.SoftUpdateSourceEnum;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.Val;
import com.auto.utils.XmlValue;

/**
 * 启动界面与首页：先在自己上面打开欢迎页，再显示当前用户和当前车辆的数据。
 */
public class MainActivity extends Activity {

	public static SQLiteDatabase db;
	public static double latitude;// 纬度
	public static double longitude;// 经度
	public static boolean isLogout;// 退出登录后回到首页时重新登录
	public static boolean tryUserTurnToOfficialUser;// 试用用户登录正式账号，数据并入正式账号
	public static long userUseTimeId;// 本次使用时间记录的Id

	private static final int REQUEST_LOGIN = 1;
	private Context context;
	private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			login();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_v3);
		context = this;
		MyApplication.getInstance().addActivity(this);
		db = DbUtils.getDb(context);
		startActivity(new Intent(context, WelcomeActivity_v2.class));
		new Thread(new DownloadSoftThread(context, SoftUpdateSourceEnum.MainActivity)).start();
		registerReceiver(logoutReceiver, new IntentFilter(Val.INTENT_ACTION_LOGOUT_NORMAL));
		findViewById(R.id.rl_main_v3_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DbUtils.isTryUserLogin(context)) {
					login();// 试用用户登录正式账号
				} else {
					startActivity(new Intent(context, UserActivity.class));
				}
			}
		});
		findViewById(R.id.ll_main_v3_medal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, MedalActivity.class));
			}
		});
		if (DbUtils.initUser(context) == null) {
			login();
		}
	}

	/** 打开登录界面，登录成功后回到首页 */
	private void login() {
		tryUserTurnToOfficialUser = DbUtils.isTryUserLogin(context);
		startActivityForResult(new Intent(context, LoginActivity.class), REQUEST_LOGIN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLogout) {
			isLogout = false;
			login();
		}
		showUser();
		showCar();
	}

	/** 当前登录用户的名字和积分 */
	private void showUser() {
		User user = DbUtils.initUser(context);
		if (user != null) {
			// 有账号时启动后台服务（上传、同步）
			startService(new Intent(context, StartService.class));
			if (userUseTimeId == 0) {
				userUseTimeId = DbUtils.insertUserUseTime(context);
			}
			setText(R.id.tv_main_v3_user_name, user.getUserName());
			setText(R.id.tv_main_v3_user_integral, user.getIntegral() + "");
		}
	}

	/** 当前车辆：没有选过车时，取最近使用的那辆 */
	private void showCar() {
		if (XmlValue.NULL.equals(XmlValue.CarInfoMap.get("Vin"))) {
			Cursor c = db.rawQuery("select VinCode from t_vin order by LastUseTime desc limit 1", null);
			if (c.moveToNext()) {
				XmlValue.CarInfoMap.put("Vin", DbUtils.getStr(c, "VinCode"));
				DbUtils.setCarInfo2(XmlValue.CarInfoMap.get("Vin"));
			}
			DbUtils.close(c);
		}
		setText(R.id.tv_main_v3_car_series, DbUtils.queryCarSeries());
		setText(R.id.tv_main_v3_car_number, DbUtils.queryCarNumber());
		Cursor c = db.rawQuery("select * from t_vin_statics where VinCode is ? and StaticsType is ?",
				new String[] { DbUtils.queryCarVin(), Val.STATIC_TYPE_COMPARE_DATA + "" });
		if (c.moveToNext()) {
			setText(R.id.tv_main_v3_car_total_mile, FormatUtils.format_1fra(DbUtils.getDouble(c, "DistCount")));
			setText(R.id.tv_main_v3_car_totalTime, DateTime.calculateTime3((long) DbUtils.getDouble(c, "TimeCount")));
			setText(R.id.tv_main_v3_car_total_oil, FormatUtils.format_1fra(DbUtils.getDouble(c, "FuelCount")));
			setText(R.id.tv_main_v3_car_total_oil2, FormatUtils.format_1fra(DbUtils.getDouble(c, "AvgFuel")));
			setText(R.id.tv_main_v3_car_accel, FormatUtils.format_0fra(DbUtils.getDouble(c, "AccelerCount")));
			setText(R.id.tv_main_v3_car_deccel, FormatUtils.format_0fra(DbUtils.getDouble(c, "DecelerCount")));
			setText(R.id.tv_main_v3_car_baimi, FormatUtils.format_2fra(DbUtils.getDouble(c, "BmtestBestScore")));
			setText(R.id.tv_main_v3_car_baigongli, FormatUtils.format_2fra(DbUtils.getDouble(c, "BltestBestScore")));
			setText(R.id.tv_main_v3_car_shache, FormatUtils.format_2fra(DbUtils.getDouble(c, "ZdtestBestScore")));
			setText(R.id.tv_main_v3_car_peccancy, FormatUtils.format_0fra(DbUtils.getDouble(c, "WzcxCount")));
		}
		DbUtils.close(c);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(logoutReceiver);
		DbUtils.updateUserUseTime(context, userUseTimeId);
		MyApplication.getInstance().delActivity(this);
	}
}
