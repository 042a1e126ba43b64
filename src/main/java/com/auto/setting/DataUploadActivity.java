/*
 * Shows a single data-upload checkbox whose state starts from XmlValue.dataUpload "isUpload" ("1"
 * means checked). A change is stored as "1" or "0" under the "data" section of resources.xml, and
 * the in-memory map is updated only if that write succeeds.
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

/*
 * 数据上传的设置
 */
public class DataUploadActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	CheckBoxPreference cbo_data_upload=null;  //数据上传复选框

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.data_upload);	
			cbo_data_upload=(CheckBoxPreference)findPreference("cbo_data_upload");
			//设置勾选状态的显示
			if (XmlValue.dataUpload.get("isUpload").equals("1")) {
				// Any isUpload value other than "1" shows the box unchecked.
				cbo_data_upload.setChecked(true);
			} else {
				cbo_data_upload.setChecked(false);
			}
			//设置数据上传复选框的监听器
			cbo_data_upload.setOnPreferenceChangeListener(this);
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
	}

	/**
	 * Returning true lets the checkbox change; false keeps its old state, so a failed XML write or
	 * an exception leaves both the box and the map as they were.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{		
		try {
			if(preference.getKey().equals("cbo_data_upload")){  //数据上传复选框的值改变的情况
				boolean res=Boolean.parseBoolean(newValue.toString());
				// Goes on only when the new value differs from the current state; for example,
				// unchecked with res true gives !false == true.
				if(!cbo_data_upload.isChecked()==res){					
					Map<String, String> map = new HashMap<String, String>();   //存储保存节点与值的关系
					if (res) {
						map.put("isUpload", "1");
					} else {
						map.put("isUpload", "0");
					}
					// data节点对应数据上传XML数据
					if (CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "data", map)) {// 更新成功
						XmlValue.dataUpload.put("isUpload", map.get("isUpload"));//把XmlValue中其对应的数据也要更新
						return true;
					}
				}
			}
		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		return false;
	}

}
