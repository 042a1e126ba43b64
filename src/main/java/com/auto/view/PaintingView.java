/*
 * Touches are mapped through toPicture into picture pixels, so strokes, undo and saving all work
 * in picture coordinates whatever the view size. During a stroke the layer is restored from before
 * and the growing path is drawn again on every event, so the stroke never piles onto itself. Undo
 * rebuilds the layer from strokes, while redo draws only the stroke it puts back. setBitmap must
 * be called before any drawing, and setPaint before touches are taken.
 */
package com.auto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finger drawing over a picture (HandwritingActivity). The picture is shown whole, scaled to fit
 * and centred; strokes go into a transparent layer of the picture's size, so an eraser paint
 * (alpha 0, SRC_IN) wipes strokes but never the picture. Each stroke keeps a copy of the paint it
 * was drawn with, so later changes to the shared paint don't touch it; undo and redo go stroke by
 * stroke. saveImage writes picture plus strokes at the picture's own size.
 */
public class PaintingView extends View {

	/** 一笔：图片坐标的路径和画这笔时的画笔 */
	private static class Stroke {
		Path path;
		Paint paint;
	}

	/** The caller's paint; copied at the start of each stroke. */
	private Paint paint;
	/** 底图 */
	private Bitmap picture;
	/** 笔迹层，和底图一样大，透明 */
	private Bitmap layer;
	/**
	 * Draws into layer. Strokes, redo, cancel and rebuilds all go through it.
	 */
	private Canvas layerCanvas;
	/** 当前这笔开始前的笔迹层，画这笔时每次从它重画 */
	private Bitmap before;
	private Canvas beforeCanvas;
	/** Copies pixels as they are (transparent ones too). */
	private final Paint copyPaint = new Paint();
	/**
	 * Filtering smooths the picture and the layer when toView scales them.
	 */
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** 图片坐标到视图坐标，和反过来 */
	private final Matrix toView = new Matrix();
	private final Matrix toPicture = new Matrix();
	/**
	 * View pixels per picture pixel. It stays 1 until fit has both a picture and a laid-out size.
	 */
	private float scale = 1;
	private final List<Stroke> strokes = new ArrayList<Stroke>();
	/** 撤销掉的笔，供恢复；画新的一笔后清空 */
	private final List<Stroke> undone = new ArrayList<Stroke>();
	/**
	 * The stroke in progress, or null between strokes.
	 */
	private Stroke current;
	/**
	 * The previous touch point in picture coordinates, used as the control point of the next curve
	 * segment.
	 */
	private float lastX, lastY;

	public PaintingView(Context context) {
		super(context);
		// SRC replaces the destination pixel along with its alpha, so copying before onto layer
		// also restores transparent pixels.
		copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	public PaintingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	/** The paint for the next strokes (a brush or the eraser). */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/** Loads the picture from the file and starts with no strokes; an unreadable file changes nothing. */
	public void setBitmap(String path) {
		// decodeFile gives null for a missing or undecodable file.
		Bitmap b = path == null ? null : BitmapFactory.decodeFile(path);
		if (b == null) {
			log("图片读取失败：" + path);
			return;
		}
		picture = b;
		// layer and before start fully transparent at the picture's size, and the strokes of any
		// earlier picture are discarded with them.
		layer = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layer);
		before = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		beforeCanvas = new Canvas(before);
		strokes.clear();
		undone.clear();
		current = null;
		// fit also runs here, because onSizeChanged may already have happened while picture was
		// null.
		fit();
		invalidate();
	}

	/** Writes the picture with the strokes on it to path (jpg, or png for a .png name). */
	public void saveImage(String path) {
		if (picture == null || path == null) {
			log("没有可保存的图片");
			return;
		}
		// Strokes are drawn on a mutable copy, so picture itself never holds them.
		Bitmap out = picture.copy(Bitmap.Config.ARGB_8888, true);
		// A null paint draws with SRC_OVER, so transparent layer pixels leave the picture visible.
		new Canvas(out).drawBitmap(layer, 0, 0, null);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// Example: "a.PNG" is lowercased and saved as lossless PNG, while "a.jpg" or any other
			// name is saved as JPEG at quality 90.
			if (path.toLowerCase().endsWith(".png")) {
				out.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else {
				out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			}
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// out is recycled on every path, and picture and layer stay usable.
			out.recycle();
		}
	}

	/** 撤销最后一笔 */
	public void undo() {
		if (strokes.isEmpty()) {
			return;
		}
		// The stroke moves to undone instead of being dropped. A drawn stroke cannot be lifted off
		// the bitmap, so the layer is rebuilt from the strokes that remain.
		undone.add(strokes.remove(strokes.size() - 1));
		redrawLayer();
		invalidate();
	}

	/** 恢复最后撤销的一笔 */
	public void redo() {
		if (undone.isEmpty()) {
			return;
		}
		Stroke s = undone.remove(undone.size() - 1);
		strokes.add(s);
		// Drawing only this stroke on top matches a full rebuild, because each new stroke clears
		// undone. The strokes beneath it are therefore the same ones it was first drawn over.
		layerCanvas.drawPath(s.path, s.paint);
		invalidate();
	}

	/** Removes all strokes (the picture stays); this is not undone. */
	public void clearImage() {
		strokes.clear();
		undone.clear();
		// layer is null before the first setBitmap.
		if (layer != null) {
			layer.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Scales the picture to fit the view, centred. */
	private void fit() {
		// Skipped until both a picture and a laid-out size exist, so whichever arrives last does
		// the fitting.
		if (picture == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Example: a 1000×500 picture in a 400×400 view gives scale min(0.4, 0.8) = 0.4. The image
		// becomes 400×200 and is shifted down by (400 − 200) / 2 = 100.
		scale = Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
		toView.setScale(scale, scale);
		toView.postTranslate((getWidth() - picture.getWidth() * scale) / 2, (getHeight() - picture.getHeight() * scale) / 2);
		// The inverse maps touch points back to picture pixels.
		toView.invert(toPicture);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (picture == null) {
			return;
		}
		// Both bitmaps use the same matrix, so the layer stays aligned over the picture.
		canvas.drawBitmap(picture, toView, bitmapPaint);
		canvas.drawBitmap(layer, toView, bitmapPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 没有图片或画笔时不能画
		if (picture == null || paint == null) {
			// Returning false for ACTION_DOWN means the view receives none of that gesture's later
			// events.
			return false;
		}
		float[] pt = { event.getX(), event.getY() };
		// Example: with scale 0.4 and a y offset of 100, a touch at (200, 300) maps to the picture
		// point (500, 500).
		toPicture.mapPoints(pt);
		float x = pt[0], y = pt[1];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = new Stroke();
			current.path = new Path();
			current.path.moveTo(x, y);
			// The paint is copied so a later setPaint or change to paint does not alter this
			// stroke when undo redraws it. Example: width 20 at scale 0.4 becomes 50 picture
			// pixels, which still shows as 20 on screen.
			current.paint = new Paint(paint);
			// 笔的粗细按屏幕像素算，换成图片像素
			current.paint.setStrokeWidth(paint.getStrokeWidth() / scale);
			// The layer is saved once per stroke, at the touch down, so cancel and every redraw of
			// this stroke start from the same pixels.
			beforeCanvas.drawBitmap(layer, 0, 0, copyPaint);
			lastX = x;
			lastY = y;
			drawCurrent();
			break;
		case MotionEvent.ACTION_MOVE:
			if (current == null) {
				return false;
			}
			// The last raw point is the control point and the midpoint to the new point is the
			// end, which gives a smooth curve through the sample midpoints. Example: last (0, 0)
			// and new (10, 4) end the segment at (5, 2).
			current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			drawCurrent();
			break;
		case MotionEvent.ACTION_UP:
			if (current == null) {
				return false;
			}
			// Closes the gap from the last midpoint to the point where the finger lifts.
			current.path.lineTo(x, y);
			drawCurrent();
			strokes.add(current);
			// A new stroke drops the redo history, so redo never puts a stroke back over a
			// different stroke list.
			undone.clear();
			current = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			// 取消这一笔
			if (current != null) {
				// The layer goes back to before, and the stroke is kept in neither list.
				layerCanvas.drawBitmap(before, 0, 0, copyPaint);
				current = null;
			}
			break;
		default:
			// Any other action returns false and changes nothing.
			return false;
		}
		invalidate();
		return true;
	}

	/** The layer as before this stroke, with the stroke so far drawn on it. */
	private void drawCurrent() {
		// SRC overwrites everything the previous call drew, including pixels an eraser stroke had
		// cleared, so the stroke is applied afresh each time.
		layerCanvas.drawBitmap(before, 0, 0, copyPaint);
		layerCanvas.drawPath(current.path, current.paint);
	}

	private void redrawLayer() {
		// Strokes are replayed oldest first, so an eraser stroke removes only what was drawn
		// before it.
		layer.eraseColor(Color.TRANSPARENT);
		for (int i = 0; i < strokes.size(); i++) {
			layerCanvas.drawPath(strokes.get(i).path, strokes.get(i).paint);
		}
	}

	public void log(String str) {
		Log.i("override PaintingView", ":" + str);
	}
}
