/*
 * Looks up the meaning of a vehicle fault code over HTTP and shows the code with its Chinese and
 * English explanations. The user picks a letter prefix (P, B, C, U or none) from five tabs, types
 * the rest and presses search. The click listener stores the full code and query URL in fields,
 * then starts a worker thread running runs. That thread fetches a map through
 * GetXmlValue.getFaultCode and signals handler, which copies the map into the labels. The static
 * isQuery flag turns away a new search while a fetch is in flight.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.bean.OperationType;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.GetXmlValue;
import com.auto.utils.MyApplication;

import java.util.Map;

public class FaultCodeQueryActivity extends Activity {
	/**
	 * Static, so it is shared by every instance. runs sets it true only for the duration of the
	 * fetch.
	 */
	public static boolean isQuery = false;
	/**
	 * Holds the last formatted result text in a static, so it outlives the activity.
	 */
	public static String CodeContent = "";
	public static String CodeValue = "";
	private Context context;
	// 语言标签
	private TextView f_tv_english, f_tv_chinese, f_tv_faultCode,
			f_tv_faulcode_preview;
	
	private Button f_btn_search2, f_back;
	private AutoCompleteTextView f_actv_faultcode2;
	private TextView f_tv_show_content;
	private TextView f_tv_P, f_tv_B, f_tv_C, f_tv_U, f_tv_123;
	int pressIndex = 0;
	AlertDialog Datadialog = null;
	Toast toast = null;
	Thread thread = null;
	/**
	 * Written by the worker thread and read by handler after the message arrives. Null or empty
	 * means no match.
	 */
	Map<String,String> map;
	String httpUrl = "";
	/**
	 * Prepended to the typed text. When the "123" tab is selected it is empty, so the whole code
	 * must be typed.
	 */
	private String prefix = "P";
	/**
	 * Shown in the not-found case, so it must hold the code of the latest search.
	 */
	private String faulCode = "P0082";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faultcode_query_activity);
		MyApplication.getInstance().addActivity(this);
		f_btn_search2 = (Button) findViewById(R.id.f_btn_search2);
		f_back = (Button) findViewById(R.id.f_back);
		f_actv_faultcode2 = (AutoCompleteTextView) findViewById(R.id.f_actv_faultcode2);
		f_tv_show_content = (TextView) findViewById(R.id.f_tv_show_content);
		f_tv_P = (TextView) findViewById(R.id.f_tv_P);
		f_tv_B = (TextView) findViewById(R.id.f_tv_B);
		f_tv_C = (TextView) findViewById(R.id.f_tv_C);
		f_tv_U = (TextView) findViewById(R.id.f_tv_U);
		f_tv_123 = (TextView) findViewById(R.id.f_tv_123);
		// 语言标签
		f_tv_english = (TextView) findViewById(R.id.f_tv_english);
		f_tv_chinese = (TextView) findViewById(R.id.f_tv_chinese);
		f_tv_faultCode = (TextView) findViewById(R.id.f_tv_faultCode);
		// 故障码预览
		f_tv_faulcode_preview = (TextView) findViewById(R.id.f_tv_faulcode_preview);
		context = this;
		f_btn_search2.setOnClickListener(myClickListener);
		f_back.setOnClickListener(myClickListener);
		f_tv_P.setOnClickListener(myClickListener);
		f_tv_B.setOnClickListener(myClickListener);
		f_tv_C.setOnClickListener(myClickListener);
		f_tv_U.setOnClickListener(myClickListener);
		f_tv_123.setOnClickListener(myClickListener);
		// 监听自动完成输入框的输入事件
		f_actv_faultcode2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The preview joins the prefix with the raw text, untrimmed and in the case typed,
				// so it can differ from the code actually sent.
				f_tv_faulcode_preview.setText("故障码：" + prefix + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.f_btn_search2) {
				String faultCode = f_actv_faultcode2.getText().toString();
				// Checks run in order: empty input, a query already running, then no network. Only
				// when all pass is the click recorded and the fetch started.
				if ("".equals(faultCode)) {
					GeneralUtils.toastShort(FaultCodeQueryActivity.this,
							"请输入故障码");
				} else if (isQuery) {
					GeneralUtils.toastShort(FaultCodeQueryActivity.this,
							"正在查询中...");
				} else if (GeneralHelper.isNetworkUnavailable(context)) {
					toast = Toast.makeText(context, "请求数据失败,请检查网络",
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					DbUtils.insertUserClick(context,
							OperationType.FaultCodeQuery);
					GeneralUtils.toastShort(FaultCodeQueryActivity.this,
							"正在查询中...");
					f_tv_show_content.setText("正在查询...");
					// Uppercases and then trims the input. For example, prefix "P" with input "
					// 0082 " gives "P0082".
					faulCode = prefix
							+ f_actv_faultcode2.getText().toString()
									.toUpperCase().trim();
					// The code is appended as the code query parameter without URL encoding.
					httpUrl = "http://api.faultlookup.example/json/doFaultCodeJson.action?action=faultcode_json&code="
							+ faulCode;
					// Each search starts a fresh thread; the isQuery check above is what turns
					// away overlapping requests.
					thread = new Thread(runs);
					thread.start();

				}
			} else if (R.id.f_back == id) {
				finish();
			}
			// This switch runs after the if chain for every click. The search and back ids match
			// no case, so only the prefix tabs act here.
			switch (v.getId()) {
			case R.id.f_tv_P:
				// Each tab sets the prefix, resets the preview to the prefix alone and highlights
				// only itself.
				prefix = "P";
				f_tv_faulcode_preview.setText("故障码：" + prefix);
				f_tv_P.setBackgroundResource(R.drawable.prefix_bg_selected2);
				f_tv_B.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_C.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_U.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_123.setBackgroundResource(R.drawable.prefix_bg);
				break;
			case R.id.f_tv_B:
				prefix = "B";
				f_tv_faulcode_preview.setText("故障码：" + prefix);
				f_tv_P.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_B.setBackgroundResource(R.drawable.prefix_bg_selected2);
				f_tv_C.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_U.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_123.setBackgroundResource(R.drawable.prefix_bg);
				break;
			case R.id.f_tv_C:
				prefix = "C";
				f_tv_faulcode_preview.setText("故障码：" + prefix);
				f_tv_P.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_B.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_C.setBackgroundResource(R.drawable.prefix_bg_selected2);
				f_tv_U.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_123.setBackgroundResource(R.drawable.prefix_bg);
				break;
			case R.id.f_tv_U:
				prefix = "U";
				f_tv_faulcode_preview.setText("故障码：" + prefix);
				f_tv_P.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_B.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_C.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_U.setBackgroundResource(R.drawable.prefix_bg_selected2);
				f_tv_123.setBackgroundResource(R.drawable.prefix_bg);
				break;
			case R.id.f_tv_123:
				prefix = "";
				f_tv_faulcode_preview.setText("故障码：" + prefix);
				f_tv_P.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_B.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_C.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_U.setBackgroundResource(R.drawable.prefix_bg);
				f_tv_123.setBackgroundResource(R.drawable.prefix_bg_selected2);
				break;

			}

		}
	};
	/**
	 * Created with no looper argument while the activity is constructed, so it is bound to that
	 * thread and may update the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (map != null && map.size() != 0) {
				CodeContent = "故障代码：" + map.get("code") + "\n" + "中文解释:"
						+ map.get("chinaExplain") + "\n" + "英文解释:"
						+ map.get("englishExplain");
				log(CodeContent);
				f_tv_faultCode.setText(map.get("code"));
				f_tv_chinese.setText(map.get("chinaExplain"));
				f_tv_english.setText(map.get("englishExplain"));
			} else {
				// A null or empty map shows the searched code with not-found text in both
				// explanation fields.
				CodeContent = "没有找到相关信息";
				f_tv_faultCode.setText(faulCode);
				f_tv_chinese.setText("没有找到相关信息");
				f_tv_english.setText("没有找到相关信息");
			}
			f_tv_show_content.setText(CodeContent);
			handler.removeCallbacks(runs);

		}
	};
	Runnable runs = new Runnable() {
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			try {
				// isQuery is cleared after the fetch. On an exception it is also cleared, but no
				// message is sent, so the status text stays at the querying message.
				isQuery = true;
				map = GetXmlValue.getFaultCode(httpUrl);
				isQuery = false;
				// The message carries no data; handler reads the shared map field instead.
				handler.sendMessage(handler.obtainMessage());
			} catch (Exception e) {
				BaseActivity.exceptionHandler(e);
				isQuery = false;
			}

		}
	};

	public void log(String log) {
		Log.i("override", "FaultCodeQActi:" + log);

	}

	public void newDialog() {
	}

}
