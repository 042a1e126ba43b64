/*
 * Robolectric tests of the car check and the fault-code lookup, all started from the home that the
 * ObdRig rule provides. The first runs a check against the codes held by rig.elm and verifies the
 * summary, the listed codes and the rows saved under the check's Sequence. It then accepts the
 * dialog that clears the codes and rechecks for a clean result. The second shows the check
 * refusing to start without an adapter, and the third looks up one known and one unknown code.
 */
package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.count;
import static com.auto.activity.ObdRig.started;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The car check (fault codes, score, clearing) and the fault-code lookup, from the home. */
@RunWith(RobolectricTestRunner.class)
public class CarCheckTest {

	/**
	 * A fresh rig is created for each test. home and elm are read from it after connectedHome or
	 * startHome.
	 */
	@Rule
	public final ObdRig rig = new ObdRig();

	@Test
	public void checkListsTheCodesScoresAndSavesThenClearingThemRaisesTheScore() throws Exception {
		// The check needs a connected adapter, which connectedHome supplies, unlike startHome.
		click(rig.connectedHome(), R.id.m_rl_item_tj);
		ActivityController<CarCheckActivityNew> entry = Robolectric.buildActivity(CarCheckActivityNew.class,
				started(rig.home, CarCheckActivityNew.class)).setup();
		click(entry.get(), R.id.tj_btn_check);
		CarCheckingActivity_v2 check = Robolectric.buildActivity(CarCheckingActivity_v2.class,
				started(entry.get(), CarCheckingActivity_v2.class)).setup().get();
		// Waits until the progress text is replaced by the summary, which starts with 共检测.
		waitFor(() -> text(check, R.id.car_check_v2_tv_checkingtxt).startsWith("共检测"));
		// 100 - 10 for each code - 5 for the lit fault lamp (0101)
		assertEquals("共检测77项，异常1项，发现2个故障码，得分75", text(check, R.id.car_check_v2_tv_checkingtxt));
		List<String> anomalies = rows(check);
		// The codes are compared as the last two rows of the list, in code order.
		assertEquals(Arrays.asList("P0133：氧传感器电路响应过慢（第1排传感器1）", "P0301：检测到1缸失火"),
				anomalies.subList(anomalies.size() - 2, anomalies.size()));
		// The largest Sequence belongs to the check that just ran, and all of its saved rows share
		// it.
		int sequence = (int) DatabaseUtils.longForQuery(BaseActivity.db, "select max(Sequence) from t_car_check_show", null);
		assertEquals(80, count("select * from t_car_check_show where Sequence is " + sequence));
		// The first row saved for the check is the Type 3 summary, ending in the score.
		assertEquals(1, count("select * from t_car_check_show where Sequence is " + sequence + " and Type is 3 and FaultCodeList like '%得分75'"
				+ " and Id is (select min(Id) from t_car_check_show where Sequence is " + sequence + ")"));
		// The statistics store the codes joined with ", ", while the fixed list checked below uses
		// "," with no space.
		assertEquals(1, count("select * from t_car_check_statics where Sequence is " + sequence
				+ " and Score is '75' and FaultCodeCount is 2 and FaultCodeList is 'P0133, P0301'"));
		// Pausing and resuming makes the entry screen read the latest check again, now shown as
		// just done.
		entry.pause().resume();
		assertEquals("距离上次体检：刚刚", text(entry.get(), R.id.tj_init_info_last_day));

		// The clear prompt is the latest dialog that the finished check showed.
		AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现2个故障码，是否清除？", shadowOf(clear).getMessage().toString());
		// The positive button clears the codes in rig.elm and records them as fixed under the same
		// Sequence.
		clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> count("select * from t_car_check_statics where Sequence is " + sequence
				+ " and FixedFaultCodeCount is 2 and FixedFaultCodeList is 'P0133,P0301'") == 1);
		// The rig's adapter must hold no codes after clearing.
		assertTrue(rig.elm.codes().isEmpty());

		// The same button starts a recheck.
		click(check, R.id.car_check_v2_btn_stopOrRecheck);
		waitFor(() -> text(check, R.id.car_check_v2_tv_checkingtxt).startsWith("共检测"));
		assertEquals("共检测77项，异常0项，发现0个故障码，得分100", text(check, R.id.car_check_v2_tv_checkingtxt));
		assertEquals(0, rows(check).size());
		// The same dialog still being the latest shows that the clean check raised no new clear
		// prompt.
		assertSame(clear, ShadowAlertDialog.getLatestAlertDialog());
		// The recheck is saved under the next Sequence.
		assertEquals(1, count("select * from t_car_check_statics where Sequence is " + (sequence + 1) + " and Score is '100'"));
	}

	@Test
	public void withNoAdapterTheCheckSaysSoAndDoesNotStart() throws Exception {
		// startHome gives a home with no adapter connected.
		click(rig.startHome(), R.id.m_rl_item_tj);
		CarCheckActivityNew entry = Robolectric.buildActivity(CarCheckActivityNew.class,
				started(rig.home, CarCheckActivityNew.class)).setup().get();
		assertEquals("您还没有为您的爱车做过体检呢！", text(entry, R.id.tj_init_info_last_day));
		click(entry, R.id.tj_btn_check);
		assertEquals("已与适配器连接断开，请先重新连接适配器！", ShadowToast.getTextOfLatestToast());
		// Drains every Intent the entry started and checks that none of them opens the checking
		// screen.
		for (Intent i; (i = shadowOf(entry).getNextStartedActivity()) != null;) {
			assertNotEquals(CarCheckingActivity_v2.class.getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void lookupShowsAKnownCodesTextsNoInformationForAnUnknownOneAndAsksForAnEmptyField() throws Exception {
		click(rig.startHome(), R.id.m_rl_item_faultcode);
		FaultCodeQueryActivity lookup = Robolectric.buildActivity(FaultCodeQueryActivity.class,
				started(rig.home, FaultCodeQueryActivity.class)).setup().get();
		// Searching with an empty field only shows a toast.
		click(lookup, R.id.f_btn_search2);
		assertEquals("请输入故障码", ShadowToast.getTextOfLatestToast());

		// The letter buttons set the code's prefix, which is joined with the typed digits, so U
		// and 0100 give U0100.
		click(lookup, R.id.f_tv_U);
		search(lookup, "0100");
		assertEquals("U0100", text(lookup, R.id.f_tv_faultCode));
		assertEquals("与发动机控制模块失去通信", text(lookup, R.id.f_tv_chinese));
		assertEquals("Lost Communication With ECM/PCM", text(lookup, R.id.f_tv_english));

		click(lookup, R.id.f_tv_P);
		// P0999 is unknown, so only the no-information text shows.
		search(lookup, "0999");
		assertEquals("P0999", text(lookup, R.id.f_tv_faultCode));
		assertEquals("没有找到相关信息", text(lookup, R.id.f_tv_show_content));
	}

	private static void search(FaultCodeQueryActivity lookup, String code) throws Exception {
		((TextView) lookup.findViewById(R.id.f_actv_faultcode2)).setText(code);
		// The click starts the lookup.
		click(lookup, R.id.f_btn_search2);
		// The search is done once the show-content text is no longer the in-progress text.
		waitFor(() -> !text(lookup, R.id.f_tv_show_content).equals("正在查询..."));
	}

	/** The texts of the check's list of anomalies. */
	private static List<String> rows(CarCheckingActivity_v2 check) {
		// Each child of the anomaly list is read as a TextView, in screen order.
		ViewGroup list = check.findViewById(R.id.car_check_v2_sv_Rl_anomalInfo);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i)).getText().toString());
		return texts;
	}
}
