package com.velradex.android.happypai;

import static com.velradex.android.happypai.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velradex.android.happypai.activity.PingZhengKu;
import com.velradex.android.happypai.activity.ShowPZActivity;
import com.velradex.android.happypai.activity.WebViewActivity;
import com.velradex.android.happypai.activity.shareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

public class VoucherTest extends AppTestBase {
	/** A campaign page opened as WebViewActivity would. */
	static void open(String page) throws Exception {
		// Fetching the page runs the server's campaign handler, which issues one voucher to the
		// account named by z= (or l=) on its first visit. The body is not needed, so the stream is
		// closed unread.
		new URL(SERVER.url() + page).openStream().close();
	}

	/** A new account holding a usable voucher and an expired one, logged in and synced. */
	static String synced() throws Exception {
		String name = reg();
		// With no d= the deadline is 30 days after today, so this voucher gets state 1 (usable).
		open("pz/spring?z=" + name);
		// The deadline 2000-01-01 sorts before today's issue date, so the server stores state 0
		// and the voucher lands in history.
		open("pz/winter?z=" + name + "&d=2000-01-01");
		// The server's login compares the password exactly, so this must be the password reg()
		// registered.
		login(new Intent(), name, "secret1");
		return name;
	}

	static ShowPZActivity tap(PingZhengKu k, int pzstatic) {
		ListView list = k.getListView();
		// The first row's id is passed as the click id; no row view is needed for the list to
		// dispatch the click.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		ShowPZActivity s = started(k, ShowPZActivity.class);
		assertEquals(pzstatic, s.getIntent().getIntExtra("pzstatic", 0));
		return s;
	}

	@Test
	public void libraryListsMineAndHistory() throws Exception {
		Robolectric.buildActivity(PingZhengKu.class).setup();
		// With no account synced yet, opening the library shows this toast instead of a list.
		assertEquals("没有凭证", toast());
		synced();
		PingZhengKu k = Robolectric.buildActivity(PingZhengKu.class).setup().get();
		// Only the usable spring voucher appears in the current list.
		assertEquals(1, k.getListView().getCount());
		click(k, R.id.btn_lishipz);
		// The history button switches the list to the single expired winter voucher.
		assertEquals(1, k.getListView().getCount());
		ShowPZActivity s = tap(k, 2);
		assertEquals("winter活动凭证", s.title);
		assertEquals("状态：不可用", text(s, R.id.TextView05));
		// An id with no stored voucher leaves title null rather than failing setup.
		assertNull(Robolectric.buildActivity(ShowPZActivity.class, new Intent().putExtra("id", 999L)).setup().get().title);
	}

	@Test
	public void tempAccountVoucherListedAndKeptByRegistering() throws Exception {
		Robolectric.buildActivity(StartingActivity.class).setup();
		// This must run first. WebViewActivity sends the tempuser preference as l= when no user is
		// stored, and the server issues nothing to an empty owner.
		idle();
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", SERVER.url() + "pz/autumn")).setup().get();
		// The activity only records the URL in Robolectric's WebView shadow, so the test fetches
		// that URL itself to make the server issue the voucher to the temporary account.
		new URL(shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl()).openStream().close();
		assertEquals("凭证名称：autumn活动凭证", text(tap(Robolectric.buildActivity(PingZhengKu.class).setup().get(), 1), R.id.TextView01));
		String temp = pref().getString("tempuser", "");
		// reg() stores the new user, and the server moves the temporary account's vouchers to it.
		String name = reg();
		assertEquals(name, pref().getString("user", ""));
		assertNotEquals(temp, pref().getString("tempuser", ""));
		// Nothing answers at this address, so the count below can only come from vouchers already
		// stored on the device.
		System.setProperty("happypai.server", "http://127.0.0.1:9/");
		try {
			assertEquals(1, Robolectric.buildActivity(PingZhengKu.class).setup().get().getListView().getCount());
		} finally {
			// Restored in finally so that later tests still reach the server when the assertion
			// fails.
			System.setProperty("happypai.server", SERVER.url());
		}
	}

	@Test
	public void secondLoginUpdatesSyncedVouchers() throws Exception {
		String name = synced();
		// A second login for the same account must leave one current voucher, not two.
		login(new Intent(), name, "secret1");
		PingZhengKu k = Robolectric.buildActivity(PingZhengKu.class).setup().get();
		assertEquals(1, k.getListView().getCount());
	}

	@Test
	public void showsVoucherAndShares() throws Exception {
		synced();
		PingZhengKu k = Robolectric.buildActivity(PingZhengKu.class).setup().get();
		ShowPZActivity s = tap(k, 1);
		assertNotNull(((ImageView) s.findViewById(R.id.imageView1)).getDrawable());
		assertEquals("凭证名称：spring活动凭证", text(s, R.id.TextView01));
		// The server numbers codes as PZ followed by eight zero-padded digits, for example
		// PZ00000001.
		assertTrue(text(s, R.id.TextView02).matches("凭证编号：PZ\\d{8}"));
		// The default deadline is today plus 30 days, so it starts with "20".
		assertTrue(text(s, R.id.TextView03).startsWith("截止日期：20"));
		assertTrue(text(s, R.id.TextView06).startsWith("备注：凭此凭证参加spring活动"));
		assertEquals("状态：可用", text(s, R.id.TextView05));
		click(s, R.id.help);
		// The help button hands the voucher's bare name to the share screen as title.
		Intent share = shadowOf(s).getNextStartedActivity();
		assertEquals(shareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("spring活动凭证", share.getStringExtra("title"));
	}
}
