/*
 * Edits the Wifi ip and port as two text preferences from R.xml.wifi_set, filled from
 * XmlValue.wifiMap. A change is accepted only after it has been written to the wifi node of
 * resources.xml, and wifiMap is then updated to match. Returning false from the change listener
 * keeps the old text in the preference.
 */
package com.auto.setting;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.utils.CreateXml;
import com.auto.utils.XmlValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Wifi设置Frame
 *
 */
public class WifiSetActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	
	EditTextPreference ip;
	EditTextPreference port;
	
	WifiCustomPreference customPreference = null;//Wifi连接测试	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.wifi_set);
			port = (EditTextPreference) findPreference("port");
			ip = (EditTextPreference) findPreference("ip");
			ip.setDialogIcon(R.drawable.ico_xiala);
			port.setDialogIcon(R.drawable.ico_xiala);
			ip.setOnPreferenceChangeListener(this);
			port.setOnPreferenceChangeListener(this);
			
			// The string "NULL" in wifiMap marks an unset value and is shown as an empty field.
			String value = XmlValue.wifiMap.get("ip");
			if("NULL".equals(value))			
				value = "";
			ip.setText(value);
			
			value = XmlValue.wifiMap.get("port");
			if("NULL".equals(value))
				value = "";
			port.setText(value);
		}catch(Exception e){
			BaseActivity.exceptionHandler(e);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			// Returning true lets the EditTextPreference store the new text. An unchanged value
			// returns false, so nothing is written.
			if (preference.getKey().equals("ip")) {
				if (!ip.getText().toString().equals(newValue.toString())) {
					map.put("ip", newValue.toString());
					boolean res = CreateXml.xmlUpdateDemo(getFilesDir()+ "/data/resources.xml", "wifi", map);
					if (res) {
						XmlValue.wifiMap.put("ip", newValue.toString());
						return true;
					} else {
						return false;
					}
				}
				return false;
			} else if (preference.getKey().equals("port")) {
				// An unchanged port falls through to the final return false.
				if (!port.getText().toString().equals(newValue.toString())) {
					map.put("port", newValue.toString());
					boolean res = CreateXml.xmlUpdateDemo(getFilesDir()+ "/data/resources.xml", "wifi", map);
					if (res) {
						XmlValue.wifiMap.put("port", newValue.toString());
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		// Reached for other keys, an unchanged port, or an exception, so the change is rejected.
		return false;
	}
	
}
