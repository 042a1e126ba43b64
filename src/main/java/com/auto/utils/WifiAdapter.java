/*
 * A list adapter over the items of a wrapped ArrayAdapter that uses the same position-keyed row
 * cache as WeiboAccountNumberWifiAdapter. The last position gets a layout with a button, and every
 * other position gets a text row showing that item. convertView is never reused, so each position
 * is inflated once.
 */
package com.auto.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.auto.activity.R;

import java.util.HashMap;
import java.util.Map;

public class WifiAdapter extends BaseAdapter{
	
	Map<Integer, View> map = new HashMap<Integer, View>();
	
	private Context context;
	
	private ArrayAdapter<CharSequence> arrayAdapter;
	
	public WifiAdapter(Context context,ArrayAdapter<CharSequence> arrayAdapter){
		this.context=context;
		this.arrayAdapter=arrayAdapter;
	}

	@Override
	public int getCount() {
		return arrayAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return map.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=map.get(position);
		if(rowView==null){
			LayoutInflater layoutInflater= LayoutInflater.from(context);
			// Only the last position gets the button row. With 4 items, positions 0 to 2 show text
			// and position 3 shows the button, and with 1 item the only row is the button. That
			// row never shows its item's text.
			if(arrayAdapter.getCount()-1==position){
				rowView=layoutInflater.inflate(R.layout.wifi_set_btn,null);
				Button btn=(Button)rowView.findViewById(R.id.btn_set);
				btn.setOnClickListener(new test_wifi());
				
			}else{
				rowView=layoutInflater.inflate(R.layout.text_xiala_set, null);
				TextView txt=(TextView)rowView.findViewById(R.id.txt_xiala);
				txt.setText(arrayAdapter.getItem(position).toString());
			}
			map.put(position, rowView);
		}
		
		return rowView;
	}
	/**
	 * An inner, non-static listener, so it keeps a reference to its adapter. Its click only prints
	 * to standard output.
	 */
	class test_wifi implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			System.out.println(111);
		}

	}
}
