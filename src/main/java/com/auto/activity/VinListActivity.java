/*
 * Lets the user pick a stored VIN, or choose manual entry, and returns the choice to the caller as
 * an activity result. Stored vehicles are read from t_vin, newest LastUseTime first, into a
 * two-column list. A second list holds a single "manual input" entry. Tapping a 17-character VIN
 * returns RESULT_OK with vinCode and isByHandInput "0", tapping the manual entry returns result
 * code 1, and leaving any other way returns RESULT_CANCELED.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.auto.utils.GeneralHelper;

import java.util.ArrayList;
import java.util.HashMap;

/* 
 * VIN码选择窗口
 */
public class VinListActivity extends Activity {
    // Member fields
    private SimpleAdapter mVinArrayAdapter;
    private ArrayAdapter<String> mOperateArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Setup the window
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.win_vin_list);
            // This default result stands if the user backs out without choosing.
            setResult(Activity.RESULT_CANCELED);

            // Rows are added to this list, which backs the adapter, later in onCreate before the
            // list is first drawn.
            ArrayList<HashMap<String, String>> mVinArray = new ArrayList<HashMap<String, String>>();
            // 车辆列表的Adapter：如“桑塔纳2000”
            mVinArrayAdapter = new SimpleAdapter(this, mVinArray, R.layout.list_vin_template, new String[]{"txt_qice_set", "txt_vin_set"}, new int[]{
                    R.id.txt_qice_set, R.id.txt_vin_set});

            // 操作的Adapter：如“手动输入VIN码”
            mOperateArrayAdapter = new ArrayAdapter<String>(this, R.layout.edit_vin_template);

            // 车辆列表
            final ListView vin_list = (ListView) findViewById(R.id.vin_list);
            vin_list.setAdapter(mVinArrayAdapter);
            // 操作列表
            final ListView list_operate = (ListView) findViewById(R.id.list_operate);
            list_operate.setAdapter(mOperateArrayAdapter);
            mOperateArrayAdapter.add("手动输入VIN码");
            list_operate.setOnItemClickListener(mOperateClickListener);

            // 按最近使用时间显示车辆记录
            Cursor localCursor = BaseActivity.db.rawQuery("SELECT * FROM t_vin ORDER BY LastUseTime DESC", null);

            // The VIN click listener is attached only when rows exist, so the placeholder row with
            // an empty VIN cannot be selected.
            if (localCursor.getCount() > 0) {
                vin_list.setOnItemClickListener(mVinClickListener);
                while (localCursor.moveToNext()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // A Brand that is non-empty and not "null" gives "Brand " plus CarSeries when
                    // usable; for example Brand "X" with a null series gives "X ". Otherwise the
                    // fallback title is used.
                    String titleStr = "未知";
                    if (localCursor.getString(localCursor.getColumnIndex("Brand")) != null
                            && !localCursor.getString(localCursor.getColumnIndex("Brand")).equals("")
                            && !localCursor.getString(localCursor.getColumnIndex("Brand")).equals("null")) {
                        titleStr = localCursor.getString(localCursor.getColumnIndex("Brand")) + " ";
                        if (localCursor.getString(localCursor.getColumnIndex("CarSeries")) != null
                                && !localCursor.getString(localCursor.getColumnIndex("CarSeries")).equals("null")) {
                            titleStr += localCursor.getString(localCursor.getColumnIndex("CarSeries"));
                        }
                    }
                    map.put("txt_qice_set", titleStr);
                    map.put("txt_vin_set", localCursor.getString(localCursor.getColumnIndex("VinCode")));
                    mVinArray.add(map);
                }
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("txt_qice_set", "未发现车辆信息");
                map.put("txt_vin_set", "");
                mVinArray.add(map);
            }
        } catch (Exception e) {
            // Any failure during setup goes to the shared handler, and the window stays open with
            // whatever was already built.
            BaseActivity.exceptionHandler(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared shown flag each time this window is destroyed, whichever way it
        // closed.
        BaseActivity.vin_Win_IsShow = false;
    }

    private AdapterView.OnItemClickListener mVinClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            LinearLayout tmpLinearLayout = (LinearLayout) v;
            // The row view must be a LinearLayout whose child at index 1 is the VIN text.
            TextView vinTextView = (TextView) tmpLinearLayout.getChildAt(1);
            String vin = vinTextView.getText().toString();
            // 只有长度为17的VIN码才可选择
            if (vin.length() == 17) {
                // The shared flag is set only on this successful path, before the result is
                // returned.
                BaseActivity.isSelectedExistVin = true;
                Intent data = new Intent();
                data.putExtra("isByHandInput", "0"); // 1,手动输入;0,选择的现有车型
                data.putExtra("vinCode", vin);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                GeneralHelper.toastShort(VinListActivity.this, "请选择一个正确的VIN码...");
            }
        }
    };

    private AdapterView.OnItemClickListener mOperateClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // The item is identified by its text, which must equal the string added to the operate
            // adapter. Result code 1 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so
            // the caller can tell manual entry apart.
            String operate = ((TextView) v).getText().toString();
            if (operate.equals("手动输入VIN码")) {
                Intent intent1 = new Intent();
                setResult(1, intent1);
                finish();
            }
        }
    };
}
