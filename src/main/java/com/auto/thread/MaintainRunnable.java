/*
 * Runnable that applies the same login and upload checks as the other sync tasks and then does
 * nothing further. Any exception from those checks goes to DbUtils.exceptionHandler.
 */
package com.auto.thread;

import android.content.Context;
import android.util.Log;

import com.auto.base.DbBase;
import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;

public class MaintainRunnable extends DbBase implements Runnable {
	/**
	 * Static, so each constructor rewrites the one tag the static log method reads.
	 */
	static String TAG = "override";
	private Context context;

	public MaintainRunnable(Context context) {
		super();
		this.context = context;
		TAG = "override " + getClass().getSimpleName();
	}

	@Override
	public void run() {
		try {
			if (DbUtils.isTryUserLogin(context)
					|| !StartService.isUpload(context))
				return;  
			// 获取与我相关的用户行车日志暂时不给下传了
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}

	private static void log(String msg) {
		Log.i(TAG, ":" + msg);
	}
}
