/*
 * Robolectric tests that drive the app's sound meter, handwriting screen and weibo settings
 * screens through clicks, touches and dialogs for a user that each test signs in with
 * rig.startHome(). Results are checked in the database through ObdRig.count, in view text, in
 * toasts and in the intents the screens start. The Microphone shadow replaces MediaRecorder's
 * amplitude for the noise test only. The drawing test reads strokes back as text, because shown
 * renders the PaintingView into a bitmap whose shadow keeps a description, and last takes that
 * description's final line. The binding test fetches the authorize page over HTTP from the URL the
 * WebView loaded.
 */
package com.auto.activity;

import static com.auto.activity.LoginTest.waitFor;
import static com.auto.activity.ObdRig.click;
import static com.auto.activity.ObdRig.count;
import static com.auto.activity.ObdRig.open;
import static com.auto.activity.ObdRig.row;
import static com.auto.activity.ObdRig.started;
import static com.auto.activity.ObdRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.auto.setting.ExitWeiboActivity;
import com.auto.setting.WeiboSetActivity;
import com.auto.utils.XmlValue;
import com.auto.view.PaintingView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import stub.server.ServerStandIn;

/** The noise test, drawing on a screenshot and sharing it, and binding Tencent Weibo and the weibo templates. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** A signed-in user (no adapter needed). */
	@Rule
	public final ObdRig rig = new ObdRig();

	/** The microphone the noise test records: its peak amplitude alternates 1000 and 10000 (60 and 80 dB). */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Static, so the alternation carries across every recorder instance and is never reset
		 * between reads of different tests.
		 */
		private static int reads;

		@Implementation
		protected int getMaxAmplitude() {
			// Even reads give 1000 and odd reads 10000: reads 0 returns 1000 and becomes 1, so the
			// next call returns 10000.
			return reads++ % 2 == 0 ? 1000 : 10000;
		}
	}

	/**
	 * The shadow applies only to this test, so other tests keep Robolectric's default recorder.
	 */
	@Test
	@Config(shadows = Microphone.class)
	public void noiseTestMeasuresWhatTheMicrophoneHearsForItsTwentySecondsAndSavesIt() throws Exception {
		rig.startHome();
		SoundMeterActivity meter = Robolectric.buildActivity(SoundMeterActivity.class).setup().get();
		click(meter, R.id.btn_sound_meter_start);
		// Sleeps through 15 s of the measurement outright; waitFor then polls for the remaining
		// time until the saved row appears.
		Thread.sleep(15000); // the test takes its 20 s
		waitFor(() -> count("select * from t_car_sound") == 1);
		// The average only has to be within 1 of 70, the mean of 60 and 80 when readings alternate
		// evenly; the minimum and maximum must match exactly.
		assertEquals(1, count("select * from t_car_sound s, t_user u where s.UserId = u.Id and u.UserName is 'driver'"
				+ " and MinVal is 60 and MaxVal is 80 and abs(AvgVal - 70) < 1"));
		assertEquals("60", text(meter, R.id.tv_sound_meter_min));
		assertEquals("80", text(meter, R.id.tv_sound_meter_max));
	}

	@Test
	public void aScreenshotOpensForDrawingItsStrokesUndoAndRedoShowAndTheSavedPictureIsShared() throws Exception {
		rig.startHome();
		for (Platform p : ShareSDK.getPlatformList(rig.home)) p.removeAccount(); // no weibo bound: the system's share
		SoundMeterActivity meter = Robolectric.buildActivity(SoundMeterActivity.class).setup().get();
		click(meter, R.id.tv_sound_meter_share);
		// started returns the intent the meter launched for HandwritingActivity; its "path" extra
		// is the screenshot file, whose bytes are kept to compare after saving.
		Intent edit = started(meter, HandwritingActivity.class);
		File picture = new File(edit.getStringExtra("path"));
		byte[] shot = Files.readAllBytes(picture.toPath());
		HandwritingActivity draw = Robolectric.buildActivity(HandwritingActivity.class, edit).setup().get();
		// A dialog is showing once the activity is set up; its positive button is pressed and the
		// main looper idled so posted work finishes before the canvas is measured.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PaintingView canvas = draw.findViewById(R.id.paintingview);
		assertTrue(canvas.getHeight() > draw.getWindow().getDecorView().getHeight() / 2); // the picture fills most of the screen

		// Robolectric's legacy graphics (the only kind on Linux Arm) keep what is drawn as a description, not pixels
		String first = stroke(canvas, 10, 10, 100, 100), second = stroke(canvas, 100, 10, 10, 100);
		// Each stroke must appear as its own Path entry, and the two must differ so undo and redo
		// can be told apart.
		assertTrue(first.startsWith("Path [") && second.startsWith("Path [") && !first.equals(second));
		assertTrue(shown(canvas).contains(first));
		// Undo removes only the latest stroke: the first stays and the second is gone.
		click(draw, R.id.btn_handwriting_undo);
		assertTrue(shown(canvas).contains(first));
		assertFalse(shown(canvas).contains(second));
		// Redo puts the second stroke back as the topmost thing drawn.
		click(draw, R.id.btn_handwriting_redo);
		assertTrue(shown(canvas).contains(first));
		assertEquals(second, last(shown(canvas)));

		click(draw, R.id.btn_handwriting_save_and_share);
		// Saving overwrites the screenshot file with different bytes but the same pixel size.
		assertFalse(Arrays.equals(shot, Files.readAllBytes(picture.toPath())));
		Bitmap before = BitmapFactory.decodeByteArray(shot, 0, shot.length), saved = BitmapFactory.decodeFile(picture.getPath());
		assertEquals(before.getWidth() + "x" + before.getHeight(), saved.getWidth() + "x" + saved.getHeight());
		// The started activity is a chooser, whose EXTRA_INTENT holds the ACTION_SEND carrying the
		// picture's file URI and the "content" text.
		Intent send = shadowOf(draw).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(edit.getStringExtra("content"), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(draw.isFinishing());
	}

	@Test
	public void tencentBindingKeepsTheTokenForTheUserAndEachPlatformKeepsItsOwnTemplate() throws Exception {
		rig.startHome();
		String user = "(select Id from t_user where UserName is 'driver')";
		SetWeiboActivity set = Robolectric.buildActivity(SetWeiboActivity.class).setup().get();
		assertEquals("注销微博", text(set, R.id.weiboset_btn_weibo)); // the button's word says what it opens
		// Saved at the spinner's first selection, which the later query finds as WeiboType 0.
		template(set, "新浪：{品牌}{车系}今天跑了{行驶里程}");
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		// 121 characters are refused with the too-long toast instead of the save toast.
		char[] tooLong = new char[121];
		Arrays.fill(tooLong, '车');
		template(set, new String(tooLong));
		assertEquals("您输入的内容过长，微博内容最多可输入140个字！", ShadowToast.getTextOfLatestToast());

		// binding, from the hub's weibo settings: the authorize page's link back to the app is what the user's tap on it loads
		WeiboSetActivity weibo = open(open(rig.home, R.id.m_rl_item_more, SetActivity_v2.class).get(), R.id.set_weibo_send, WeiboSetActivity.class).get();
		// Opens the Tencent binding screen from the settings list.
		TxWeiboSendActivity bind = row(weibo, 3, TxWeiboSendActivity.class);
		WebView web = bind.findViewById(R.id.weibo_webView);
		// The authorize page is fetched from whatever URL the WebView last loaded, and the href of
		// its element with id "authorize" is taken.
		Matcher link = Pattern.compile("id=\"authorize\" href=\"([^\"]+)\"").matcher(fetch(shadowOf(web).getLastLoadedUrl()));
		assertTrue(link.find());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://open.t.qq.com/cgi-bin/login")); // the sign-in's own pages load
		assertFalse(bind.isFinishing());
		// The href is HTML-escaped, so "&amp;" is turned back into "&"; replacing the numeric
		// verifier with x makes the token exchange fail.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&").replaceAll("oauth_verifier=\\d+", "oauth_verifier=x"));
		assertEquals(-1, shadowOf(bind).getResultIntent().getIntExtra("status", 0)); // a refused exchange keeps no token
		assertEquals(0, count("select * from t_weibo where WeiboType is 1"));
		// The unaltered link completes the exchange, so the screen finishes with status 1.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
		assertTrue(bind.isFinishing());
		assertEquals(1, shadowOf(bind).getResultIntent().getIntExtra("status", 0));
		// The token just issued is the last entry the server recorded; the stored row must carry
		// it with the default Tencent template.
		JSONArray tokens = ServerStandIn.section("tencentTokens");
		String token = tokens.getJSONObject(tokens.size() - 1).getString("accessToken");
		assertEquals(1, count("select * from t_weibo where UserId is " + user + " and WeiboType is 1 and AccessToken is '" + token
				+ "' and TempContent is '" + XmlValue.weiboContent.get(XmlValue.TxContent) + "'"));

		// A fresh settings screen rereads the rows, so picking type 1 shows the Tencent row's
		// template.
		set = Robolectric.buildActivity(SetWeiboActivity.class).setup().get();
		pick(set, 1);
		assertEquals(XmlValue.weiboContent.get(XmlValue.TxContent), text(set, R.id.weiboset_et_template));
		template(set, "腾讯：{车型}");
		// Each type keeps its own template: saving the Tencent one leaves the Sina row unchanged.
		assertEquals(1, count("select * from t_weibo where UserId is " + user + " and WeiboType is 0 and TempContent is '新浪：{品牌}{车系}今天跑了{行驶里程}'"));
		assertEquals(1, count("select * from t_weibo where UserId is " + user + " and WeiboType is 1 and TempContent is '腾讯：{车型}'"));

		// unbinding drops the token, the template stays
		ExitWeiboActivity exit = row(weibo, 4, ExitWeiboActivity.class);
		// Item 1 of the unbind list is picked and the confirmation accepted; the Tencent row then
		// has an empty AccessToken but the same template.
		shadowOf((ListView) exit.findViewById(R.id.weibo_list)).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("select * from t_weibo where UserId is " + user + " and WeiboType is 1 and AccessToken is '' and TempContent is '腾讯：{车型}'"));
	}

	@Test
	public void aTencentTemplateSavedWithNoTencentAccountBoundIsKeptAndComesBack() throws Exception {
		rig.startHome();
		SetActivity_v2 more = open(rig.home, R.id.m_rl_item_more, SetActivity_v2.class).get();
		SetWeiboActivity set = open(more, R.id.set_weibo, SetWeiboActivity.class).get();
		// No Tencent row exists yet, so saving has to create one rather than update.
		pick(set, 1); // 腾讯模板: no row of its own yet
		template(set, "腾讯：{车型}");
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("select * from t_weibo where UserId is (select Id from t_user where UserName is 'driver')"
				+ " and WeiboType is 1 and TempContent is '腾讯：{车型}'"));
		// Reopening the screen reads the template back from the database, not from the previous
		// screen's editor.
		set = open(more, R.id.set_weibo, SetWeiboActivity.class).get();
		pick(set, 1);
		assertEquals("腾讯：{车型}", text(set, R.id.weiboset_et_template));
	}

	/** Picks this template type (0 新浪模板, 1 腾讯模板) in the spinner. */
	private static void pick(SetWeiboActivity set, int type) {
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // else the spinner reports no item view
		((Spinner) set.findViewById(R.id.weiboset_sp_weibo_type)).setSelection(type);
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared so later spinners in the run get Robolectric's default behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Types the template in the editor and saves it. */
	private static void template(SetWeiboActivity set, String text) {
		((TextView) set.findViewById(R.id.weiboset_et_template)).setText(text);
		// The save click shows either the success toast or the too-long toast the tests read.
		click(set, R.id.weiboset_btn_save);
	}

	/**
	 * Reads the whole response body as UTF-8; try-with-resources closes the stream on success or
	 * failure.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Draws a finger stroke from one point to the other; the stroke as the canvas then shows it on top. */
	private static String stroke(PaintingView canvas, float x0, float y0, float x1, float y1) {
		// Down, a move to the midpoint, and up, at 0, 10 and 20 ms: a stroke from (10,10) to
		// (100,100) moves through (55,55).
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
		// The stroke just finished is drawn last, so it is the final line of the description.
		return last(shown(canvas));
	}

	/** What the drawing view shows: the picture, then what is drawn over it, a line each. */
	private static String shown(PaintingView canvas) {
		// A 400x400 target is enough for the legacy shadow, which records each draw call as a line
		// of text rather than pixels.
		Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(screen));
		return shadowOf(screen).getDescription();
	}

	/** The last thing drawn, without how it was placed. */
	private static String last(String shown) {
		String[] lines = shown.split("\n");
		// Drops the " transformed by" suffix so the same stroke compares equal however it was
		// placed.
		return lines[lines.length - 1].replaceAll(" transformed by .*", "");
	}
}
