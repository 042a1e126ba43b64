/*
 * Gives its subclasses navigation handlers. Three listeners map a clicked view id or a list
 * position to a target activity. Most routes go through the startActivity(Class) helper, which
 * finishes the current screen before launching, so navigating replaces the screen instead of
 * stacking it. The catalogue button opens a popup built by showMenuCatalogueDialog, and that
 * method wires every popup entry back to myCatalogueOnClickListener.
 */
package com.auto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.auto.utils.DensityUtil;

public class TitleMenuActivity extends BaseActivity {
	/**
	 * Set in onCreate. The navigation helper and the popup width both read it, so they need
	 * onCreate to have run first.
	 */
	Context context;
	/**
	 * Holds the most recently created popup. Each showMenuCatalogueDialog call replaces it.
	 */
	private PopupWindow mPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
	}
	
//	首页rl_homepage
//	车辆信息rl_car
//	行车记录rl_travel
//	车况检测rl_check
//	故障诊断页面rl_test
//	驾驶习惯rl_habbit
//	油耗监控页面rl_fuel
//	违章查询页面rl_peccancy
//	资讯中心页面rl_news
//	系统设置页面rl_setting
	View.OnClickListener NavigationMenuListener=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// rl_homepage only finishes, which reveals the screen underneath. Ids not listed are
			// ignored.
			switch(v.getId()){
			case R.id.rl_homepage:
				finish();
				break;
			case R.id.rl_peccancy:
				startActivity(PeccancyQueryActivity.class);
				break;
			case R.id.rl_fuel:
				startActivity(MonitorActivity.class);
				break;
			case R.id.rl_test:
				startActivity(ProfessionTestMainActivity_v2.class);
				break;
			case R.id.rl_check:
				startActivity(CarCheckingActivity_v2.class);
				break;
			case R.id.rl_travel:
				startActivity(CarTravelActivity.class);
				break;
			case R.id.rl_habbit:
				startActivity(DrivingHabitsActivity_v2.class);
				break;
			case R.id.rl_news:
				startActivity(CarNewsListActivity.class);
				break;
			case R.id.rl_car:
				startActivity(MyCarActivity.class);
				break;
			case R.id.rl_setting:
				startActivity(SetActivity_v2.class);
				break;
			}
		}
	};
	
	/**
	 * finish only marks this activity to close, so the launch below still happens.
	 */
	public void startActivity(Class c){
		finish();
		Intent it=new Intent(context,c);
		// Passing an Intent picks the framework overload, so this is not a recursive call.
		startActivity(it);
	}
	
//	车辆信息ll_catalogue_car_info
//	行车记录ll_catalogue_travel
//	车况检测ll_catalogue_tj
//	油耗监控ll_catalogue_oil
//	违章查询ll_catalogue_peccancy
//	测试ll_catalogue_pro
//	资讯中心ll_catalogue_news
//	系统设置ll_catalogue_set
	View.OnClickListener myCatalogueOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			// Any click first closes an open popup, so choosing a catalogue entry dismisses the
			// menu before navigating.
			if(mPopupWindow!=null&&mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
			// Unlike the catalogue entries, this starts the check screen without finishing, so the
			// current screen stays underneath.
			if(R.id.m_btn_tj==id){				
				Intent it=new Intent(context,CarCheckingActivity_v2.class);
				startActivity(it);
				
			}else if(R.id.btn_main_v3_catalogue==id){
				if(mPopupWindow!=null&&mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
				}
				// The popup is anchored to btn_main_v3_catalogue, so that button has to be in the
				// current layout.
				showMenuCatalogueDialog();
			}else if(R.id.ll_catalogue_tj==id){
				startActivity(CarCheckingActivity_v2.class);
				
			}else if(R.id.ll_catalogue_travel==id){
				startActivity(CarTravelActivity.class);
			
			}else if(R.id.ll_catalogue_oil==id){
				startActivity(MonitorActivity.class);
					
			}else if(R.id.ll_catalogue_peccancy==id){
				startActivity(PeccancyQueryActivity.class);
			
			}else if(R.id.ll_catalogue_pro==id){
				startActivity(ProfessionTestMainActivity_v2.class);
			
			}else if(R.id.ll_catalogue_news==id){
				startActivity(CarNewsListActivity.class);
					
			}else if(R.id.ll_catalogue_car_info==id){	
				startActivity(MyCarActivity.class);	
			}else if(R.id.ll_catalogue_set==id){
				startActivity(SetActivity_v2.class);
			}else if(R.id.ll_catalogue_car_home==id){
				// The home entry finishes this screen instead of launching a new one.
				finish();
			}
		}
	};
	
	public void showMenuCatalogueDialog(){
		View rl=getLayoutInflater().inflate(R.layout.tem_menu_catalogue, null);
		LinearLayout 
			ll_catalogue_travel=(LinearLayout)rl.findViewById(R.id.ll_catalogue_travel),		
			ll_catalogue_tj=(LinearLayout)rl.findViewById(R.id.ll_catalogue_tj),
			ll_catalogue_oil=(LinearLayout)rl.findViewById(R.id.ll_catalogue_oil),
			ll_catalogue_peccancy=(LinearLayout)rl.findViewById(R.id.ll_catalogue_peccancy),		
			ll_catalogue_pro=(LinearLayout)rl.findViewById(R.id.ll_catalogue_pro),
			ll_catalogue_car_info=(LinearLayout)rl.findViewById(R.id.ll_catalogue_car_info),				
			ll_catalogue_set=(LinearLayout)rl.findViewById(R.id.ll_catalogue_set),
			ll_catalogue_news=(LinearLayout)rl.findViewById(R.id.ll_catalogue_news),
			ll_catalogue_car_home=(LinearLayout)rl.findViewById(R.id.ll_catalogue_car_home);
		
		
		ll_catalogue_travel.setOnClickListener(myCatalogueOnClickListener);
		ll_catalogue_tj.setOnClickListener(myCatalogueOnClickListener);
		ll_catalogue_oil.setOnClickListener(myCatalogueOnClickListener);
		ll_catalogue_peccancy.setOnClickListener(myCatalogueOnClickListener);			
		ll_catalogue_pro.setOnClickListener(myCatalogueOnClickListener);					
		ll_catalogue_car_info.setOnClickListener(myCatalogueOnClickListener);				
		ll_catalogue_news.setOnClickListener(myCatalogueOnClickListener);
		ll_catalogue_set.setOnClickListener(myCatalogueOnClickListener);
		ll_catalogue_car_home.setOnClickListener(myCatalogueOnClickListener);
		
		// The focusable popup can take key input, and the non-null background lets an outside
		// touch dismiss it.
		mPopupWindow=new PopupWindow(rl,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// This replaces the full-width value from the constructor with 185 dp converted to pixels.
		mPopupWindow.setWidth(DensityUtil.dip2px(context, 185));
		
		
		Button view=(Button)findViewById(R.id.btn_main_v3_catalogue);
		int[] mLocation = new int[2];    
		view.getLocationOnScreen(mLocation);    
		Rect mRect = new Rect();    
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1] + view.getHeight());
		// Only the bottom of the anchor rectangle is used. For example, a button at screen y 100
		// with height 60 puts the popup's top at 160, and its x is fixed at 20 px.
		mPopupWindow.showAtLocation((View) findViewById(R.id.btn_main_v3_catalogue), Gravity.NO_GRAVITY, 20, mRect.bottom);
		
	}
	
	
	/**
	 * Positions 0 to 8 map in order to home (finish) and then the eight target screens, so the
	 * list feeding it must follow the same order.
	 */
	AdapterView.OnItemClickListener menuItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			switch (arg2) {
			case 0:
				finish();
				break;
			case 1:
				startActivity(MyCarActivity.class);
				break;
			case 2:
				startActivity(CarTravelActivity.class);
				break;
			case 3:
				startActivity(CarCheckingActivity_v2.class);
				break;
			case 4:
				startActivity(MonitorActivity.class);
				break;
			case 5:
				startActivity(PeccancyQueryActivity.class);
				break;
			case 6:
				startActivity(ProfessionTestMainActivity_v2.class);
				break;
			case 7:
				startActivity(CarNewsListActivity.class);
				break;
			case 8:
				startActivity(SetActivity_v2.class);
				break;
			default:
				break;
			}
		}
	};
}
