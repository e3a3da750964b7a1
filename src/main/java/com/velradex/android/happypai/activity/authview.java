/*
 * Runs a web sign-in page inside the app and turns its callback redirect into an in-app handoff
 * instead of a page load.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velradex.android.happypai.R;

/**
 * 微博授权页：加载 "url"，页面转到 happypai://shareActivity?… 时把整个地址作为 "authurl" 交给 shareActivity 并关闭。
 */
public class authview extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xwebview);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("happypai://shareActivity")) {
					Intent in = new Intent();
					in.setClass(authview.this, shareActivity.class);
					in.putExtra("authurl", url);
					startActivity(in);
					finish();
					// Returning true stops the WebView from loading the custom-scheme address; any
					// other address returns false and loads normally.
					return true;
				}
				return false;
			}
		});
		// The client is set before this load, so even the page's first redirect is caught.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
