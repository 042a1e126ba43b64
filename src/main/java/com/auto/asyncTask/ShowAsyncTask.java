/*
 * Polls in the background every 500 ms while BaseActivity.isRun holds, idling while
 * BaseActivity.isSuspendAllThread is set, and publishes progress tag 1 only when BluetoothService
 * reports a connection. On the UI thread, onProgressUpdate reads current values from
 * SensorsService and writes mileage, trip time, speed, rpm, fuel pressure, intake temperature and
 * the averages into the activity's text views. It also sets MainActivity.isWriteLocation from the
 * speed. Failures in either thread go to exceptionHandler, which logs them and inserts a row into
 * t_error_data.
 */
package com.auto.asyncTask;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;

import com.auto.activity.BaseActivity;
import com.auto.activity.MainActivity;
import com.auto.activity.R;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * @Description: 实时显示行车数据
 */
public class ShowAsyncTask extends AsyncTask<Activity, Integer, Void> {
	/**
	 * Latest average fuel figure; -1 means SensorsService had no data, in which case the saved
	 * string is shown instead. Being public and static, it outlives this task and is visible to
	 * other classes.
	 */
	public static double showUsaLiterAvg = 0;
	/**
	 * Last string read from the "LiterAvg" preference when no live average exists.
	 */
	public static String literAvg = "";
	/**
	 * Set in doInBackground; this class only reads it and never writes to it.
	 */
	SharedPreferences saveLiterAvg;
	/** 本次车程 */
	double tmpDist = SensorsService.dist();
	/** 起始里程 */
	private TextView txtBeginMileage;
	/** 总里程 */
	private TextView txtTotalMileage;
	/** 行驶时间 */
	private TextView txtTravelTime;
	/** 行驶里程 */
	private TextView txtTravelMileage;
	/** 即时车速 */
	private TextView txtEngineVss;
	/** 即时转速 */
	private TextView txtEngineRpm;
	/** 燃油压力 */
	private TextView txtFuelPressure;
	/** 进气温度 */
	private TextView txtIntakeAirTemperature;
	/** 平均车速 */
	private TextView txtVssAvg;
	/** 平均油耗 */
	private TextView txtLiterAvg;
	/** 实时加速踏板位置 */
	private TextView txtAcceleratorPedalPosition;
	/** 平均加速踏板位置 */
	private TextView txtAppAvg;

	@Override
	protected Void doInBackground(Activity... params) {
		// The first execute argument must be the activity whose layout holds the views looked up
		// below.
		Activity mActivity = params[0];
		saveLiterAvg = mActivity.getSharedPreferences("saveLiterAvg",
				Context.MODE_PRIVATE);
		// Views are looked up once, before the loop, and reused by every onProgressUpdate call.
		txtBeginMileage = (TextView) mActivity.findViewById(R.id.begin_mileage);
		txtTotalMileage = (TextView) mActivity.findViewById(R.id.total_mileage);
		txtTravelTime = (TextView) mActivity.findViewById(R.id.travel_time);
		txtEngineVss = (TextView) mActivity.findViewById(R.id.engine_vss);
		txtEngineRpm = (TextView) mActivity.findViewById(R.id.engine_rpm);
		txtFuelPressure = (TextView) mActivity.findViewById(R.id.fuel_pressure);
		txtIntakeAirTemperature = (TextView) mActivity
				.findViewById(R.id.intake_air_temperature);
		txtVssAvg = (TextView) mActivity.findViewById(R.id.vss_avg);
		txtLiterAvg = (TextView) mActivity.findViewById(R.id.liter_avg);
		txtTravelMileage = (TextView) mActivity
				.findViewById(R.id.travel_mileage);
		txtAppAvg = (TextView) mActivity.findViewById(R.id.app_avg);
		txtAcceleratorPedalPosition = (TextView) mActivity
				.findViewById(R.id.txtAcceleratorPedalPosition);

		while (BaseActivity.isRun) {
			try {
				// <-------暂停全部线程-------->
				while (BaseActivity.isSuspendAllThread)
					Thread.sleep(500);

				// When disconnected nothing is published, so the views keep their last values.
				if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
					publishProgress(1);
					Thread.sleep(500);
				} else {
					Thread.sleep(500);
				}
			} catch (Exception ex) {
				// Any exception, including an interrupted sleep, is recorded, and the loop goes on
				// while isRun holds.
				exceptionHandler(ex);
			}
		}
		return null;
	}

	/**
	 * 更新显示界面数据
	 */
	@Override
	protected void onProgressUpdate(Integer... tag) {
		try {
			// Formats with exactly one decimal, e.g. 12.34 becomes 12.3. A fresh instance is made
			// per call and uses the default locale.
			NumberFormat formater = DecimalFormat.getInstance();
			formater.setMaximumFractionDigits(1);
			formater.setMinimumFractionDigits(1);
			switch (tag[0]) {
			case 1:
				// 起始里程
				txtBeginMileage.setText(formater.format(SensorsService
						.beginMileage()) + "km");

				// Recomputed from SensorsService.dist() every tick, so the 1.2% added past 3 km
				// does not build up. For example, 10 km becomes 10.12 and is shown as 10.1, while
				// 3 km stays 3.
				tmpDist = SensorsService.dist();
				if (tmpDist > 3) {
					tmpDist += tmpDist * 0.012;
				}

				// Location writing is switched on only while the vehicle is moving.
				if (SensorsService.vehicleSpeed() > 0) {
					MainActivity.isWriteLocation = true;
				} else {
					MainActivity.isWriteLocation = false;
				}
				// 本次车程
				txtTravelMileage.setText("行驶：" + formater.format(tmpDist) + "km");
				// 总里程
				txtTotalMileage.setText(formater.format(SensorsService
						.beginMileage() + tmpDist) + "km");
				// 行驶时间
				txtTravelTime.setText(DateTime.calculateTime((long) SensorsService
						.totalTime()));
				// 即时车速
				txtEngineVss.setText(SensorsService.vehicleSpeed() + "");
				// 即时转速
				txtEngineRpm.setText(SensorsService.engineRpm() + "");
				// 燃油压力
				txtFuelPressure.setText(SensorsService.fuelPressure() + "");
				txtFuelPressure.invalidate();
				// 进气温度
				txtIntakeAirTemperature.setText(SensorsService.intakeTemp()
						+ "");
				// 平均车速
				txtVssAvg.setText("平均值：" + formater.format(SensorsService.vehicleSpeedAve()));
				txtVssAvg.invalidate();
				try {
					// -1 from showUsaLiter marks no data; otherwise the figure adds idle fuel and
					// custom idle fuel to it. If a call throws, the previous showUsaLiterAvg is
					// kept.
					if (SensorsService.showUsaLiter() == -1D) {
						showUsaLiterAvg = -1D;
					} else {
						showUsaLiterAvg = SensorsService.showUsaLiter()
								+ SensorsService.idlingFuel()
								+ SensorsService.customIdlingFuel();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				// 平均油耗，无数据时取已保存的值
				if (showUsaLiterAvg == -1D) {

					// Falls back to "0" when nothing was saved. The saved string is shown as
					// stored, without the one-decimal formatting.
					literAvg = saveLiterAvg.getString("LiterAvg", "0");

					txtLiterAvg.setText("平均值：" + literAvg);
				} else {
					txtLiterAvg.setText("平均值："
							+ formater.format(showUsaLiterAvg));
				}
				formater.setMaximumFractionDigits(1);
				formater.setMinimumFractionDigits(1);
				// Pedal position is shown as a percentage with one decimal, e.g. 37.26 becomes
				// 37.3%.
				String appValue = formater.format(SensorsService.acceleratorPedalPosition());
				txtAcceleratorPedalPosition.setText(appValue + "%");
				txtAcceleratorPedalPosition.invalidate();
				txtAppAvg.setText("平均值：" + formater.format(SensorsService.acceleratorPedalPositionAvg()));
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			// Errors here are recorded without stopping the polling loop.
			exceptionHandler(ex);
		}
	}

	/**
	 * 记录异常并保存到错误日志表
	 */
	public void exceptionHandler(Exception ex) {
		// Get the exception's string value
		String sExceptionMsg = GeneralHelper.getExceptionString(ex);
		// Handle the log
		GeneralHelper.e(sExceptionMsg, ex);

		// Stores the vehicle id, the exception text and a time string in t_error_data through the
		// shared BaseActivity.db. It is called from both the background thread and the UI thread.
		ContentValues contentValues = new ContentValues();
		contentValues.put("VinId", BaseActivity.getVinId());
		contentValues.put("ErrorData", sExceptionMsg);
		contentValues.put("CreateDate", DateTime.getTimeString());
		BaseActivity.db.insert("t_error_data", null, contentValues);
	}
}
