/*
 * Tests shareActivity, the share screen opened with a title, a link, a code image and an expiry
 * date. It covers binding 新浪 and 腾讯 accounts through the authview sign-in page, posting, refused
 * repeat posts, unbinding from the context menu, the mail, SMS and MMS intents with their text and
 * saved images, and tokens the server refuses plus a sign-in that is not approved. Tokens are kept
 * in the "HappyPai" preferences under sina_ and qq_ keys.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.velradex.android.happypai.activity.authview;
import com.velradex.android.happypai.activity.shareActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestBase {
	private String album;

	/** The app keeps its image folder in a static; Robolectric gives each test a new sdcard. */
	@Before
	public void sdcard() throws Exception {
		// ALBUM_PATH is private, so it is read by reflection and the folder created again, because
		// each test gets an empty sdcard while the static path stays the same.
		Field f = shareActivity.class.getDeclaredField("ALBUM_PATH");
		f.setAccessible(true);
		album = (String) f.get(null);
		new File(album).mkdirs();
	}

	/** As ShowPZActivity's 分享 starts it. */
	private static shareActivity open() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG serves as the hrcode extra, the code image that mail and MMS sharing save
		// into the album.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), shareActivity.class).putExtra("title", "夏日券")
				.putExtra("urls", "http://h/pz/1").putExtra("hrcode", png.toByteArray()).putExtra("timeouts", "2012-12-31");
		return Robolectric.buildActivity(shareActivity.class, in).setup().get();
	}

	private static String click(shareActivity a, String item) {
		// Clicks the first row containing item; if that action shows no toast, the toast returned
		// is an earlier one.
		shadowOf(a.getListView()).clickFirstItemContainingText(item);
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** 确定 in the dialog, then the user approves the sign-in page authview shows. */
	private static shareActivity bind(shareActivity a, String item, String approve) {
		// Clicking an unbound service asks to bind; the positive button starts authview, whose
		// WebView has loaded the authorize page.
		click(a, item);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		authview v = started(a, authview.class);
		WebView w = v.findViewById(R.id.webview);
		String url = shadowOf(w).getLastLoadedUrl();
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w,
				"happypai://shareActivity" + url.substring(url.indexOf('?')) + approve));
		assertTrue(v.isFinishing());
		return started(v, shareActivity.class);
	}

	private static String unbind(shareActivity a, int row) {
		// Opens the row's context menu; row 0 is 新浪 and row 1 腾讯 in these tests.
		a.getListView().showContextMenuForChild(a.getListView().getChildAt(row));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).clickFirstItemContainingText("删除绑定");
		return ShadowToast.getTextOfLatestToast();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("HappyPai", 0);
	}

	@Test
	public void sinaBindPostRepeatUnbind() {
		shareActivity s = bind(open(), "新浪分享", "");
		assertEquals("新浪微博帐号绑定成功，可以点击微博分享！", ShadowToast.getTextOfLatestToast());
		// Binding stores a non-empty token secret.
		assertNotEquals("", prefs().getString("sina_TokenSecret", ""));
		assertEquals("已成功分享信息！", click(s, "新浪分享"));
		// Posting the same text again is refused by the server with its own message.
		assertEquals("重复发布信息", click(s, "新浪分享"));
		assertEquals("已成功删除新浪微博绑定", unbind(s, 0));
		assertEquals("", prefs().getString("sina_Token", "x"));
	}

	@Test
	public void qqBindPostRepeatUnbind() {
		shareActivity s = bind(open(), "腾讯分享", "");
		assertEquals("腾讯微博帐号绑定成功，可以点击微博分享！", ShadowToast.getTextOfLatestToast());
		assertEquals("已成功分享信息！", click(s, "腾讯分享"));
		assertEquals("这条信息已经在微博上分享了", click(s, "腾讯分享"));
		assertEquals("已成功删除腾讯微博绑定", unbind(s, 1));
		assertEquals("", prefs().getString("qq_TokenSecret", "x"));
	}

	@Test
	public void mailSmsMmsCarryTextAndImage() {
		shareActivity s = open();
		click(s, "邮件分享");
		// The mail intent is wrapped in a chooser, so the real one is read from EXTRA_INTENT.
		Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The text is "参与" + title + " ，惊喜等着你！" + link.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("参与夏日券 ，惊喜等着你！http://h/pz/1"));
		assertEquals(new File(album, "pai.jpg"), new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		assertTrue(new File(album, "pai.jpg").length() > 0);
		click(s, "短信分享");
		Intent sms = shadowOf(s).getNextStartedActivity();
		// SMS goes to an empty smsto: address and carries the same text as mail.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(mail.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra("sms_body"));
		click(s, "彩信分享");
		Intent mms = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// MMS carries the expiry as body, the title as subject and its own saved image, mms.jpg.
		assertEquals("有效日期至:2012-12-31", mms.getStringExtra("sms_body"));
		assertEquals("夏日券", mms.getStringExtra("subject"));
		assertEquals(new File(album, "mms.jpg"), new File(((Uri) mms.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		assertTrue(new File(album, "mms.jpg").length() > 0);
	}

	@Test
	public void refusedTokensAndForgedApproval() {
		prefs().edit().putString("sina_Token", "t").putString("sina_TokenSecret", "s").putString("qq_Token", "t")
				.putString("qq_TokenSecret", "s").commit();
		shareActivity s = open();
		// With tokens the server never issued, 新浪 shows the server's error text, clears sina_Token
		// and opens the authorize page to bind again; 腾讯 only reports the failure.
		assertEquals("\"error\":\"token not issued", click(s, "新浪分享"));
		assertEquals("", prefs().getString("sina_Token", "x"));
		assertTrue(shadowOf(s).getNextStartedActivity().getDataString().startsWith("http://weibo.stand-in/oauth/authorize?"));
		assertEquals("腾讯微博发送失败发生异常,原因：token not issued.", click(s, "腾讯分享"));
		// Appending "0" alters the callback query, and the expected result is that no token is
		// stored.
		bind(s, "新浪分享", "0");
		assertEquals("", prefs().getString("sina_Token", ""));
		// qq_Token is emptied by hand so that the 腾讯 click asks to bind.
		prefs().edit().putString("qq_Token", "").commit();
		bind(s, "腾讯分享", "0");
		assertEquals("", prefs().getString("qq_Token", ""));
	}
}
