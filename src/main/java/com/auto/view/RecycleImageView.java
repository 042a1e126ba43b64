/*
 * When a new bitmap is set, the bitmap previously shown is recycled, so only the current frame's
 * bitmap is kept alive by this view.
 */
package com.auto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 换图时回收上一张图片的ImageView，频繁刷新的画面（HUD）用它不会占满内存。
 */
public class RecycleImageView extends ImageView {

	public RecycleImageView(Context context) {
		super(context);
	}

	public RecycleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The old drawable is read before the swap, so its bitmap can be freed once it is no
		// longer shown.
		Drawable old = getDrawable();
		super.setImageBitmap(bm);
		// Setting the same bitmap again does not recycle it, and drawables that are not
		// BitmapDrawable are left alone.
		if (old instanceof BitmapDrawable && ((BitmapDrawable) old).getBitmap() != bm) {
			((BitmapDrawable) old).getBitmap().recycle();
		}
	}
}
