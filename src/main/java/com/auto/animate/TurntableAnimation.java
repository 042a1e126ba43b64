package com.auto.animate;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates the view from one angle to another about a fixed pivot point.
 */
public class TurntableAnimation extends Animation {
	//开始旋转的角度
	private float fromDegrees;
	//结束旋转的角度
	private float toDegrees;
	//当前旋转的角度
	private float currentDegrees;
	//当前的X坐标
	private float pivotXValue;
	//当前的Y坐标
	private float pivotYValue;
	/**
	 * 通过构造器传入旋转的初始角度和结束角度，以及旋转中心的坐标
	 * @param fromDegrees
	 * 					开始角度
	 * @param toDegrees
	 * 					结束角度
	 * @param pivotXType
	 * 					X轴类型（未使用）
	 * @param pivotXValue
	 * 					当前的X坐标
	 * @param pivotYType
	 * 					Y轴类型（未使用）
	 * @param pivotYValue
	 * 					当前的Y坐标
	 */
	public TurntableAnimation(float fromDegrees,float toDegrees,int pivotXType,float pivotXValue,int pivotYType,float pivotYValue)
	{
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		// Both pivot values are used as absolute coordinates, since the pivot type arguments are
		// ignored.
		this.pivotXValue = pivotXValue;
		this.pivotYValue = pivotYValue;
	}

	/**
	 * 获取当前需要旋转的角度
	 * @return 当前旋转的角度
	 */
	public float getCurrentDegrees()
	{
		return currentDegrees;
	}
	
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		//根据Animation的时间计算旋转角度
		currentDegrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		//取得当前Animation所使用的变形矩阵
		Matrix matrix = t.getMatrix();
		// Rotation is applied after any existing matrix content, about the stored pivot point.
		matrix.postRotate(currentDegrees, pivotXValue, pivotYValue);
	}
}
