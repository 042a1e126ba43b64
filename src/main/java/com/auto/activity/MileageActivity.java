/*
 * Lets the user edit a total mileage passed in as the double extra "total_mileage" and returns it
 * as a string extra under the same key. The result stays RESULT_CANCELED unless the confirm button
 * is pressed.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class MileageActivity extends Activity{
	EditText mileageValue = null;
	Button btnConfirm = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
		setContentView(R.layout.mileage);
		// Leaving by the back key therefore reports a cancel.
		setResult(RESULT_CANCELED);
		
		Bundle bundle = getIntent().getExtras();
		double totalMileage = bundle.getDouble("total_mileage");
		mileageValue = (EditText) findViewById(R.id.mileage_num);
		mileageValue.setText(String.valueOf(totalMileage));
		btnConfirm = (Button) findViewById(R.id.mileage_ok);
		btnConfirm.setOnClickListener(new MyButtonListener());
	}
	
	class MyButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String tmpValue = mileageValue.getText().toString();
			Intent intent;
			if(tmpValue != null && !"".equals(tmpValue)){
				// Non-numeric input is rejected here and the screen stays open.
				double value;
				try {
					value = Double.parseDouble(tmpValue);
				} catch (NumberFormatException e) {
					return;
				}
				intent = new Intent();
				// The parsed number is written back with value+"", so an entry of "12" is returned
				// as "12.0".
				intent.putExtra("total_mileage", value+"");
			}else{
				intent = new Intent();
				// Empty input is returned as "0" instead of being rejected.
				intent.putExtra("total_mileage", "0");
			}
			setResult(RESULT_OK,intent);
			finish();
		}
	}
}
