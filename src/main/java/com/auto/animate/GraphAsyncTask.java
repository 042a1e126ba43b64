/*
 * Runs a background loop that wakes every ten seconds and posts a progress update to the UI thread
 * until the task is cancelled. The caller must pass a Bitmap, an ImageView and a GraphView, in
 * that order, as the execute arguments. Each failure is logged and also stored as a row of
 * t_error_data with the vehicle id and a timestamp.
 */
package com.auto.animate;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.auto.activity.BaseActivity;
import com.auto.control.GraphView;
import com.auto.utils.DateTime;
import com.auto.utils.GeneralHelper;

public class GraphAsyncTask extends AsyncTask<Object, Void, Void>{

	private GraphView graphView;
	private Bitmap graphBitmap;
	private ImageView imgClip;
	@Override
	protected Void doInBackground(Object... params) {
		// Params are read by position, so a missing or wrongly typed argument throws here, before
		// the loop starts.
		graphBitmap = (Bitmap) params[0];
		imgClip = (ImageView) params[1];
		graphView = (GraphView) params[2];
		// The loop runs until the task is cancelled. Any exception, including an interrupted sleep, is
		// logged and the loop checks again.
		while (!isCancelled()) {
			try {
				Thread.sleep(10000);
				publishProgress();
			} catch (Exception e) {
				exceptionHandler(e);
			}
		}
		return null;
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		graphBitmap.copy(Bitmap.Config.RGB_565, true);
	}
	@Override
	protected void onPreExecute() {}
	@Override
	protected void onCancelled() {}
	/**
	 * 异常处理方法
	 * 
	 * @param e 异常
	 */
	public void exceptionHandler(Exception e) {
		String errorString = GeneralHelper.getExceptionString(e);
		GeneralHelper.e(errorString, e);
		
		ContentValues cvValues = new ContentValues();
		cvValues.put("VinId", BaseActivity.getVinId());
		cvValues.put("ErrorData", errorString);
		cvValues.put("CreateDate", DateTime.getTimeString());
		BaseActivity.db.insert("t_error_data", null, cvValues);
	}

}
