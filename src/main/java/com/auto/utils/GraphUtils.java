/*
 * Draws a growing line graph. Each drawGraph call appends one point to the caller's coordinate
 * lists and redraws the whole polyline into a new 463x241 bitmap. The caller must keep both lists
 * across calls so earlier points persist.
 */
package com.auto.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

public class GraphUtils {
	/**
	 * Multiplied by 7 to give the 238-unit plot height used in drawGraph.
	 */
	private static int reseauHorizontalLines = 34;

	public static Bitmap drawGraph(double selectPostion, float ys,
			int[] indicatorNums, int color, List<Float> graphListY,
			List<Float> graphListX, float leftToMove) {
		Bitmap bitmap = Bitmap.createBitmap(463, 241,
				Bitmap.Config.ARGB_8888);
		if (ys > 300) {
			ys = 300;
		}

		// For example, selectPostion 10 gives x = 10*3.61+102 = 138.1.
		double x = selectPostion *3.61+102;
		graphListX.add((float) x);
		Paint pMainColor = new Paint(Paint.ANTI_ALIAS_FLAG);
		pMainColor.setAntiAlias(true);
		pMainColor.setStyle(Paint.Style.STROKE);
		pMainColor.setStrokeWidth(2.0f);
		float y = 0;
		float ph = 0;
		// The last threshold at index 1 or above that is at least ys wins. For example, with
		// indicatorNums {100,150,300} and ys 150, y ends as 150/300 = 0.5 and ph as 1*238 = 238,
		// so the point's Y is 238-119+3 = 122. If no threshold matches, y and ph stay 0 and Y is
		// 3.
		for (int z = 1; z < indicatorNums.length; z++) {
			if (indicatorNums[z] >= ys) {
				y = ys / indicatorNums[z];
				ph = (indicatorNums[0] / 100f) * (reseauHorizontalLines * 7);
			}
		}

		graphListY.add((ph - y * ph + 3.0f));
		Canvas followCanvas = new Canvas(bitmap);
		RectF rectF = new RectF();
		Path traceFollow = getFollowPath(graphListY, graphListX);
		traceFollow.computeBounds(rectF, false);
		// Including the origin keeps rectF.left and rectF.top at or below 0, so the translation
		// only shifts left or up. leftToMove scrolls the graph further left.
		rectF.union(0, 0);
        followCanvas.translate(rectF.left - leftToMove, rectF.top);
		pMainColor.setPathEffect(null);
		pMainColor.setColor(color);
		followCanvas.drawPath(traceFollow, pMainColor);
		return bitmap;
	}

	/**
	 * 按坐标列表依次连线
	 */
	private static Path getFollowPath(List<Float> listY, List<Float> listX) {
		// The path starts with a move to the first point, so no segment is drawn from the
		// origin.
		Path path = new Path();
		// Iterates by listX's size, so listY must hold at least as many entries.
		for (int i = 0; i < listX.size(); i++) {
			if (i == 0) {
				path.moveTo(listX.get(i), listY.get(i));
			}
			path.lineTo(listX.get(i), listY.get(i));
		}
		
		return path;
	}
}
