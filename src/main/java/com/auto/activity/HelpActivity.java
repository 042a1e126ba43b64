/*
 * Shows a four-page help walkthrough in a ViewPager. onCreate inflates the four page layouts into
 * a list that MyPagerAdapter serves by position. When a page is attached, the adapter looks up
 * that page's buttons and binds them to one shared click listener. That listener either moves the
 * pager forward (0 to 1, 1 to 2, 2 to 3) or sets result code 1 and finishes; the back key also
 * sets result 1.
 */
package com.auto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.auto.utils.GeneralHelper;
import com.auto.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {
	private ViewPager help_viewPager;
	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		context = this;
		MyApplication.getInstance().addActivity(this);
		// ===========================viewpager
		LayoutInflater inflater = getLayoutInflater();
		// Replaces the inflater obtained on the line above; both come from this activity.
		inflater = LayoutInflater.from(this);
		View pagerView0 = inflater.inflate(R.layout.help_view0, null);
		View pagerView1 = inflater.inflate(R.layout.help_view1, null);
		View pagerView2 = inflater.inflate(R.layout.help_view2, null);
		View pagerView3 = inflater.inflate(R.layout.help_view3, null);
		ArrayList<View> list = new ArrayList<View>();
		list.add(pagerView0);
		list.add(pagerView1);
		list.add(pagerView2);
		list.add(pagerView3);
		MyPagerAdapter adapter = new MyPagerAdapter(list);
		help_viewPager = (ViewPager) findViewById(R.id.help_viewPager);
		help_viewPager.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}

	/**
	 * The pages are built up front, so instantiateItem reattaches the same View from mListViews
	 * and destroyItem only detaches it.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		Button help_btn_known1;
		Button help_btn_known2;
		Button help_btn_known3;

		Button help_btn_ready1;
		Button help_btn_ready2;
		Button help_btn_ready3;
		TextView help_tv_next;
		private List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// findViewById below searches the whole container, which can also hold neighbouring
			// pages, so each page's buttons need ids of their own. The listeners are bound again
			// each time a page is re-added.
			container.addView(mListViews.get(position), 0);
			if (position == 0) {
				help_tv_next = (TextView) container
						.findViewById(R.id.help_tv_next);
				help_tv_next.setOnClickListener(myClickListener);
			}
			if (position == 1) {
				help_btn_known1 = (Button) container
						.findViewById(R.id.help_btn_known1);
				help_btn_ready1 = (Button) container
						.findViewById(R.id.help_btn_ready1);
				help_btn_known1.setOnClickListener(myClickListener);
				help_btn_ready1.setOnClickListener(myClickListener);
			}
			if (position == 2) {
				help_btn_ready2 = (Button) container
						.findViewById(R.id.help_btn_ready2);
				help_btn_known2 = (Button) container
						.findViewById(R.id.help_btn_known2);
				help_btn_ready2.setOnClickListener(myClickListener);
				help_btn_known2.setOnClickListener(myClickListener);
			}
			if (position == 3) {
				help_btn_known3 = (Button) container
						.findViewById(R.id.help_btn_known3);
				help_btn_ready3 = (Button) container
						.findViewById(R.id.help_btn_ready3);
				help_btn_known3.setOnClickListener(myClickListener);
				help_btn_ready3.setOnClickListener(myClickListener);
			}

			return mListViews.get(position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {

			super.setPrimaryItem(container, position, object);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page View itself as
			// the key.
			return arg0 == arg1;
		}

		/**
		 * The three "known" buttons and ready3 set result 1 and finish. ready1 and ready2 jump to
		 * the next page, and the text on page 0 jumps to page 1.
		 */
		android.view.View.OnClickListener myClickListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.help_btn_known1:
				case R.id.help_btn_known2:
				case R.id.help_btn_known3:
					// The result is set before finish so the activity that started this one
					// receives it.
					setResult(1);
					finish();
					break;
				case R.id.help_btn_ready1:
					help_viewPager.setCurrentItem(2);
					break;
				case R.id.help_btn_ready2:
					help_viewPager.setCurrentItem(3);
					break;
				case R.id.help_btn_ready3:
					GeneralHelper.toastShort(context, "记得启用自动连接哦！");
					setResult(1);
					finish();
					break;
				case R.id.help_tv_next:
					help_viewPager.setCurrentItem(1);
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Gives the back key the same result code as the buttons before the default back handling
		// finishes the activity.
		setResult(1);
		super.onBackPressed();
	}

	public void newDialog() {

	}

	public void log(String str) {
		String Tag = "override SetActivity";
		Log.i(Tag, ":" + str);
	}

}
