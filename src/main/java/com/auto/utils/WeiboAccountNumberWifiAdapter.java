/*
 * A list adapter that builds one row view per position from the text in a wrapped ArrayAdapter and
 * picks the layout by position. Position 0 gets a plain text row and position 1 gets a text row
 * with a checkbox. Every later position gets a text row from the text_xiala_set layout. Each row
 * is inflated once and kept in a position-keyed map; later calls return that same view and never
 * use convertView.
 */
package com.auto.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.auto.activity.R;

import java.util.HashMap;
import java.util.Map;

public class WeiboAccountNumberWifiAdapter extends BaseAdapter {

    /**
     * Cache of built rows keyed by position. It is never cleared, so it keeps every row shown so
     * far.
     */
    Map<Integer, View> map = new HashMap<Integer, View>();

    private Context context;

    private ArrayAdapter<CharSequence> arrayAdapter;

    public WeiboAccountNumberWifiAdapter(Context context, ArrayAdapter<CharSequence> arrayAdapter) {
        this.context = context;
        this.arrayAdapter = arrayAdapter;
    }

    @Override
    public int getCount() {
        return arrayAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the cached row View, not the data item, and null for a position whose row
        // getView has not built yet.
        return map.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cache hit returns the old view unchanged, so text changed in arrayAdapter later is not
        // shown for rows already built.
        View rowView = map.get(position);
        if (rowView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            if (position == 0) {
                rowView = layoutInflater.inflate(R.layout.text_set,
                        null);
                TextView txt = (TextView) rowView.findViewById(R.id.btn_txt_set);
                txt.setText(arrayAdapter.getItem(position).toString());
            } else if (1 == position) {
                rowView = layoutInflater.inflate(R.layout.text_cbo_set,
                        null);
                TextView txt = (TextView) rowView.findViewById(R.id.txt_cbo_set);
                txt.setText(arrayAdapter.getItem(position).toString());
                CheckBox cb = (CheckBox) rowView.findViewById(R.id.btn_cbo_set);
                // Unchecked only when the row is first built. After that, the cached view keeps
                // whatever state the user set.
                cb.setChecked(false);
                cb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        // Prints the checkbox's new state to standard output; nothing else reacts
                        // to the click.
                        System.out.println("------" + cb.isChecked());
                    }
                });
            } else {
                rowView = layoutInflater.inflate(R.layout.text_xiala_set,
                        null);
                TextView txt = (TextView) rowView.findViewById(R.id.txt_xiala);
                txt.setText(arrayAdapter.getItem(position).toString());
            }
            map.put(position, rowView);
        }

        return rowView;
    }
}
