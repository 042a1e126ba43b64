/*
 * Lets the user enter a starting mileage for the vehicle whose t_vin row id arrives as the "vinId"
 * intent extra. onCreate reuses the number-entry layout and relabels it for mileage. The click
 * listener validates the text, writes it to TotalMileage, hands the parsed value to
 * SensorsService.beginMileage, broadcasts BaseActivity.ACTION_EDIT_MILE and closes. Key presses
 * are all consumed, so the back key does not close the screen.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.auto.service.SensorsService;
import com.auto.utils.GeneralHelper;

public class EditCarMileActivity extends Activity {

	/**
	 * 车辆在t_vin表中的id
	 */
	String vinId;
	private EditText et_edit_number;
	private Button btn_edit_number;
	private TextView tv_edit_number;

	private ArrayAdapter<String> mOperateArrayAdapter;
	private SimpleAdapter mVinArrayAdapter;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.activity_edit_car_number);
			Intent intent = getIntent();
			vinId = intent.getStringExtra("vinId");
			context=this;
			tv_edit_number = (TextView) this.findViewById(R.id.tv_edit_number);
			et_edit_number = (EditText) this.findViewById(R.id.et_edit_number);
			btn_edit_number = (Button) this.findViewById(R.id.btn_edit_number);

			tv_edit_number.setText("请输入初始里程");
			et_edit_number.setHint("单位:KM");

			et_edit_number.setText("");
			et_edit_number.setInputType(InputType.TYPE_CLASS_NUMBER);

			btn_edit_number.setOnClickListener(myClickListener);
		} catch (Exception ex) {
			BaseActivity.exceptionHandler(ex);

		}
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit_number:
				// An empty field gets a prompt toast and no database write.
				if (et_edit_number.getText().toString() == null
						|| et_edit_number.getText().toString().length() <= 0) {
					GeneralHelper.toastShort(context, "请先输入里程！");
					break;
				}
				String initMileage = et_edit_number.getText().toString().trim();
				// Whitespace-only input trims to "" and is replaced by "NULL". Double.parseDouble
				// then fails on it, so the catch shows the invalid-mileage toast.
				if (initMileage == null || initMileage.trim().equals("")) {
					initMileage = "NULL";
				}
				try {
					double mile = Double.parseDouble(initMileage);
					// Accepts values strictly between 0 and 10^12. For example "12.5" passes,
					// while "0" or "-3" shows the invalid-mileage toast and keeps the screen open.
					if (mile < 1000000000000.0 && mile > 0) {
						// The trimmed text, not the parsed double, is bound as TotalMileage.
						BaseActivity.db.execSQL("UPDATE t_vin set TotalMileage = ? where Id is ?",
								new Object[] { initMileage, vinId });

						// The listener writes the database row before the service and the
						// broadcast run, so receivers of ACTION_EDIT_MILE can read the new value.
						SensorsService.beginMileage(mile);
						sendBroadcast(new Intent(BaseActivity.ACTION_EDIT_MILE));
						finish();
						break;
					} else {
						GeneralHelper.toastShort(context, "请输入正确里程!");
					}
				} catch (NumberFormatException ex) {
					GeneralHelper.toastShort(context, "请输入正确里程!");
					break;
				}
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

		}
		// Returning true for every key marks them all handled, so the back branch above has no
		// effect and back does not finish this activity.
		return true;
	}

	public void log(String log) {
		Log.i("override VinListActivity", ":" + log);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared BaseActivity flag on every teardown, whether or not a mileage was
		// saved.
		BaseActivity.vin_Win_IsShow = false;
	}
}
