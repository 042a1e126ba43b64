/*
 * A dialog-styled screen that renames an OBD device record in the local database. The device's
 * address arrives as the "address" extra. The positive button stores non-empty input as CustomName
 * on the matching t_obd row, then shows a confirmation dialog whose button closes the activity.
 * The negative button closes it at once.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.auto.utils.DbUtils;

public class EditDeviceNameDialogActivity extends Activity implements View.OnClickListener{

	private EditText nameEditText;
	private Button positiveButton;
	private Button negativeButton;
	private Context context;
	private String addr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_device_name);
		context = this;
		addr = getIntent().getStringExtra("address");
		initView();
	}

	private void initView() {
		nameEditText = (EditText)findViewById(R.id.et_device_name);
		positiveButton = (Button)findViewById(R.id.btn_edit_device_name_positive);
		negativeButton = (Button)findViewById(R.id.btn_edit_device_name_negative);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
	}
	
	private void updateDb(String name){
		// Without an address no row is touched, yet onClick still shows the success dialog.
		if(name!=null&&addr!=null){
			ContentValues cv = new ContentValues();
			cv.put("CustomName", name);
			// Matches rows by Address. The count of updated rows is not checked, so an unknown
			// address also ends in the success message.
			DbUtils.getDb(context).update("t_obd", cv, "Address is ?", new String[] { addr });
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit_device_name_positive:
			String inputName = nameEditText.getEditableText().toString();
			if(inputName!=null&&!inputName.equals("")){
				updateDb(inputName);
				new AlertDialog.Builder(context).setTitle("提示").setMessage("更改设备自定义名字成功！\n注意：自定义设备名字暂时只用于设备列表区分并不能改变OBD的设备名！").setNeutralButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The activity finishes here rather than right after updateDb. That keeps
						// the screen up until the user acknowledges the note that the name only
						// labels the device list.
						finish();
					}
				}).create().show();
			}else{
				// Empty input writes nothing and leaves the dialog open for another try.
				Toast.makeText(context, "输入不能为空，请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_edit_device_name_negative:
			finish();
			break;
		default:
			break;
		}
	}

}
