/*
 * Robolectric tests of the account screens, driven through their views against the shared test
 * server: registering, logging in from the user tab, wrong passwords, name checks, password
 * recovery and change, viewing and editing the profile, the user-centre list and screens opened
 * while logged out. The helpers type into and click views, read the latest toast and the
 * "HappyPai" preferences. reg() registers through LoginActivity's register link and leaves the new
 * member logged in, which the tests that open UserManage rely on. Each click idles the main looper
 * so posted work lands before the assertions.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velradex.android.happypai.activity.MainActivity;
import com.velradex.android.happypai.activity.user.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	/**
	 * Counter that, together with the clock, keeps generated member names distinct within a run.
	 */
	static int n;

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HappyPai", 0);
	}

	/** Registers (and so logs in) a new account through LoginActivity's 注册 link. */
	static String reg(String name) {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(l, R.id.btnReg);
		RegActivity r = started(l, RegActivity.class);
		type(r, R.id.etUsername, name);
		type(r, R.id.etPassword, "secret1");
		type(r, R.id.etMobile, "13800138000");
		click(r, R.id.btnReg);
		return name;
	}

	static String reg() {
		// For n = 3 and nanoTime % 10000 = 4521 this gives "member34521"; "member" plus at least
		// one digit is 7 or more characters, so the name passes the six-character minimum.
		return reg("member" + (++n) + System.nanoTime() % 10000);
	}

	static LoginActivity login(Intent intent, String name, String pwd) {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(l, R.id.etAccount, name);
		type(l, R.id.etPassword, pwd);
		click(l, R.id.btnLogin);
		return l;
	}

	/**
	 * Opens the user centre and clicks the row at position, returning the activity that click
	 * started; rows used here are 0 view info, 1 edit info and 2 change password.
	 */
	static <T extends Activity> T item(int position, Class<T> type) {
		UserManage u = Robolectric.buildActivity(UserManage.class).setup().get();
		ListView list = u.getListView();
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return started(u, type);
	}

	@Test
	public void userTabAsksForLoginThenLogsIn() {
		String name = reg();
		// Clearing the preferences logs the member out, so the user tab has to ask for a login.
		pref().edit().clear().commit();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.rb4).performClick();
		Intent intent = shadowOf(m).getNextStartedActivity();
		// from "2" marks a login asked for by the user tab; LoginActivity hands it back as
		// "static" in its result intent.
		assertEquals("2", intent.getStringExtra("from"));
		LoginActivity l = login(intent, name, "secret1");
		assertEquals("登录成功", toast());
		assertEquals(name, pref().getString("user", ""));
		assertEquals("2", shadowOf(l).getResultIntent().getStringExtra("static"));
		assertTrue(l.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused() {
		// A refused login leaves LoginActivity open for another try.
		LoginActivity l = login(new Intent(), reg(), "wrong99");
		assertEquals("用户名或密码错误", toast());
		assertFalse(l.isFinishing());
	}

	@Test
	public void registerChecksNameLocallyAndOnServer() {
		reg("abc");
		// "abc" is under six characters, so it is refused locally and no user is stored.
		assertEquals("帐号长度不能少于6位", toast());
		assertEquals("", pref().getString("user", ""));
		String name = reg();
		// Registering the same generated name a second time reaches the server's duplicate-name
		// check.
		reg(name);
		assertEquals("会员名存在", toast());
	}

	@Test
	public void recoversPassword() {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, R.id.etAccount, reg());
		click(l, R.id.getpasstxt);
		GetPassword g = started(l, GetPassword.class);
		click(g, R.id.btnSave);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog names the mobile number reg() registered.
		assertEquals("密码已发送到手机13800138000", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(g.isFinishing());
	}

	@Test
	public void changesPassword() {
		String name = reg();
		ChangePwdActivity c = item(2, ChangePwdActivity.class);
		assertEquals(name, text(c, R.id.etUsername));
		type(c, R.id.etOldPwd, "secret1");
		type(c, R.id.etNewPwd, "secret2");
		// New password and its confirmation differ, so saving is refused.
		type(c, R.id.etreNewPwd, "secret3");
		click(c, R.id.btnSave);
		assertEquals("新密码两次录入不一致", toast());
		type(c, R.id.etreNewPwd, "secret2");
		click(c, R.id.btnSave);
		assertEquals("修改密码成功", toast());
		assertTrue(c.isFinishing());
		// After the change only the new password logs in.
		login(new Intent(), name, "secret2");
		assertEquals("登录成功", toast());
	}

	@Test
	public void showsAccountAndHandsItToEdit() {
		String name = reg();
		CheckInfoActivity c = item(0, CheckInfoActivity.class);
		assertEquals(name, text(c, R.id.tvUsername));
		assertEquals("13800138000", text(c, R.id.tvMobile));
		click(c, R.id.btnChangeInfo);
		assertEquals(name, text(started(c, ChangeInfoActivity.class), R.id.etUsername));
	}

	@Test
	public void editsAccount() {
		reg();
		ChangeInfoActivity c = item(1, ChangeInfoActivity.class);
		assertEquals("13800138000", text(c, R.id.etMobile));
		type(c, R.id.etEmail, "bad.mail");
		click(c, R.id.btnSave);
		assertEquals("保存失败，提示邮箱格式不正确", toast());
		type(c, R.id.etEmail, "li.ming@example.com");
		click(c, R.id.btnSave);
		assertEquals("修改资料成功", toast());
		assertEquals("li.ming@example.com", text(item(0, CheckInfoActivity.class), R.id.tvEmail));
	}

	@Test
	public void userCentreHelpAndLogout() {
		reg();
		UserManage u = Robolectric.buildActivity(UserManage.class).setup().get();
		ListView list = u.getListView();
		// Row 3 opens the help guide with notip false, the mode in which the guide only returns.
		list.performItemClick(null, 3, 3);
		assertFalse(shadowOf(u).getNextStartedActivity().getBooleanExtra("notip", true));
		// Row 4 logs out, removing both user and userkey, and reopens MainActivity on its first
		// tab.
		list.performItemClick(null, 4, 4);
		assertFalse(pref().contains("user") || pref().contains("userkey"));
		MainActivity m = started(u, MainActivity.class);
		assertEquals(0, ((TabHost) m.findViewById(R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void accountScreensSendToLoginWhenLoggedOut() {
		// Without a stored user the info screen toasts and redirects to login; the edit screen
		// redirects without showing any dialog.
		CheckInfoActivity c = Robolectric.buildActivity(CheckInfoActivity.class).setup().get();
		assertEquals("请先登陆!", toast());
		started(c, LoginActivity.class);
		ChangeInfoActivity ci = Robolectric.buildActivity(ChangeInfoActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		started(ci, LoginActivity.class);
	}
}
