/*
 * Shows a three-page swipeable guide. onCreate inflates the three page layouts, hands them in
 * order to MyPagerAdapter, and installs that adapter on the ViewPager from help_activity. As each
 * page is instantiated, the adapter attaches one shared click listener to that page's controls.
 * The listener either moves the pager to another page or finishes the activity. The "known"
 * buttons and the back key both set result code 1 before finishing.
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

import java.util.ArrayList;
import java.util.List;

public class TechUserBondBlueActivity extends Activity {
	private ViewPager help_viewPager;
	private Activity context;
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help_activity);
		
		context=this;
		
		LayoutInflater mInflater = getLayoutInflater();
        
		LayoutInflater lf = LayoutInflater.from(this);
		// The pages are inflated with no parent, so they stay detached until instantiateItem adds
		// them to the pager.
		View help_view1 = lf.inflate(R.layout.tech_user_bond_blue1, null);
		View help_view2 = lf.inflate(R.layout.tech_user_bond_blue2, null);
		View help_view3 = lf.inflate(R.layout.tech_user_bond_blue3, null);
		
		
		// The list order fixes the page positions 0 to 2 that the switch in instantiateItem and
		// the setCurrentItem targets refer to.
		ArrayList<View> viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		viewList.add(help_view1);
		viewList.add(help_view2);
		viewList.add(help_view3);

		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(viewList);

		help_viewPager = (ViewPager) findViewById(R.id.help_viewPager);
		help_viewPager.setAdapter(mPagerAdapter);
	} 
  
    
    /**
     * Serves a fixed list of prebuilt views, using each view itself as the page key; that is why
     * isViewFromObject compares identity.
     */
    public class MyPagerAdapter extends PagerAdapter {

    	Button help_btn_ready1,help_btn_known1,help_btn_ready2,help_btn_known2,help_btn_ready3,help_btn_known3;
    	TextView help_tv_next;
		private List<View> mListViews;
		
		/**
		 * Searches only inside the given page and silently skips a missing id, so a page layout
		 * without that control does not throw.
		 */
		private void bindClick(View page, int id) {
			View v = page.findViewById(id);
			if (v != null) {
				v.setOnClickListener(myClickListener);
			}
		}
		
		public MyPagerAdapter(List<View> mListViews) {   
			this.mListViews = mListViews;
	     }
		
		@Override   
	    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {      
			// The view stays in mListViews after removal and is added back when the page returns,
			// so its listeners are bound again then.
			arg0.removeView(mListViews.get(arg1));   
	    }   
	  
		@Override   
	    public Object instantiateItem(ViewGroup arg0, int arg1) {     
			// Re-adding a cached view depends on destroyItem having removed it from the container
			// first.
			arg0.addView(mListViews.get(arg1), 0);
			// The position chooses which controls get the listener; binding again simply replaces
			// the earlier listener.
			switch (arg1) {
			case 0:
				bindClick(mListViews.get(arg1), R.id.help_btn_known1);
				bindClick(mListViews.get(arg1), R.id.help_btn_ready1);
				// help_tv_next is bound on both page 0 and page 1, and each page's own copy is
				// found by the page-scoped lookup.
				bindClick(mListViews.get(arg1), R.id.help_tv_next);
				
				break;
			case 1:
				bindClick(mListViews.get(arg1), R.id.help_btn_known2);
				bindClick(mListViews.get(arg1), R.id.help_btn_ready2);
				bindClick(mListViews.get(arg1), R.id.help_tv_next);

				break;
			case 2:
				// On the third page the button is looked up through the pager container instead of
				// the page, and then given the same listener.
				help_btn_known3=(Button) arg0.findViewById(R.id.help_btn_known3);
				help_btn_known3.setOnClickListener(myClickListener);
				break;
			case 3:

				break;
			default:
				break;
			}
	        
			return mListViews.get(arg1);   
	    }   
	  
	    @Override   
	    public boolean isViewFromObject(View arg0, Object arg1) {   
	        return arg0 == arg1;      
	    }   
	  
	    @Override   
	    public int getCount() {    
	        	return mListViews.size();   
	    }   
	    
	    @Override   
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
	    	super.setPrimaryItem(container, position, object);
	    }
	    
	    /**
	     * Dispatches on the clicked view's id. For example, tapping help_tv_next on page 0 calls
	     * setCurrentItem(1) on the outer activity's pager.
	     */
	    View.OnClickListener myClickListener = new View.OnClickListener() {   
	    	@Override   
	        public void onClick(View arg0) {   
	    		int id=arg0.getId();
	    		 switch (id) {
	    		 case R.id.help_btn_known1:
	    			  setResult(1);
	    			  finish();
	    			 break;
	    		case R.id.help_btn_known2:
	    			  setResult(1);
	    			  finish();
	    			 break;
	    		case R.id.help_btn_known3:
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
	    			finish();
	    			break;	
	    		case R.id.help_tv_next:
	    			help_viewPager.setCurrentItem(1);
	    			break;
	    		
	    		default:
					break;
	    		}
	        } 
	       }; 
  
	  
    }
    
    /**
     * The result is set before super, because super finishes the activity and returns this result
     * to the caller.
     */
    @Override
    public void onBackPressed() {
    	setResult(1);
    	super.onBackPressed();
    }
    public void newDialog() {
    }
	public void log(String str) {
		Log.i("override SetActivity", ":" + str);
	}
}
