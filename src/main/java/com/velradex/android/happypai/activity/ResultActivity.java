/*
 * Shows one scan result from the "qrcode", "type" and "save" extras. When save is true it first
 * adds the text, the current time and the type to the history table. Type 2 is parsed as a contact
 * card, whose first name, phone and email are shown and prefill a contacts insert intent. Type 1
 * shows the text with a button that opens it in a viewer picked by extension, and any other type
 * hides that button. The continue button just finishes.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.velradex.android.happypai.R;
import com.velradex.android.happypai.db.HistoryDbAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 扫描结果："qrcode" 内容，"type" 0 文本 1 链接 2 名片，"save" 为 true 时存入历史。
 */
public class ResultActivity extends Activity {
	/**
	 * Extensions are compared after lowercasing, so these entries are lowercase.
	 */
	private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "amr", "m4a", "mid");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "rmvb", "flv", "wmv");
	private String qrcode;
	private String name;
	private String phone;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qrcode = getIntent().getStringExtra("qrcode");
		int type = getIntent().getIntExtra("type", 0);
		if (getIntent().getBooleanExtra("save", false)) {
			HistoryDbAdapter mDbHelper = new HistoryDbAdapter(this);
			mDbHelper.open();
			// Local time in a fixed-width pattern, so these strings sort in time order.
			mDbHelper.createHistory(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					qrcode, type);
			mDbHelper.close();
		}
		if (type == 2) {
			setContentView(R.layout.card);
			// Saomiao sets type 2 only when its parse reported ADDRESSBOOK. Here the same text is
			// parsed again as a QR code and cast to the card type.
			AddressBookParsedResult card = (AddressBookParsedResult) ResultParser
					.parseResult(new Result(qrcode, null, null, BarcodeFormat.QR_CODE));
			// first turns an absent field into "", so the card shows empty values rather than
			// "null".
			name = first(card.getNames());
			phone = first(card.getPhoneNumbers());
			email = first(card.getEmails());
			((TextView) findViewById(R.id.codeResultCard)).setText("姓名：" + name + "\n电话：" + phone
					+ "\n邮箱：" + email);
			findViewById(R.id.btnAddContact).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An implicit intent, so the contacts app handles it and the user confirms the
					// insert there.
					Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
					intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
					intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
					startActivity(intent);
				}
			});
		} else {
			setContentView(R.layout.result);
			((TextView) findViewById(R.id.codeResult)).setText(qrcode);
			Button btnOpenLink = (Button) findViewById(R.id.btnOpenLink);
			if (type == 1) {
				btnOpenLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The viewer gets the same text again as its "url" extra.
						Intent intent = new Intent(ResultActivity.this, viewer(qrcode));
						intent.putExtra("url", qrcode);
						startActivity(intent);
					}
				});
			} else {
				btnOpenLink.setVisibility(View.GONE);
			}
		}
		findViewById(R.id.btnGoon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 按链接的文件类型选择打开的界面
	private Class<?> viewer(String url) {
		// Takes the text after the last dot, lowercased: ".../Song.MP3" gives "mp3" and so
		// AudioPlayActivity. Without a dot, lastIndexOf is -1 and the whole URL is compared, which
		// matches no list, so WebViewActivity is used.
		String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase();
		if (IMAGE.contains(ext)) {
			return ImageShowActivity.class;
		} else if (AUDIO.contains(ext)) {
			return AudioPlayActivity.class;
		} else if (VIDEO.contains(ext)) {
			return VedioPlayActivity.class;
		}
		return WebViewActivity.class;
	}

	private static String first(String[] values) {
		return values == null ? "" : values[0];
	}
}
