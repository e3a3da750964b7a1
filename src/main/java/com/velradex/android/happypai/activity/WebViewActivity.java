/*
 * Opens the page named in the "url" extra inside a WebView with JavaScript and zoom on. Before
 * loading, addQuery appends the user, region and city stored in the "HappyPai" preferences as
 * query parameters. Links are followed in the same view. A progress dialog is shown from the first
 * page start and dismissed when a page finishes. A download is handed to another app by an
 * ACTION_VIEW intent, and the activity then closes. A missing or empty url sends the user to
 * MainActivity instead. onDestroy hides the view, pauses its timers and destroys it.
 */
package com.velradex.android.happypai.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.velradex.android.happypai.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewActivity extends Activity {
	private WebView webView;
	LinearLayout statu;
	boolean first=true;
	ProgressDialog pd;
	String androidModel = Build.VERSION.SDK;
	String uurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xwebview);
		System.out.println("setContentView(R.layout.xwebview);");
		webView = (WebView) findViewById(R.id.webview);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setSaveFormData(false);
		setting.setPluginsEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	System.out.println("shouldOverrideUrlLoading(WebView view, String url) url:" + url);
                view.loadUrl(url);
                return true;
            }
		});
	
		webView.setDownloadListener(new DownloadListener() {
			

            public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {
            	// The download is not fetched here; its address goes to whatever app handles
            	// ACTION_VIEW, and this screen finishes.
            	Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				WebViewActivity.this.finish();
            }
				
		});
		// This client is set last, so it handles navigation. pd is created only while it is null,
		// so the dialog appears for the first page only, and later page finishes dismiss that same
		// dialog again.
		webView.setWebViewClient(new WebViewClient(){
	            @Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	System.out.println("2 shouldOverrideUrlLoading(WebView view, String url) url:" + url);
	                view.loadUrl(url);
	                return true;
	            }
	            @Override
	            public void onPageStarted(WebView view, String url,	Bitmap favicon) {
	            	super.onPageStarted(view, url, favicon);
	            	if (pd==null){
	            		pd=new ProgressDialog(WebViewActivity.this);
	            		pd.setMessage("正在打开网页...");
	            		pd.show();
	            	}
	            }
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	super.onPageFinished(view, url);
	            	pd.dismiss();
	            }
			});
			// An absent or empty "url" skips loading altogether and returns to the main screen.
			String url = getIntent().getExtras().getString("url");
			if (url!=null && url.length()>0){
				try {
					 uurl = addQuery(url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				webView.loadUrl(uurl);
					System.out.println("webView.loadUrl(uurl) url :" + url);
					System.out.println("webView.loadUrl(uurl) uurl :" + uurl);
			}else{
				startActivity(new Intent(WebViewActivity.this,MainActivity.class));//没有url时回到主界面并结束
				WebViewActivity.this.finish();
			}
	}
	
	
	
	
	/**
	 * Builds the page address by adding login and location parameters from shared preferences,
	 * each read with a default of "". A page with no query yet gets "?" plus the parameters; one
	 * with a query gets "&" plus them.
	 */
	private String addQuery(String url) throws UnsupportedEncodingException {
		String user = getSharedPreferences("HappyPai", MODE_PRIVATE).getString("user", "");
		String tmpUser = getSharedPreferences("HappyPai", MODE_PRIVATE).getString("tempuser", "");
		String region = getSharedPreferences("HappyPai", MODE_PRIVATE).getString("region", "");
		String city = getSharedPreferences("HappyPai", MODE_PRIVATE).getString("city", "");
		
		// 地域和城市做两次URL编码
		String r_encode2 = "";
		// Each value is URL-encoded twice. For example "a b" becomes "a+b" after the first pass
		// and "a%2Bb" after the second.
		if (region != null){
			String region_encode = URLEncoder.encode(region, "UTF-8");
			r_encode2 = URLEncoder.encode(region_encode, "UTF-8");
		}
		
		
		
		String c_encode2 = "";
		if (city != null){
			String city_encode = URLEncoder.encode(city, "UTF-8");
			c_encode2 = URLEncoder.encode(city_encode, "UTF-8");
		}
		
		String queryStr;
		// A non-empty "user" is sent as z. Otherwise the stored "tempuser" is sent as l, so
		// exactly one of the two names appears.
		if (!"".equals(user))
			queryStr = "z=" + user;
		else
			queryStr = "l=" + tmpUser;
		queryStr = queryStr + "&r=" + r_encode2 + "&c=" + c_encode2;
		
		// The check uses the parsed URI's query part, so "p" becomes "p?z=…" while "p?x=1" becomes
		// "p?x=1&z=…".
		if (Uri.parse(url).getQuery() == null)
			url = url.concat("?" + queryStr);
		else
			url = url.concat("&" + queryStr);
		return url;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is hidden and its timers paused before destroy() releases it.
		webView.setVisibility(View.GONE);
		webView.pauseTimers();
		webView.destroy();
	}
}
