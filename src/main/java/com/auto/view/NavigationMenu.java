/*
 * A sliding side menu that inflates the sliding_menu layout into itself, then looks up a user
 * header (image, name, score) and ten menu rows. At construction the header is filled once from
 * User.getInstance(), with a default image when no header bitmap exists. Tapping the user info row
 * opens UserActivity on its own. The ten menu rows do nothing until the host calls
 * setAllClickListener, and the public setters let the host refresh the header later.
 */
package com.auto.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.auto.activity.R;
import com.auto.activity.UserActivity;
import com.auto.bean.User;

public class NavigationMenu extends LinearLayout {

	private ImageView iv_usrer_header;
	private TextView tv_user_info_name;
	private TextView tv_user_info_score;
	private RelativeLayout rl_homepage;//首页
	private RelativeLayout rl_user_info;//用户信息栏
	private RelativeLayout rl_fuel;//实时油耗
	private RelativeLayout rl_check;//汽车体检
	private RelativeLayout rl_test;//性能测试
	private RelativeLayout rl_habbit;//驾驶习惯
	private RelativeLayout rl_peccancy;//违章查询
	private RelativeLayout rl_news;//资讯中心
	private RelativeLayout rl_car;//我的车辆
	private RelativeLayout rl_setting;//系统设置
	private RelativeLayout rl_travel;//汽车导航

	public NavigationMenu(Context context) {
		super(context);
		initView(context);
	}
	
	public NavigationMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(final Context context){
		// Passing this as the root attaches the layout's views to this LinearLayout, so it must
		// run before the findViewById lookups below, which would otherwise return null.
		LayoutInflater.from(context).inflate(R.layout.sliding_menu, this);
		iv_usrer_header = (ImageView)findViewById(R.id.iv_usrer_header);
		tv_user_info_name = (TextView)findViewById(R.id.tv_user_info_name);
		tv_user_info_score = (TextView)findViewById(R.id.tv_user_info_score);
		rl_homepage = (RelativeLayout)findViewById(R.id.rl_homepage);
		rl_fuel = (RelativeLayout)findViewById(R.id.rl_fuel);
		rl_check = (RelativeLayout)findViewById(R.id.rl_check);
		rl_test = (RelativeLayout)findViewById(R.id.rl_test);
		rl_habbit = (RelativeLayout)findViewById(R.id.rl_habbit);
		rl_peccancy = (RelativeLayout)findViewById(R.id.rl_peccancy);
		rl_news = (RelativeLayout)findViewById(R.id.rl_news);
		rl_car= (RelativeLayout)findViewById(R.id.rl_car);
		rl_setting = (RelativeLayout)findViewById(R.id.rl_setting);
		rl_travel = (RelativeLayout)findViewById(R.id.rl_travel);
		
		// Values are read once here; later changes to the user reach the screen only through
		// setUserName, setUserScore or setUserHeader.
		User user = User.getInstance();
		tv_user_info_name.setText(user.getUserName());
		tv_user_info_score.setText("积分："+user.getIntegral());
		
		// A null header bitmap picks the built-in default image.
		if(User.getInstance().getHeader()!=null){
			setUserHeader(User.getInstance().getHeader());
		}else{
			setDefaultHeader();
		}
		
		rl_user_info = (RelativeLayout)findViewById(R.id.rl_user_info);
		// context is captured (hence final) so the click can start UserActivity from whatever
		// context built this view.
		rl_user_info.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent=new Intent(context,UserActivity.class);
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * Callers may pass null; it falls back to the default image rather than clearing the view.
	 */
	public void setUserHeader(Bitmap bitmap){
		if(bitmap!=null){
			iv_usrer_header.setImageBitmap(bitmap);
		}else{
			setDefaultHeader();
		}
	}
	
	public void setDefaultHeader(){
		iv_usrer_header.setImageResource(R.drawable.ic_header_default);
	}
	
	public void setUserName(String name){
		tv_user_info_name.setText(name);
	}
	
	/**
	 * Both overloads prefix the score label text, so callers pass only the number, e.g. 120 shows
	 * as the prefix followed by 120.
	 */
	public void setUserScore(int score){
		tv_user_info_score.setText("积分:"+score);
	}
	
	public void setUserScore(String score){
		tv_user_info_score.setText("积分:"+score);
	}
	
	/**
	 * One listener serves all ten rows and receives the clicked row as its View argument, so it
	 * has to tell them apart, e.g. by view id. rl_user_info is left out and keeps the listener set
	 * in initView. Calling this again replaces the previous listener on every row.
	 */
	public void setAllClickListener(OnClickListener clickListener){
		rl_homepage.setOnClickListener(clickListener);
		rl_fuel.setOnClickListener(clickListener);
		rl_check.setOnClickListener(clickListener);
		rl_test.setOnClickListener(clickListener);
		rl_habbit.setOnClickListener(clickListener);
		rl_peccancy.setOnClickListener(clickListener);
		rl_news.setOnClickListener(clickListener);
		rl_car.setOnClickListener(clickListener);
		rl_setting.setOnClickListener(clickListener);
		rl_travel.setOnClickListener(clickListener);
	}
}
