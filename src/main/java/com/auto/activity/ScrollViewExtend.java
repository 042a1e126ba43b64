/*
 * A ScrollView that takes over a gesture only when the drag is mostly vertical and below a fixed y
 * position, so children that scroll horizontally keep their gestures. It sums the absolute
 * movement on each axis since ACTION_DOWN and compares the two totals on every move.
 */
package com.auto.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
	private float xDistance, yDistance, xLast, yLast;

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Totals reset on each ACTION_DOWN; the down event itself is still passed to super so
			// ScrollView can track the gesture.
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			log("ACTION_DOWN---xDistance:" + xDistance + ",yDistance:" + yDistance + ",xLast:" + xLast + ",yLast:"
					+ yLast);
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			log("curX" + curX + ",curY" + curY);
			// The sums are path lengths, not net offsets, e.g. moves from (0,0) to (10,3) to
			// (20,4) give xDistance 20 and yDistance 4, so the drag counts as horizontal.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			log("MOVE|||xDistance:" + xDistance + ",yDistance:" + yDistance + ",xLast:" + xLast + ",yLast:" + yLast);

			// Leave touches near the top or mostly horizontal drags to the children
			if (yLast < 283 || xDistance > yDistance) {
				return intercepted;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		intercepted = super.onInterceptTouchEvent(ev);
		return intercepted;
	}

	/**
	 * Has an empty body, so the calls above produce no output.
	 */
	public void log(String str) {
	}

}
