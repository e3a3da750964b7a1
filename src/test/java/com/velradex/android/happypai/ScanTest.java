/*
 * Tests scanning in the first tab: a camera preview frame holding a generated code is fed to
 * Saomiao, which decodes it, starts ResultActivity with the content's type (link 1, text 0, card
 * 2) and records it in history. A frame with no code starts nothing, and pausing releases the
 * camera. Toggles clicked in PrefActivity stop QR decoding and turn vibration on, so only the
 * CODE_128 frame gets through and the device vibrates for 200 ms.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.velradex.android.happypai.activity.*;
import com.velradex.android.happypai.db.HistoryDbAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ScanTest extends AppTestBase {
	/**
	 * Controller of the most recently built tab activity, kept so a test can pause it or use it as
	 * a context.
	 */
	private ActivityController<Saomiao> tab;

	/** The 扫描 tab's activity, started as TabHost would. */
	private Saomiao scanTab() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost th = m.findViewById(R.id.tabhost);
		// The tab's content is an intent, so building Saomiao from it launches the activity the
		// way TabHost would.
		tab = Robolectric.buildActivity(Saomiao.class, shadowOf(shadowOf(th).getCurrentTabSpec()).getContentAsIntent());
		return tab.setup().get();
	}

	/** Shows the camera a 640x480 NV21 frame of the code (null: nothing). */
	private static Camera show(Saomiao s, String text, BarcodeFormat f) throws Exception {
		// NV21 holds a full-size luma plane then a half-size chroma plane: 640*480 = 307200 plus
		// 153600 = 460800 bytes; 128 everywhere is mid-grey luma with neutral chroma.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		if (text != null) {
			BitMatrix m = new MultiFormatWriter().encode(text, f, 640, 480, java.util.Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int i = 0; i < 640 * 480; i++)
				nv21[i] = (byte) (m.get(i % 640, i / 640) ? 0 : 255);
		}
		// Reads Saomiao's private camera field and delivers the frame through its preview
		// callback, as a real preview would.
		Camera c = ReflectionHelpers.getField(s, "camera");
		shadowOf(c).invokePreviewCallback(nv21);
		return c;
	}

	@Test
	public void linkTextAndCardReachTheirResultAndHistory() throws Exception {
		String[] codes = { SERVER.url() + "pz/a", "你好", "MECARD:N:Zhang San;TEL:13800000000;EMAIL:zs@x.cn;;" };
		int[] types = { 1, 0, 2 };
		for (int i = 0; i < 3; i++) {
			Saomiao s = scanTab();
			show(s, codes[i], BarcodeFormat.QR_CODE);
			ResultActivity r = started(s, ResultActivity.class);
			assertEquals(types[i], r.getIntent().getIntExtra("type", -1));
			// Cards are shown in their own view with a 电话 label instead of the raw text.
			TextView tv = r.findViewById(i == 2 ? R.id.codeResultCard : R.id.codeResult);
			assertTrue(tv.getText().toString().contains(i == 2 ? "电话：13800000000" : codes[i]));
		}
		// Every scan writes to the same app database, so after the loop it holds all three.
		HistoryDbAdapter db = new HistoryDbAdapter(tab.get()).open();
		assertEquals(3, db.fetchAll().getCount());
	}

	@Test
	public void frameWithoutCodeWaitsAndPauseReleasesCamera() throws Exception {
		Saomiao s = scanTab();
		Camera c = show(s, null, null);
		assertNull(shadowOf(s).getNextStartedActivity());
		tab.pause();
		assertTrue(shadowOf(c).isReleased());
	}

	@Test
	public void settingsTurnQrOffAndVibrateOn() throws Exception {
		PrefActivity p = Robolectric.buildActivity(PrefActivity.class).setup().get();
		idle();
		// Clicking items 0 and 3 flips the two settings whose effects are checked below: QR codes
		// are no longer decoded and vibration is on.
		p.getListView().performItemClick(null, 0, 0);
		p.getListView().performItemClick(null, 3, 3);
		Saomiao s = scanTab();
		show(s, "hello", BarcodeFormat.QR_CODE);
		assertNull(shadowOf(s).getNextStartedActivity());
		// A one-dimensional code still decodes and counts as plain text, type 0.
		show(s, "HAPPY123", BarcodeFormat.CODE_128);
		assertEquals(0, started(s, ResultActivity.class).getIntent().getIntExtra("type", -1));
		assertEquals(200, shadowOf((Vibrator) s.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
