/*
 * Builds a settings screen with the app version, the logged-in user and score, a logout entry, an
 * assist-test entry and an auto-connect checkbox tied to a saved vehicle. State is shared through
 * static maps in XmlValue, resources.xml under the files directory, and the t_user and t_vin
 * tables of BaseActivity.db, where IsLogin "0" marks the current user. onCreate reads this state
 * to set titles and the checkbox. onPreferenceChange writes settings to the XML file and then to
 * the maps, and onPreferenceClick handles logout and opens other screens.
 */
package com.auto.setting;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.auto.activity.AssistActivity;
import com.auto.activity.BaseActivity;
import com.auto.activity.DebugActivity;
import com.auto.activity.MainActivity;
import com.auto.activity.R;
import com.auto.bean.Version;
import com.auto.utils.CreateXml;
import com.auto.utils.SoftwareUpdateHelper;
import com.auto.utils.XmlValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SoftwareSetActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	ListPreference language;
	PreferenceScreen AboutUs;
	PreferenceScreen PidTestPreferenceScreen;
	PreferenceScreen userScorePreferenceScreen;
	CheckBoxPreference connectionSettings;
	PreferenceScreen exitLoginPreferenceScreen;
	/**
	 * Holds the latest dialog from the auto-connect flow so a list item click can close it.
	 */
	AlertDialog dialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.software_set);
			AboutUs = (PreferenceScreen) findPreference("AboutUs");//版本 **
			SoftwareUpdateHelper suh = new SoftwareUpdateHelper();
			// The version shown comes from the bundled version XML resource, parsed by
			// SoftwareUpdateHelper.
			Version localVersion = suh.parseXml(getResources().getXml(R.xml.version));
			
			AboutUs.setTitle("当前版本："+localVersion.getVersionNum());
			AboutUs.setOnPreferenceClickListener(SoftwareSetActivity.this);
			
			getPreferenceManager();

			exitLoginPreferenceScreen = (PreferenceScreen) findPreference("exitLogin");//注销登陆 *
			exitLoginPreferenceScreen.setOnPreferenceClickListener(SoftwareSetActivity.this);
			
			PidTestPreferenceScreen = (PreferenceScreen) findPreference("AssistTest");
			PidTestPreferenceScreen.setOnPreferenceClickListener(SoftwareSetActivity.this);
			// Title becomes the resource title plus " : name (score)". Both helpers query t_user
			// for the row with IsLogin "0" and give empty text when there is none.
			exitLoginPreferenceScreen.setTitle(exitLoginPreferenceScreen.getTitle() +" : "+GetUserName()+" ("+GetUserScore()+")");
			
			connectionSettings = (CheckBoxPreference) findPreference("connectionSettings");
			connectionSettings.setOnPreferenceChangeListener(SoftwareSetActivity.this);
			
			// Checked only when auto-connect is "1" and a VIN other than the text "NULL" is
			// stored. Otherwise the box is cleared, and a stored flag of "1" is reset to "0",
			// first in the file and then in the map.
			if("1".equals(XmlValue.connectionSettingsMap.get("autoConnect"))&&!"NULL".equals(XmlValue.connectionSettingsMap.get("autoConnectVIN"))){
				connectionSettings.setChecked(true);
				connectionSettings.setSummary("自动连接："+XmlValue.connectionSettingsMap.get(XmlValue.autoConnectVIN));
			}else{
				connectionSettings.setChecked(false);
				connectionSettings.setSummary("您还未选择要自动连接的VIN码");
				if("1".equals(XmlValue.connectionSettingsMap.get(XmlValue.autoConnect))){
					Map<String, String> map = new HashMap<String, String>();
					map.put(XmlValue.autoConnect, "0");
					if (CreateXml.xmlUpdateDemo(getFilesDir()+ "/data/resources.xml", XmlValue.connectionSettings, map)) {
						XmlValue.connectionSettingsMap.put(XmlValue.autoConnect,map.get(XmlValue.autoConnect));
					}
				}
			}
			
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			
			Map<String, String> map = new HashMap<String, String>();
			if (preference.getKey().equals("language_list")) {

				// Writes the language only when the chosen value differs from the current one;
				// returning true lets the list keep it.
				if (!language.getValue().equals(newValue.toString())) {
					map.put("languageValue", newValue.toString());
					if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "language", map)) {
						XmlValue.languageMap.put("languageValue",map.get("languageValue"));
						return true;
					}
				}
			} else  if (preference.getKey().equals("connectionSettings")) {
				boolean res = Boolean.parseBoolean(newValue.toString());
				// Acts only on a real change. Turning the box on never returns true: it opens a
				// vehicle picker, and the box is checked later from the item click. Turning it off
				// writes autoConnect "0" and returns true.
				if (!connectionSettings.isChecked() == res) {
					
					if (res) {
						String[] col = { "VinCode", "Brand", "CarSeries","CarNumber" };
						// Reads every saved vehicle. The four arrays below are parallel, one slot
						// per row, filled in cursor order.
						Cursor cur = BaseActivity.db.query("t_vin", col, "", null, null,null, null);
						final String[] array = new String[cur.getCount()];
						final String[] arrayValue = new String[cur.getCount()];
						final String[] arrayVin = new String[cur.getCount()];
						final boolean[] arraySelect = new boolean[cur.getCount()];
						cur.moveToFirst();
						int i = 0;
						while (!cur.isAfterLast()) {
							String value = cur.getString(0);
							if (value == null) {
								value = "";
							}
							boolean isSelect = false;
							// Marks the row whose raw VIN equals the stored auto-connect VIN; the
							// comparison uses the value before upper-casing.
							if (XmlValue.connectionSettingsMap.get(XmlValue.autoConnectVIN).equals(value)) {
								isSelect = true;
							} else {
								isSelect = false;
							}
							arrayVin[i] = value.toUpperCase();
							arraySelect[i] = isSelect;

							value = cur.getString(1);// 品牌
							if (value == null || "null".equals(value)) {
								value = "";
							}
							// The title is brand plus series when a brand exists, else the raw
							// VIN; a null or "null" series is left out. Example: brand "B", series
							// "S", plate "P1" and VIN "ab1" give title "B S" and subtitle
							// "(P1)AB1". With no plate, the subtitle is a fixed placeholder in
							// parentheses followed by the VIN.
							if ("".equals(value)) {
								value = cur.getString(0);
							} else {
								if (cur.getString(2) != null
										&& !"null".equals(cur.getString(2)))// 车系
									value += " " + cur.getString(2);

							}
							array[i] = value;
							value = cur.getString(3);// 车牌
							if ((value == null) || ("".equals(value))) {
								value = "(未知车牌)";
							} else {
								value = "(" + value + ")";
							}
							arrayValue[i] = value + arrayVin[i];
							i++;
							cur.moveToNext();
						}

						
						
						LayoutInflater layoutInflater = LayoutInflater.from(SoftwareSetActivity.this);
						
						View view = layoutInflater.inflate(R.layout.set_list, null);
						ListView listView = (ListView) view.findViewById(R.id.listViewSet);
						
						ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
						
						for (int j = 0; j < array.length; j++) {
							HashMap<String, Object> v = new HashMap<String, Object>();
							v.put("txt", array[j]);
							v.put("txt_vin", arrayValue[j]);
							v.put("txt_select", arraySelect[j]);
							list.add(v);
						}
						// The three keys feed two text views and the radio button of each row,
						// matched by position in the two arrays.
						SimpleAdapter listAdapter = new SimpleAdapter(SoftwareSetActivity.this, list,
								R.layout.list_vin_select, new String[] { "txt","txt_vin","txt_select" }, 
														new int[] { R.id.txt_qice_set,R.id.txt_vin_set,R.id.rdo_vin_set });
						listView.setAdapter(listAdapter);
						

						
						
						// A tap closes the dialog and saves autoConnect "1" with that row's
						// upper-cased VIN. The maps, checkbox and summary change only after the
						// write succeeds.
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							RadioButton rdo_vin_set = null;
							@Override
							public void onItemClick(AdapterView<?>  parent, View view,
									int position, long id) {
								rdo_vin_set = (RadioButton) view.findViewById(R.id.rdo_vin_set);
								rdo_vin_set.setSelected(!rdo_vin_set.isChecked());
								
								System.out.println(!rdo_vin_set.isChecked());
								if (dialog != null) {
									dialog.dismiss();
								}
								
								
								Map<String, String> map = new HashMap<String, String>();
								map.put(XmlValue.autoConnect, "1");
								map.put(XmlValue.autoConnectVIN, arrayVin[position]);
								if (CreateXml.xmlUpdateDemo(getFilesDir()+ "/data/resources.xml", XmlValue.connectionSettings, map)) {
									XmlValue.connectionSettingsMap.put(XmlValue.autoConnect,map.get(XmlValue.autoConnect));
									XmlValue.connectionSettingsMap.put(XmlValue.autoConnectVIN,map.get(XmlValue.autoConnectVIN));
									connectionSettings.setChecked(true);
									connectionSettings.setSummary("自动连接："+XmlValue.connectionSettingsMap.get(XmlValue.autoConnectVIN));
								}
								
							
							}
						});
						
						// With no saved vehicles a notice is shown instead of the list, and the
						// box stays unchecked because this path returns false.
						if (array.length == 0) {
							dialog = new AlertDialog.Builder(SoftwareSetActivity.this)
									.setTitle("提示").setMessage("您还未保存您的VIN码")
									.setNegativeButton("取消", null).show();

						} else {
							
							dialog = new AlertDialog.Builder(SoftwareSetActivity.this)
									.setTitle("请选择您的车").setView(view)
									.setNegativeButton("取消", null).show();
						}
						
					}else{
						// Turning off clears only the flag; the stored VIN is kept for later.
						map.put(XmlValue.autoConnect, "0");
						if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", XmlValue.connectionSettings, map)) {
							XmlValue.connectionSettingsMap.put(XmlValue.autoConnect, map.get(XmlValue.autoConnect));
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Logout sets IsLogin to "1" on rows marked "0", raises MainActivity.isLogout and closes
		// this screen.
		if (preference.getKey().equals("exitLogin")) {
			ContentValues values = new ContentValues();
			values.put("IsLogin", "1");
			BaseActivity.db.update("t_user", values, "IsLogin=?",new String[] { "0" });
			MainActivity.isLogout=true;
			finish();
		} 
		else if (preference.getKey().equals("AssistTest")) {
			Intent it = new Intent(this, AssistActivity.class);
			startActivity(it);
		} 
		// A plain if, but the keys differ, so only one branch acts per click. The bitwise |
		// evaluates every comparison, so the user name is queried four times.
		if (preference.getKey().equals("AboutUs")) {
			// Only these accounts may open the debug screen
			if("tester01".equals(GetUserName())|"tester02".equals(GetUserName())|"tester03".equals(GetUserName())|"tester04".equals(GetUserName())){
				Intent it = new Intent(this, DebugActivity.class);
				startActivity(it);
			}
		}
		// Returns false for every key, so the framework's default click handling still runs.
		return false;
	}

	
	
	
	/**
	 * Takes Integral from the first row whose IsLogin is "0". The result is empty when no row
	 * matches, and a null, "null" or empty value becomes "0".
	 */
	private String GetUserScore() {
		Cursor cur = BaseActivity.db.query("t_user", new String[] { "Integral" }, "IsLogin=?", new String[] { "0" }, null, null, null);
		String userScore = "";
		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			 userScore = cur.getString(0);
			if (userScore == null || "null".equals(userScore)
					|| "".equals(userScore))
				userScore = "0";
		}
		return userScore;
	}
	/**
	 * Returns "" when no user is logged in; a null column value is returned as null, which the
	 * debug-screen check treats as a non-matching name.
	 */
	private String GetUserName() {
		
		Cursor cur = BaseActivity.db.query("t_user", new String[] { "UserName"}, "IsLogin=?", new String[] { "0" }, null, null, null);
		String UserName="";
		if (cur.getCount()!=0) {
			
			cur.moveToFirst();
		if (!cur.isAfterLast()) {
			UserName = cur.getString(0);
			if (UserName == null || "null".equals(UserName)
					|| "".equals(UserName))
				return UserName;
		}
		}
		return UserName;
	}
}
