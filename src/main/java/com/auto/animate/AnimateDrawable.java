/*
 * Wraps another drawable and draws it through an Animation's current transformation matrix, so the
 * wrapped image moves or scales as the animation runs. Alpha and color filter calls pass straight
 * through to the wrapped drawable. The animation is initialized from the wrapped bounds at the
 * first draw.
 */
package com.auto.animate;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 按动画变换画出另一个Drawable。
 */
public class AnimateDrawable extends Drawable {

	private final Drawable proxy;
	private final Animation animation;
	private final Transformation transformation = new Transformation();

	public AnimateDrawable(Drawable target, Animation animation) {
		this.proxy = target;
		this.animation = animation;
	}

	@Override
	public void draw(Canvas canvas) {
		// Saving here and restoring to this count keeps the animation matrix from affecting
		// whatever the canvas draws next.
		int sc = canvas.save();
		if (!animation.isInitialized()) {
			// The size comes from the wrapped drawable's bounds, so those bounds must be set
			// before the first draw; the parent size is passed as 0.
			animation.initialize(proxy.getBounds().width(), proxy.getBounds().height(), 0, 0);
		}
		// The frame is chosen from the shared animation clock at the moment of drawing.
		animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
		canvas.concat(transformation.getMatrix());
		proxy.draw(canvas);
		canvas.restoreToCount(sc);
	}

	@Override
	public void setAlpha(int alpha) {
		proxy.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		proxy.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, whatever the wrapped drawable's own opacity is.
		return PixelFormat.TRANSLUCENT;
	}
}
