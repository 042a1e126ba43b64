/*
 * Redraws a graph image from live engine readings every six seconds, and closes Bluetooth when
 * seven summed readings in a row are identical. doInBackground sleeps on the worker thread and
 * calls publishProgress. onProgressUpdate then reads SensorsService, clamps the values and sets
 * the ImageView on the UI thread. valuesArr, index and checkValues persist between updates and
 * hold the window of seven sums.
 */
package com.auto.asyncTask;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.auto.activity.BaseActivity;
import com.auto.control.GraphView;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Graph1AsyncTask extends AsyncTask<Object, Void, Void> {
	private Bitmap graphBitmap;
	private ImageView imgClip;
	private GraphView gv;
	public static boolean isInitialReasue = false;
	// 用于判断 OBD的读取值是否有变化
	Float[] valuesArr = new Float[7];
	int index = 0;
	boolean checkValues = false;

	@Override
	protected Void doInBackground(Object... params) {
		this.graphBitmap = (Bitmap) params[0];
		this.imgClip = (ImageView) params[1];
		this.gv = (GraphView) params[2];

		// Each cycle waits out a suspension in 500 ms steps, then sleeps 6000 ms before one UI
		// update; an exception is logged and the loop goes on.
		while (BaseActivity.isRun) {
			try {
				while (BaseActivity.isSuspendAllThread) {
					Thread.sleep(500L);
				}
				Thread.sleep(6000L);

				publishProgress();
			} catch (Exception e) {
				this.exceptionHandler(e);
			}

		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		// 2: 蓝牙已连接
		if (BluetoothService.getState() == 2) {
			// 更新低频数据
			this.graphBitmap.copy(Bitmap.Config.RGB_565, true);
			try {
				NumberFormat formater = DecimalFormat.getInstance();
				formater.setMaximumFractionDigits(1); // 设置小数的位数 四舍五入
				formater.setMinimumFractionDigits(1);
				// Rounds the distance to one decimal by formatting and parsing back with the same
				// locale-aware format.
				float lc = formater.parse(formater.format(SensorsService.dist())).floatValue();
				// 油门
				float ym = (float) SensorsService.acceleratorPedalPosition();
				// 即时油耗
				float yh = (float) SensorsService.instantFuel();
				// 车速
				float ss = (float) SensorsService.vehicleSpeed();
				// 发动机转速
				float zs = (float) SensorsService.engineRpm();
				// Pedal is clamped to 0..100, fuel to 0..25 and speed to 0..250, so a pedal
				// reading of 120 is drawn as 100; rpm is left as read and only feeds the change
				// check.
				if (ym > 100) {
					ym = 100F;
				} else if (ym < 0) {
					ym = 0;
				}
				if (yh > 25) {
					yh = 25F;
				} else if (yh < 0) {
					yh = 0;
				}

				if (ss > 250) {
					ss = 250F;
				} else if (ss < 0) {
					ss = 0;
				}

				// Updates with a rounded distance of 0 are neither drawn nor counted in the
				// window.
				if (lc > 0) {

					this.imgClip.setImageBitmap(this.gv.draw(lc, new float[] { ym, yh, ss }));
					try {
						// 每7次比较一次数组中的值是否有改变
						if (index > 6) {
							index = 0;
							checkValues = true;
						}

						valuesArr[index] = (ss + ym + yh + zs);
						index++;

						// 判断是否有相同的值
						if (checkValues) {
							// After a reset the empty slots are null and Float.equals returns
							// false, so detection again needs all seven slots refilled with one
							// equal sum.
							if (valuesArr[0].equals(valuesArr[1]) && valuesArr[0].equals(valuesArr[2])
									&& valuesArr[0].equals(valuesArr[3]) && valuesArr[0].equals(valuesArr[4])
									&& valuesArr[0].equals(valuesArr[5]) && valuesArr[0].equals(valuesArr[6])) {
								Log.i("override", "数据无变化，判断为OBD中断！数组值为:0:" + valuesArr[0] + ",1:" + valuesArr[1] + ",2:" + valuesArr[2]
										+ ",3:" + valuesArr[3] + ",4:" + valuesArr[4] + ",5:" + valuesArr[5] + ",6:" + valuesArr[6]);
								// 通知 关闭蓝牙
								BluetoothService.missedReplyCount = BluetoothService.LOST_LIMIT;
								BluetoothService.closeBluetooth();
								index = 0;
								valuesArr = null;
								valuesArr = new Float[7];
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						try {
							BaseActivity.exceptionHandler(e);
						} catch (Exception e1) {
							e1.printStackTrace();
							BaseActivity.exceptionHandler(e1);
						}

					}
				}
			} catch (Exception e) {
				this.exceptionHandler(e);
			}
		}

	}

	public void exceptionHandler(Exception e) {
		String errorData = GeneralHelper.getExceptionString(e);
		GeneralHelper.e(errorData, e);

		ContentValues cv = new ContentValues();
		cv.put("VinId", BaseActivity.getVinId());
		cv.put("ErrorData", errorData);
		cv.put("CreateDate", DateTime.getTimeString());
		BaseActivity.db.insert("t_error_data", null, cv);
	}
}
