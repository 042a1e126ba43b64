/*
 * Custom Android view that draws a single drawable, chosen by resource id, at its intrinsic size
 * from the top-left corner. Each onDraw calls invalidate, so the view keeps requesting another
 * redraw.
 */
package com.auto.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class AcceleratorPedalView extends View {
    private Drawable dr;

    public AcceleratorPedalView(Context context,int id) {
        super(context);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        dr = context.getResources().getDrawable(id);
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dr.draw(canvas);

        invalidate();
    }
}
