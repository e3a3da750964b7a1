/*
 * Tests ResultActivity for each content type: type 1 links show an open button that starts a
 * viewer chosen by the URL's ending and passes the url on; type 0 text hides that button and
 * btnGoon finishes; type 2 MECARD cards fill a contacts insert intent with name, phone and email.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.ImageView;

import com.velradex.android.happypai.activity.*;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ResultActivityTest extends AppTestBase {
	private static ResultActivity result(String code, int type) {
		return Robolectric.buildActivity(ResultActivity.class,
				new Intent().putExtra("qrcode", code).putExtra("type", type)).setup().get();
	}

	/**
	 * Opens url as a type-1 result, clicks open, and checks both the viewer class and that it
	 * received the same url.
	 */
	private static <T extends Activity> T open(String url, Class<T> viewer) {
		ResultActivity r = result(url, 1);
		r.findViewById(R.id.btnOpenLink).performClick();
		T v = started(r, viewer);
		assertEquals(url, v.getIntent().getStringExtra("url"));
		return v;
	}

	@Test
	public void imageLinkShowsTheFetchedPicture() {
		// The server's qr endpoint serves an image, and the .png ending picks ImageShowActivity;
		// idle lets the fetched picture be set on the view.
		ImageShowActivity v = open(SERVER.url() + "qr?text=a.png", ImageShowActivity.class);
		idle();
		ImageView iv = v.findViewById(R.id.imgView);
		assertEquals(200, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void audioVideoAndPageLinksOpenTheirViewer() {
		List<String> ends = List.of("a.mp3", "a.mp4", "pz/a");
		List<Class<? extends Activity>> viewers = List.of(AudioPlayActivity.class, VedioPlayActivity.class,
				WebViewActivity.class);
		for (int i = 0; i < 3; i++) {
			String url = SERVER.url() + ends.get(i);
			// Registers media info for each url so the player shadow knows the source: 5000 ms
			// long with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
			open(url, viewers.get(i));
		}
	}

	@Test
	public void textHasNoLinkAndGoonCloses() {
		ResultActivity r = result("你好", 0);
		assertEquals(View.GONE, r.findViewById(R.id.btnOpenLink).getVisibility());
		r.findViewById(R.id.btnGoon).performClick();
		assertTrue(r.isFinishing());
	}

	@Test
	public void cardGoesToContacts() {
		ResultActivity r = result("MECARD:N:Zhang San;TEL:13800000000;EMAIL:zs@x.cn;;", 2);
		r.findViewById(R.id.btnAddContact).performClick();
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(Insert.ACTION, i.getAction());
		assertEquals("Zhang San", i.getStringExtra(Insert.NAME));
		assertEquals("13800000000", i.getStringExtra(Insert.PHONE));
		assertEquals("zs@x.cn", i.getStringExtra(Insert.EMAIL));
	}
}
