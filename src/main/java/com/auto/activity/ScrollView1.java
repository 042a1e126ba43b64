package com.auto.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that intercepts a drag only while it stays mostly vertical, leaving horizontal
 * drags to its children.
 */
public class ScrollView1 extends ScrollView
{
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	private boolean canScroll = true;

	public ScrollView1(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The direction lock resets when each gesture starts or ends, so the next gesture is
			// judged afresh.
			canScroll = true;
		}
		// Interception needs both the normal ScrollView decision and a vertical scroll from the
		// detector.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Once a drag turns horizontal, canScroll stays false until the next ACTION_DOWN or
			// ACTION_UP, even if the drag later turns vertical.
			if (canScroll)
			{
				if (Math.abs(distanceY) >= Math.abs(distanceX))
				{
					canScroll = true;
				}
				else
				{
					canScroll = false;
				}
			}
			return canScroll;
		}
	}

}
