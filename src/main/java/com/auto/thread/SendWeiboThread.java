/*
 * Shares pending posts stored in t_weibo_his through ShareSDK and marks each one as sent. run
 * checks connectivity with MyNet and walks every row whose IsSend is not 1. For each row it builds
 * Sina or Tencent share parameters from Text, Time, ImagePath and the coordinates, calls share,
 * then sets IsSend to 1. Rows whose Platform is null or any other value are skipped and stay
 * pending. StartService.isUpload is checked before each row, and a false value returns at once.
 */
package com.auto.thread;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.auto.bean.MyNet;
import com.auto.service.start.StartService;
import com.auto.utils.DbUtils;

import java.io.File;

public class SendWeiboThread implements Runnable {
    Context context;

    public SendWeiboThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        log("上传用户信息");
        try {
            MyNet myNet = new MyNet();
            if (myNet.checkNet()) {
                // IS NOT 1 also selects rows whose IsSend is NULL.
                Cursor cursor = DbUtils.getDb(context).rawQuery("select * from t_weibo_his where IsSend is not 1",
                        null);
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Checked before each row, so switching uploads off stops the loop before
                        // the next share is sent.
                        if (!StartService.isUpload(context)) {
                            return;
                        }
                        String Id = cursor.getString(cursor.getColumnIndex("Id"));
                        String Text = cursor.getString(cursor.getColumnIndex("Text"));
                        String ImagePath = cursor.getString(cursor.getColumnIndex("ImagePath"));
                        String platformName = cursor.getString(cursor.getColumnIndex("Platform"));
                        String Longitude = cursor.getString(cursor.getColumnIndex("Longitude"));
                        String Latitude = cursor.getString(cursor.getColumnIndex("Latitude"));
                        String Time = cursor.getString(cursor.getColumnIndex("Time"));
                        if (platformName != null) {
                            if (platformName.equals("SinaWeibo")) {
                                Platform weibo = ShareSDK.getPlatform(context, platformName);
                                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                                // The stored Time is appended inside a fixed sentence, so the
                                // shared text states the recorded time rather than the moment of
                                // sharing.
                                sp.text = Text + " 此微博于" + Time + "发出。";
                                // The image and coordinates are optional: a null ImagePath or an
                                // unparsable Longitude or Latitude throws and is passed to
                                // exceptionHandler. The share still goes out with whatever fields
                                // were set before the failure.
                                try {
                                    if (new File(ImagePath).exists()) {
                                        sp.imagePath = ImagePath;
                                    }
                                    sp.longitude = Float.parseFloat(Longitude);
                                    sp.latitude = Float.parseFloat(Latitude);
                                } catch (Exception e) {
                                    DbUtils.exceptionHandler(e);
                                }
                                // IsSend is written right after share is called and no share
                                // result is checked, so a row counts as sent once share has been
                                // invoked.
                                weibo.share(sp);
                                ContentValues values = new ContentValues();
                                values.put("IsSend", Integer.valueOf(1));
                                // The Id is bound as a selection argument, so it is matched as a
                                // value.
                                DbUtils.getDb(context).update("t_weibo_his", values, " Id is ? ",
                                        new String[] { Id });
                            } else if (platformName.equals("TencentWeibo")) {
                                Platform weibo = ShareSDK.getPlatform(context, platformName);
                                TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
                                sp.text = Text;
                                // Replaces the plain text set on the line above; unlike the Sina
                                // branch, no space precedes the appended sentence.
                                sp.text = Text + "此微博于" + Time + "发出。";
                                try {
                                    if (new File(ImagePath).exists()) {
                                        sp.imagePath = ImagePath;
                                    }
                                    sp.longitude = Float.parseFloat(Longitude);
                                    sp.latitude = Float.parseFloat(Latitude);
                                } catch (Exception e) {
                                    DbUtils.exceptionHandler(e);
                                }
                                weibo.share(sp);
                                ContentValues values = new ContentValues();
                                values.put("IsSend", Integer.valueOf(1));
                                DbUtils.getDb(context).update("t_weibo_his", values, " Id is ? ",
                                        new String[] { Id });
                            }
                        }
                    }
                }
                // Closes the cursor once every pending row has been handled.
                DbUtils.close(cursor);
            }
        } catch (Exception e) {
            DbUtils.exceptionHandler(e);
        }
    }

    /**
     * Uses a fixed tag rather than a per-class TAG field.
     */
    public void log(String msg) {
        Log.i("override UploadUserInfo", ":" + msg);
    }
}
