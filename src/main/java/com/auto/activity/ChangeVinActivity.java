/*
 * Lists vehicles from t_vin, most recently used first, and makes the tapped one the current
 * vehicle. rows feeds the list adapter and vins holds the VIN at the same index, so a tap position
 * maps directly to a VIN. useVin writes the choice to the database, the in-memory car info and
 * resources.xml, then closes the screen.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.auto.utils.CreateXml;
import com.auto.utils.DateTime;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.XmlValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 切换车辆：列出保存过的车辆（t_vin），点一辆设为当前车辆。
 */
public class ChangeVinActivity extends Activity {

	/**
	 * Kept in the same order as the adapter rows.
	 */
	private ArrayList<String> vins = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vin_list);
		MyApplication.getInstance().addActivity(this);
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Cursor c = DbUtils.getDb(this).rawQuery("select VinCode,Brand,CarSeries,CarNumber from t_vin order by LastUseTime desc", null);
		while (c.moveToNext()) {
			String vin = DbUtils.getStr(c, "VinCode");
			// Rows without a VIN are left out of both lists, so their indexes stay aligned.
			if (vin == null) {
				continue;
			}
			String title = "未知车型";
			// Without a brand, the title stays the unknown-model text. A null series adds nothing
			// after the brand.
			if (DbUtils.getStr(c, "Brand") != null && DbUtils.getStr(c, "Brand").length() > 0) {
				title = DbUtils.getStr(c, "Brand") + " " + (DbUtils.getStr(c, "CarSeries") == null ? "" : DbUtils.getStr(c, "CarSeries"));
			}
			String number = DbUtils.getStr(c, "CarNumber");
			HashMap<String, String> row = new HashMap<String, String>();
			// A plate number, if present, is appended in full-width parentheses.
			row.put("title", title + (number == null || number.length() == 0 ? "" : "（" + number + "）"));
			// The current vehicle is marked by comparing against the VIN in XmlValue.CarInfoMap.
			row.put("vin", vin.equals(XmlValue.CarInfoMap.get("Vin")) ? vin + "  当前车辆" : vin);
			rows.add(row);
			vins.add(vin);
		}
		DbUtils.close(c);
		if (vins.isEmpty()) {
			GeneralHelper.toastShort(this, "暂无车辆信息！");
		}
		ListView list = (ListView) findViewById(R.id.vin_list);
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.list_vin_template, new String[] { "title", "vin" },
				new int[] { R.id.txt_qice_set, R.id.txt_vin_set }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				useVin(vins.get(position));
			}
		});
	}

	/** 设为当前车辆：最近使用时间、车辆信息和resources.xml里的当前VIN */
	private void useVin(String vin) {
		ContentValues cv = new ContentValues();
		// Updating LastUseTime moves this vehicle to the top of the list next time.
		cv.put("LastUseTime", DateTime.getTimeString());
		DbUtils.getDb(this).update("t_vin", cv, "VinCode is ?", new String[] { vin });
		XmlValue.CarInfoMap.put("Vin", vin);
		DbUtils.setCarInfo2(vin);
		Map<String, String> map = new HashMap<String, String>();
		map.put("Vin", vin);
		// Only the Vin entry of the carInfo node is written to resources.xml.
		CreateXml.xmlUpdateDemo(getFilesDir() + "/data/resources.xml", "carInfo", map);
		GeneralHelper.toastShort(this, "已切换到：" + vin);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
