/*
 * Edits the collision alert: the phone number and SMS text kept in the t_remind row whose Type is
 * 1. onCreate reads that row, or creates it switched off (IsUse 0) with the default text, so the
 * later save can always update it by Type and never needs to insert. The number stays in the phone
 * field and the text in the edit box until the save button writes both back with a fresh Time and
 * closes the screen. A number is checked only when it is entered in the dialog, and save refuses
 * to run while no number is set.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.XmlValue;

/**
 * 碰撞提醒：发生碰撞时收短信的手机号码和短信内容，存在t_remind里Type为1的那行（开关在设置里）。
 */
public class CollisionActivity extends Activity {

	private Button collision_btn_phone;
	private EditText collision_et_msg;
	/**
	 * Starts empty so showPhone and the save check can call length() without a null test; only a
	 * number that passed the dialog's pattern replaces it.
	 */
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collision_activity);
		MyApplication.getInstance().addActivity(this);
		collision_btn_phone = (Button) findViewById(R.id.collision_btn_phone);
		collision_et_msg = (EditText) findViewById(R.id.collision_et_msg);
		collision_btn_phone.setOnClickListener(myClickListener);
		findViewById(R.id.collision_tv_default).setOnClickListener(myClickListener);
		findViewById(R.id.collision_btn_save).setOnClickListener(myClickListener);
		findViewById(R.id.collision_back).setOnClickListener(myClickListener);

		// 没有碰撞提醒的记录时先建一条（未开启）
		Cursor c = DbUtils.getDb(this).rawQuery("select Phone,Content from t_remind where Type is 1", null);
		// Default text shown when the row is missing or its Content is null or empty.
		String content = XmlValue.msg2;
		if (c.moveToNext()) {
			// A null Phone leaves the field at its empty start value.
			if (DbUtils.getStr(c, "Phone") != null) {
				phone = DbUtils.getStr(c, "Phone");
			}
			if (DbUtils.getStr(c, "Content") != null && DbUtils.getStr(c, "Content").length() > 0) {
				content = DbUtils.getStr(c, "Content");
			}
		} else {
			// The new row gets no Phone, so the button shows the prompt until a number is saved.
			ContentValues cv = new ContentValues();
			cv.put("Type", 1);
			cv.put("IsUse", 0);
			cv.put("Content", XmlValue.msg2);
			cv.put("Time", DateTime.getTimeString());
			DbUtils.getDb(this).insert("t_remind", null, cv);
		}
		DbUtils.close(c);
		showPhone();
		collision_et_msg.setText(content);
	}

	private void showPhone() {
		// An empty number shows the prompt text instead of a blank button.
		collision_btn_phone.setText(phone.length() > 0 ? phone : "设置手机号码");
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.collision_btn_phone) {
				final EditText et = new EditText(CollisionActivity.this);
				et.setInputType(InputType.TYPE_CLASS_PHONE);
				et.setText(phone);
				new AlertDialog.Builder(CollisionActivity.this).setTitle("紧急联系人的手机号码").setView(et)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String number = et.getText().toString().trim();
								// Accepts an optional leading plus and 3 to 20 digits after
								// trimming: "+8613800000000" passes, while "138-0000" fails on the
								// dash and leaves the old number in place.
								if (number.matches("\\+?[0-9]{3,20}")) {
									phone = number;
									showPhone();
								} else {
									GeneralHelper.toastShort(CollisionActivity.this, "请输入正确的手机号码！");
								}
							}
						}).setNegativeButton("取消", null).show();
			} else if (id == R.id.collision_tv_default) {// 恢复默认短信
				collision_et_msg.setText(XmlValue.msg2);
			} else if (id == R.id.collision_btn_save) {
				if (phone.length() == 0) {
					GeneralHelper.toastShort(CollisionActivity.this, "请先设置手机号码！");
					return;
				}
				String content = collision_et_msg.getText().toString().trim();
				ContentValues cv = new ContentValues();
				cv.put("Phone", phone);
				// A box that is blank after trimming stores the default text, not an empty
				// Content.
				cv.put("Content", content.length() > 0 ? content : XmlValue.msg2);
				cv.put("Time", DateTime.getTimeString());
				// Matches the row made in onCreate; IsUse is not part of these values, so the
				// on/off switch is kept as it is.
				DbUtils.getDb(CollisionActivity.this).update("t_remind", cv, "Type is ?", new String[] { "1" });
				GeneralHelper.toastShort(CollisionActivity.this, "保存成功！");
				finish();
			} else if (id == R.id.collision_back) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
