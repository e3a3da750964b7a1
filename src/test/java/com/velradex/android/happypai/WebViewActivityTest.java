/*
 * Checks the URL WebViewActivity loads for the stored account and place, and that a download
 * request from the page is handed to another app. Preferences are written directly instead of
 * going through a login.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.velradex.android.happypai.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebViewActivityTest extends AppTestBase {
	/**
	 * page() keeps the activity here so that a test can inspect the intents it started.
	 */
	private WebViewActivity w;

	private WebView page(String user) {
		// commit() writes synchronously, so the preferences are in place before the activity reads
		// them during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("HappyPai", 0).edit().putString("user", user)
				.putString("tempuser", "temp9").putString("region", "广东").putString("city", "广州").commit();
		w = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", SERVER.url() + "pz/a"))
				.setup().get();
		return w.findViewById(R.id.webview);
	}

	@Test
	public void pageCarriesAccountAndTwiceEncodedPlace() {
		// Each % of the UTF-8 percent-encoding appears as %25, which shows the region and city
		// were encoded a second time.
		String place = "&r=%25E5%25B9%25BF%25E4%25B8%259C&c=%25E5%25B9%25BF%25E5%25B7%259E";
		// An empty user sends the temporary account as l=; a stored user is sent as z= and the
		// temporary account is left out.
		assertEquals(SERVER.url() + "pz/a?l=temp9" + place, shadowOf(page("")).getLastLoadedUrl());
		assertEquals(SERVER.url() + "pz/a?z=u1" + place, shadowOf(page("u1")).getLastLoadedUrl());
	}

	@Test
	public void downloadHandsItsOwnUrlToAndroid() {
		// The download listener is driven by hand with a URL; the activity must start ACTION_VIEW
		// on that same URL.
		shadowOf(page("")).getDownloadListener().onDownloadStart("http://x/a.apk", "", "", "", 1);
		Intent i = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://x/a.apk", i.getDataString());
	}
}
