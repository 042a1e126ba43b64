/*
 * Shows five checkboxes that choose where automatic sends go, and keeps them in step with
 * XmlValue.automaticSendWeiboSetMap and the automaticSend section of resources.xml under the files
 * directory. onCreate loads the layout, sets each box from its map flag, where "1" means checked
 * and anything else unchecked, and then registers the activity as change listener.
 * onPreferenceChange writes the new flag to the XML file first and copies it into the map only
 * when that write reports success.
 */
package com.auto.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.utils.CreateXml;
import com.auto.utils.XmlValue;

import java.util.HashMap;
import java.util.Map;

public class SelectWeiboActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Looked up by key in onCreate; onPreferenceChange reads these fields, so it relies on
	 * onCreate having completed.
	 */
	CheckBoxPreference sina = null;
	CheckBoxPreference tx = null;
	CheckBoxPreference wy = null;
	CheckBoxPreference sh = null;
	CheckBoxPreference ty = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.select_weibo_set);
			sina = (CheckBoxPreference) findPreference("sina");
			// These lookups call equals on the map value, so the key has to be present; the wy
			// lookup compares the other way round and treats a missing entry as unchecked.
			if (XmlValue.automaticSendWeiboSetMap.get("isSinaSend")
					.equals("1"))
				sina.setChecked(true);
			else
				sina.setChecked(false);

			tx = (CheckBoxPreference) findPreference("tx");
			if (XmlValue.automaticSendWeiboSetMap.get("isTencentSend")
					.equals("1"))
				tx.setChecked(true);
			else
				tx.setChecked(false);

			wy = (CheckBoxPreference) findPreference("wy");
			if ("1".equals(XmlValue.automaticSendWeiboSetMap.get("isNeteaseSend")))
				wy.setChecked(true);
			else
				wy.setChecked(false);

			sh = (CheckBoxPreference) findPreference("sh");
			if (XmlValue.automaticSendWeiboSetMap.get("isSohuSend")
					.equals("1"))
				sh.setChecked(true);
			else
				sh.setChecked(false);

			ty = (CheckBoxPreference) findPreference("ty");
			if (XmlValue.automaticSendWeiboSetMap.get("isskylineSend")
					.equals("1"))
				ty.setChecked(true);
			else
				ty.setChecked(false);

			sina.setOnPreferenceChangeListener(this);
			tx.setOnPreferenceChangeListener(this);
			wy.setOnPreferenceChangeListener(this);
			sh.setOnPreferenceChangeListener(this);
			ty.setOnPreferenceChangeListener(this);
			
		} catch (Exception e) {
			// An exception here is passed to the shared handler, and any boxes not yet set or
			// given a listener stay that way.
			BaseActivity.exceptionHandler(e);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean res;
		try {
			// Holds only the one flag being changed, so each XML update passes a single key.
			Map<String, String> map = new HashMap<String, String>();
			if (preference.getKey().equals("sina")) {
				res = Boolean.parseBoolean(newValue.toString());
				// True only when the new value differs from the current state: an unchecked box
				// with newValue "true" gives !false == true. Repeating the current value writes
				// nothing and ends in false.
				if (!sina.isChecked() == res) {
					if (res) {
						map.put("isSinaSend", "1");
					} else {
						map.put("isSinaSend", "0");
					}
					// Returning true lets the framework store and show the new state. If the write
					// fails, control falls to the final false, so the box keeps its old state and
					// the map is left untouched.
					if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "automaticSend", map)) {
						XmlValue.automaticSendWeiboSetMap.put("isSinaSend",
								map.get("isSinaSend"));
						return true;
					}
				}
			} else if (preference.getKey().equals("tx")) {
				// Same steps as the branch above, with this box's own flag key.
				res = Boolean.parseBoolean(newValue.toString());
				if (!tx.isChecked() == res) {
					if (res) {
						map.put("isTencentSend", "1");
					} else {
						map.put("isTencentSend", "0");
					}
					if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "automaticSend", map)) {
						XmlValue.automaticSendWeiboSetMap
								.put("isTencentSend",
										map.get("isTencentSend"));
						return true;
					}
				}

			}

			else if (preference.getKey().equals("wy")) {
				res = Boolean.parseBoolean(newValue.toString());
				if (!wy.isChecked() == res) {
					if (res) {
						map.put("isNeteaseSend", "1");
					} else {
						map.put("isNeteaseSend", "0");
					}
					if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "automaticSend", map)) {
						XmlValue.automaticSendWeiboSetMap
								.put("isNeteaseSend",
										map.get("isNeteaseSend"));
						return true;
					}
				}
			} else if (preference.getKey().equals("sh")) {
				res = Boolean.parseBoolean(newValue.toString());
				if (!sh.isChecked() == res) {
					if (res) {
						map.put("isSohuSend", "1");
					} else {
						map.put("isSohuSend", "0");
					}
					if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "automaticSend", map)) {
						XmlValue.automaticSendWeiboSetMap
								.put("isSohuSend",
										map.get("isSohuSend"));
						return true;
					}
				}
			} else if (preference.getKey().equals("ty")) {
				res = Boolean.parseBoolean(newValue.toString());
				if (!ty.isChecked() == res) {
					if (res) {
						map.put("isskylineSend", "1");
					} else {
						map.put("isskylineSend", "0");
					}
					if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "automaticSend", map)) {
						XmlValue.automaticSendWeiboSetMap
								.put("isskylineSend",
										map.get("isskylineSend"));
						return true;
					}
				}
			}
		} catch (Exception e) {
			// A thrown exception is reported and the change is then rejected by the false below.
			BaseActivity.exceptionHandler(e);
		}
		return false;
	}

}
