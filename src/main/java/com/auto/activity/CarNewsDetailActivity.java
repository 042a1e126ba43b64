/*
 * Shows one news article fetched as JSON over HTTP on a background thread, then rendered on the UI
 * thread by DetailHandler into text views and a WebView wrapped in a small HTML shell. The fetch
 * thread writes shared fields (newslist, support, oppose, pageArr, isFirstIn) that the handler and
 * the click listener read later. The first successful response also fills pageArr with article ids
 * from its listG array. The previous and next buttons move detail_id along that list and start a
 * new fetch. Support and oppose clicks send a request without waiting, raise the local count and
 * disable both buttons.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.auto.bean.CarNewsDetail;
import com.auto.bean.OperationType;
import com.auto.utils.DbUtils;
import com.auto.utils.GeneralUtils;
import com.auto.utils.QuickShareUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarNewsDetailActivity extends Activity {
	Context context;
	private WebView detail_webView;
	private ScrollView detail_scroll;
	private Button news_detail_btn_back;
	private Button car_detail_oppose;
	private Button car_detail_support;
	private Button car_detail_last_page;
	private Button car_detail_next_page;
	private ImageButton detail_share;
	
	private ImageView newsdetail_iv_back_ground;
	private TextView newsdetail_tv_load_txt;
	private ProgressBar newsdetail_pb;
	private TextView detail_title;
	private TextView detail_createDate;
	private TextView detail_sourceName;
	private TextView detail_author;
	/**
	 * Current article id. It comes from the launching intent, is replaced by page navigation, and
	 * is used in every request URL and in the share link.
	 */
	private String detail_id="";
	
	
	String encoding = "UTF-8";
	/**
	 * Read by CarDetailRunnable when it runs, so it must be set before each new fetch thread
	 * starts.
	 */
	String getUrl=null;	
	/**
	 * Latest fetch thread. The page buttons check isAlive on it to refuse navigation while a load
	 * is running.
	 */
	Thread getDaThread=null;
	CarNewsDetail newslist;
	
	/**
	 * Counts are kept as strings from the JSON. Clicks parse them and add one, e.g. "12" becomes
	 * "13". Both buttons stay unclickable until a load has set these.
	 */
	String support="";
	String oppose="";
	/**
	 * Vote URL, built by each click before supportOrOppose() starts its thread.
	 */
	String supportOrOppose ="";
	private int s_width;
	private int w_width;
	int m = 5;
	
	
	View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.news_detail_btn_back:
				finish();
				break;
			// The vote is sent in the background and the local count rises without waiting for the
			// server. setOnclickNoWork then disables both buttons until the next load re-enables
			// them in the handler.
			case R.id.car_detail_oppose:
				
				supportOrOppose="http://www.carnews.example/jsonmanager/doPhoneArticleMange.action?action=support_or_oppose&aid="+detail_id+"&oppose=1";
				supportOrOppose();
				int opp = Integer.parseInt(oppose) ;
				opp+=1;
				oppose=opp+"";
				setOnclickNoWork();
				break;
			case R.id.car_detail_support:
				DbUtils.insertUserClick(context, OperationType.NewsSupport);
				supportOrOppose="http://www.carnews.example/jsonmanager/doPhoneArticleMange.action?action=support_or_oppose&aid="+detail_id+"&support=1";
				supportOrOppose();
				int sup = Integer.parseInt(support) ;
				sup+=1;
				support=sup+"";
				setOnclickNoWork();
				break;
			// The previous article is the entry before detail_id in pageArr. For [a,b,c] with
			// detail_id b, the index is 1 and a is loaded; at a the index is 0, the bounds check
			// fails and the first-page toast shows. An id missing from the list gives -1 and the
			// same toast.
			case R.id.car_detail_last_page:
				
				if(getDaThread.isAlive()) {
					GeneralUtils.toastShort(CarNewsDetailActivity.this, "正在加载中...");
					
				}else{
					log(pageArr.toString());
					if(pageArr!=null){
						int indexof = pageArr.indexOf(detail_id);
						if(indexof==-1){
							GeneralUtils.toastShort(CarNewsDetailActivity.this, "已经是第一页");
						}else{
							if(indexof-1<pageArr.size()&&(indexof-1)>=0){
								detail_id = pageArr.get(indexof-1);
								getUrl = "http://www.carnews.example/jsonmanager/doPhoneArticleMange.action?action=json_article_by_phone_id&aid="+detail_id;
								// A new thread replaces the reference, and the isAlive check above
								// keeps these buttons from starting two fetches at once.
								getDaThread = new Thread(new CarDetailRunnable());
								getDaThread.start();
							}else{
								GeneralUtils.toastShort(CarNewsDetailActivity.this, "已经是第一页");
							}
						}
					}else{
						GeneralUtils.toastShort(CarNewsDetailActivity.this, "已经是第一页");
					}
				}
					
					
				break;
			// Mirror of the previous-page case: for [a,b,c] at c the index is 2, 3 < 3 fails, and
			// the last-page toast shows.
			case R.id.car_detail_next_page:
				
				if(getDaThread.isAlive()) {
					GeneralUtils.toastShort(CarNewsDetailActivity.this, "正在加载中...");
				}else{
					if(pageArr!=null){
						int indexof = pageArr.indexOf(detail_id);
						if(indexof==-1){
							GeneralUtils.toastShort(CarNewsDetailActivity.this, "已经是最后一页");
						}else{
							if(indexof+1<pageArr.size()){
								detail_id = pageArr.get(indexof+1);
								getUrl = "http://www.carnews.example/jsonmanager/doPhoneArticleMange.action?action=json_article_by_phone_id&aid="+detail_id;
								getDaThread = new Thread(new CarDetailRunnable());
								getDaThread.start();
							}else{
								GeneralUtils.toastShort(CarNewsDetailActivity.this, "已经是最后一页");
							}
						}
					}else{
						GeneralUtils.toastShort(CarNewsDetailActivity.this, "已经是最后一页");
					}
				}
				break;
			case R.id.news_detail_share:
				// The share title is taken from the displayed title view. The link is built from
				// the current detail_id, and the image comes from q.onlyScreenCaptrue().
				QuickShareUtil q = new QuickShareUtil(context);
				String title=detail_title.getText().toString();
				String url="http://wap.carnews.example/wap/news/"+detail_id+".html";
				String content="我使用汽车管家给大家分享一条资讯："+title;
				
				q.Share(title , q.onlyScreenCaptrue(), content,url);
				break;
			}
		}
	};
	
	
	private float xLast,yLast;
    private float xDistance,yDistance;
	/**
	 * Tracks how far a gesture travels on each axis; moves of +5 then -3 in x give xDistance 8. It
	 * returns false, so the ScrollView still handles the touch itself.
	 */
	View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:  
	        	// Distances restart from zero at each new gesture.
	        	yDistance=xDistance=0;
	        	xLast=event.getX();  
        		yLast=event.getY(); 
	            break;  
	        case MotionEvent.ACTION_MOVE:   
	            float curX, curY;  
	            curX =  event.getX();  
	            curY = event.getY();  
	            // accumulate the travelled distance on each axis
	            xDistance+=Math.abs(curX-xLast);  
	            yDistance+=Math.abs(curY-yLast);  
	            xLast=curX;  
	            yLast=curY;  
	              
	            if(
	            		!(yLast<283)
	            		&&xDistance>yDistance  
	                    ) {  
	            }
	            
	            break;
			}
			return false;
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_new_detailactivity);
		
		context=this;
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_createDate = (TextView) findViewById(R.id.detail_createDate);
		detail_sourceName = (TextView) findViewById(R.id.detail_sourceName);
		detail_author = (TextView) findViewById(R.id.detail_author);
		detail_scroll = (ScrollView) findViewById(R.id.detail_scrollview);
		detail_scroll.setOnTouchListener(myOnTouchListener);
		detail_webView = (WebView) findViewById(R.id.detail_webView);
		
		
		news_detail_btn_back = (Button) findViewById(R.id.news_detail_btn_back);
		
		car_detail_oppose = (Button) findViewById(R.id.car_detail_oppose);
		car_detail_support = (Button) findViewById(R.id.car_detail_support);
		
		car_detail_last_page = (Button) findViewById(R.id.car_detail_last_page);
		car_detail_next_page = (Button) findViewById(R.id.car_detail_next_page);
		
		newsdetail_iv_back_ground  = (ImageView) findViewById(R.id.newsdetail_iv_back_ground);
		newsdetail_tv_load_txt  = (TextView) findViewById(R.id.newsdetail_tv_load_txt);
		newsdetail_pb  = (ProgressBar) findViewById(R.id.newsdetail_pb);
		detail_share  = (ImageButton) findViewById(R.id.news_detail_share);
		
		news_detail_btn_back.setOnClickListener(myClickListener );
		
		car_detail_oppose.setOnClickListener(myClickListener );
		car_detail_support.setOnClickListener(myClickListener );
		
		car_detail_last_page.setOnClickListener(myClickListener );
		car_detail_next_page.setOnClickListener(myClickListener );
		detail_share.setOnClickListener(myClickListener );
		
		// Voting stays off until DetailHandler has shown counts from a completed load.
		car_detail_support.setClickable(false);
		car_detail_oppose.setClickable(false);
		WebSettings setting = detail_webView.getSettings();
		setting.setDefaultFontSize(15);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		s_width=detail_scroll.getMeasuredWidth();
		w_width=detail_webView.getMeasuredWidth();
		
		
		Intent intent = getIntent();         
		// The launching Intent must carry an extras bundle with an "aid" string; otherwise
		// getExtras() or the id is null here.
		detail_id = intent.getExtras().getString("aid");
		
		
		getUrl = "http://www.carnews.example/jsonmanager/doPhoneArticleMange.action?action=json_article_by_phone_id&aid="+detail_id;
		getDaThread = new Thread(new CarDetailRunnable());
		getDaThread.start();
		
		DbUtils.insertUserClick(context, OperationType.NewDetail);
	}
	
  /**
   * HTML shell for the article body, setting a 15px font and 25px line height.
   */
  String htmlHead="<html><head></title><style type=\"text/css\">body{font-size:15px;line-height:25px}</style></head><body>";
  String htmlTail="</body></html>";
  /**
   * Created during field setup on the UI thread, so handleMessage runs there. Any message
   * re-renders everything from newslist and the vote counts.
   */
  Handler DetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			detail_title.setText(newslist.getTitle());
			
			String content = newslist.getContent();
			// Every width="640"-style attribute becomes width="250", and each <img tag gets
			// width="300" added.
			content =content.replaceAll("width=\"[^\"]*\"", "width=\"250\"").replaceAll("<img", "<img width=\"300\"");
			detail_webView.loadData(htmlHead+content+htmlTail , "text/html;charset=UTF-8", encoding );
			// The runnable already cut createDate to 16 characters, keeping the date, hour and
			// minute; the T separator becomes a space.
			detail_createDate.setText(newslist.getCreateDate().replace("T", " "));
			detail_sourceName.setText(newslist.getSourceName());
			detail_author.setText(newslist.getAuthor());
			car_detail_support.setClickable(true);
			car_detail_oppose.setClickable(true);
			car_detail_oppose.setText("踩("+oppose+")");
			car_detail_support.setText("顶("+support+")");
			setWelcomUIGone();
			s_width=detail_scroll.getMeasuredWidth();
			w_width=detail_webView.getMeasuredWidth();
			log("2--detail_scroll"+s_width);
			log("2--detail_webView"+w_width);
		}
	};
	/**
	 * Fetches getUrl, fills newslist and the vote counts, and signals DetailHandler. Any failure
	 * runs loadFailed on the UI thread.
	 */
	class CarDetailRunnable implements Runnable{
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet(getUrl);
				HttpClient client=new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String body= EntityUtils.toString(response.getEntity());
					JSONObject root_Json=new JSONObject(body);
					JSONArray car_users = root_Json.getJSONArray("list");
					// An empty list is thrown as a JSONException, so it ends in the catch and in
					// loadFailed.
					if (car_users.length() == 0) throw new JSONException("list is empty");
					
					oppose = root_Json.get("oppose").toString();
					support = root_Json.get("support").toString();
					// newslist is overwritten on each pass, so only the last list element is
					// displayed.
					for (int i = 0; i < car_users.length(); i++) {
						newslist = new CarNewsDetail();
						JSONObject carlist = car_users.getJSONObject(i);
						String title=carlist.getString("title");
						String author = carlist.getString("author");
						String content = carlist.getString("content");
						// A comma is appended to the source name for display.
						String sourceName = carlist.getString("sourceName")+",";
						// substring(0, 16) needs at least 16 characters; a shorter value throws,
						// ending in the catch and loadFailed.
						String createDate = carlist.getString("createDate").substring(0, 16);
						
						newslist = new CarNewsDetail(title, createDate,sourceName,author,content);
						
					}
					// The UI may render before pageArr is filled below. The page buttons still
					// refuse to move until this thread ends, because getDaThread stays alive until
					// then.
					DetailHandler.sendEmptyMessage(0);
					
					// Only the first successful load fills pageArr, so later navigation stays
					// within the first article's listG. The length check skips short texts such as
					// "[]".
					if(isFirstIn ){
						isFirstIn = false;
						String listG_jsons = root_Json.get("listG").toString();
						if(listG_jsons!=null&&listG_jsons.length()>10){
							JSONArray listGArr = root_Json.getJSONArray("listG");
							for (int i = 0; i < listGArr.length(); i++) {
								JSONObject item_info = listGArr.getJSONObject(i);
								String aid = item_info.getString("aid");
								// Blank ids are skipped and duplicates are kept; indexOf finds the
								// first copy.
								if(aid!=null&&!aid.equals("")){
									pageArr.add(aid);
								}
							}
						}
					}
				
				}else{
					log("返回值不是HttpStatus.SC_OK，无法加载！！！");
					runOnUiThread(loadFailed);
				}
			}catch (Exception e) {
				e.printStackTrace();
				System.out.print(e.toString());
				runOnUiThread(loadFailed);
			}
		}
	}
	
	/**
	 * Written by the fetch thread and read by the click handlers on the UI thread.
	 */
	boolean isFirstIn = true; 
	ArrayList<String> pageArr= new ArrayList<String>();
	/** 加载失败：隐藏加载界面并提示 */
	Runnable loadFailed = new Runnable() {
		@Override
		public void run() {
			setWelcomUIGone();
			GeneralUtils.toastShort(context, "加载失败，请稍后再试");
		}
	};
	/**
	 * Hides the loading overlay; both the success path and loadFailed call it.
	 */
	public void setWelcomUIGone(){
		newsdetail_iv_back_ground.setVisibility(View.GONE);
		newsdetail_tv_load_txt.setVisibility(View.GONE);
		newsdetail_pb.setVisibility(View.GONE);
	}
	/**
	 * Shows the updated counts and disables both vote buttons.
	 */
	public void setOnclickNoWork(){
		car_detail_oppose.setText("踩("+oppose+")");
		car_detail_support.setText("顶("+support+")");
		car_detail_support.setClickable(false);
		car_detail_oppose.setClickable(false);
	}
	/**
	 * Reads the supportOrOppose field when the thread runs. The response is ignored and errors are
	 * only printed, so the local count is already updated either way.
	 */
	public void supportOrOppose(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HttpGet request = new HttpGet(supportOrOppose);
					HttpClient client=new DefaultHttpClient();
					client.execute(request);
					log("顶或踩"+supportOrOppose);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Every entry uses the "override" tag with a fixed class prefix.
	 */
	public  void log(String message){
		Log.i("override", "CarNews_DeailActivity:"+message) ;
	}
}
