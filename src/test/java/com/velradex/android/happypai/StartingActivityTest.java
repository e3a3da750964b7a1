/*
 * Tests the launch screen. On first start it gets a temp account from the server, stores a
 * tempuser starting with "temp", clears first and shows the help guide; later starts with first
 * false and notip true skip both and open MainActivity. No network and an unreachable server only
 * toast and still open MainActivity, while an empty device id gets the temp account refused and
 * the process killed.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;

import com.velradex.android.happypai.activity.HelpActivity;
import com.velradex.android.happypai.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class StartingActivityTest extends AppTestBase {
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HappyPai", 0);
	}

	@Test
	public void firstStartAppliesForTempAccountThenShowsGuide() {
		StartingActivity a = Robolectric.buildActivity(StartingActivity.class).setup().get();
		idle();
		assertTrue(prefs().getString("tempuser", "").startsWith("temp"));
		assertFalse(prefs().getBoolean("first", true));
		started(a, HelpActivity.class);
	}

	@Test
	public void laterStartSkipsTempAccountAndGuide() {
		prefs().edit().putBoolean("first", false).putBoolean("notip", true).commit();
		StartingActivity a = Robolectric.buildActivity(StartingActivity.class).setup().get();
		idle();
		assertEquals("", prefs().getString("tempuser", ""));
		started(a, MainActivity.class);
	}

	@Test
	public void noNetworkAndServerDownToastAndGoOn() {
		prefs().edit().putBoolean("notip", true).commit();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Points the app at a local port where nothing is expected to listen; finally restores
		// SERVER's address so later tests reach it.
		System.setProperty("happypai.server", "http://127.0.0.1:9/");
		try {
			StartingActivity a = Robolectric.buildActivity(StartingActivity.class).setup().get();
			idle();
			// showedToast searches every toast shown, since the server-error toast comes later and
			// is the latest one.
			assertTrue(ShadowToast.showedToast("网络不可用，请检查网络设置"));
			assertEquals("无法连接服务器，请稍后再试", ShadowToast.getTextOfLatestToast());
			started(a, MainActivity.class);
		} finally {
			System.setProperty("happypai.server", SERVER.url());
		}
	}

	@Test
	public void refusedTempAccountEndsApp() {
		// An empty ANDROID_ID replaces the id that setUpDevice stores before each test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "");
		Robolectric.buildActivity(StartingActivity.class).setup();
		idle();
		assertEquals("无法识别设备，申请临时帐号失败", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
