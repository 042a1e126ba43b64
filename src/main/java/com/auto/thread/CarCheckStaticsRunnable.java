/*
 * Builds per-user check statistics from t_car_check_show. For each Sequence having more than 42
 * rows it takes one row and finds the user id. If t_car_check_statics has no entry for that user
 * and Sequence, it parses the score and defeat rank out of the row's FaultCodeList text and
 * inserts a statistics row. That row also gets the fault codes gathered from the Type 2 rows of
 * the same Sequence.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.auto.base.DbBase;
import com.auto.utils.DbUtils;

public class CarCheckStaticsRunnable extends DbBase implements Runnable {
	String TAG = "override";
	private Context context;

	public CarCheckStaticsRunnable(Context context) {
		this.context = context;
		TAG += " " + this.getClass().getSimpleName();
	}

	@Override
	public void run() {
		try {
			// 检查是否在数据库中，不在就统计
			SQLiteDatabase db = DbUtils.getDb(context);
			// With select * and group by, SQLite returns one row per Sequence, with its column
			// values taken from one of that group's rows.
			String sql_new_check_statics = "Select * from t_car_check_show " + " group by Sequence having count(id) > 42";
			Cursor c = db.rawQuery(sql_new_check_statics, null);
			if (c.getCount() > 0) {
				String UserName, VinCode, Time, FaultCodeList;
				int Sequence;
				while (c.moveToNext()) {
					UserName = getStr(c, "UserName");
					VinCode = getStr(c, "VinCode");
					Time = getStr(c, "Time");
					Sequence = getInt(c, "Sequence");
					FaultCodeList = getStr(c, "FaultCodeList");
					String userId = DbUtils.queryUserIdByUserName(context, UserName);
					String sql_check = "select Id from t_car_check_statics where UserId is " + userId + " and Sequence is " + Sequence;
					Cursor checkC = DbUtils.getDb(context).rawQuery(sql_check, null);
					// Skipping existing (UserId, Sequence) pairs keeps repeated runs from
					// inserting duplicates.
					if (checkC.getCount() == 0) {
						String Score, Defeat = "";
						int start = FaultCodeList.indexOf("得分");
						int end = FaultCodeList.indexOf("击败");
						// For "得分85,击败全国60%", 得分 is at 0 and 击败 at 5, so Score is substring(2, 4)
						// = "85", dropping the one character before 击败. 全国 is at 7 and % at 11, so
						// Defeat is "60". Without 击败, the score runs to the end of the text and
						// DefeatRank stays empty.
						if (end > 0) {
							Score = FaultCodeList.substring(start + 2, end - 1);
							start = FaultCodeList.indexOf("全国");
							end = FaultCodeList.indexOf("%");
							Defeat = FaultCodeList.substring(start + 2, end);
						} else {
							// 没有击败
							Score = FaultCodeList.substring(start + 2, FaultCodeList.length());
						}
						ContentValues values = new ContentValues();
						values.put("VinCode", VinCode);
						values.put("UserId", userId);
						values.put("Sequence", Sequence);
						values.put("Score", Score);
						values.put("DefeatRank", Defeat);
						values.put("CheckTime", Time);
						int index = FaultCodeList.indexOf("个故障码");
						if (index > 0) {
							Cursor checkC2 = DbUtils.getDb(context).rawQuery(
									"select FaultCodeList  from t_car_check_show where Type is " + 2 + " and Sequence is " + Sequence, null);
							if (checkC2.getCount() > 0) {
								String FaultCodeList2 = "", temp = null;
								while (checkC2.moveToNext()) {
									temp = checkC2.getString(checkC2.getColumnIndex("FaultCodeList"));
									// Empty entries are skipped and all spaces are removed. Each
									// code gets a ", " prefix, so "P0101" and "P0300" give ",
									// P0101, P0300"; substring(2) later strips the leading
									// separator, and the split gives a count of 2.
									if ((temp != null) && (temp.trim().length() > 0)) {
										FaultCodeList2 += ", " + temp.trim().replace(" ", "");
									}
								}
								if (FaultCodeList2.length() > 0) {
									FaultCodeList2 = FaultCodeList2.substring(2, FaultCodeList2.length());
									String[] codes = FaultCodeList2.split(",");
									if (codes != null && codes.length > 0) {
										values.put("FaultCodeList", FaultCodeList2);
										values.put("FaultCodeCount", codes.length);
									}
								}
							}
							DbUtils.close(checkC2);
						}
						DbUtils.getDb(context).insert("t_car_check_statics", null, values);
					}
					DbUtils.close(checkC);
				}
			}
			DbUtils.close(c);
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
		}
	}

	private void log(String str) {
		Log.i(TAG, ":" + str);
	}
}
