/*
 * Loads pages of an article list from the server on a background thread and appends one row per
 * article. loadNextPage uses loading, page and pageCount to block overlapping or extra requests.
 * The worker parses the JSON and posts the items, or null on failure, to the handler, which clears
 * loading and updates the footer. The footer text also serves as the retry and load-more button.
 */
package com.auto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.auto.bean.NewsListItem;
import com.auto.utils.HttpRequestProxy;
import com.auto.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 汽车新闻：服务器上的文章列表，一页一页加载，点一篇打开CarNewsDetailActivity（aid）。
 */
public class CarNewsListActivity extends Activity {

	private static final String LIST_URL = "http://www.carnews.example/jsonmanager/doPhoneArticleMange.action";

	private LinearLayout newsList;
	private TextView loadTxt;
	/**
	 * page counts the pages already loaded. pageCount starts at 1 so the first request is allowed
	 * before the server reports the real count.
	 */
	private int page = 0;
	private int pageCount = 1;
	private boolean loading;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared on every reply, success or failure, so the footer can trigger another
			// request.
			loading = false;
			findViewById(R.id.news_pb).setVisibility(View.GONE);
			@SuppressWarnings("unchecked")
			List<NewsListItem> items = (List<NewsListItem>) msg.obj;
			if (items == null) {
				loadTxt.setText("加载失败，点击重试");
				return;
			}
			for (NewsListItem item : items) {
				addRow(item);
			}
			// For example, after page 2 of 3 the footer offers more; after page 3 it says there
			// are no more.
			loadTxt.setText(page < pageCount ? "加载更多" : "没有更多了");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_new_mainactivity);
		MyApplication.getInstance().addActivity(this);
		newsList = (LinearLayout) findViewById(R.id.news_rl_news_list);
		loadTxt = (TextView) findViewById(R.id.news_tv_load_txt);
		findViewById(R.id.news_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNextPage();
			}
		});
		loadNextPage();
	}

	/** 在后台加载下一页 */
	private void loadNextPage() {
		// Ignores taps while a request is running and once the last page is loaded.
		if (loading || page >= pageCount) {
			return;
		}
		loading = true;
		findViewById(R.id.news_pb).setVisibility(View.VISIBLE);
		loadTxt.setText("正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("action", "json_article_list_by_phone");
				// The first request sends 1, because page counts pages already loaded.
				params.put("page", (page + 1) + "");
				String json = HttpRequestProxy.doGet(LIST_URL, params, "UTF-8");
				List<NewsListItem> items = null;
				try {
					JSONObject root = JSON.parseObject(json);
					// Only status 1 counts as success. Any other status, or a parse error, leaves
					// items null so the handler shows the retry text.
					if (root.getIntValue("status") == 1) {
						items = new ArrayList<NewsListItem>();
						JSONArray list = root.getJSONArray("list");
						for (int i = 0; i < list.size(); i++) {
							JSONObject o = list.getJSONObject(i);
							items.add(new NewsListItem(o.getString("title"), o.getString("support"), o.getString("content"),
									o.getString("focusSmall"), o.getString("aid"), o.getString("createDate"),
									o.getString("oppose"), o.getString("focusSmallPath")));
						}
						// The page counter and the total advance only after a full successful
						// parse.
						page++;
						pageCount = root.getIntValue("pageCount");
					}
				} catch (Exception e) {
					BaseActivity.exceptionHandler(e);
				}
				handler.obtainMessage(0, items).sendToTarget();
			}
		}).start();
	}

	private void addRow(final NewsListItem item) {
		View row = getLayoutInflater().inflate(R.layout.main_listview_item, newsList, false);
		((TextView) row.findViewById(R.id.m_li_tv_aid)).setText(item.getAid());
		((TextView) row.findViewById(R.id.m_li_tv_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.m_li_tv_content)).setText(item.getContent());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives only the article's aid.
				startActivity(new Intent(CarNewsListActivity.this, CarNewsDetailActivity.class).putExtra("aid", item.getAid()));
			}
		});
		newsList.addView(row);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().delActivity(this);
	}
}
