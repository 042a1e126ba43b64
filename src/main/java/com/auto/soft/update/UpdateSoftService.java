/*
 * Downloads an available update in the background, shows its progress in an ongoing notification,
 * and then opens the package installer. onCreate checks the version XML, builds the notification
 * and starts a polling thread. That thread launches a DownloadSoftThread and once a second
 * compares the downloaded bytes with the total. Each poll is sent as a message to the main-thread
 * handler, which updates the progress bar, switches the notification to a finished or timed-out
 * state, and starts installation at 100 percent. The canceled flag, set by the handler or by
 * onDestroy, is what stops the polling loop.
 */
package com.auto.soft.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.utils.GeneralHelper;
import com.auto.utils.SoftwareUpdateHelper;

import java.io.File;
import java.io.IOException;

public class UpdateSoftService  extends Service {
	
	private NotificationManager mNotificationManager;  
    private Notification mNotification;  
    public static final int NOTIFY_ID = 3;  
    /**
     * Written by the handler and by onDestroy, and read by the polling thread; once it is true the
     * loop exits after its current pass.
     */
    private boolean canceled = false; 
    /**
     * The number of stalled polls allowed before a timeout; with one-second polls this is about
     * two minutes.
     */
    private int DOWNLOAD_OUT_TIME = 120;
    /**
     * Counts polls in which the local size grew by less than one byte. It is never reset, so
     * stalls add up over the whole download.
     */
    private int time = 0;

	/**
	 * Created on the thread that builds the service, which is the main thread, so notification
	 * updates run there. A what of 0 only sets canceled, 1 carries the percent in arg1, and 2
	 * reports a timeout.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 0:  
                canceled = true;  
                break;  
            case 1:  
                int rate = msg.arg1;  
                if (rate < 100) {  
                    RemoteViews contentview = mNotification.contentView;  
                    contentview.setTextViewText(R.id.rate, rate + "%");  
                    contentview.setProgressBar(R.id.progress, 100, rate,  
                            false);  
                } else {  
                    // On completion the custom layout is dropped so that setLatestEventInfo's
                    // standard text shows. Auto-cancel replaces the ongoing flag so the user can
                    // dismiss the notification.
                    if(rate == 100){
                    	mNotification.icon = R.drawable.downloaded;
            			mNotification.defaults = Notification.DEFAULT_SOUND;  
            			mNotification.tickerText = "下载完成";  
            			mNotification.flags= Notification.FLAG_AUTO_CANCEL;
            			mNotification.contentView = null;
            			try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							BaseActivity.exceptionHandler(e);
						}
            			
            			File resultFile = null;
            			SoftwareUpdateHelper suh = DownloadSoftThread.getSoftwareUpdateHelper();
						try {
							resultFile = suh.getLocalFile();
							System.out.println(resultFile.getPath()+"--"+resultFile.getName()+"| file: "+resultFile.getAbsoluteFile()+"|length:"+resultFile.length());
						} catch (IOException e) {
							e.printStackTrace();
						}
            			Intent intent = suh.openFile(resultFile);  
            			PendingIntent contentIntent = PendingIntent.getActivity(UpdateSoftService.this, 0, intent,  
                                PendingIntent.FLAG_UPDATE_CURRENT); 
            			
            			mNotification.setLatestEventInfo(UpdateSoftService.this, "下载完成","文件已下载完毕", contentIntent);
            			
            			// Besides the notification, the installer is opened right away; NEW_TASK
            			// is required because a service has no activity task.
            			Intent it = new Intent(Intent.ACTION_VIEW);
            			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            			it.setDataAndType(Uri.fromFile(resultFile), "application/vnd.android.package-archive");
            			startActivity(it); 
                    }
                }  
                mNotificationManager.notify(NOTIFY_ID, mNotification);  
                break;  
                //超过下载时间，提示用户
            case 2:
            	mNotification.defaults = Notification.DEFAULT_SOUND;  
    			mNotification.tickerText = "下载超时";  
    			mNotification.flags= Notification.FLAG_AUTO_CANCEL;
    			mNotification.contentView = null;
    			canceled = true;
    			mNotification.setLatestEventInfo(UpdateSoftService.this, "下载超时","请检查网络", null);
    			mNotificationManager.notify(NOTIFY_ID, mNotification);  
            	break;
            }
        }  
    };  
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		GeneralHelper.d("UpdateSoftService Create");
		SoftwareUpdateHelper su = new SoftwareUpdateHelper();
		// A fresh helper is used only for this check; nothing is shown or downloaded when no
		// update exists.
		if(su.isExistUpdate(getResources().getXml(R.xml.version))){
			initNotification();
			this.downloadSoft();
		}
	}
	
	private void initNotification() {
        mNotificationManager = (NotificationManager)  
               getSystemService(Context.NOTIFICATION_SERVICE);  
        int icon = R.drawable.down1;  
        CharSequence tickerText = "开始下载";  
        long when = System.currentTimeMillis();  
        mNotification = new Notification(icon, tickerText, when);  
        // The ongoing flag keeps the notification from being dismissed until the handler replaces
        // the flags.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;  


        RemoteViews mRemoteViews = new RemoteViews(getPackageName(),  
              R.layout.download_notification_layout);   
        mRemoteViews.setTextViewText(R.id.fileName,"汽车管家");
        mNotification.contentView = mRemoteViews;   

        Intent intent = new Intent();  
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
                intent, PendingIntent.FLAG_UPDATE_CURRENT);  
        mNotification.contentIntent = contentIntent;  
        mNotificationManager.notify(NOTIFY_ID, mNotification);  
    }  
	
	private void downloadSoft(){
		GeneralHelper.d("downloadSoft...");
		new Thread(new Runnable(){
			@Override
			public void run() {
				GeneralHelper.d("run...");
				int rate = 0;
				// Created with the UpdateSoftService source so that its run downloads through the
				// shared helper; initSize resets the counter first so the poll starts at 0.
				DownloadSoftThread downloadSoftThread = new DownloadSoftThread(UpdateSoftService.this,SoftUpdateSourceEnum.UpdateSoftService);		//启动下载线程
				downloadSoftThread.initSize();
				Thread downLoadThread = new Thread(downloadSoftThread);
				downLoadThread.start();
				double softSize = 0.0,localSize=0.0,tmpsize=0.0;
		        while (!canceled && (rate < 100)) {  
		        	softSize = downloadSoftThread.getSoftSize();
		        	localSize = downloadSoftThread.getCurrentSize();
		        	String s = String.valueOf(rate);
		        	GeneralHelper.d(s+":"+softSize+":"+localSize);
		        	// The rate is recomputed only once both sizes are known. For example, 512000
		        	// of 1024000 bytes gives (int)(0.5*100) = 50.
		        	if(softSize>0.0&&localSize>0.0){
		        		s = String.valueOf(rate);
		        		GeneralHelper.d(s+"<-下载进度");
		        		rate = (int)(localSize/softSize*100);
		        		GeneralHelper.d("localSize: "+localSize+"--softSize:"+softSize+" /:"+localSize/softSize);
		        	}
		        	if((localSize-tmpsize)<1.0){
		        		time++;
		        	}
		        	tmpsize = localSize;
		            Message msg = handler.obtainMessage();  
		            s = String.valueOf(time);
		            GeneralHelper.d(s+"<-时间");
		            msg.what = 1;  
		            msg.arg1 = rate;  
		            // Past the limit the same message becomes a timeout, which also sets canceled.
		            if(time>DOWNLOAD_OUT_TIME){
		            	msg.what = 2;
		            }
		            handler.sendMessage(msg);  
		            try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		            
		        } 
		        // obtainMessage leaves what at 0, so this final message only marks the service
		        // canceled. Completion itself was already handled by the last what 1 message
		        // carrying 100.
		        Message msg = handler.obtainMessage(); 
		        msg.arg1 = rate;
				handler.sendMessage(msg);  
			}
		}).start();;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		canceled = true;
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFY_ID);
		}
	}
}
