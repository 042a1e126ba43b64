/*
 * Draws a custom preference row with a code field, a query button and a result text, and looks up
 * the code's explanation over HTTP. The button checks the input and the network, sets isQuery,
 * shows a wait dialog and runs runs on a new thread. runs stores the result in CodeContent, and
 * handler copies the static texts back into the views. Static fields hold the views and texts so a
 * rebind of the row can restore them and QueryFaultCodeActivity can reset them.
 */
package com.auto.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GetXmlValue;

import java.util.Map;

public class QueryFaultCodeCustomPreference extends Preference {
	private Context context;
	public static TextView txt = null;
	public static EditText texCode = null;
	public static Button btnQuery = null;
	/**
	 * These survive view recreation, because onBindView and handler write them back into the field
	 * and the result text.
	 */
	public static String CodeContent = "";
	public static String CodeValue = "";
	public static boolean getFocus = false;
	/**
	 * True while a lookup is in progress, and clicks are ignored until runs or the back key clears
	 * it.
	 */
	public static boolean isQuery = false;
	AlertDialog Datadialog = null;
	Toast toast = null;
	Thread thread = null;
	String httpUrl = "";

	public QueryFaultCodeCustomPreference(Context context) {
		super(context);
	}

	/**
	 * Only this constructor stores context, which the click handler uses for its Toasts and wait
	 * dialog.
	 */
	public QueryFaultCodeCustomPreference(Context context,
			AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}

	public QueryFaultCodeCustomPreference(Context context,
			AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	// 重载onBindView方法
	@Override
	protected void onBindView(View view) {
		try {
			txt = ((TextView) view
					.findViewById(R.id.txt_fault_code_info));
			texCode = ((EditText) view
					.findViewById(R.id.txt_fault_code));
			btnQuery = ((Button) view
					.findViewById(R.id.btn_query));
			texCode.setText(CodeValue);
			txt.setText(CodeContent);
			// Any focus change snapshots both texts and sets getFocus, so the next onBindView puts
			// focus back on the code field.
			texCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					CodeContent = txt.getText().toString();
					CodeValue = texCode.getText().toString();
					getFocus = true;
				}
			});
			btnQuery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String value = texCode.getText().toString().trim();
					// The input is trimmed first, so a code of only spaces counts as empty.
					if("".equals(value)){
						if (toast != null)
							toast.cancel();
						toast = Toast.makeText(context,
								"请填写故障码", Toast.LENGTH_LONG);
						toast.show();
						return;
					}
					
					if (!isQuery) {
						if (GeneralHelper.isNetworkUnavailable(context)) {
							toast = Toast.makeText(context,
									"请求数据失败,请检查网络", Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						isQuery = true;
						Datadialog = new AlertDialog.Builder(context).setTitle(
								"正在获取数据请稍后...").show();
						// The trimmed code is escaped with Uri.encode before being appended as the
						// code parameter.
						httpUrl = "http://faultcodes.example/json/doFaultCodeJson.action?action=faultcode_json&code="
								+ Uri.encode(texCode.getText().toString().trim());						
						thread = new Thread(runs);
						thread.start();
					}
				}
			});

		} catch (Exception e) {
			BaseActivity.exceptionHandler(e);
		}
		super.onBindView(view);
		// Runs after super.onBindView so focus is requested on the bound field, and the flag is
		// reset so this happens only once.
		if(getFocus){
	    	texCode.setFocusable(true);
			texCode.requestFocus();
			texCode.setFocusableInTouchMode(true);
	    	getFocus = false;
	    }
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * constructs this preference.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			texCode.setText(CodeValue);
			txt.setText(CodeContent);
			handler.removeCallbacks(runs);
		}
	};
	
	// 在后台线程中查询故障码说明
	Runnable runs = new Runnable() {
		public void run() {
			try {
				Map<String, String> map = GetXmlValue.getFaultCode(httpUrl);
				if(map == null || map.size() == 0){
					CodeContent = "没有找到相关信息";
				}else{
					// chinaExplain wins when non-empty: for chinaExplain "" and englishExplain "E"
					// the result is "E", and with both missing it is null.
					String chinaExplain = map.get("chinaExplain");
					String englishExplain = null;
					if(chinaExplain == null || "".equals(chinaExplain)){
						englishExplain = map.get("englishExplain");
	    			}else{
	    				englishExplain = chinaExplain;
	    			}
	    			CodeContent = englishExplain;
				}
				// Keeps the wait dialog open five seconds after the response, before it is
				// dismissed and isQuery is cleared.
				Thread.sleep(5000);
				if (Datadialog != null)
					Datadialog.dismiss();
				isQuery = false;
				// An empty message is enough, because handleMessage reads the static texts rather
				// than the message.
				handler.sendMessage(handler.obtainMessage());
			} catch (Exception e) {
				// On failure the flag is cleared, the dialog is closed and an error text is shown.
				BaseActivity.exceptionHandler(e);
				if (Datadialog != null)
					Datadialog.dismiss();
				CodeContent = "请求数据失败,请检查网络";
				isQuery = false;
				handler.sendMessage(handler.obtainMessage());
			}
		}
	};
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(getContext());
		View layout;
		// Inflates without attaching, and onBindView then looks up the field, the button and the
		// text by id in this layout.
		layout = li.inflate(R.layout.query_fault_code, parent, false);
		return layout;
	}

}
