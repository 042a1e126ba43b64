/*
 * Runs read-only SQL typed into a text box against BaseActivity.db and prints the result table.
 * The init button fills the box with a sample query on t_user. The query button lowercases and
 * trims the input, refuses anything not starting with select, and shows either the cursor rendered
 * by GeneralHelper.printCursorTable or the text of the exception.
 */
package com.auto.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.MyApplication;

public class QueryDbActivity extends Activity {

	private Activity context;
	private Button query_btn_init,query_btn_query;
	private TextView query_tv_show;
	private EditText query_ed_sqlStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_activity);
		context =this;
		
		// Paired with delActivity in onDestroy.
		MyApplication.getInstance().addActivity(this);
		query_btn_init = (Button)findViewById(R.id.query_btn_init);
		query_btn_query = (Button)findViewById(R.id.query_btn_query);
		query_tv_show =(TextView)findViewById(R.id.query_tv_show);
		query_ed_sqlStr = (EditText)findViewById(R.id.query_ed_sqlStr);
		
		query_btn_init.setOnClickListener(myClickListener);
		query_btn_query.setOnClickListener(myClickListener);
		
	}
	

	View.OnClickListener myClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
				case R.id.query_btn_init:
					query_ed_sqlStr.setText("Select * from t_user");
					break;
				case R.id.query_btn_query:
					try {
						// The whole statement is lowercased, quoted literals included, so a
						// condition such as name = 'Bob' is sent as name = 'bob'. Trimming first
						// lets leading spaces pass the select check.
						String sql = query_ed_sqlStr.getText().toString().toLowerCase().trim();
						
						if(!sql.startsWith("select"))
						{
							GeneralUtils.toastLong(context, "只能查询数据！");
						}else
						{
							Cursor cursor=BaseActivity.db.rawQuery(sql, null);
							
							String data = GeneralHelper.printCursorTable(cursor);
							
							query_tv_show.setText(data);
						}
					} catch (Exception e) {
						e.printStackTrace();
						String errorString =GeneralHelper.getExceptionString(e);
						query_tv_show.setText(errorString);
					}
					break;
			
			}
		}
	};
	
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	public void newDialog() {
	}

	public void log(String s) {
		Log.i("override SetActivity", ":" + s);
	}
}
