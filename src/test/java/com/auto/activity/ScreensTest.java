package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.auto.bean.User;
import com.auto.service.BluetoothService;
import com.auto.service.SensorsService;
import com.auto.utils.HttpRequestProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The screens opened from other screens: violation results, HUD, help and push history. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Rule
	public final ObdRig rig = new ObdRig();

	@Test
	public void violationResultsListAPlatesRecordsAndAPlateWithNoneSaysSo() throws Exception {
		// The first plate's answer holds two records, each a child row of the results list.
		ViewGroup rows = results("浙A12345", "HZ", "CSR123456").findViewById(R.id.ll_peccancy_reult);
		assertEquals(2, rows.getChildCount());
		assertEquals(Arrays.asList("违章日期：2015-06-12", "杭州市文三路学院路口", "驾驶机动车违反道路交通信号灯通行的", "违章代码：1625", "违章罚款：200", "扣除记分：6"),
				texts(rows.getChildAt(0), R.id.data_peccancy_result_time, R.id.data_peccancy_result_address_val, R.id.data_peccancy_act, R.id.data_peccancy_code,
						R.id.data_peccancy_money, R.id.data_peccancy_integral));
		// The second record shows a fine of 150 and 0 points.
		assertEquals(Arrays.asList("违章罚款：150", "扣除记分：0"), texts(rows.getChildAt(1), R.id.data_peccancy_money, R.id.data_peccancy_integral));

		ViewGroup none = results("浙A00000", "HZ", "123456").findViewById(R.id.ll_peccancy_reult);
		// A plate with no records gets one text row naming the plate.
		assertEquals("车牌：浙A00000暂无违章记录.", ((TextView) none.getChildAt(0)).getText().toString());
		assertEquals(1, none.getChildCount());
	}

	@Test
	public void hudShowsSpeedAndRpmFromTheAdapterAndMirrorsOnAFling() throws Exception {
		rig.connectedHome();
		rig.elm.setClock(40000);
		ActivityController<HudActivity> screen = Robolectric.buildActivity(HudActivity.class).setup();
		HudActivity hud = screen.get();
		// The intro is dismissed and the settings opened before the right-hand gauge is chosen.
		click(hud, R.id.btn_hud_know);
		click(hud, R.id.btn_hud_setting);
		((Spinner) hud.findViewById(R.id.spinner_hud_right)).setSelection(2); // right: 发动机转速
		shadowOf(Looper.getMainLooper()).idle();
		// what the app's poller (GetDataAsyncTask, not in the build yet) does while connected
		for (String pid : new String[] {"010D", "010C"}) SensorsService.SensorsDataHandler(BluetoothService.getData(pid), pid);
		// Six texts: an empty label, the speed rounded to a whole number, KM/H, an empty label,
		// the rpm, RPM.
		List<String> shown = Arrays.asList("", String.format("%.0f", rig.elm.speed()), "KM/H", "", String.format("%.0f", rig.elm.rpm()), "RPM");
		// Both values are above zero, so a frame still showing zeros cannot match.
		assertTrue(rig.elm.speed() > 0 && rig.elm.rpm() > 0);
		waitFor(() -> frame(hud).equals(shown));
		// The default frame is drawn flipped vertically, scale 1 and -1.
		assertTrue(frameDrawn(hud).contains("scale=1.0 -1.0"));

		ImageView view = hud.findViewById(R.id.iv_hud_show);
		// No movement counts as a tap and leaves the flip as it was.
		swipe(view, 0, 0); // a tap: no flip
		assertTrue(frameDrawn(hud).contains("scale=1.0 -1.0"));
		swipe(view, 300, 200);
		// A 300 by 200 move turns the image back to unflipped.
		assertTrue(frameDrawn(hud).contains("scale=1.0 1.0"));
		// Destroying the screen ends its drawing thread before the next test.
		screen.destroy(); // its drawing thread ends
	}

	@Test
	public void helpPagesThroughAndReturns() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewPager pager = help.findViewById(R.id.help_viewPager);
		// Each ready button moves the pager on one page; the third shows a toast and finishes with
		// result 1.
		click(help, R.id.help_tv_next);
		assertEquals(1, pager.getCurrentItem());
		click(help, R.id.help_btn_ready1);
		assertEquals(2, pager.getCurrentItem());
		click(help, R.id.help_btn_ready2);
		assertEquals(3, pager.getCurrentItem());
		click(help, R.id.help_btn_ready3);
		assertEquals("记得启用自动连接哦！", ShadowToast.getTextOfLatestToast());
		assertTrue(help.isFinishing());
		assertEquals(1, shadowOf(help).getResultCode());

		HelpActivity skipped = Robolectric.buildActivity(HelpActivity.class).setup().get();
		click(skipped, R.id.help_tv_next);
		// Pressing known1 on the second page skips the rest and finishes with the same result.
		click(skipped, R.id.help_btn_known1);
		assertTrue(skipped.isFinishing());
		assertEquals(1, shadowOf(skipped).getResultCode());
	}

	@Test
	public void pushHistoryListsTheKeptMessagesNewestFirst() {
		// An empty history shows a single placeholder item.
		assertEquals(Arrays.asList("暂无记录哦！"), titles(Robolectric.buildActivity(PushHistoryActivity.class).setup().get()));
		push("保养提醒", "距下次保养还有500公里", "2015-08-01 09:00:00");
		push("新版本", "汽车管家1.2已发布", "2015-08-03 10:00:00");
		// Newest first, numbered from 1: the message of 08-03 before the one of 08-01.
		assertEquals(Arrays.asList("1,新版本", "2,保养提醒"), titles(Robolectric.buildActivity(PushHistoryActivity.class).setup().get()));
	}

	/**
	 * The results screen as the violation query opens it: the query's request to the violation API (v.juhe.cn), its answer
	 * kept in t_peccancy_query as the query keeps it, and the plate in "CarNumber".
	 */
	private static PeccancyResultActivity results(String plate, String city, String engine) {
		// The same parameters the violation query sends, with hpzl 02 and an empty classno.
		Map<String, String> params = new HashMap<>();
		params.put("dtype", "json");
		params.put("city", city);
		params.put("hphm", plate);
		params.put("hpzl", "02");
		params.put("key", "YOUR_JUHE_API_KEY");
		params.put("classno", "");
		params.put("engineno", engine);
		String answer = HttpRequestProxy.doPost("http://v.juhe.cn/wz/query", params, "UTF-8");
		// Only an answer with resultcode 200 is stored.
		assertEquals(200, JSON.parseObject(answer).getIntValue("resultcode"));
		ContentValues row = new ContentValues();
		// The row belongs to the current User's id, alongside the plate the screen is given as
		// CarNumber.
		row.put("UserId", User.getInstance().getId());
		row.put("CarNumber", plate);
		row.put("CityCode", city);
		row.put("Resdata", answer);
		row.put("ResultCode", 200);
		row.put("QueryTime", "2015-08-01 10:00:00");
		BaseActivity.db.insert("t_peccancy_query", null, row);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PeccancyResultActivity.class).putExtra("CarNumber", plate);
		return Robolectric.buildActivity(PeccancyResultActivity.class, open).setup().get();
	}

	private static List<String> texts(View row, int... ids) {
		List<String> out = new ArrayList<>();
		for (int id : ids) out.add(((TextView) row.findViewById(id)).getText().toString());
		return out;
	}

	/** The texts of the HUD's last whole frame but its clock (none while a frame is being drawn). */
	private static List<String> frame(HudActivity hud) throws Exception {
		Field f = HudActivity.class.getDeclaredField("canvas");
		f.setAccessible(true);
		// The HUD keeps its canvas in a private field named canvas, null until a frame has been
		// started.
		Canvas canvas = (Canvas) f.get(hud);
		List<String> texts = new ArrayList<>();
		ShadowCanvas c = canvas == null ? null : shadowOf(canvas);
		// A whole frame has exactly seven drawn texts: the first six are kept and the seventh, the
		// clock, dropped; any other count returns an empty list and waitFor tries again.
		for (int i = 0; c != null && c.getTextHistoryCount() == 7 && i < 6; i++) texts.add(c.getDrawnTextEvent(i).text);
		return texts;
	}

	/** How a frame made from now on was made from the drawing (its flip matrix): the second one the HUD shows. */
	private static String frameDrawn(HudActivity hud) throws Exception {
		ImageView view = hud.findViewById(R.id.iv_hud_show);
		// The shown bitmap is awaited to change twice, since the first new one may have been begun
		// before the call with the old matrix.
		for (int i = 0; i < 2; i++) {
			Bitmap before = ((BitmapDrawable) view.getDrawable()).getBitmap();
			waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != before);
		}
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
	}

	/** A finger down, moved by (dx, dy) over 100 ms, and up. */
	private static void swipe(View view, float dx, float dy) {
		// Starts at (100, 100), half way at 50 ms and ends at 100 ms, all on one down time.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	private static void push(String title, String message, String time) {
		ContentValues row = new ContentValues();
		row.put("Title", title);
		row.put("Message", message);
		row.put("Time", time);
		BaseActivity.db.insert("t_push_his", null, row);
	}

	private static List<String> titles(PushHistoryActivity history) {
		ListView list = history.findViewById(R.id.lv_push_history);
		List<String> out = new ArrayList<>();
		// Each item is a map whose title entry holds the numbered title.
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("title")));
		return out;
	}
}
