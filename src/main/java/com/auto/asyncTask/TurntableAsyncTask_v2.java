/*
 * Animates the speed needle on a second dashboard layout. A background loop publishes progress
 * every 500 ms while BaseActivity.isRun holds, pausing while isSuspendAllThread is set. When
 * Bluetooth is connected, onProgressUpdate rotates the needle image about its centre, from the
 * last target angle to one mapped from SensorsService.vehicleSpeed(). The last target is kept in
 * engine_fromDegrees, so each animation starts where the previous one aimed.
 */
package com.auto.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.animate.AcceleratorPedalPositionAnimation;
import com.auto.control.AcceleratorPedalView;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TurntableAsyncTask_v2 extends AsyncTask<Object, Void, Void> {
	/** 车速 */
	private RotateAnimation engineAnimation = null;
	/** 转速 */
	private RotateAnimation revAnimation = null;
	/** 燃油压力 */
	private RotateAnimation fuelAnimation = null;
	/** 加速踏板位置 */
	private AcceleratorPedalPositionAnimation acceleratorPedalPositionAnimation;

	private AcceleratorPedalView svAcceleratorPedalPosition;
	
	/**
	 * The speed needle, found by the monitor_iv_finger_speed id in doInBackground.
	 */
	private ImageView monitor_finger2;
	private ImageView monitor_iv_finger_emp;
	private ImageView monitor_iv_finger_fuel;
	
	/**
	 * 车速指针上一次的角度
	 */
	float engine_fromDegrees = -122;
	
	
	/**
	 * Writes the text to the Android log at info level.
	 */
	public void log(String str){
		Log.i("override TurntableAsyncTask_v2", "输出："+str);
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		try {
			Activity mActivity = (Activity) params[0];
			// Only the first execute argument, the activity, is read.
			monitor_finger2 = (ImageView) mActivity.findViewById(R.id.monitor_iv_finger_speed);
			
			 
			while (BaseActivity.isRun) {
				try {
					// <-------暂停全部线程-------->
					while (BaseActivity.isSuspendAllThread)
						Thread.sleep(500);

					publishProgress();
					Thread.sleep(500);

				} catch (InterruptedException ex) {
					BaseActivity.exceptionHandler(ex);
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		return null;
	}

	/**
	 * 更新显示界面数据
	 */
	@Override
	protected void onProgressUpdate(Void... tag) {
		if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
			try {

				// 车速
				double vehicleSpeedToDegrees = -122;
				double vehicleSpeed = SensorsService.vehicleSpeed();
				// 实时车速上限240
				if (vehicleSpeed > 240) {
					vehicleSpeed = 240;
				}
				
				log(vehicleSpeed+"");
				// 0~240 映射到 -122~122 度
				if(vehicleSpeed <120){
					vehicleSpeedToDegrees = -(122 - (122.0/120*vehicleSpeed));
				}else{
					vehicleSpeedToDegrees = ((vehicleSpeed-120) * (122.0 / 120));
				}
				
				// The pivot is the image centre, and the 500 ms duration matches the publishing
				// interval.
				engineAnimation = new RotateAnimation(engine_fromDegrees, (float)vehicleSpeedToDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				engineAnimation.setDuration(500);
				engineAnimation.setFillAfter(true);
				engineAnimation
						.setInterpolator(new DecelerateInterpolator());
				monitor_finger2.startAnimation(engineAnimation);
				// The next tick starts from this target whether or not this animation has
				// finished. The initial -122 matches a speed of 0.
				engine_fromDegrees = (float)vehicleSpeedToDegrees;

			} catch (Exception ex) {
				BaseActivity.exceptionHandler(ex);
			}
		}
	}

	/**
	 * 加速踏板位置
	 */
	private void acceleratorPedalPosition() {
		NumberFormat formater = DecimalFormat.getInstance();
		formater.setMaximumFractionDigits(0);
		formater.setMinimumFractionDigits(0);

		int position = 0;
		// Rounds the reading to a whole percent, then scales it onto the 153-high view, capped at
		// 153, e.g. 50 gives 76.5.
		position = Integer.parseInt(formater.format(SensorsService
				.acceleratorPedalPosition()));

		// 153是整个控件的高度
		float toY = Math.min(153 * (position / 100f), 153);
		float fromY = acceleratorPedalPositionAnimation.getCurrentY();
		if (fromY <= 153) {
			acceleratorPedalPositionAnimation = new AcceleratorPedalPositionAnimation(
					1f, 1f, fromY, toY);
			acceleratorPedalPositionAnimation.setDuration(300);
			acceleratorPedalPositionAnimation.setFillAfter(true);
			acceleratorPedalPositionAnimation
					.setInterpolator(new DecelerateInterpolator());
			svAcceleratorPedalPosition
					.startAnimation(acceleratorPedalPositionAnimation);
		}
	}

}
