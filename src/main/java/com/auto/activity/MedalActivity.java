/*
 * Shows progress for five medal categories and marks medals as earned. onResume reads each
 * category's statistics row (Type 10 to 50), derives one progress value, writes it into all of
 * that category's medal rows, sets IsHad on those whose Notch it reaches and shows the image of
 * the highest earned medal. insertMetalType must have run for the user first, since onResume only
 * updates rows that already exist.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.auto.utils.DbUtils;
import com.auto.utils.FormatUtils;
import com.auto.utils.MyApplication;
import com.auto.utils.Val;

/**
 * 勋章：五类勋章各自的进度，点一类打开它的勋章详情（MedalDetailActivity）。
 * t_medal里每个用户有两种行：Type 10/20/30/40/50是各类的统计（DbUtils与UploadMedalThread更新），
 * Type 11/21/31/41/51是各类的勋章，Notch是得到它要达到的值。
 */
public class MedalActivity extends Activity {

	/**
	 * STAT_TYPES, NAMES, NOTCHES and the view id arrays are indexed in parallel; a category's
	 * medal rows use a Type one higher than its statistics row.
	 */
	private static final int[] STAT_TYPES = { 10, 20, 30, 40, 50 };
	private static final String[] NAMES = { "单次里程", "累计里程", "单次时长", "体检打卡", "专业测试" };
	/** 各类勋章的门槛：公里、公里、秒、天、测试种类 */
	private static final double[][] NOTCHES = { { 20, 50, 100, 300, 500 }, { 100, 200, 500, 1000, 2000 },
			{ 1800, 3600, 7200, 10800, 14400 }, { 2, 5, 10, 30, 50 }, { 3 } };
	private static final int[] ITEM_IDS = { R.id.rl_medal_item_1, R.id.rl_medal_item_2, R.id.rl_medal_item_3,
			R.id.rl_medal_item_4, R.id.rl_medal_item_5 };
	private static final int[] IMAGE_IDS = { R.id.iv_tem_medal_1, R.id.iv_tem_medal_2, R.id.iv_tem_medal_3,
			R.id.iv_tem_medal_4, R.id.iv_tem_medal_5 };
	private static final int[] NAME_IDS = { R.id.tv_tem_medal_1, R.id.tv_tem_medal_2, R.id.tv_tem_medal_3,
			R.id.tv_tem_medal_4, R.id.tv_tem_medal_5 };
	/**
	 * Only four progress labels exist, so the fifth category, professional tests, shows no
	 * progress text.
	 */
	private static final int[] PROGRESS_IDS = { R.id.tv_tem_medal_instruction_1, R.id.tv_tem_medal_instruction_2,
			R.id.tv_tem_medal_instruction_3, R.id.tv_tem_medal_instruction_4 };

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal);
		context = this;
		MyApplication.getInstance().addActivity(this);
		findViewById(R.id.btn_medal_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < ITEM_IDS.length; i++) {
			// A final copy per iteration, so each listener passes its own medal Type.
			final int type = STAT_TYPES[i] + 1;
			findViewById(ITEM_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, MedalDetailActivity.class).putExtra("Type", type));
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SQLiteDatabase db = DbUtils.getDb(context);
		String userId = DbUtils.queryUserId(context);
		for (int i = 0; i < STAT_TYPES.length; i++) {
			double progress = progress(DbUtils.queryMedalTypeData(context, STAT_TYPES[i] + ""), STAT_TYPES[i]);
			String type = (STAT_TYPES[i] + 1) + "";
			ContentValues values = new ContentValues();
			values.put("Value", progress);
			db.update("t_medal", values, "UserId is ? and Type is ?", new String[] { userId, type });
			// The first update writes the progress into every medal row of the category; this
			// second one only hits unearned rows whose Notch is at most the progress. For example,
			// 260 km in category 20 marks the 100 and 200 km medals earned and leaves 500
			// unearned.
			values.put("IsHad", 1);
			db.update("t_medal", values, "UserId is ? and Type is ? and IsHad is not 1 and Notch <= ?",
					new String[] { userId, type, progress + "" });
			((TextView) findViewById(NAME_IDS[i])).setText(NAMES[i]);
			// Single-trip time is stored in seconds and shown in hours with one decimal: 5400
			// becomes "1.5H".
			if (i < PROGRESS_IDS.length) {
				((TextView) findViewById(PROGRESS_IDS[i])).setText(STAT_TYPES[i] == 30
						? FormatUtils.format_1fra(progress / 3600) + "H" : FormatUtils.format_0fra(progress));
			}
			// Highest earned Notch first, so the image is that of the best medal; with none earned
			// the default image is shown.
			Cursor c = db.rawQuery("select LabelName from t_medal where UserId is ? and Type is ? and IsHad is 1 order by Notch desc",
					new String[] { userId, type });
			ImageView image = (ImageView) findViewById(IMAGE_IDS[i]);
			image.setImageResource(c.moveToNext() ? Val.medal_ALL_Name2Int.get(DbUtils.getStr(c, "LabelName"))
					: R.drawable.ic_medal_default);
			DbUtils.close(c);
		}
	}

	/** 统计行的Notch（累计里程再加上未上传的Value）；专业测试为做过的测试种类数 */
	private static double progress(String[] data, int statType) {
		String notch = data[0];
		// A missing or empty statistics value gives 0 progress.
		if (notch == null || notch.length() == 0) {
			return 0;
		}
		if (statType == 50) {
			int kinds = 0;
			// For category 50 the value is comma-separated counts, one per test kind; each count
			// above 0 adds one, so "2,0,5" gives 2.
			for (String count : notch.split(",")) {
				if (Double.parseDouble(count) > 0) {
					kinds++;
				}
			}
			return kinds;
		}
		double value = Double.parseDouble(notch);
		// For cumulative mileage data[1] is added: 240 stored plus 20 not uploaded gives 260.
		if (statType == 20 && data[1] != null && data[1].length() > 0) {
			value += Double.parseDouble(data[1]);
		}
		return value;
	}

	/** 给当前登录用户建立勋章行（已有则不动）：各类的统计行和各类的勋章 */
	public static void insertMetalType(Context context) {
		SQLiteDatabase db = DbUtils.getDb(context);
		String userId = DbUtils.queryUserId(context);
		Cursor c = db.rawQuery("select Id from t_medal where UserId is ?", new String[] { userId });
		int count = c.getCount();
		DbUtils.close(c);
		// Any existing row for this user means setup already ran, so nothing is inserted twice.
		if (count > 0) {
			return;
		}
		String[][] labels = { Val.label_Single_NameArr, Val.label_Mile_NameArr, Val.label_Time_NameArr,
				Val.label_Check_NameArr, { Val.label_Profession_All_Name } };
		for (int i = 0; i < STAT_TYPES.length; i++) {
			// One statistics row per category, carrying only UserId and Type.
			ContentValues stat = new ContentValues();
			stat.put("UserId", userId);
			stat.put("Type", STAT_TYPES[i]);
			db.insert("t_medal", null, stat);
			// The label index also picks the Notch, so a label array must not be longer than its
			// NOTCHES row.
			for (int j = 0; j < labels[i].length; j++) {
				// Single-trip time goals are written as hours with one decimal (1800 s becomes
				// "0.5小时"), all others as whole numbers.
				String goal = STAT_TYPES[i] == 30 ? FormatUtils.format_1fra(NOTCHES[i][j] / 3600) + "小时"
						: FormatUtils.format_0fra(NOTCHES[i][j]);
				ContentValues medal = new ContentValues();
				medal.put("UserId", userId);
				medal.put("Type", STAT_TYPES[i] + 1);
				medal.put("Name", NAMES[i] + " " + goal);
				medal.put("Instruction", NAMES[i] + "达到" + goal);
				medal.put("LabelName", labels[i][j]);
				medal.put("Notch", NOTCHES[i][j]);
				medal.put("IsHad", 0);
				db.insert("t_medal", null, medal);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
