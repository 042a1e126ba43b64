/*
 * Asks for a vehicle VIN and returns it to the caller. onCreate pre-fills the field with the
 * VinCode of the most recently used t_vin row. OK returns the uppercased code with an
 * "isByHandInput" flag of "1" under RESULT_OK; any other exit reports RESULT_CANCELED.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.auto.utils.GeneralHelper;

public class EditVinActivity extends Activity {
	private AutoCompleteTextView edit_vin = null;
	private Button vin_ok = null;
	private ArrayAdapter<String> adapter = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.win_vin_edit);
			setResult(RESULT_CANCELED);

			vin_ok = (Button) this.findViewById(R.id.vin_ok);
			edit_vin = (AutoCompleteTextView) this.findViewById(R.id.edit_vin);

			// Rows are sorted newest LastUseTime first, so the first row is the latest vehicle.
			// With an empty table the field stays blank.
			Cursor c = BaseActivity.db
					.rawQuery(
							"SELECT VinCode FROM t_vin ORDER BY LastUseTime DESC",
							null);
			if (c.getCount() > 0) {
				c.moveToNext();
				edit_vin.setText(c.getString(c.getColumnIndex("VinCode")));
			}
		} catch (Exception ex) {
			BaseActivity.exceptionHandler(ex);
		}
		vin_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String tmpVin = edit_vin.getText().toString();
					if (tmpVin != null && !"".equals(tmpVin)) {
						// Only the length is checked: exactly 17 characters passes, and a
						// 16-character entry shows the wrong-VIN toast.
						if (tmpVin.length() == 17) {
							Intent intent = new Intent();
							intent.putExtra("isByHandInput", "1");
							// Uppercased here, so the caller always receives capital letters
							// whatever case was typed.
							intent.putExtra("vinCode", tmpVin.toUpperCase());
							setResult(RESULT_OK, intent);
							finish();
						} else {
							GeneralHelper.toastShort(EditVinActivity.this,
									"输入的VIN码不正确");
						}
					} else {
						GeneralHelper.toastShort(EditVinActivity.this, "请先输入您的VIN码");
					}
				} catch (Exception ex) {
					BaseActivity.exceptionHandler(ex);
				}
			}

		});
	}
}
