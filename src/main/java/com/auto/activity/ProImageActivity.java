/*
 * Displays a stored history image for a profession record and lets it be shared. onCreate reads
 * the Id extra and looks up t_profession_his_image rows with that ProfessionId. It loads the last
 * row's ImagePath file as the ImageView background. An empty result or an empty path shows a toast
 * instead. The share button passes the same ImagePath, together with text built from the id, to
 * QuickShareUtil.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.auto.utils.DbUtils;
import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;
import com.auto.utils.QuickShareUtil;
import com.auto.utils.ShareTextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ProImageActivity extends Activity {
	Context context;
	LayoutInflater inflater;
	String CurrentDate = "与日期对比";
	int rl_id = 1000;
	// 控件
	private TextView tv_back;//返回键
	private TextView tv_share;//分享键
	private ImageView iv_show;//显示图片
	String professionId;
	String ImagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_img);
		context = this;
		MyApplication.getInstance().addActivity(this);
		iv_show =(ImageView) findViewById(R.id.iv_show);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_share.setOnClickListener(clickListener);
		tv_back.setOnClickListener(clickListener);
		
		professionId=getIntent().getStringExtra("Id");
		String sql="Select * from t_profession_his_image where ProfessionId is ?";
		Cursor cursor=DbUtils.getDb(context).rawQuery(sql,new String[]{String.valueOf(professionId)});
		if(cursor.getCount()>0){
			// No ORDER BY is given, so the row used is simply the last one the cursor returns.
			cursor.moveToLast();
			ImagePath=cursor.getString(cursor.getColumnIndex("ImagePath"));//图片路径
			if(ImagePath!=null&&ImagePath.length()>0){
				// Used to take the file name: "/a/b/c.jpg" gives index 4 and the name "c.jpg". A
				// path without a slash gives -1, so the whole path is used.
				int nameStart=ImagePath.lastIndexOf("/");
				File file=new File(ImagePath);
				if(file!=null){
					try {
						Drawable drawable=Drawable.createFromStream(new FileInputStream(file), ImagePath.substring(nameStart+1, ImagePath.length()));
						iv_show.setBackgroundDrawable(drawable);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}else{
					GeneralHelper.toastShort(context, "未找到相关历史图片！");
				}
			}else{
				GeneralHelper.toastShort(context, "未找到相关历史图片！");
			}
		}else{
			GeneralHelper.toastShort(context, "未找到相关历史图片！");
		}
	}
	View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch(id){
				case R.id.tv_back:
					finish();
				break;//返回
				case R.id.tv_share:
					GeneralHelper.toastShort(context, "正在分享...");
					 // When the lookup found nothing, ImagePath is still null at this point and is
					 // passed on as null.
					 String weiboSendText=ShareTextUtil.getWeiboSendText(1,professionId);
					 QuickShareUtil quickshare=new QuickShareUtil(context);
					 quickshare.Share(ImagePath, weiboSendText);
				break;//分享
			}
		}
    };
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the activity that onCreate registered with the application singleton.
		MyApplication.getInstance().delActivity(this);
	}
	
	public void log(String log) {
		Log.i("override Journey", ":" + log);
	}
}
