/*
 * Runs one step of the software update flow on a worker thread, chosen by the SoftUpdateSourceEnum
 * it is given. The check requests compare the bundled version XML with the update source and open
 * WifiUpdateActivity when an update exists. The WifiUpdateActivity request restarts
 * UpdateSoftService, and the service's own request performs the download. All instances share one
 * static SoftwareUpdateHelper, so the service's progress polling reads the same downloader that
 * the download thread writes to.
 */
package com.auto.soft.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;
import com.auto.utils.GeneralHelper;
import com.auto.utils.SoftwareUpdateHelper;

import java.io.IOException;

public class DownloadSoftThread implements Runnable {
	private Context context = null;
	/**
	 * Shared by all instances and by UpdateSoftService through getSoftwareUpdateHelper, and
	 * created by whichever of them runs first.
	 */
	private static SoftwareUpdateHelper suh;
	private SoftUpdateSourceEnum sourceEnum;

	public DownloadSoftThread(Context context,SoftUpdateSourceEnum sourceEnum) {
		this.context = context;
		this.sourceEnum = sourceEnum;
		if(suh==null){
			suh = new SoftwareUpdateHelper();
		}
	}
	
	public static SoftwareUpdateHelper getSoftwareUpdateHelper(){
		if(suh==null){
			 suh = new SoftwareUpdateHelper();
		}
		return suh;
	}
	
	public long getCurrentSize() {
		return suh.getDownloader().getSize();
	}
	
	public long getSoftSize() {
		return suh.getDownloader().getSourceSize();
	}
	
	/**
	 * Zeroes the downloaded byte count so that a new progress poll does not start from an earlier
	 * download's total.
	 */
	public void initSize(){
		suh.getDownloader().setSize(0);
	}

	@Override
	public void run() {
		if(sourceEnum==SoftUpdateSourceEnum.MainActivity){
			GeneralHelper.d("MainActivity 请求...");
			if(suh.isExistUpdate(context.getResources().getXml(R.xml.version))){
				GeneralHelper.d("需要更新..");
				Intent intent = new Intent(context,WifiUpdateActivity.class); 
				context.startActivity(intent);
			}
		}
		if(sourceEnum==SoftUpdateSourceEnum.CheckUpdateActivity){
			GeneralHelper.d("CheckUpdateActivity 请求...");
			if(suh.isExistUpdate(context.getResources().getXml(R.xml.version))){
				GeneralHelper.d("需要更新..");
				Intent intent = new Intent(context,WifiUpdateActivity.class); 
				context.startActivity(intent);
			}else{
				// Toast needs a Looper thread, and run executes on a plain worker thread, so the
				// message is posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context,"当前已经是最新版本", 1).show();
					}
				});
			}
		}
		if(sourceEnum==SoftUpdateSourceEnum.WifiUpdateActivity){
			GeneralHelper.d("WifiUpdateActivity 请求...");
			try {
				// Stopping the service first means a fresh onCreate runs its update check and
				// download again.
				GeneralHelper.closeService(UpdateSoftService.class.getName(), context);
				context.startService(new Intent(context,UpdateSoftService.class));
			} catch (Exception e) {
				BaseActivity.exceptionHandler(e);
			}
		}
		if(sourceEnum==SoftUpdateSourceEnum.UpdateSoftService){
			GeneralHelper.d("UpdateSoftService 请求...");
			try {
				suh.downloadContinuingly();
			} catch (IOException e) {
				BaseActivity.exceptionHandler(e);
			}
		}
	}
}
