/*
 * Rewrites stored reminder text: every t_remind row whose Content equals XmlValue.msg gets
 * XmlValue.msg2 instead, and all other rows stay as they are. The table is scanned once, with one
 * update per matching row; failures go to DbUtils.exceptionHandler.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.auto.base.DbBase;
import com.auto.utils.DbUtils;
import com.auto.utils.XmlValue;

public class UpdateCollionMsgRunnable extends DbBase implements Runnable {
    /**
     * Static and shared by all instances; the constructor overwrites it with this class's simple
     * name.
     */
    static String TAG = "override";

    private Context context;

    public UpdateCollionMsgRunnable(Context context) {
        this.context = context;
        TAG = "override " + this.getClass().getSimpleName();
    }

    @Override
    public void run() {
        try {
            Cursor cursor = DbUtils.getDb(context).rawQuery("select * from t_remind", null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String Content = getStr(cursor, "Content");
                    // The null check comes first, so rows without Content are skipped instead of
                    // being compared.
                    if (Content != null && Content.equals(XmlValue.msg)) {
                        ContentValues values = new ContentValues();
                        values.put("Content", XmlValue.msg2);
                        DbUtils.getDb(context).update("t_remind", values, "Id is " + getStr(cursor, "Id"), null);
                    }
                }
            }
            DbUtils.close(cursor);
        } catch (Exception e) {
            DbUtils.exceptionHandler(e);
        }
    }

    private static void log(String msg) {
        Log.i(TAG, ":" + msg);
    }
}
