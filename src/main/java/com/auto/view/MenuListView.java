/*
 * A ListView that fills itself with a fixed side menu of nine rows, each an icon plus a label.
 * Both constructors build one map per row from the parallel items and icons arrays, then bind the
 * list to the item_menu_list row layout through a SimpleAdapter. initData must run before
 * setMenuAdapter because the adapter is handed the data list it creates.
 */
package com.auto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.auto.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuListView extends ListView {
	
	private SimpleAdapter menuAdapter;
	private List<HashMap<String,Object>> data;
	
	/**
	 * items and icons pair up by index. initData loops to items.length and reads icons at the same
	 * index, so icons must be at least as long as items or the loop throws.
	 */
	private String[] items = {"首页","我的车辆","汽车导航","汽车体检","实时油耗","违章查询","性能测试","专业测评","系统设置"};
	
	private int[] icons = {R.drawable.ic_mian_v3_home,
			R.drawable.ic_mian_v3_my_car,
			R.drawable.ic_mian_v3_travel,
			R.drawable.ic_mian_v3_check,
			R.drawable.ic_mian_v3_oil,
			R.drawable.ic_mian_v3_peccancy,
			R.drawable.ic_mian_v3_profession,
			R.drawable.ic_mian_v3_ciping,
			R.drawable.ic_mian_v3_set,
	};
	
	/**
	 * Position k of from maps to the view id at position k of to. These keys must match the ones
	 * put into each row map in initData, or that view stays empty.
	 */
	private String[] from = {"menu_icon","menu_name"};
	private int[] to = {R.id.iv_item_menu_icon,R.id.tv_item_menu_name};


	public MenuListView(Context context) {
		super(context);
		initData();
		setMenuAdapter(context);
	}

	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
		setMenuAdapter(context);
	}
	
	
	/**      		 初始化数据   	         */  
	private void initData() {
		data = new ArrayList<HashMap<String,Object>>();
		
		for(int i=0;i<items.length;i++) {
			// A fresh map per row, e.g. row 0 holds the home icon under menu_icon and the first
			// label under menu_name.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("menu_icon", icons[i]);
			map.put("menu_name", items[i]);
			data.add(map);
		}
	}
	
	
	/**      	设置适配器        	         */ 
	private void setMenuAdapter(Context context) {
		menuAdapter = new SimpleAdapter(context, data, R.layout.item_menu_list, from, to);
		this.setAdapter(menuAdapter);
	}
}
