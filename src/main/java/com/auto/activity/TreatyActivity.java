/*
 * Shows the treaty layout and has no other behavior.
 */
package com.auto.activity;

import android.app.Activity;
import android.os.Bundle;

public class TreatyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treaty);
	}
}
