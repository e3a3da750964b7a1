package com.velradex.android.happypai;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.velradex.android.happypai.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartingActivityTest extends AppTestBase {
	@Test
	public void firstStartAppliesForTempAccountAndOpensMain() {
		StartingActivity a = Robolectric.buildActivity(StartingActivity.class).setup().get();
		idle();
		SharedPreferences pref = a.getSharedPreferences("HappyPai", 0);
		assertTrue(pref.getString("tempuser", "").startsWith("temp"));
		assertFalse(pref.getBoolean("first", true));
		started(a, MainActivity.class);
	}
}
