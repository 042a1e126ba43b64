/*
 * Shows a screen of list settings whose current choices come from the shared static
 * XmlValue.SYSMap, and saves each user change both to resources.xml under the app's files
 * directory and back into that map. onCreate loads the preference layout, copies each stored value
 * into its ListPreference and registers the activity as change listener; onPreferenceChange then
 * handles one key per call. A change is accepted only after the file write reports success, so a
 * failed write leaves the file, the map and the shown value as they were.
 */
package com.auto.setting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.utils.CreateXml;
import com.auto.utils.XmlValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for all eleven list settings; each field below holds the preference
 * found under the key of the same name.
 */
public class SystemChoiceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	ListPreference speedPerHour;
	ListPreference acceleration;
	ListPreference rotateSpeed;
	ListPreference restrictor;
	ListPreference momentOfTorsion;
	ListPreference coolant;
	ListPreference pressurize;
	ListPreference charge;
	ListPreference torque;
	ListPreference voltage;
	ListPreference mileage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The super call and the resource load must come before any findPreference lookup,
			// since the lookups search the hierarchy that addPreferencesFromResource builds.
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.system_choicei_set);
			speedPerHour = (ListPreference) findPreference("speedPerHour");
			// Shows the stored choice; when SYSMap has no entry for the key, the value passed is
			// null. Every setting below repeats the same find, set value, set icon steps with its
			// own key.
			speedPerHour.setValue(XmlValue.SYSMap.get("speedPerHour"));
			speedPerHour.setDialogIcon(R.drawable.ico_xiala);
			
			acceleration = (ListPreference) findPreference("acceleration");
			acceleration.setValue(XmlValue.SYSMap.get("acceleration"));
			acceleration.setDialogIcon(R.drawable.ico_xiala);
			
			rotateSpeed = (ListPreference) findPreference("rotateSpeed");
			rotateSpeed.setValue(XmlValue.SYSMap.get("rotateSpeed"));
			rotateSpeed.setDialogIcon(R.drawable.ico_xiala);
			
			restrictor = (ListPreference) findPreference("restrictor");
			restrictor.setValue(XmlValue.SYSMap.get("restrictor"));
			restrictor.setDialogIcon(R.drawable.ico_xiala);
			
			momentOfTorsion = (ListPreference) findPreference("momentOfTorsion");
			momentOfTorsion.setValue(XmlValue.SYSMap.get("momentOfTorsion"));
			momentOfTorsion.setDialogIcon(R.drawable.ico_xiala);
			
			coolant = (ListPreference) findPreference("coolant");
			coolant.setValue(XmlValue.SYSMap.get("coolant"));
			coolant.setDialogIcon(R.drawable.ico_xiala);
			
			pressurize = (ListPreference) findPreference("pressurize");
			pressurize.setValue(XmlValue.SYSMap.get("pressurize"));
			pressurize.setDialogIcon(R.drawable.ico_xiala);
			
			charge = (ListPreference) findPreference("charge");
			charge.setValue(XmlValue.SYSMap.get("charge"));
			charge.setDialogIcon(R.drawable.ico_xiala);
			
			torque = (ListPreference) findPreference("torque");
			torque.setValue(XmlValue.SYSMap.get("torque"));
			torque.setDialogIcon(R.drawable.ico_xiala);
			
			voltage = (ListPreference) findPreference("voltage");
			voltage.setValue(XmlValue.SYSMap.get("voltage"));
			voltage.setDialogIcon(R.drawable.ico_xiala);
			
			mileage = (ListPreference) findPreference("mileage");
			mileage.setValue(XmlValue.SYSMap.get("mileage"));
			mileage.setDialogIcon(R.drawable.ico_xiala);
			
			
			// Listeners are attached only after all eleven values are set from SYSMap. If any
			// lookup above throws, control jumps to the catch before this point, so none of the
			// settings is wired to save changes.
			speedPerHour.setOnPreferenceChangeListener(this);
			acceleration.setOnPreferenceChangeListener(this);
			rotateSpeed.setOnPreferenceChangeListener(this);
			restrictor.setOnPreferenceChangeListener(this);
			momentOfTorsion.setOnPreferenceChangeListener(this);
			coolant.setOnPreferenceChangeListener(this);
			pressurize.setOnPreferenceChangeListener(this);
			charge.setOnPreferenceChangeListener(this);
			torque.setOnPreferenceChangeListener(this);
			voltage.setOnPreferenceChangeListener(this);
			mileage.setOnPreferenceChangeListener(this);
		}catch (Exception e) {
			// Any failure during setup goes to the shared BaseActivity handler instead of
			// propagating out of onCreate.
			BaseActivity.exceptionHandler(e);
		}
	}
	
	/**
	 * Returns true to let the preference keep newValue, false to reject it. Each branch handles
	 * one key the same way: compare with the current value, write the new one through CreateXml
	 * with the section name setSYS, then mirror it into SYSMap.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			// Holds just the one changed key and value, so each write passes a single entry.
			Map<String, String> map = new HashMap<String, String>();
			if (preference.getKey().equals("speedPerHour")) {
				// Picking the value already shown skips the write and drops to the final return
				// false, which leaves the preference as it was. If getValue() returns null, this
				// comparison throws and the catch also yields false.
				if (!speedPerHour.getValue().equals(newValue.toString())) {
					map.put("speedPerHour", newValue.toString());
					// Writes before touching SYSMap, so the in-memory map changes only once the
					// file update succeeds. Example: with speedPerHour at "0", choosing "1" sends
					// {speedPerHour=1}; on success SYSMap maps speedPerHour to "1" and true is
					// returned.
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("speedPerHour", map.get("speedPerHour"));
						return true;
					}else {
						// A failed write rejects the change, so the list keeps its old value and
						// SYSMap is not updated.
						return false;
					}
				}
			}else if (preference.getKey().equals("acceleration")) {
				// Same flow as speedPerHour for each remaining key; only the key string differs.
				if (!acceleration.getValue().equals(newValue.toString())) {
					map.put("acceleration", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("acceleration", map.get("acceleration"));
						return true;
					}else {
						return false;
					}
					
				}
			}else if (preference.getKey().equals("rotateSpeed")) {
				if (!rotateSpeed.getValue().equals(newValue.toString())) {
					map.put("rotateSpeed", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("rotateSpeed", map.get("rotateSpeed"));
						return true;
					}else {
						return false;
					}
				}
			}else if (preference.getKey().equals("restrictor")) {
				if (!restrictor.getValue().equals(newValue.toString())) {
					map.put("restrictor", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("restrictor", map.get("restrictor"));
						return true;
					}else {
						return false;
					}
					
				}
			}else if (preference.getKey().equals("momentOfTorsion")) {
				if (!momentOfTorsion.getValue().equals(newValue.toString())) {
					map.put("momentOfTorsion", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("momentOfTorsion", map.get("momentOfTorsion"));
						return true;
					}else {
						return false;
					}
					
				}
			}else if (preference.getKey().equals("coolant")) {
				if (!coolant.getValue().equals(newValue.toString())) {
					map.put("coolant", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("coolant", map.get("coolant"));
						return true;
					}else {
						return false;
					}
				}
			}else if (preference.getKey().equals("pressurize")) {
				if (!pressurize.getValue().equals(newValue.toString())) {
					map.put("pressurize", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("pressurize", map.get("pressurize"));
						return true;
					}else {
						return false;
					}
					
				}
			}else if (preference.getKey().equals("charge")) {
				if (!charge.getValue().equals(newValue.toString())) {
					map.put("charge", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("charge", map.get("charge"));
						return true;
					}else {
						return false;
					}
				}
			}else if (preference.getKey().equals("torque")) {
				if (!torque.getValue().equals(newValue.toString())) {
					map.put("torque", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("torque", map.get("torque"));
						return true;
					}else {
						return false;
					}
				}
			}else if (preference.getKey().equals("voltage")) {
				if (!voltage.getValue().equals(newValue.toString())) {
					map.put("voltage", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("voltage", map.get("voltage"));
						return true;
					}else {
						return false;
					}
				}
			}else if (preference.getKey().equals("mileage")) {
				if (!mileage.getValue().equals(newValue.toString())) {
					map.put("mileage", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() +"/data/resources.xml", "setSYS", map)) {
						XmlValue.SYSMap.put("mileage", map.get("mileage"));
						return true;
					}else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			// Exceptions, such as the null comparison above, end here and fall through to return
			// false.
			BaseActivity.exceptionHandler(e);
		}
		// Also reached for an unchanged value or a key no branch matches; both leave the
		// preference unchanged.
		return false;
	}
}
