/*
 * Drives the accelerator pedal gauge. A background loop runs while BaseActivity.isRun is true and
 * publishes a progress update every 100 ms. Each update, on the UI thread, reads the pedal
 * percentage from SensorsService and starts a new 300 ms scale animation on the view. The
 * animation object is read only for its current Y scale, so each new animation starts from where
 * the previous one reached. Exceptions on either thread are logged and stored in t_error_data.
 */
package com.auto.asyncTask;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.view.animation.DecelerateInterpolator;

import com.auto.activity.BaseActivity;
import com.auto.animate.AcceleratorPedalPositionAnimation;
import com.auto.control.AcceleratorPedalView;
import com.auto.service.SensorsService;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

//负责动画异步任务
public class AcceleratorPedalPositionAsyncTask extends AsyncTask<Object, Void, Void>{

	//引用控件
	private AcceleratorPedalView svAcceleratorPedalPosition;
	private AcceleratorPedalPositionAnimation acceleratorPedalPositionAnimation;
	
	@Override
	protected Void doInBackground(Object... params) 
	{
		// Params by position: first the starting animation, then the view it animates.
		acceleratorPedalPositionAnimation = (AcceleratorPedalPositionAnimation) params[0];
		svAcceleratorPedalPosition = (AcceleratorPedalView) params[1];
		while (BaseActivity.isRun) 
		{
			try 
			{
				//更新界面
				this.publishProgress();
				Thread.sleep(100);
			} 
			catch (Exception e) 
			{
				exceptionHandler(e);
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) 
	{
		try 
		{
			//格式化油门位置显示格式
			NumberFormat formater = DecimalFormat.getInstance();
			formater.setMaximumFractionDigits(0);
			formater.setMinimumFractionDigits(0);
			
			//接受油门百分比数据
			float acceleratorPedalPosition = Integer.parseInt(formater.format(SensorsService.acceleratorPedalPosition()));
			
			//精确计算油门位置信息
			acceleratorPedalPosition = acceleratorPedalPosition / 100.0F;
			
			// 153 is the full gauge height. For example, a reading of 42.6 formats to "43", which
			// gives 0.43 and a toY of 65.79. Readings above 100 are capped at 153.
			float toY = Math.min(153.0F * acceleratorPedalPosition, 153.0F);
			
			// Reads the height the previous animation last reached, so the new animation continues
			// from there rather than restarting.
			float fromY = acceleratorPedalPositionAnimation.getCurrentY();
			
			//如果数值超过最大高度则不执行动画
			if(fromY > 153.0F)
			{
				return;
			}
			
			acceleratorPedalPositionAnimation = new AcceleratorPedalPositionAnimation(1, 1, fromY, toY);  

	        // 设置动画的持续时间  
			acceleratorPedalPositionAnimation.setDuration(300);  
			// 设置形状文件完成后形状不会恢复成原来
			acceleratorPedalPositionAnimation.setFillAfter(true);
			//减速移动。该方法可以减少对象接近目标时的移动速度
			acceleratorPedalPositionAnimation.setInterpolator(new DecelerateInterpolator());
			//开始动画  
			svAcceleratorPedalPosition.startAnimation(acceleratorPedalPositionAnimation);
			
			return;
		} 
		catch (Exception e) 
		{
			exceptionHandler(e);
		}
	}
	
	/**
	 * 异常处理方法
	 * 
	 * @param e 异常
	 */
	public void exceptionHandler(Exception e) 
	{
		String errorString = GeneralHelper.getExceptionString(e);
		GeneralHelper.e(errorString, e);
		
		ContentValues cvValues = new ContentValues();
		cvValues.put("VinId", BaseActivity.getVinId());
		cvValues.put("ErrorData", errorString);
		cvValues.put("CreateDate", DateTime.getTimeString());
		BaseActivity.db.insert("t_error_data", null, cvValues);
	}
}
