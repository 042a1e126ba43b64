package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_v3);
		context = this;
		MyApplication.getInstance().addActivity(this);
		db = DbUtils.getDb(context);
		startActivity(new Intent(context, WelcomeActivity_v2.class));
		new Thread(new DownloadSoftThread(context, SoftUpdateSourceEnum.MainActivity)).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUser();
		showCar();
	}

	/** 当前登录用户的名字和积分 */
	private void showUser() {
		User user = DbUtils.initUser(context);
		if (user != null) {
			// 有账号时启动后台服务（上传、同步）
			startService(new Intent(context, StartService.class));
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
		MyApplication.getInstance().delActivity(this);
	}
}
