/*
 * A bottom popup menu made of two stacked grids: a row of tab titles, and below it the buttons of
 * the current tab. The caller supplies the click listeners and drives the state. On a title click
 * it calls SetTitleSelect and then SetBodyAdapter with that tab's adapter. On a button click it
 * calls SetBodySelect and passes back the previously selected button, so that button's icon can be
 * restored. The adapters keep the selection in their own fields and rebuild every cell on each
 * refresh.
 */
package com.auto.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 底部弹出的分栏菜单：上面一排标题（MenuTitleAdapter），下面是选中标题的按钮（MenuBodyAdapter）。
 */
public class TabMenu extends PopupWindow {

	private GridView gvTitle;
	private GridView gvBody;
	private MenuTitleAdapter titleAdapter;

	public TabMenu(Context context, AdapterView.OnItemClickListener titleClick,
			AdapterView.OnItemClickListener bodyClick, MenuTitleAdapter titleAdapter, int colorBg, int aniStyle) {
		super(context);
		this.titleAdapter = titleAdapter;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		gvTitle = new GridView(context);
		// One column per title puts all the titles in a single row.
		gvTitle.setNumColumns(titleAdapter.getCount());
		gvTitle.setAdapter(titleAdapter);
		gvTitle.setOnItemClickListener(titleClick);
		gvBody = new GridView(context);
		gvBody.setOnItemClickListener(bodyClick);
		layout.addView(gvTitle);
		layout.addView(gvBody);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(colorBg));
		setAnimationStyle(aniStyle);
		// 点菜单外面或返回键时收起
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/** 选中第index个标题 */
	public void SetTitleSelect(int index) {
		// setSelection only moves the grid's selection; the visible highlight comes from the
		// adapter's focus field, so both must be updated.
		gvTitle.setSelection(index);
		titleAdapter.setFocus(index);
	}

	/** 换成这一栏的按钮（没有按钮的栏为null） */
	public void SetBodyAdapter(MenuBodyAdapter bodyAdapter) {
		// One column per button keeps a tab's buttons in one row; a null adapter uses 1 column and
		// leaves the grid empty.
		gvBody.setNumColumns(bodyAdapter == null ? 1 : bodyAdapter.getCount());
		gvBody.setAdapter(bodyAdapter);
	}

	/**
	 * 选中第index个按钮：背景换成colorSelBody，图标换成selResId；
	 * preIcon是上次选中的按钮{序号, 原来的图标}，它的图标换回来（图标为0表示没有）
	 */
	public void SetBodySelect(int index, int colorSelBody, int selResId, int[] preIcon) {
		// The cast requires SetBodyAdapter to have been given a non-null MenuBodyAdapter first.
		MenuBodyAdapter adapter = (MenuBodyAdapter) gvBody.getAdapter();
		// A preIcon[1] of 0 means there is nothing to restore, and reselecting the same index is
		// skipped because that icon is overwritten next. Example: preIcon {2, iconA} with index 4
		// puts iconA back on button 2, then gives button 4 selResId. preIcon is never updated
		// here, so the caller must keep it current.
		if (preIcon[1] != 0 && preIcon[0] != index) {
			adapter.setIcon(preIcon[0], preIcon[1]);
		}
		adapter.setIcon(index, selResId);
		adapter.setSelect(index, colorSelBody);
	}

	/** 标题栏：选中的标题背景为selColor，其他为unselColor */
	public static class MenuTitleAdapter extends BaseAdapter {
		private Context context;
		private String[] titles;
		private int fontSize;
		private int fontColor;
		private int unselColor;
		private int selColor;
		private int focus = 0;

		public MenuTitleAdapter(Context context, String[] titles, int fontSize, int fontColor, int unselColor,
				int selColor) {
			this.context = context;
			this.titles = titles;
			this.fontSize = fontSize;
			this.fontColor = fontColor;
			this.unselColor = unselColor;
			this.selColor = selColor;
		}

		/**
		 * notifyDataSetChanged makes the grid call getView again, which recolours both the new
		 * focus cell and the old one.
		 */
		public void setFocus(int index) {
			focus = index;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each refresh builds fresh cells and no colour carries
			// over from a recycled one.
			TextView tv = new TextView(context);
			tv.setText(titles[position]);
			tv.setTextSize(fontSize);
			tv.setTextColor(fontColor);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(position == focus ? selColor : unselColor);
			return tv;
		}
	}

	/** 一栏的按钮：图标加文字，getResID是平时的图标，getC_resId是选中时的图标 */
	public static class MenuBodyAdapter extends BaseAdapter {
		private Context context;
		private String[] texts;
		private int[] resID;
		private int[] c_resId;
		private int[] icons;// 现在显示的图标
		private int fontSize;
		private int fontColor;
		/**
		 * -1 means no button is selected, so no cell gets selColor until setSelect is called.
		 */
		private int select = -1;
		private int selColor;

		public MenuBodyAdapter(Context context, String[] texts, int[] resID, int[] c_resId, int fontSize,
				int fontColor) {
			this.context = context;
			this.texts = texts;
			this.resID = resID;
			this.c_resId = c_resId;
			// This is a copy, so setIcon changes only what is shown, and getResID still returns
			// the normal icons the caller restores from.
			this.icons = resID.clone();
			this.fontSize = fontSize;
			this.fontColor = fontColor;
		}

		public int[] getResID() {
			return resID;
		}

		public int[] getC_resId() {
			return c_resId;
		}

		/**
		 * Package-private; here it is called only from SetBodySelect.
		 */
		void setIcon(int index, int resId) {
			icons[index] = resId;
			notifyDataSetChanged();
		}

		void setSelect(int index, int color) {
			select = index;
			selColor = color;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			return texts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			ImageView iv = new ImageView(context);
			iv.setImageResource(icons[position]);
			TextView tv = new TextView(context);
			tv.setText(texts[position]);
			tv.setTextSize(fontSize);
			tv.setTextColor(fontColor);
			tv.setGravity(Gravity.CENTER);
			item.addView(iv);
			item.addView(tv);
			// Only the selected cell gets a background; the others keep the default because views
			// are never reused.
			if (position == select) {
				item.setBackgroundColor(selColor);
			}
			return item;
		}
	}
}
