/*
 * Hosts the fault-code query screen and resets the static state of QueryFaultCodeCustomPreference.
 * onCreate clears its stored texts and asks for focus on the next bind, and the back key clears
 * isQuery.
 */
package com.auto.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;

public class QueryFaultCodeActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.query_fault_code_set);
			QueryFaultCodeCustomPreference.CodeContent = "";
			QueryFaultCodeCustomPreference.CodeValue = "";
			QueryFaultCodeCustomPreference.getFocus = true;
			
			
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 回退键
			try {
				// Clearing isQuery lets the next screen start a query even if the previous
				// background request has not finished.
				QueryFaultCodeCustomPreference.isQuery = false;
				
			} catch (Exception e) {
				BaseActivity.exceptionHandler(e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
