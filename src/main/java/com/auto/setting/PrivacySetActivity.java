/*
 * Shows two list preferences for privacy options and keeps them in step with the shared
 * XmlValue.privateSetMap and the setPrivate node of resources.xml under the app's files directory.
 * onCreate loads each list's value from the map. onPreferenceChange writes a changed value to the
 * XML file first, and updates the map and accepts the change only when that write succeeds.
 */
package com.auto.setting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.utils.CreateXml;
import com.auto.utils.XmlValue;

import java.util.HashMap;
import java.util.Map;

public class PrivacySetActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Held as fields so onPreferenceChange can compare the incoming value with the one currently
	 * shown.
	 */
	ListPreference car_number_list;
	ListPreference owner_name_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.privacy_set);
			PreferenceManager preferenceManager = getPreferenceManager();
			car_number_list = (ListPreference) preferenceManager
					.findPreference("car_number_list");
			car_number_list.setOnPreferenceChangeListener(this);
			// The map keys carNumber and ownerName differ from the preference keys, and
			// onPreferenceChange uses the same pairing.
			car_number_list.setValue(XmlValue.privateSetMap.get("carNumber"));

			owner_name_list = (ListPreference) preferenceManager
					.findPreference("owner_name_list");
			owner_name_list.setOnPreferenceChangeListener(this);
			owner_name_list.setValue(XmlValue.privateSetMap.get("ownerName"));

			

		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			// Only a value different from the current one is saved, so choosing the already
			// selected entry skips the file write.
			if (pref.getKey().equals("car_number_list")
					&& !car_number_list.getValue().equals(newValue.toString())) {
				map.put("carNumber", newValue.toString());
				System.out.println(map);
				if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/"
						+ "resources.xml", "setPrivate", map)) {
					XmlValue.privateSetMap.put("carNumber",
							map.get("carNumber"));
					return true;
				} else {
					return false;
				}
			} else if (pref.getKey().equals("owner_name_list")
					&& !owner_name_list.getValue().equals(newValue.toString())) {
				map.put("ownerName", newValue.toString());
				if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/"
						+ "resources.xml", "setPrivate", map)) {
					XmlValue.privateSetMap.put("ownerName",
							map.get("ownerName"));
					return true;
				} else {
					return false;
				}
			} 

		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		// Reached for an unchanged value, any other key or an exception, and false makes the list
		// keep its old value.
		return false;
	}

}
