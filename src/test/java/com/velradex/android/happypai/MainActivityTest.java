/*
 * Tests MainActivity's bottom radio buttons and tabs: rb2 and rb3 switch to pingzheng and history,
 * while rb4 with nobody logged in keeps the current tab and starts LoginActivity with from "2";
 * once user and userkey are stored, rb4 shows the user tab. A memu_item extra picks the opening
 * tab, and options menu item 1 opens PrefActivity.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.velradex.android.happypai.activity.MainActivity;
import com.velradex.android.happypai.activity.PrefActivity;
import com.velradex.android.happypai.activity.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
	private static void check(MainActivity a, int id) {
		((RadioButton) a.findViewById(id)).setChecked(true);
	}

	@Test
	public void radioButtonsSwitchTabsAndUserTabNeedsLogin() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = a.findViewById(R.id.tabhost);
		assertEquals("saomiao", tabs.getCurrentTabTag());
		check(a, R.id.rb2);
		assertEquals("pingzheng", tabs.getCurrentTabTag());
		check(a, R.id.rb3);
		assertEquals("history", tabs.getCurrentTabTag());
		check(a, R.id.rb4);
		assertEquals("history", tabs.getCurrentTabTag());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("2", login.getStringExtra("from"));
		a.getSharedPreferences("HappyPai", 0).edit().putString("user", "zhangsan").putString("userkey", "k").commit();
		// Checking rb1 first means the following rb4 check is a real state change and so fires its
		// listener again.
		check(a, R.id.rb1);
		check(a, R.id.rb4);
		assertEquals("user", tabs.getCurrentTabTag());
	}

	@Test
	public void menuItemPicksFirstTabAndSettingsOpenPrefs() {
		// memu_item 3 opens on the third tab, history, and checks rb3 to match.
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("memu_item", 3)).setup().get();
		assertEquals("history", ((TabHost) a.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertTrue(((RadioButton) a.findViewById(R.id.rb3)).isChecked());
		shadowOf(a).clickMenuItem(1);
		assertEquals(PrefActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
