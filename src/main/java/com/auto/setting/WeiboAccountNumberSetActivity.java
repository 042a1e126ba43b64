/*
 * Edits the automatic-send settings kept in the shared static XmlValue.automaticSendWeiboSetMap: a
 * checkbox, two text fields and a condition list. onCreate fills the controls from that map and
 * registers the activity as listener; onPreferenceChange writes each change to resources.xml under
 * the automaticSend section and, on success, mirrors it into the map. A condition other than "0"
 * also needs a speed choice, taken from a single-choice dialog built from the speed_per_hour
 * string array.
 */
package com.auto.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ArrayAdapter;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.utils.CreateXml;
import com.auto.utils.XmlValue;

import java.util.HashMap;
import java.util.Map;

public class WeiboAccountNumberSetActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	/**
	 * Rebuilt on every change callback and read later by the dialog's click handler, which sees
	 * whichever map the most recent call created.
	 */
	Map<String, String> map;

	ArrayAdapter<CharSequence> speed_per_hour;
	/**
	 * Plain-string copy of the speed_per_hour resource, used as the dialog's item labels; a row's
	 * position is what gets stored as conditionSendValue.
	 */
	String[] speed_per_hour_array;
	CheckBoxPreference onceSummarize = null;
	EditTextPreference timeSend;
	EditTextPreference mileageSend;
	ListPreference conditionSend ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.weibo_account_number_set);
			
			speed_per_hour = ArrayAdapter.createFromResource(WeiboAccountNumberSetActivity.this, R.array.speed_per_hour, android.R.layout.activity_list_item);
			speed_per_hour_array = new String[speed_per_hour.getCount()];
			for (int i = 0; i < speed_per_hour.getCount(); i++) {
				speed_per_hour_array[i] =speed_per_hour.getItem(i).toString();
			}
			//自动发送微博设置
			onceSummarize = (CheckBoxPreference) findPreference("onceSummarize");
			timeSend = (EditTextPreference) findPreference("timeSend");
			mileageSend = (EditTextPreference) findPreference("mileageSend");
			conditionSend = (ListPreference) this.getPreferenceManager().findPreference("conditionSend");
			timeSend.setDialogIcon(R.drawable.ico_xiala);
			mileageSend.setDialogIcon(R.drawable.ico_xiala);
			conditionSend.setDialogIcon(R.drawable.ico_xiala);
			
			// Only the stored string "1" checks the box; any other value clears it, and a missing
			// entry makes equals throw into the catch.
			if (XmlValue.automaticSendWeiboSetMap.get("onceSummarize").equals("1")) {
				onceSummarize.setChecked(true);
			}else {
				onceSummarize.setChecked(false);
			}
			timeSend.setText(XmlValue.automaticSendWeiboSetMap.get("timeSend"));
			mileageSend.setText(XmlValue.automaticSendWeiboSetMap.get("mileageSend"));
			conditionSend.setValue(XmlValue.automaticSendWeiboSetMap.get("conditionSend"));
			System.out.println(XmlValue.automaticSendWeiboSetMap.get("conditionSend"));
			onceSummarize.setOnPreferenceChangeListener(this);
			timeSend.setOnPreferenceChangeListener(this);
			mileageSend.setOnPreferenceChangeListener(this);
			conditionSend.setOnPreferenceChangeListener(this);
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}
 
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			map = new HashMap<String, String>();
			if (preference.getKey().equals("onceSummarize")) {
				boolean res = Boolean.parseBoolean(newValue.toString());
				// True when the new state differs from the shown one. Example: box unchecked and
				// the user checks it, so res is true, !false == true holds and "1" is written; an
				// unchanged state falls to return false.
				if (!onceSummarize.isChecked() == res) {
					if (res) {
						map.put("onceSummarize", "1");
					}else {
						map.put("onceSummarize", "0");
					}
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "automaticSend", map)) {
						XmlValue.automaticSendWeiboSetMap.put("onceSummarize", map.get("onceSummarize"));
						return true;
					}else {
						return false;
					}
				}
			}else if (preference.getKey().equals("timeSend")) {
				// getText() is null when setText received null in onCreate, and then the call
				// throws into the catch, rejecting the change.
				if (!timeSend.getText().toString().equals(newValue.toString())) {
					map.put("timeSend", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "automaticSend", map)) {
						XmlValue.automaticSendWeiboSetMap.put("timeSend", newValue.toString());
						return true;
					}else {
						return false;
					}
				}
			}else if (preference.getKey().equals("mileageSend")) {
				if (!mileageSend.getText().toString().equals(newValue.toString())) {
					map.put("mileageSend", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "automaticSend", map)) {
						XmlValue.automaticSendWeiboSetMap.put("mileageSend", newValue.toString());
						return true;
					}else {
						return false;
					}
				}
			}else if (preference.getKey().equals("conditionSend")) {
				// For a condition other than "0" the method returns false; the value is then only
				// saved from the dialog's click handler, after the file write.
				map.put("conditionSend", newValue.toString());
				// Preselected dialog row: the stored speed index, but only when the same condition
				// is picked again; a different condition starts at row 0.
				int index = 0;
				try {
					if (conditionSend.getValue().equals(newValue.toString())) {
						index = Integer.parseInt(XmlValue.automaticSendWeiboSetMap.get("conditionSendValue"));
					}
				} catch (NumberFormatException e) {
					// Covers a missing or non-numeric stored index: resets it in memory only, and
					// index stays 0.
					XmlValue.automaticSendWeiboSetMap.put("conditionSendValue", "0");
				}
				// The condition "0" needs no speed choice, so it is saved at once, without a dialog.
				if ("0".equals(newValue.toString())) {
					// If this write fails, the method falls through to return false and nothing
					// changes.
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "automaticSend", map)) {
						XmlValue.automaticSendWeiboSetMap.put("conditionSend", map.get("conditionSend"));
						return true;
					}
				}else {
					new AlertDialog.Builder(WeiboAccountNumberSetActivity.this)
					.setIcon(R.drawable.ico_xiala)
					.setTitle("请选择")
					.setSingleChoiceItems(speed_per_hour_array, index, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// which is the tapped row's position, so the file gets both
							// conditionSend and its speed index in one write. Example: condition
							// "2" with the third row tapped writes {conditionSend=2,
							// conditionSendValue=2}.
							map.put("conditionSendValue", which+"");
							if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "automaticSend", map)) {
								// A failed write leaves the old condition shown and the map
								// untouched.
								conditionSend.setValue(map.get("conditionSend"));
								XmlValue.automaticSendWeiboSetMap.put("conditionSend", map.get("conditionSend"));
								XmlValue.automaticSendWeiboSetMap.put("conditionSendValue", map.get("conditionSendValue"));
							}
						}
					}).show();
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		return false;
	}
}
