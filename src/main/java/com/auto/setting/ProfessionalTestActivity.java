/*
 * Lists three test entries and, on a click, checks whether the user may start the matching test,
 * showing a toast or dialog when a check fails. Every entry needs at least 100 points from
 * User.getInstance(), a connected BluetoothService and a confirmation. The baigonglijiasutest
 * entry also needs a t_vin row for the current VIN with brand, series and type filled in, and a
 * vehicle speed of 0. Confirming sets the shared BaseActivity.isSuspendAllThread flag, waits 300
 * ms and starts the test activity by explicit component name.
 */
package com.auto.setting;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.GeneralHelper;

public class ProfessionalTestActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Kept as fields only to register this activity as their click listener, and onPreferenceClick
	 * tells them apart by key.
	 */
	private PreferenceScreen baigonglijiasutestPreferenceScreen,
			baimishacetestPreferenceScreen, jstestPreferenceScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.professional_test);

			baigonglijiasutestPreferenceScreen = (PreferenceScreen) findPreference("baigonglijiasutest");
			baigonglijiasutestPreferenceScreen.setOnPreferenceClickListener(this);

			baimishacetestPreferenceScreen = (PreferenceScreen) findPreference("baimishacetest");
			baimishacetestPreferenceScreen.setOnPreferenceClickListener(this);

			jstestPreferenceScreen = (PreferenceScreen) findPreference("jstest");
			jstestPreferenceScreen.setOnPreferenceClickListener(this);
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}

	public boolean onPreferenceClick(Preference pref) {
		try {
			if (pref.getKey().equals("baigonglijiasutest")) {
				boolean isUse = true;// 代表当前行驶记录是否大于100公里
				if (!isUse) {
					GeneralHelper
							.toastShort(this,
									"对不起，您的行车记录还没有上传够100公里哦，所以您还不能使用该功能！");
				} else {
					// The three column names are passed as one string, and SQLiteDatabase.query
					// joins the array into the SELECT list, so all three columns are read and
					// getColumnIndex finds each.
					Cursor cursor = BaseActivity.db
							.query("t_vin",
									new String[] { "Brand, CarSeries, CarType" },
									"VinCode=?",
									new String[] { SensorsService.vinCode() },
									null, null, null);
					// Only the first matching row is used, and with no row for the VIN the click
					// ends without any message.
					if (cursor.moveToNext()) {
						String Brand = cursor.getString(cursor
								.getColumnIndex("Brand"));
						String CarSeries = cursor.getString(cursor
								.getColumnIndex("CarSeries"));
						String CarType = cursor.getString(cursor
								.getColumnIndex("CarType"));

						User user = User.getInstance();
						// For this entry the points check comes first: a user with 99 points sees
						// the shortage dialog even if the car data or connection is also missing,
						// while 100 passes on.
						if (user.getIntegral() < 100) {
							AlertDialog.Builder b = new AlertDialog.Builder(
									this)
									.setTitle("积分不够？")
									.setMessage(
											"您的当前积分为“"
													+ user.getIntegral()
													+ "”，该功能需要“100”积分才能使用！您可以上传行车记录来赚取积分！");

							b.setNeutralButton("我知道了",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).show();

						} else if (Brand == null || "".equals(Brand)
								|| CarSeries == null || "".equals(CarSeries)
								|| CarType == null || "".equals(CarType)) {// 如果没有选择汽车品牌，则不能进入测试
							GeneralHelper
									.toastShort(this,
											"请先进入到车辆信息选择好汽车的品牌、车系、车型，再进起测试！");
						} else if (SensorsService.vehicleSpeed() > 0) {// 当前车速大于0
							GeneralHelper
									.toastShort(this,
											"该功能必须在时速为0时启动，您当前的时速以大于0！");
						} else if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {// 如果连接时蓝牙
							AlertDialog.Builder b = new AlertDialog.Builder(
									this)
									.setTitle("是否继续？")
									.setMessage("该操作会停止监控行车记录，您决定要继续吗？");

							// Only the positive button proceeds, while the neutral button just
							// cancels the dialog.
							b.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The shared flag goes up first, and the pause that
											// follows blocks this click handler's thread for 300
											// ms before the new activity is launched.
											BaseActivity.isSuspendAllThread = true;
											try {
												Thread.sleep(300);// 延时一段时间，让所有线程都停止
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											// The explicit component in the com.auto.activity
											// package selects the target, and the "/" action set
											// by the constructor is replaced by VIEW two lines
											// below.
											Intent mIntent = new Intent("/");
											ComponentName comp = new ComponentName(
													"com.auto.activity",
													"com.auto.activity.Test_Gl_Js_mainActivity");
											mIntent.setComponent(comp);
											mIntent.setAction("android.intent.action.VIEW");
											// Request code 0 is used by all three tests.
											startActivityForResult(mIntent, 0);
										}
									})
									.setNeutralButton("否",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.cancel();
												}
											}).show();

						} else {
							// Reached only after the points, car data and speed checks pass but no
							// adapter is connected.
							GeneralHelper.toastShort(this,
											"还没有连接适配器，请先连接适配器在进行体检！");
						}
					}
				}
			} else if (pref.getKey().equals("baimishacetest")) {
				boolean isUse = true;// 代表当前行驶记录是否大于100公里
				if (!isUse) {
					GeneralHelper
							.toastShort(this,
									"对不起，您的行车记录还没有上传够100公里哦，所以您还不能使用该功能！");
				} else if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {// 如果连接时蓝牙
					User user = User.getInstance();
					// Same 100-point threshold as the first entry: 99 shows the dialog, and 100 or
					// more goes on to the confirmation.
					if (user.getIntegral() < 100) {
						AlertDialog.Builder b = new AlertDialog.Builder(this)
								.setTitle("积分不够？")
								.setMessage(
										"您的当前积分为“" + user.getIntegral()
												+ "”，该功能需要“100”积分才能使用！您可以上传行车记录来赚取积分！");

						b.setNeutralButton("我知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
					} else {
						AlertDialog.Builder b = new AlertDialog.Builder(this)
								.setTitle("是否继续？")
								.setMessage("该操作会停止监控行车记录，您决定要继续吗？");

						b.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										BaseActivity.isSuspendAllThread = true;
										try {
											Thread.sleep(300);// 延时一段时间，让所有线程都停止
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										// Same launch sequence as the first entry, targeting
										// Test_Sc_mainActivity.
										Intent mIntent = new Intent("/");
										ComponentName comp = new ComponentName(
												"com.auto.activity",
												"com.auto.activity.Test_Sc_mainActivity");
										mIntent.setComponent(comp);
										mIntent.setAction("android.intent.action.VIEW");
										startActivityForResult(mIntent, 0);

									}
								})
								.setNeutralButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										}).show();
					}
				} else {
					GeneralHelper
							.toastShort(this,
									"还没有连接适配器，请先连接适配器在进行体检！");
				}
			} else if (pref.getKey().equals("jstest")) {
				boolean isUse = true;// 代表当前行驶记录是否大于100公里
				if (!isUse) {
					GeneralHelper
							.toastShort(this,
									"对不起，您的行车记录还没有上传够100公里哦，所以您还不能使用该功能！");
				} else if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {// 如果连接时蓝牙
					User user = User.getInstance();
					if (user.getIntegral() < 100) {
						AlertDialog.Builder b = new AlertDialog.Builder(this)
								.setTitle("积分不够？")
								.setMessage(
										"您的当前积分为“" + user.getIntegral()
												+ "”，该功能需要“100”积分才能使用！您可以上传行车记录来赚取积分！");

						b.setNeutralButton("我知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).show();
					} else {
						AlertDialog.Builder b = new AlertDialog.Builder(this)
								.setTitle("是否继续？")
								.setMessage("该操作会停止监控行车记录，您决定要继续吗？");

						b.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										BaseActivity.isSuspendAllThread = true;
										try {
											Thread.sleep(300);// 延时一段时间，让所有线程都停止
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										// Launches Test_Js_mainActivity with the same flag, pause
										// and request code as the other entries.
										Intent mIntent = new Intent("/");
										ComponentName comp = new ComponentName(
												"com.auto.activity",
												"com.auto.activity.Test_Js_mainActivity");
										mIntent.setComponent(comp);
										mIntent.setAction("android.intent.action.VIEW");
										startActivityForResult(mIntent, 0);

									}
								})
								.setNeutralButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										}).show();
					}
				} else {
					GeneralHelper
							.toastShort(this,
									"还没有连接适配器，请先连接适配器在进行体检！");
				}
			}

		} catch (Exception e) {
			// Any exception raised by the query, the services or the dialogs goes to the shared
			// handler, and the click still returns false.
			BaseActivity.exceptionHandler(e);
		}
		// Returned on every path, so the click is never reported as handled by this listener.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// Always refuses a change, and onCreate registers this activity only as a click listener.
		return false;
	}

}
