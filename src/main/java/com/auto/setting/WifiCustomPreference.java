/*
 * Provides a preference row that is drawn from the set_btn layout instead of the default one. Once
 * the row is bound, tapping its button shows a toast and then a dialog for a Wifi connection test,
 * and both dialog buttons only close the dialog.
 */
package com.auto.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;

public class WifiCustomPreference extends Preference {

    private Button btn= null;
    /**
     * Only the two-argument constructor stores this field, and the toast and dialog in onBindView
     * use it.
     */
    private Context context;
    public WifiCustomPreference(Context context)  {
        super(context);
    }
    public WifiCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }
    public WifiCustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected View onCreateView(ViewGroup parent) {
    	return LayoutInflater.from(getContext()).inflate(R.layout.set_btn, parent, false);    
    } 
    /**
     * Attaches the click listener each time the row is bound, then lets super.onBindView bind the
     * standard preference views.
     */
    protected void onBindView(View view) {
    	try{
	    	btn = (Button)view.findViewById(R.id.btn_set);
	    	btn.setOnClickListener(new View.OnClickListener(){
	    		@Override
				public void onClick(View v) {
					Toast.makeText(context, "Wifi连接测试", Toast.LENGTH_LONG).show();
					new AlertDialog.Builder(context)
						.setIcon(R.drawable.ico_xiala)
						.setTitle("Wifi连接测试")
						.setPositiveButton("确定", null)
						.setNegativeButton("取消", null)
						.show();
				}
	    		
	    	});
    	}catch(Exception e){
    		BaseActivity.exceptionHandler(e);
    	}
        super.onBindView(view);     
    }
}
