package com.auto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.auto.utils.HttpRequestProxy;
import com.auto.utils.Md5;
import com.auto.utils.Val;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.ServerStandIn;

/** Sign-in, trial account, register, password reset, profile, medals and logout, from the home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Kept so that backHome can pause and resume the home after a sign-in.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity home;
	/**
	 * The intent that started the login screen, against which backHome delivers the login result.
	 */
	private Intent gate;

	@Before
	public void startHome() {
		ServerStandIn.start();
		// setup takes the home through create, start and resume, during which it opens the login
		// screen for a result.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		home = controller.get();
	}

	@Test
	public void signInRefusesEmptyAndWrongThenFillsTablesAndLogoutReturns() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.btn_login_2);
		// Idles first, so the toast posted by the click is recorded before showedToast checks it.
		toast();
		assertTrue(ShadowToast.showedToast("请先填写用户名和密码..."));
		signIn(login, "demo_user", "wrong1");
		waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
		// A wrong password leaves the login screen open.
		assertFalse(login.isFinishing());

		signIn(login, "demo_user", "123456");
		waitFor(login::isFinishing);
		// A successful sign-in writes the user row, the car linked through t_user_join_vin, and
		// the t_weibo token.
		assertEquals(1, count("select * from t_user where UserName is 'demo_user' and IsLogin is 0"));
		assertEquals(1, count("select * from t_vin v, t_user_join_vin j where v.Id = j.VinId and v.VinCode is 'LSVAA4182E2123456'"));
		assertEquals(1, count("select * from t_weibo where AccessToken is 'tx-token-demo'"));
		backHome(login);
		assertEquals("demo_user", ((TextView) home.findViewById(R.id.tv_main_v3_user_name)).getText().toString());

		// After the logout broadcast is handled, the home opens a login screen again, which
		// loginScreen must find.
		home.sendBroadcast(new Intent(Val.INTENT_ACTION_LOGOUT_NORMAL));
		shadowOf(Looper.getMainLooper()).idle();
		loginScreen();
	}

	@Test
	public void registerCreatesTheAccountAndSignsIn() throws Exception {
		String name = "driver" + System.nanoTime() % 100000;
		LoginActivity login = loginScreen();
		click(login, R.id.btn_register_2);
		ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		type(register, R.id.reg_et_username, name);
		type(register, R.id.reg_et_phonenumber, "13812345678");
		type(register, R.id.reg_et_password, "secret88");
		type(register, R.id.reg_et_email, "driver@mail.cn");
		click(register, R.id.reg_btn_register);
		toast();
		// Registration is refused until the terms box is ticked.
		assertTrue(ShadowToast.showedToast("请阅读汽车网评服务条款！"));
		click(register, R.id.reg_cb_treaty);
		click(register, R.id.reg_btn_register);
		waitFor(register::isFinishing);
		assertEquals(Md5.toMd5("secret88"), findUser(name).getString("password"));

		// The register screen's result intent is handed to the login screen with result code 1,
		// which completes the sign-in.
		shadowOf(login).receiveResult(toRegister.intent, 1, shadowOf(register).getResultIntent());
		waitFor(login::isFinishing);
		assertEquals(1, count("select * from t_user where UserName is '" + name + "' and IsLogin is 0"));
	}

	@Test
	public void trialAccountSignsInLocally() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.btn_tryuse);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(1, count("select * from t_user where UserName is '试用' and IsLogin is 0"));
	}

	@Test
	public void passwordResetInTwoStepsLetsTheNewPasswordSignIn() throws Exception {
		String name = "forgetful" + System.nanoTime() % 100000;
		ServerStandIn.section("users").add(JSONObject.parseObject(
				"{userName:'" + name + "',password:'" + Md5.toMd5("oldpass1") + "',email:'fg@mail.cn'}"));
		LoginActivity login = loginScreen();
		click(login, R.id.tv_login_forget_password);
		FindPwBySendEmailActivity ask = Robolectric.buildActivity(FindPwBySendEmailActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(ask, R.id.tv_findpw_new_pw, name);
		type(ask, R.id.tv_findpw_pw2, "fg@mail.cn");
		click(ask, R.id.btn_findpw_finish);
		waitFor(ask::isFinishing);
		Intent next = shadowOf(ask).getNextStartedActivity();
		FindPasswordActivity reset = Robolectric.buildActivity(FindPasswordActivity.class, next).setup().get();
		String code = null;
		// The last code stored for this name wins. If none is found, null is typed.
		for (Object o : ServerStandIn.section("confirmCodes")) {
			if (name.equals(((JSONObject) o).getString("userName"))) code = ((JSONObject) o).getString("code");
		}
		type(reset, R.id.tv_findpw_verify_code, code);
		type(reset, R.id.tv_findpw_new_pw, "newpass2");
		type(reset, R.id.tv_findpw_pw2, "newpass2");
		click(reset, R.id.btn_findpw_finish);
		waitFor(() -> Md5.toMd5("newpass2").equals(findUser(name).getString("password")));

		signIn(login, name, "newpass2");
		waitFor(login::isFinishing);
	}

	@Test
	public void profileEditIsSavedAndSent() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network before the profile is saved.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LoginActivity login = loginScreen();
		signIn(login, "demo_user", "123456");
		waitFor(login::isFinishing);
		backHome(login);
		click(home, R.id.rl_main_v3_user);
		UserActivity profile = Robolectric.buildActivity(UserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		type(profile, R.id.et_user_phone, "13900001111");
		type(profile, R.id.et_user_email, "demo2@mail.cn");
		click(profile, R.id.btn_user_save);
		toast();
		assertTrue(ShadowToast.showedToast("保存成功！"));
		assertEquals(1, count("select * from t_user where UserName is 'demo_user' and MobilePhone is '13900001111'"));
		waitFor(() -> "13900001111".equals(findUser("demo_user").getString("mobilePhone")));
		// A confirmation-code request using the new e-mail must be answered as sent.
		assertTrue(HttpRequestProxy.doPost("http://www.carportal.example/api/doUserApi.action?s=client&m=user.confirm.code"
				+ "&userName=demo_user&email=demo2@mail.cn", null, "UTF-8").contains("验证码已发送")); // the password reset takes the new e-mail
	}

	@Test
	public void medalsListTheUsersMedalsAndOpenATypesDetails() throws Exception {
		LoginActivity login = loginScreen();
		signIn(login, "demo_user", "123456");
		waitFor(login::isFinishing);
		backHome(login);
		// Changed after sign-in and before the medal screen opens, so the screen must show 60.
		BaseActivity.db.execSQL("update t_medal set Notch = 60 where Type is 10");
		click(home, R.id.ll_main_v3_medal);
		MedalActivity medals = Robolectric.buildActivity(MedalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("60", ((TextView) medals.findViewById(R.id.tv_tem_medal_instruction_1)).getText().toString());
		click(medals, R.id.rl_medal_item_1);
		Intent detail = shadowOf(medals).getNextStartedActivity();
		assertEquals(Val.MEDAL_TYPE_SINGLE, detail.getIntExtra("Type", 0));
		MedalDetailActivity details = Robolectric.buildActivity(MedalDetailActivity.class, detail).setup().get();
		android.view.ViewGroup items = (android.view.ViewGroup) details.findViewById(R.id.rl_medal_detail_items);
		assertEquals(5, items.getChildCount());
		// Two medals of type 11 must be marked as held.
		assertEquals(2, count("select * from t_medal where Type is 11 and IsHad is 1"));
	}

	/** The login screen that the home opened for a result, with nobody signed in. */
	private LoginActivity loginScreen() {
		// getNextStartedActivityForResult returns null when no more are left, so the loop throws
		// if the login screen was never started.
		do {
			gate = shadowOf(home).getNextStartedActivityForResult().intent;// the update check may come first
		} while (!gate.getComponent().getClassName().equals(LoginActivity.class.getName()));
		return Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
	}

	/** The login screen's result reaches the home, which resumes. */
	private void backHome(LoginActivity login) {
		shadowOf(home).receiveResult(gate, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Pause and then resume replay the return to the home, so its resume-time work sees the
		// sign-in.
		controller.pause().resume();
	}

	private static void signIn(LoginActivity login, String name, String password) {
		type(login, R.id.txt_userName_2, name);
		type(login, R.id.txt_password_2, password);
		click(login, R.id.btn_login_2);
	}

	private static JSONObject findUser(String name) {
		for (Object o : ServerStandIn.section("users")) {
			if (name.equals(((JSONObject) o).getString("userName"))) return (JSONObject) o;
		}
		// When the name is absent, an empty object is returned, so getString gives null and polled
		// comparisons stay false instead of throwing.
		return new JSONObject();
	}

	private static int count(String sql) {
		// Counts the rows the query returns, closing the cursor before returning the count.
		Cursor c = BaseActivity.db.rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Checks first, then polls every 50 ms for up to 20 s, idling the main looper after each sleep
	 * so that posted callbacks run. On timeout it fails with "timed out".
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
