package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.started;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.auto.utils.XmlValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.server.ServerStandIn;

/** The news (list, article, votes, paging) and the fuel ranking (over HTTPS), from the home. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private MainActivity home;

	@Before
	public void startHome() {
		// Started before the home is built, so the home's first requests find it.
		ServerStandIn.start();
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void noCar() {
		// CarInfoMap is static, so the VIN the ranking test sets would otherwise carry into the
		// next test.
		XmlValue.CarInfoMap.put("Vin", XmlValue.NULL);
	}

	@Test
	public void newsListsTheArticlesAndOneOpensWithItsTextCountsAVoteAndPages() throws Exception {
		click(home, R.id.m_rl_item_news);
		CarNewsListActivity news = Robolectric.buildActivity(CarNewsListActivity.class, started(home, CarNewsListActivity.class)).setup().get();
		// The first page is in when the label offers 加载更多; after one more page, it reads 没有更多了.
		waitFor(() -> text(news, R.id.news_tv_load_txt).equals("加载更多"));
		click(news, R.id.news_tv_load_txt);
		waitFor(() -> text(news, R.id.news_tv_load_txt).equals("没有更多了"));
		ViewGroup rows = news.findViewById(R.id.news_rl_news_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.m_li_tv_title)).getText().toString());
		// Both pages together hold articles 101 to 107, in order.
		assertEquals(Arrays.asList(title("101"), title("102"), title("103"), title("104"), title("105"), title("106"), title("107")), titles);

		rows.getChildAt(0).performClick();
		Intent open = shadowOf(news).getNextStartedActivity();
		CarNewsDetailActivity detail = Robolectric.buildActivity(CarNewsDetailActivity.class, open).setup().get();
		shows(detail, "101");
		assertEquals("张明", text(detail, R.id.detail_author));
		assertEquals("2015-08-06 09:30", text(detail, R.id.detail_createDate));
		int support = article("101").getIntValue("support");
		assertEquals("顶(" + support + ")", text(detail, R.id.car_detail_support));
		click(detail, R.id.car_detail_support);
		assertEquals("顶(" + (support + 1) + ")", text(detail, R.id.car_detail_support));
		waitFor(() -> article("101").getIntValue("support") == support + 1);

		article("102").put("title", "【独家】" + title("102")); // brackets in the text are shown as they are
		click(detail, R.id.car_detail_next_page);
		shows(detail, "102");
		click(detail, R.id.car_detail_last_page);
		shows(detail, "101");
		click(detail, R.id.car_detail_last_page);
		// Going back from the first article gives a toast rather than another page.
		assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());

		// an article the server no longer has: the loading cover goes and the user is told
		CarNewsDetailActivity gone = Robolectric.buildActivity(CarNewsDetailActivity.class, new Intent(open).putExtra("aid", "999")).setup().get();
		waitFor(() -> !gone.findViewById(R.id.newsdetail_pb).isShown());
		assertEquals("加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fuelRankingListsTheCarsByAverageWithTheUsersPlaceAndSwitchingReloadsIt() throws Exception {
		XmlValue.CarInfoMap.put("Vin", "LSVAA4182E2123456"); // the current car: 朗逸 (series 12, type 120, a compact car)
		click(home, R.id.m_rl_item_oil);
		FuelRankingActivity rank = Robolectric.buildActivity(FuelRankingActivity.class, started(home, FuelRankingActivity.class)).setup().get();
		assertEquals("选择车辆 选择月份", text(rank, R.id.tv_ranking_car) + " " + text(rank, R.id.tv_ranking_time));
		waitFor(() -> text(rank, R.id.tv_ranking_prompt).startsWith("当前为月级别"));
		// this month, all compact cars, lowest average first
		assertEquals("当前为月级别排行，您的排名为第4位", text(rank, R.id.tv_ranking_prompt));
		assertEquals(Arrays.asList("浙B3M519 朗逸朗逸 1.4T 自动 6.30", "浙A6C821 朗逸朗逸 1.6L 手动 6.90", "京P2H306 卡罗拉卡罗拉 1.6L 自动 7.00",
				"浙A12345 朗逸朗逸 1.6L 手动 7.60", "京N8K772 速腾速腾 1.6L 自动 8.40"), rows(rank));
		// One upload this month, so its average and latest are both 7.60.
		assertEquals("上传次数:1 平均:7.60 最新:7.60", text(rank, R.id.tv_ranking_month_count) + " " + text(rank, R.id.tv_ranking_month_fuel_avg)
				+ " " + text(rank, R.id.tv_ranking_month_fuel_new));

		click(rank, R.id.tv_ranking_series);
		waitFor(() -> text(rank, R.id.tv_ranking_prompt).startsWith("当前为月车系"));
		assertEquals("当前为月车系排行，您的排名为第3位", text(rank, R.id.tv_ranking_prompt));
		// Series scope keeps only 朗逸 cars, and each row's car name drops the series prefix it had
		// in the class ranking.
		assertEquals(Arrays.asList("浙B3M519 朗逸 1.4T 自动 6.30", "浙A6C821 朗逸 1.6L 手动 6.90", "浙A12345 朗逸 1.6L 手动 7.60"), rows(rank));

		click(rank, R.id.tv_ranking_total); // all months, weighted by distance
		waitFor(() -> text(rank, R.id.tv_ranking_prompt).startsWith("当前为总车系"));
		// Over all months, the user's distance-weighted 7.96 comes fourth of four, from three
		// uploads.
		assertEquals("当前为总车系排行，您的排名为第4位", text(rank, R.id.tv_ranking_prompt));
		assertEquals(Arrays.asList("浙B3M519 朗逸 1.4T 自动 6.47", "浙A6C821 朗逸 1.6L 手动 6.99", "浙A2D655 朗逸 1.6L 手动 7.40",
				"浙A12345 朗逸 1.6L 手动 7.96"), rows(rank));
		assertEquals("上传次数:3", text(rank, R.id.tv_ranking_month_count));

		click(rank, R.id.tv_ranking_month);
		// Position 1 of the month list is the previous month.
		click(rank, R.id.tv_ranking_time);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // last month
		waitFor(() -> rows(rank).size() == 3 && rows(rank).get(0).startsWith("浙A6C821"));
		assertEquals(Arrays.asList("浙A6C821 朗逸 1.6L 手动 7.10", "浙A2D655 朗逸 1.6L 手动 7.40", "浙A12345 朗逸 1.6L 手动 7.90"), rows(rank));
		assertEquals("当前为月车系排行，您的排名为第3位", text(rank, R.id.tv_ranking_prompt));

		ContentValues other = new ContentValues(); // picking another car ranks that one
		other.put("VinCode", "LFV2A2153E3000003");
		BaseActivity.db.insert("t_vin", null, other);
		// Position 0 is the newly inserted car, whose ranking has a single row.
		click(rank, R.id.tv_ranking_car);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		waitFor(() -> rows(rank).size() == 1 && rows(rank).get(0).startsWith("京N8K772"));
	}

	/** The ranked rows (number plate, car, average), without the "暂无" fillers. */
	private static List<String> rows(FuelRankingActivity rank) {
		ListView list = rank.findViewById(R.id.lv_ranking_list);
		List<String> out = new ArrayList<>();
		// An adapter not yet set gives an empty list instead of a failure.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			// Rows are joined as plate, car name and average, matching the strings asserted above.
			if (!"暂无".equals(row.get("carNumber"))) out.add(row.get("carNumber") + " " + row.get("carName") + " " + row.get("fuel"));
		}
		return out;
	}

	/** The article is loaded (its thread done, so paging is open) and shown: its title and text. */
	private static void shows(CarNewsDetailActivity detail, String aid) throws Exception {
		waitFor(() -> !detail.getDaThread.isAlive() && text(detail, R.id.detail_title).equals(title(aid)));
		// The article's content, with HTML tags stripped, must share its first 8 characters with
		// what the WebView loaded. Content shorter than 8 characters after stripping makes
		// substring throw.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.detail_webView)).getLastLoadData().data
				.contains(article(aid).getString("content").replaceAll("<[^>]*>", "").substring(0, 8)));
	}

	private static JSONObject article(String aid) {
		for (Object o : ServerStandIn.section("articles")) if (aid.equals(((JSONObject) o).getString("aid"))) return (JSONObject) o;
		// An unknown aid fails the test with that aid as the message.
		throw new AssertionError(aid);
	}

	private static String title(String aid) {
		return article(aid).getString("title");
	}
}
