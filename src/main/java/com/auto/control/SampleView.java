/*
 * Shows one drawable resource scaled by an animation and redrawn continuously. drawAnimation must
 * run before the view is first drawn, since onDraw uses the wrapper it creates.
 */
package com.auto.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.auto.animate.AnimateDrawable;

public class SampleView extends View {
	 private AnimateDrawable mDrawable;
	 private Drawable drawable;
	 private Animation animation;
	 
	public SampleView(Context context, int drawableId) {
		super(context);
		
		setFocusable(true);
        setFocusableInTouchMode(true);
        
        drawable = context.getResources().getDrawable(drawableId);
	}
	public void drawAnimation(float fx, float tx, float fy, float ty) {
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// Scales from fx/fy to tx/ty over 2000 ms, starting immediately.
		animation = new ScaleAnimation(fx, tx, fy, ty);
		animation.setDuration(2000);
		mDrawable = new AnimateDrawable(drawable, animation);
		animation.startNow();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		mDrawable.draw(canvas);
		
		// Requesting a redraw from inside onDraw keeps frames coming while the view is shown.
		invalidate();
	}
}
