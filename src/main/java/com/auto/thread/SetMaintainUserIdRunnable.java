/*
 * Gives an owner to maintenance records: every t_car_maintain row whose UserId is still null
 * receives the id returned by DbUtils.queryUserId, while rows that already have a UserId are left
 * untouched; any failure goes to DbUtils.exceptionHandler.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;

import com.auto.utils.DbUtils;

public class SetMaintainUserIdRunnable implements Runnable {
    private Context context;

    public SetMaintainUserIdRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ContentValues values = new ContentValues();
            values.put("UserId", DbUtils.queryUserId(context));
            DbUtils.getDb(context).update("t_car_maintain", values, " UserId  is null ", null);
        } catch (Exception e) {
            DbUtils.exceptionHandler(e);
        }
    }
}
