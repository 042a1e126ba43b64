/*
 * Collects a licence plate string and returns it together with the mileage it received. The caller
 * must supply an extras bundle holding "tmpTotalMileage". The OK button sends back "carNumber" in
 * upper case and the unchanged "totalMileage" with RESULT_OK.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class EditCarNumberActivity extends Activity {
	private EditText edit_carNumber = null;
	private Button carNumber_ok = null;
	double totalMileage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.win_carnumber);
		// Set before anything else, so any exit before OK is pressed reports cancellation.
		setResult(RESULT_CANCELED);
		totalMileage = this.getIntent().getExtras().getDouble("tmpTotalMileage");
		carNumber_ok = (Button) this.findViewById(R.id.carNumber_ok);
		edit_carNumber = (EditText) this.findViewById(R.id.edit_carNumber);
		// Pre-filled with the "no plate" text, so pressing OK without editing returns that value.
		edit_carNumber.setText("无车牌");
		carNumber_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpCarNumber = edit_carNumber.getText().toString();
				// An empty field leaves the activity open and shows no feedback.
				if (tmpCarNumber != null && !"".equals(tmpCarNumber)) {
					Intent intent = new Intent();
					intent.putExtra("carNumber", tmpCarNumber.toUpperCase());
					intent.putExtra("totalMileage", totalMileage);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				String tmpCarNumber = edit_carNumber.getText().toString();
				if (tmpCarNumber != null && !"".equals(tmpCarNumber)) {

				}
			} catch (Exception ex) {
				BaseActivity.exceptionHandler(ex);
			}

			break;
		}
		// Every key, back included, is reported as unhandled; the back branch reads the text but
		// acts on nothing.
		return false;
	}

}
