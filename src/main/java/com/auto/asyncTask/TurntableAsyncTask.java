/*
 * Drives the dashboard gauges. A background loop publishes progress every 500 ms while
 * BaseActivity.isRun holds, pausing while isSuspendAllThread is set. When Bluetooth is connected,
 * onProgressUpdate animates the accelerator pedal bar and the needles for speed, rpm, fuel
 * pressure and intake temperature. Each needle maps its SensorsService reading onto an angle and
 * starts a new TurntableAnimation from the current animation's degrees to that angle, replacing
 * the stored animation so the next tick continues from it. execute must receive the activity, the
 * four needle animations, the pedal animation and the pedal view, in that order.
 */
package com.auto.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.animate.AcceleratorPedalPositionAnimation;
import com.auto.animate.TurntableAnimation;
import com.auto.control.AcceleratorPedalView;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TurntableAsyncTask extends AsyncTask<Object, Void, Void> {
	/** 车速 */
	private TurntableAnimation engineAnimation = null;
	/** 转速 */
	private TurntableAnimation revAnimation = null;
	/** 燃油压力 */
	private TurntableAnimation fuelAnimation = null;
	/** 进气温度 */
	private TurntableAnimation intakeAirAnimation = null;
	/** 加速踏板位置 */
	private AcceleratorPedalPositionAnimation acceleratorPedalPositionAnimation;
	
	/**
	 * Needle images, looked up once in doInBackground and rotated by the animations above.
	 */
	private ImageView engine_xiant;
	private ImageView rev_xiant;
	private ImageView fuel_xiant;
	private ImageView intake_air_xiant;
	private AcceleratorPedalView svAcceleratorPedalPosition;

	@Override
	protected Void doInBackground(Object... params) {
		try {
			 // A wrong argument count or type throws here; the outer catch records it and the task
			 // ends without looping.
			 Activity mActivity = (Activity) params[0];
				 engineAnimation = (TurntableAnimation)params[1];
				 revAnimation = (TurntableAnimation)params[2];
				 fuelAnimation = (TurntableAnimation) params[3];
				 intakeAirAnimation = (TurntableAnimation) params[4];
				 acceleratorPedalPositionAnimation =  (AcceleratorPedalPositionAnimation)params[5];
				 svAcceleratorPedalPosition = (AcceleratorPedalView) params[6];
				 engine_xiant = (ImageView) mActivity.findViewById(R.id.engine_xiant);
				 rev_xiant = (ImageView) mActivity.findViewById(R.id.rev_xiant);
				 fuel_xiant = (ImageView) mActivity.findViewById(R.id.fuel_xiant);
				 intake_air_xiant = (ImageView) mActivity.findViewById(R.id.intake_air_xiant);
			// Progress is published regardless of connection, because onProgressUpdate checks the
			// Bluetooth state itself.
			while (BaseActivity.isRun) {
				try {
					// <-------暂停全部线程-------->
					while (BaseActivity.isSuspendAllThread)
						Thread.sleep(500);

						publishProgress();
						Thread.sleep(500);
					
				} catch (InterruptedException ex) {
					// Only an interrupted sleep is caught inside the loop; any other exception
					// reaches the outer catch and ends the task.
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
			// While disconnected no animation starts, so the needles stay where the last animation
			// left them.
			if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
				try {
					
					/** 加速踏板位置 */
					acceleratorPedalPosition();
				
					// 车速
					float vehicleSpeedToDegrees = 0;
					// Speeds above 220 are capped, and the result maps linearly onto the dial's
					// 178° to 361° sweep, e.g. 110 gives 178 + 0.5 × 183 = 269.5°.
					float vehicleSpeed = (float) SensorsService.vehicleSpeed();

					// 实时车速上限220
					if (vehicleSpeed > 220) {
						vehicleSpeed = 220;
					}
					// 车速盘,锚{@link 178},右顶{@link 361}
					vehicleSpeedToDegrees = 178 + ((vehicleSpeed / 220) * 183);
					float vehicleSpeedFromDegrees = engineAnimation.getCurrentDegrees();
					
					// A needle is moved only when its current angle is at least the dial start of
					// 178°; otherwise this tick leaves it alone.
					if (vehicleSpeedFromDegrees >= 178) {
						engineAnimation = new TurntableAnimation(
								vehicleSpeedFromDegrees, vehicleSpeedToDegrees,
								-1, 0.0f,
								-1, 2);
						// 250 ms is half the 500 ms publishing interval, and fill-after keeps the
						// needle at its target once the animation ends.
						engineAnimation.setDuration(250);
						engineAnimation.setFillAfter(true);
						engineAnimation
								.setInterpolator(new DecelerateInterpolator());
						engine_xiant.startAnimation(engineAnimation);
					}

					// 转速
					float revToDegrees = 0;
					// Rpm is capped at 7000 and mapped over the same sweep, so 3500 rpm gives
					// 269.5° and 7000 gives 361°.
					float rev = (float) SensorsService.engineRpm();
					if (rev > 7000) {
						rev = 7000;
					}
					// 转速盘,锚{@link 178},右顶{@link 361}
					revToDegrees = 178 + (((rev / 1000) / 7) * 183);
					float revFromDegrees = revAnimation.getCurrentDegrees();
					if (revFromDegrees >= 178) {
						revAnimation = new TurntableAnimation(revFromDegrees,
								revToDegrees, -1, 0.0f,
								-1, 2);
						revAnimation.setDuration(250);
						revAnimation.setFillAfter(true);
						revAnimation
								.setInterpolator(new DecelerateInterpolator());
						rev_xiant.startAnimation(revAnimation);
					}

					// 燃油压力
					float fuelToDegrees = 0;
					// Fuel pressure is capped at 800 and uses the same sweep, so 400 gives 269.5°.
					float fuel = (float) SensorsService.fuelPressure();
					if (fuel > 800) {
						fuel = 800;
					}
					// 燃油压力盘,锚{@link 178},右顶{@link 361}
					fuelToDegrees = 178 + (((fuel / 100) / 8) * 183);
					float fuelFromDegrees = fuelAnimation.getCurrentDegrees();
					if (fuelFromDegrees >= 178) {
						fuelAnimation = new TurntableAnimation(fuelFromDegrees,
								fuelToDegrees, -1,
								0.0f, -1, 2);
						fuelAnimation.setDuration(250);
						fuelAnimation.setFillAfter(true);
						fuelAnimation
								.setInterpolator(new DecelerateInterpolator());
						
						fuel_xiant.startAnimation(fuelAnimation);
					}

					// 进气温度
					float anchor = 239;	//锚点角度
					float radian = 122;
					float coefficient = 200;
					float intakeAirToDegrees = 0;
					float intakeAir = (float) SensorsService.intakeTemp();
					// Two scales: 0–200 maps onto 239°–361°, e.g. 100 gives 300°. Readings below 0
					// map 0 to -40 onto 239°–178°, e.g. -20 gives 239 - 0.5*61 = 208.5°.
					// Readings under -40 are not clamped.
					if (intakeAir > 200) {
						intakeAir = 200;
					}else if (intakeAir < 0) {
						anchor = 239;	
						radian = 61;
						coefficient = 40;
					}
					intakeAirToDegrees = anchor + ((intakeAir/coefficient) * radian);
					float intakeAirFromDegrees = intakeAirAnimation
							.getCurrentDegrees();
					// The same 178° guard applies here, although this gauge's zero sits at 239°.
					if (intakeAirFromDegrees >= 178) {
						intakeAirAnimation = new TurntableAnimation(
								intakeAirFromDegrees, intakeAirToDegrees,
								-1, 0.0f,
								-1, 2);
						intakeAirAnimation.setDuration(250);
						intakeAirAnimation.setFillAfter(true);
						intakeAirAnimation
								.setInterpolator(new DecelerateInterpolator());
						intake_air_xiant.startAnimation(intakeAirAnimation);
					}
					
				} catch (Exception ex) {
					BaseActivity.exceptionHandler(ex);
				}
			}
		}

	/**
	 * 加速踏板位置
	 */
	private void acceleratorPedalPosition() {
		// Rounds the pedal reading to a whole number by formatting it with no decimals and parsing
		// the text back, e.g. 42.7 becomes 43.
		NumberFormat formater = DecimalFormat.getInstance();
		formater.setMaximumFractionDigits(0);
		formater.setMinimumFractionDigits(0);
		
		int position = 0;
		position = Integer.parseInt(formater
				.format(SensorsService.acceleratorPedalPosition()));
		
		// 153是整个控件的高度
		float toY = Math.min(153 * (position / 100f), 153);
		// The target height is the percentage of the 153-high view, capped at 153, so 50% gives
		// 76.5.
		float fromY = acceleratorPedalPositionAnimation.getCurrentY();
		// A new 300 ms animation starts from the current Y only while that Y is within the view
		// height.
		if (fromY <= 153) {
			acceleratorPedalPositionAnimation = new AcceleratorPedalPositionAnimation(
					1f, 1f, fromY, toY);
			acceleratorPedalPositionAnimation.setDuration(300);
			acceleratorPedalPositionAnimation.setFillAfter(true);
			acceleratorPedalPositionAnimation
					.setInterpolator(new DecelerateInterpolator());
			svAcceleratorPedalPosition.startAnimation(acceleratorPedalPositionAnimation);
		}
	}

}
