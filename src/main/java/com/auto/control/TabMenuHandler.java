/*
 * Keeps one static tab menu with a title row and a body of icon items, built on first request and
 * reused afterward. Title clicks switch the body adapter. Body clicks update the selected icon,
 * forward the choice to the hosting BaseActivity and close the menu.
 */
package com.auto.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.auto.activity.BaseActivity;
import com.auto.activity.R;

public class TabMenuHandler {
	
	private static Context context = null;
	private static TabMenu tabMenu;
	private static TabMenu.MenuTitleAdapter titleAdapter;
	private static TabMenu.MenuBodyAdapter[] bodyAdapter = new TabMenu.MenuBodyAdapter[3];
	
	/**
	 * Survives across menu builds, so initTabMenu reopens on the last chosen title.
	 */
	private static int selTitle = 0;
	/**
	 * Position and unselected icon id of the previously chosen body item, handed to the next
	 * SetBodySelect call.
	 */
	private static int [] preIcon = new int[2];

	/**
	 * Only the first call builds the menu and adapters with its context. Later calls just replace
	 * the stored context, which BodyClickEvent casts to BaseActivity, so it must be one.
	 */
	public static TabMenu getTabMenu(Context c) {
		if (context == null) {
			context = c;
			initTabMenu();
		} else {
			context = c;
		}
		
		return tabMenu;
	}
	
	public static void initTabMenu () {
		titleAdapter = new TabMenu.MenuTitleAdapter(context
			//标题文字
			, new String[]{"基本功能", "专业测试", "设置"}
			//标题文字大小
			, 14
			//标题文字颜色
			, 0xFF222222 
			//未选中颜色
			, 0xFFCCCCCC
			//选中下划线颜色
			, Color.WHITE);
		bodyAdapter[0] = new TabMenu.MenuBodyAdapter(context
			//正文文字
			, new String[]{"选择设备", "输入里程", "车辆信息", "汽车体检", "更多"}
			//未选中背景
			, new int[]{R.drawable.ic_foot_home, R.drawable.ic_foot_guzma, 
				R.drawable.ic_foot_automess, R.drawable.ic_foot_tijian, R.drawable.ic_foot_more}
			//选中背景 
			, new int[]{R.drawable.ic_foot_home_c, R.drawable.ic_foot_guzma_c, 
				R.drawable.ic_foot_automess_c, R.drawable.ic_foot_tijian_c, R.drawable.ic_foot_more_c}
			//正文文字大小
			, 8
			//正文文字颜色 
			, Color.WHITE);
		tabMenu = new TabMenu(
			context
			//按钮有效时点击事件
			, new TitleClickEvent()
			//孙子菜单按钮有效点击事件
			, new BodyClickEvent()
			//标题头
			, titleAdapter
			//背景颜色
			, 0x55123456
			//弹出样式
			, R.style.MenuPopupAnimation);
		
		tabMenu.update();
		tabMenu.SetTitleSelect(selTitle);
		tabMenu.SetBodyAdapter(bodyAdapter[selTitle]);
	}

	//父菜单点击事件
	private static class TitleClickEvent implements android.widget.AdapterView.OnItemClickListener
    {
        @Override
		public void onItemClick(
					AdapterView<?> arg0, 
					View arg1,
					int arg2,
					long arg3){
			// Stored statically so body clicks and later rebuilds use this title's adapter.
			selTitle = arg2;
			
			tabMenu.SetTitleSelect(arg2);
			tabMenu.SetBodyAdapter(bodyAdapter[arg2]);
        }
    }
	
	//孙子菜单点击事件
	private static class BodyClickEvent implements android.widget.AdapterView.OnItemClickListener
    {
        @Override
		public void onItemClick(
					AdapterView<?> arg0, 
					View arg1,
					int arg2,
					long arg3){
			
			//设置选中菜单条
			tabMenu.SetBodySelect(arg2, 0, bodyAdapter[selTitle].getC_resId()[arg2], preIcon);
			// A fresh array is made after the call, so the one just passed is not changed
			// afterward; the new one records this item for the next click.
			preIcon = new int[2];
			preIcon[0] = arg2;
			preIcon[1] = bodyAdapter[selTitle].getResID()[arg2];
			//交给BaseActivity处理菜单点击
			BaseActivity baseActivity = (BaseActivity)context;
			baseActivity.menuItemClickHandler(selTitle,arg2);
			
			//关闭菜单
			tabMenu.dismiss();
        }
    }
	
}
