package com.auto.animate;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Scales the view on Y between two values over time while keeping the X scale fixed. The last Y
 * scale it applied can be read back.
 */
public class AcceleratorPedalPositionAnimation extends Animation {
	//X轴伸缩比例
	private float toX;
	//Y轴缩放初始值
	private float fromY;
	//Y轴缩放的结束值
	private float toY;
	//当前Y轴缩放值
	private float currentY;
	
	
	/**
	 * 通过构造器传人伸缩的初始值和结束值
	 * @param fromX
	 *				X轴伸缩初始值（未使用）
	 * @param toX
	 *				X轴伸缩结束值
	 * @param fromY
	 *				Y轴伸缩初始值
	 * @param toY
	 * 				Y轴伸缩结束值
	 */
	public AcceleratorPedalPositionAnimation(float fromX,float toX,float fromY,float toY)
	{
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
	}

	/**
	 * 获取当前数值
	 * @return 当前Y轴缩放值
	 */
	public float getCurrentY()
	{
		return currentY;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		//根据Animation的时间计算当前缩放
		float scale = fromY + (toY - fromY) * interpolatedTime;
		// Recorded every frame so a follow-up animation can start from the height shown now, not
		// from the target.
		currentY = fromY + (toY - fromY) * interpolatedTime;
		//取得当前Animation所使用的变形矩阵
		Matrix matrix = t.getMatrix();
		// toX is applied unchanged every frame. postScale with no pivot scales about the view's
		// origin.
		matrix.postScale(toX, scale);
	}
}
