/*
 * Dialog built from a layout and a theme style, with its window resized to the given width and
 * height, which may be pixels or WindowManager.LayoutParams constants such as MATCH_PARENT.
 */
package com.auto.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 给定大小、布局和样式的对话框。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
	}
}
