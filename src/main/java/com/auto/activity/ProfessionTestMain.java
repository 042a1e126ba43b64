/*
 * Lets the user pick one of three driving tests, shows the latest stored sample count and rank for
 * it, and launches the matching test activity after a few checks. The title text view is the
 * shared state: the type dialog writes it, and both the start button and onResume read it back to
 * choose the test class and the TestTypeId to query (4, 1 or 5). Starting a test needs a connected
 * Bluetooth service, a stopped vehicle for the two acceleration tests, and enough points in
 * t_user, which are deducted before the test activity opens. The BaseActivity.isSuspendAllThread
 * flag is raised while this screen is open and cleared on back or destroy.
 */
package com.auto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.GeneralHelper;
import com.auto.utils.GeneralUtils;
import com.auto.utils.QuickShareUtil;

public class ProfessionTestMain extends Activity {
	Context context;//上下文

	private Button p_btn_back, p_btn_more, p_btn_share, p_btn_history;
	private LinearLayout p_ll_allrank, p_ll_title;
	private ImageView p_iv_baigongli_begin, p_iv_brake_begin,
			p_iv_baimijiasu_begin;
	private TextView p_tv_baigongli_title, p_tv_baigongli_detail,
			p_tv_baigongli_allrank_info, p_tv_baigongli_allrank, p_tv_rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profession_main_activity);
		// Raised here and lowered in onDestroy and by the back button, so the flag stays set for
		// as long as this screen exists.
		BaseActivity.isSuspendAllThread = true;
		context = this;

		p_iv_baigongli_begin = (ImageView) findViewById(R.id.p_iv_baigongli_begin);
		p_iv_brake_begin = (ImageView) findViewById(R.id.p_iv_brake_begin);
		p_iv_baimijiasu_begin = (ImageView) findViewById(R.id.p_iv_baimijiasu_begin);

		p_btn_back = (Button) findViewById(R.id.p_btn_back);
		p_btn_more = (Button) findViewById(R.id.p_btn_more);
		p_btn_share = (Button)findViewById(R.id.p_btn_share);
		p_btn_history =(Button)findViewById(R.id.p_btn_history);
		
		p_tv_rule = (TextView) findViewById(R.id.p_tv_rule);
		p_tv_baigongli_title = (TextView) findViewById(R.id.p_tv_baigongli_title);
		p_tv_baigongli_detail = (TextView) findViewById(R.id.p_tv_baigongli_detail);
		p_tv_baigongli_allrank_info = (TextView) findViewById(R.id.p_tv_baigongli_allrank_info);
		p_tv_baigongli_allrank = (TextView) findViewById(R.id.p_tv_baigongli_allrank);

		p_ll_title = (LinearLayout) findViewById(R.id.p_ll_title);
		p_ll_allrank = (LinearLayout) findViewById(R.id.p_ll_allrank);

		p_iv_baigongli_begin.setOnClickListener(myOnClickListener);
		p_iv_brake_begin.setOnClickListener(myOnClickListener);
		p_iv_baimijiasu_begin.setOnClickListener(myOnClickListener);

		p_btn_back.setOnClickListener(myOnClickListener);
		p_btn_more.setOnClickListener(myOnClickListener);
		p_btn_share.setOnClickListener(myOnClickListener);
		p_ll_title.setOnClickListener(myOnClickListener);
		p_btn_history.setOnClickListener(myOnClickListener);

		// Loads the rank for type id 4, the same id the dialog uses for its first entry, before
		// any type has been chosen.
		getAndSetRank("4");
	}

	/**
	 * One listener serves every clickable view and branches on the view id.
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.p_iv_baigongli_begin) {//开始测试
				BaseActivity.isSuspendAllThread = true;
				// Both codes are read from BluetoothService and passed through SensorsService
				// before isSpeedIsZero consults SensorsService.vehicleSpeed().
				SensorsService.SensorsDataHandler(
						BluetoothService.getData("010D"), "010D");
				SensorsService.SensorsDataHandler(
						BluetoothService.getData("010C"), "010C");

				// The title text decides which test starts; since endsWith is called on the
				// literal, a title equal to that literal selects its branch. Only the brake test
				// skips the stopped-vehicle check.
				String testType = p_tv_baigongli_title.getText().toString();
				if ("百公里加速测试".endsWith(testType)) {
					
					if (isSpeedIsZero()) {
						doBeforTest(Test_Gl_JsActivity_v2.class);
					}

				} else if ("百米加速测试".endsWith(testType)) {
					
					if(isSpeedIsZero())
					{
						doBeforTest(Test_JS_JsActivity_v2.class);
					}
					
					
				} else if ("制动测试".endsWith(testType)) {
					doBeforTest(Test_SC_JsActivity_v2.class);
				}
			} else if (vId == R.id.p_btn_back) {
				// Cleared before finishing, the same step onDestroy performs.
				BaseActivity.isSuspendAllThread = false;
				ProfessionTestMain.this.finish();
			} else if (vId == R.id.p_btn_more || vId == R.id.p_ll_title) {
				// The index given to the dialog callback follows this order, so items 0, 1 and 2
				// load type ids 4, 1 and 5.
				String[] arr = { "百公里加速测试", "百米加速测试", "制动测试" };
				new AlertDialog.Builder(ProfessionTestMain.this)
						.setTitle("选择测试类型").setIcon(R.drawable.ico_xiala)
						.setItems(arr, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									p_tv_baigongli_title.setText("百公里加速测试");
									p_tv_baigongli_detail
											.setText("您可以清楚的了解爱车在启动至100km/h时速下所需要的加速时间。");
									p_tv_rule
											.setText("点击开始按钮进入预测试阶段，当车速大于0时测试开始，当车速下降时或车速达到100km/h时自动结束，并显示相关测试数据。");
									getAndSetRank("4");
								} else if (which == 1) {
									p_tv_baigongli_title.setText("百米加速测试");
									p_tv_baigongli_detail
											.setText("您可以清楚的了解爱车在规定或任意里程下，加速到指定时速所需要的时间。");
									p_tv_rule
											.setText("点击开始按钮进入预测试阶段，当车速大于0时测试开始，当车速下降时或里程达到100m时自动结束，并显示相关测试数据。");
									getAndSetRank("1");
								} else if (which == 2) {
									p_tv_baigongli_title.setText("制动测试");
									p_tv_baigongli_detail
											.setText("您可以清楚的了解爱车在规定时速下，踩下制动踏板到车辆完全停止所需要的时间及制动距离。");
									p_tv_rule
											.setText("点击开始按钮进入预测试阶段，当最高车速大于80KM/H且车速下降时测试开始，当车速下降时至0km/h时自动结束，并显示相关测试数据。");
									getAndSetRank("5");
									GeneralHelper.toastShort(context, "当最高车速大于80KM/H且车速下降时开始测试");
								}
								log(String.valueOf(which));
							}
						}).setNegativeButton("取消", null).show();
			} else if (vId == R.id.p_btn_share) {
				new QuickShareUtil(ProfessionTestMain.this).SceenCutAndShare("#示例应用# 此微博由手机自动发出。@示例应用 @示例账号");
			}else if(vId ==R.id.p_btn_history)
			{
				Intent it = new Intent(ProfessionTestMain.this, ProfessionHisActivity.class);
				ProfessionTestMain.this.startActivity(it);
			}
		}
	};

	/**
	 * 获取和设置测试排名
	 * 
	 */
	public void getAndSetRank(String TestType) {
		// Rows are sorted by TestTime ascending and moveToLast takes the newest, so Sample and
		// Rank come from the latest saved test of that type. With no rows both stay empty and
		// setRank hides the rank area; if BaseActivity.db is null the views are left untouched.
		String sample = "";
		String rank = "";
		if (BaseActivity.db != null) {
			Cursor cursor = BaseActivity.db
					.rawQuery(
							"select * from t_profession_test where TestTypeId is "
									+ TestType + " order by TestTime", null);
			if (cursor.getCount() > 0) {
				cursor.moveToLast();
				sample = cursor.getString(cursor.getColumnIndex("Sample"));
				rank = cursor.getString(cursor.getColumnIndex("Rank"));
			}
			setRank(sample, rank);
		}
	}

	public void setRank(String sample, String rank) {
		// Both values must be non-empty for the rank area to show; otherwise the container becomes
		// GONE and the two texts INVISIBLE.
		if (sample != null && sample.length() > 0 && rank != null
				&& rank.length() > 0) {
			p_ll_allrank.setVisibility(View.VISIBLE);
			p_tv_baigongli_allrank_info.setVisibility(View.VISIBLE);
			p_tv_baigongli_allrank.setVisibility(View.VISIBLE);

			String infoText = "已有" + sample + "位车主参加测试";
			String infoPrefix = "已有";
			String infoPrefixWithSample = "已有" + sample;
			SpannableStringBuilder temp1 = new SpannableStringBuilder(infoText);
			// Only the sample number turns red: with sample "120" the text is 已有120位车主参加测试 and the
			// span runs from index 2 to 5.
			temp1.setSpan(new ForegroundColorSpan(0xffff0000),
					infoPrefix.length(), infoPrefixWithSample.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			p_tv_baigongli_allrank_info.setText(temp1);

			String rankText = "上次排名:" +rank;
			String rankPrefix = "上次排名:";
			SpannableStringBuilder temp2 = new SpannableStringBuilder(rankText);
			// The span covers everything after the 5-character prefix, so rank "8" colours index 5
			// to 6.
			temp2.setSpan(new ForegroundColorSpan(0xffff0000),
					rankPrefix.length(), rankText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			p_tv_baigongli_allrank.setText(temp2);
		} else {
			p_ll_allrank.setVisibility(View.GONE);
			p_tv_baigongli_allrank_info.setVisibility(View.INVISIBLE);
			p_tv_baigongli_allrank.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 启动测试前要先检查积分是否够并且检查是否连接OBD
	 */
	private void doBeforTest(Class cls) {
		// Checks run in a fixed order, connection first and then points. Points are deducted only
		// when both pass, and the deduction happens before the test activity starts.
		if (!isConnect())
		{
			GeneralUtils.toastShort(getApplicationContext(), "未连接OBD设备,无法测试!");
		} 
		else if (!isIntegralEnough())
		{
			GeneralUtils.toastShort(getApplicationContext(),
					"您当前积分为"+User.getInstance().getIntegral()+",该功能需要100积分才能使用，您可以通过微博分享或上传行车记录来赚取积分!");
		} 
		else 
		{
			reduceUserIntegral();
			Intent intent = new Intent(this, cls);
			startActivity(intent);
		}
		
	}

	private boolean isConnect() {
		
		boolean flag =false;
		// 状态2表示蓝牙已连接
		if (BluetoothService.getState() == BluetoothService.STATE_CONNECTED)
		{
			flag =true;
		}
		return flag;
	}

	/**
	 * 检查当前时速是否为0
	 */
	public boolean isSpeedIsZero()
	{
		boolean z =true;
		// Any speed above 0.1 counts as moving; the method shows the warning toast itself, so
		// callers only act on the returned value.
		if(SensorsService.vehicleSpeed()>0.1)
		{
			GeneralHelper.toastShort(this, "该测试功能必须在时速等于0的时候才能使用！");
			z =false;
		}
		
		return z;
	}
	
	private void reduceUserIntegral() {
		
		User user = User.getInstance();
		// Writes the balance minus 100 to t_user for this user's Id. The User singleton keeps its
		// old value, and the next isIntegralEnough call reloads it from the table.
		int integral = user.getIntegral() - 100;
		
		ContentValues cv = new ContentValues();
		cv.put("Integral", integral);
		BaseActivity.db.update("t_user", cv, "Id=?",
				new String[] { String.valueOf(user.getId()) });
		
	}

	private void queryIntegral() {
		
		// Looks the row up by user name and copies its Integral into the User singleton; with no
		// row, or on any exception, the cached value is kept.
		try {
			User user =User.getInstance();
			
			Cursor cursor =BaseActivity.db.rawQuery(
					"select * from t_user where UserName is ?",
					new String[] { String.valueOf(user.getUserName()) });
			if(cursor.getCount()>0) {
				cursor.moveToNext();
				int integral =cursor.getInt(cursor.getColumnIndex("Integral"));
				
				user.setIntegral(integral);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private boolean isIntegralEnough(){
		// Reloads points from t_user first, so a deduction made by an earlier test is taken into
		// account.
		queryIntegral();
		boolean flag =false;
		// The comparison is strictly greater than 100, so a balance of exactly 100 returns false.
		if(User.getInstance().getIntegral()>100)
		{
			flag =true;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the rank each time the screen comes back to the front, using the type id that
		// matches the current title.
		String testType = p_tv_baigongli_title.getText().toString();
		if ("百公里加速测试".endsWith(testType)) {
				getAndSetRank("4");
		} else if ("百米加速测试".endsWith(testType)) {
			getAndSetRank("1");
		} else if ("制动测试".endsWith(testType)) {
			getAndSetRank("5");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.isSuspendAllThread =false;
	}

	public void log(String s) {
		Log.i("override", "professionTestMain:" + s);
	}
}
