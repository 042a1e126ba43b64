/*
 * Refreshes the local statistics for every VIN in t_vin, starting with the most recently used. For
 * each VIN it computes two counts, all local data and data not yet uploaded, then compares the
 * VIN's statistics. Two broadcasts then tell listeners that the work is done and the main screen
 * should redraw.
 */
package com.auto.thread;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.auto.utils.DbUtils;
import com.auto.utils.Val;

public class VinStaticsLocalRunnable implements Runnable{
	static String TAG = "override";
	private Context context;
	
	public VinStaticsLocalRunnable(Context context) {
		super();
		this.context = context;
		TAG = "override "+this.getClass().getName();
	}
	
	public void run() {
		
		Cursor cursor = null;
		try {
			cursor = DbUtils.getDb(context).rawQuery("select VinCode from t_vin order by LastUseTime desc", null);
			
			// An empty table skips the loop but still reaches both broadcasts.
			if (cursor.getCount() > 0) {
				
				String vinCode;
				while(cursor.moveToNext()){
					vinCode = cursor.getString(cursor.getColumnIndex("VinCode"));
					
					DbUtils.staticsVinData(context, vinCode, Val.STATIC_TYPE_LOCAL_DATA_ALL);
					DbUtils.staticsVinData(context, vinCode, Val.STATIC_TYPE_LOCAL_DATA_UNUPLOAD);
					log("统计本地数据:"+vinCode);
					
					// The comparison runs only after both statistics for this VIN have been
					// computed.
					DbUtils.compareVinStatics(context, vinCode);
				}
			}
			
			// Sent only when every step succeeded; an exception skips both broadcasts.
			context.sendBroadcast(new Intent("INTENT_ACTION_STATICS_VIN_DATA_FINISH"));
			context.sendBroadcast(new Intent("INTENT_ACTION_UPDATE_UI_MIAN"));//本地数据刷新图形

		} catch (Exception ex) {
			DbUtils.exceptionHandler(ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	private static void log(String message) {
		Log.i(TAG, ":" + message);
	}
}
