/*
 * Opens and closes the menu by shifting the second child right by the first child's width and
 * toggling the first child's visibility. open records the last request.
 */
package com.auto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑布局：第一个子视图是左边的菜单，第二个是内容；打开时内容右移，露出菜单。
 */
public class LeftSliderLayout extends FrameLayout {

	/** 侧滑菜单打开、关闭的监听 */
	public interface OnLeftSliderLayoutStateListener {
		void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev);
	}

	private boolean open;

	public LeftSliderLayout(Context context) {
		super(context);
	}

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpen() {
		return open;
	}

	public void open() {
		slide(true);
	}

	public void close() {
		slide(false);
	}

	private void slide(boolean toOpen) {
		open = toOpen;
		// With fewer than two children, only the flag changes.
		if (getChildCount() > 1) {
			View menu = getChildAt(0), content = getChildAt(1);
			// INVISIBLE keeps the menu in layout, so its width is still measured while it is
			// closed.
			menu.setVisibility(toOpen ? VISIBLE : INVISIBLE);
			// The width is read at call time. Before the first layout it is 0, so the content does
			// not move.
			content.setTranslationX(toOpen ? menu.getWidth() : 0);
		}
	}
}
