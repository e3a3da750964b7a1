/*
 * Shows a list of five share channels (Sina Weibo, Tencent Weibo, email, SMS, MMS) and sends a
 * promotional text and an image to the one the user taps. The activity starts in one of two ways.
 * A normal start carries title, urls, hrcode and timeouts extras, which are kept in static fields
 * and used to build the message. An OAuth callback carries "authurl" instead; the static status
 * field, set by sina() or qq() before binding began, selects which verifier exchange runs and
 * which token pair is saved under the "HappyPai" preferences. Static fields carry state from the
 * instance that started authorization to the one that receives the callback. A long press on an
 * entry offers to delete a stored binding.
 */
package com.velradex.android.happypai.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.velradex.android.happypai.R;
import com.velradex.android.happypai.utils.Common;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;
import com.tencent.weibo.utils.TokenStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.ImageItem;
import weibo4android.http.RequestToken;

public class shareActivity extends ListActivity {

	private Adapter ada;

	/**
	 * Labels in display order; onCreate fills it and it backs the list adapter.
	 */
	private List<String> stringList;

	/**
	 * Created only when Tencent binding starts; getToken later reuses it in the callback instance,
	 * which is why it is static.
	 */
	public static OAuthClient auth;

	/**
	 * Passed to Tencent's add_pic as the client address; refreshed in onCreate and getToken.
	 */
	private String clientIp;

	/**
	 * Tencent OAuth state; qq() replaces it on every call, and requestToken and accessToken
	 * replace it with their results.
	 */
	public static OAuth oauth;

	/**
	 * Image bytes from the launch intent; mail, mms and qq decode them to a bitmap, while sina
	 * uploads them unchanged.
	 */
	public static byte[] hrcode = null;

	/**
	 * 0 means the Sina flow was last started, 1 means Tencent; onCreate reads it to decide how to
	 * handle an OAuth callback.
	 */
	public static int status = 0;

	/**
	 * saveFile writes here, and mail and mms build file URIs from the same path, so the file names
	 * must match.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/paiimage/";

	/**
	 * Static so the message survives into a callback instance, whose intent carries no title or
	 * urls extras.
	 */
	public static String strs;

	private ListView listview;

	public static String title;

	public static String urls;

	public static String timeouts;

	/**
	 * Requires oauth to be non-null; qq() always creates it before calling this.
	 */
	public void setToken(String oauth_token, String oauth_token_secret) {
		oauth.setOauth_token(oauth_token);
		oauth.setOauth_token_secret(oauth_token_secret);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share);

		clientIp = Configuration.wifiIp;

		// A non-null "authurl" marks an OAuth callback rather than a normal start.
		String url = getIntent().getStringExtra("authurl");
		if (url != null) {

			Uri uri = Uri.parse(url);
			RequestToken requestToken;
			try {
				// The request token was stored in OAuthConstant by sina() before the browser or
				// authview was opened, so it must still be there when this exchange runs.
				if (status == 0) {
					requestToken = OAuthConstant.getInstance()
							.getRequestToken();
					String oauthVerifier = uri
							.getQueryParameter("oauth_verifier");
					AccessToken accessToken = requestToken
							.getAccessToken(oauthVerifier);

					OAuthConstant.getInstance().setAccessToken(accessToken);

					// Saves when at least one of token or secret is non-empty, whereas sina()
					// later requires both before it posts.
					if (!accessToken.getToken().equals("")
							|| !accessToken.getTokenSecret().equals("")) {
						SharedPreferences.Editor Sprf = getSharedPreferences(
								"HappyPai", Context.MODE_PRIVATE).edit();
						Sprf.putString("sina_Token", accessToken.getToken());
						Sprf.putString("sina_TokenSecret", accessToken
								.getTokenSecret());
						Sprf.commit();
						Common.showToast(this, "新浪微博帐号绑定成功，可以点击微博分享！");
					}
				}
				// getToken performs the exchange and sets status 2 on the shared oauth if it
				// fails, which the check below relies on.
				if (status == 1) {

					String verifier = uri.getQueryParameter("oauth_verifier");
					String token = uri.getQueryParameter("oauth_token");
					getToken(verifier, token);

					String userKey = oauth.getOauth_token();
					String userSecret = oauth.getOauth_token_secret();

					if (oauth.getStatus() != 2 && (!userKey.equals("") || !userSecret.equals(""))) {
						SharedPreferences.Editor Sprf = getSharedPreferences(
								"HappyPai", Context.MODE_PRIVATE).edit();
						Sprf.putString("qq_Token", userKey);
						Sprf.putString("qq_TokenSecret", userSecret);
						Sprf.commit();
						Common.showToast(this, "腾讯微博帐号绑定成功，可以点击微博分享！");
					}
				}

			} catch (WeiboException e) {

				Log.v("tag", e.getMessage());

			}
		} else {

			// On a normal start, null extras remain null here, and string concatenation then
			// writes the word "null" into strs.
			title = getIntent().getStringExtra("title");

			urls = getIntent().getStringExtra("urls");

			hrcode = getIntent().getByteArrayExtra("hrcode");
			
			timeouts = getIntent().getStringExtra("timeouts");
			
			strs = "2012全城热拍，潮人、达人、屌丝的至IN体验！你，还等什么？ 参与"
					+ title + " ，惊喜等着你！" + urls + " 。码上有惊喜，快来拍我吧！";
						
		}

		listview = (ListView) this.findViewById(android.R.id.list);
		// Registering the list enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(this.getListView());
		stringList = new ArrayList<String>();
		// The order of these labels must match the ids 0 to 4 tested in onListItemClick and
		// onContextItemSelected.
		stringList.add("新浪分享");
		stringList.add("腾讯分享");
		stringList.add("邮件分享");
		stringList.add("短信分享");
		stringList.add("彩信分享");
		ada = new Adapter(this, stringList);
		listview.setAdapter(ada);

	}

	/**
	 * The bare "smsto:" URI leaves the recipient empty; the message text goes in the sms_body
	 * extra.
	 */
	public void sms() {
		Intent in = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		in.putExtra("sms_body", strs);
		startActivity(in);
	}

	/**
	 * Re-encodes hrcode as pai.jpg under ALBUM_PATH and attaches that file; if saving throws, it
	 * shows a toast and returns without opening the chooser.
	 */
	public void mail() {

		Bitmap bitmap = BitmapFactory.decodeByteArray(hrcode, 0, hrcode.length);
		try {
			saveFile(bitmap, "pai.jpg");
		} catch (IOException e) {

			e.printStackTrace();
			Common.showToast(this, "邮件分享失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri uri = Uri.parse("file:///" + ALBUM_PATH + "pai.jpg");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "快乐拍码分享");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, strs);
		intent.setType("image/jpeg");
		intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(intent, "Email:"));

		System.out.println("pai.jpg path:" + uri.getPath());
	}

	/**
	 * Works like mail() but writes mms.jpg, uses title as the subject and puts only the expiry
	 * line from timeouts in the body.
	 */
	private void mms() {
		Bitmap bitmap = BitmapFactory.decodeByteArray(hrcode, 0, hrcode.length);
		try {
			saveFile(bitmap, "mms.jpg");
		} catch (IOException e) {

			e.printStackTrace();
			Common.showToast(this, "彩信分享失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mms://"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("address", "");
		intent.putExtra("compose_mode", false);
		intent.putExtra("exit_on_sent", true);
		intent.putExtra("subject", title);
		intent.putExtra("sms_body", "有效日期至:"+timeouts);
		intent.putExtra(Intent.EXTRA_STREAM, Uri
				.parse("file:///" + ALBUM_PATH + "mms.jpg"));
		intent.setType("image/jpeg");
		startActivity(Intent.createChooser(intent, "Send MMS To"));
	}

	/**
	 * If both Tencent token and secret are stored, posts the image and text immediately; otherwise
	 * it asks whether to bind and starts Tencent OAuth.
	 */
	public void qq() {
		status = 1;
		String Token = getSharedPreferences("HappyPai", Context.MODE_PRIVATE)
				.getString("qq_Token", "");
		String TokenSecret = getSharedPreferences("HappyPai",
				Context.MODE_PRIVATE).getString("qq_TokenSecret", "");

		// The callback URI passed here is where authorization returns, reopening this activity
		// with "authurl".
		oauth = new OAuth("YOUR_QQ_APP_KEY", "YOUR_QQ_APP_SECRET",
				"happypai://shareActivity");

		if (!Token.equals("") && !TokenSecret.equals("")) {
			setToken(Token, TokenSecret);
			T_API tapi = new T_API();
			Bitmap bitmap = BitmapFactory.decodeByteArray(hrcode, 0, hrcode.length);
			try {

				// add_pic takes a file path rather than bytes, so the image is written to disk
				// first.
				saveFile(bitmap, "pai.jpg");
				String strResponse = tapi.add_pic(oauth, "json", strs,
						clientIp, ALBUM_PATH + "pai.jpg");

				if (strResponse != null) {
					JSONObject jsonObject = JSONObject.parseObject(strResponse);
					// Example: errcode 0 with ret 0 shows the success toast, errcode 13 shows the
					// already-shared toast, and errcode 0 with ret 1 shows the failure toast with
					// msg.
					int errcode = jsonObject.getInteger("errcode");
					int ret = jsonObject.getInteger("ret");
					String msg = jsonObject.getString("msg");

					// errcode 13 and 25 mean the message was already posted
					if ((errcode == 0 && ret == 0) || errcode == 13 || errcode == 25) {
						if (errcode == 13 || errcode == 25) {
							Common.showToast(this, "这条信息已经在微博上分享了");
						} else {
							Common.showToast(this, "已成功分享信息！");
						}

					} else {
						Common.showToast(this, "腾讯微博发送失败发生异常,原因：" + msg + ".");

					}
				}

				System.out.println(strResponse);
			} catch (Exception e) {
				Common.showToast(this, "腾讯微博发送失败");
				e.printStackTrace();
			}

		} else {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否需要现在绑定帐号")
					.setIcon(R.drawable.icon)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Clears WebView cookies so the authorization page does not
									// reuse an earlier login.
									CookieSyncManager
											.createInstance(shareActivity.this);
									CookieManager cookieManager = CookieManager
											.getInstance();
									cookieManager.removeAllCookie();

									try {

										auth = new OAuthClient();
										oauth = auth.requestToken(oauth);
										// Status 1 marks a failed request-token call; no
										// authorization page opens in that case.
										if (oauth.getStatus() == 1) {
											System.out
													.println("Get Request Token failed!");

										} else {

											String reqUrl = oauth
													.getOauth_token();
											// The authorization URL carries the fresh request
											// token, and authview loads it.
											reqUrl = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
													+ reqUrl;

											Intent in = new Intent();
											in.setClass(shareActivity.this,
													authview.class);
											in.putExtra("url", reqUrl);
											startActivity(in);

										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}

							}).show();
		}

	}

	/**
	 * If both Sina token and secret are stored, uploads strs and hrcode; otherwise it asks whether
	 * to bind and starts Sina OAuth through authview.
	 */
	public void sina() {
		status = 0;
		String Token = getSharedPreferences("HappyPai", Context.MODE_PRIVATE)
				.getString("sina_Token", "");
		String TokenSecret = getSharedPreferences("HappyPai",
				Context.MODE_PRIVATE).getString("sina_TokenSecret", "");
		// Consumer credentials are set as system properties before any Weibo object is created
		// below.
		System.setProperty("weibo4j.oauth.consumerKey", "YOUR_SINA_CONSUMER_KEY");
		System.setProperty("weibo4j.oauth.consumerSecret",
				"YOUR_SINA_CONSUMER_SECRET");

		if (!Token.equals("") && !TokenSecret.equals("")) {
			try {
				Weibo weibos = new Weibo();
				weibos.setToken(Token, TokenSecret);
				String content = "";
				ImageItem pic = null;
				try {
					// If encoding or building the image item fails, content stays "" and pic stays
					// null, and the upload still runs.
					content = URLEncoder.encode(strs, "UTF-8");
					pic = new ImageItem("pic", hrcode);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Non-empty text in the returned status counts as success; empty text is reported
				// as already shared.
				if (!weibos.uploadStatus(content, pic).getText().equals("")) {
					Common.showToast(this, "已成功分享信息！");
				} else {
					Common.showToast(this, "这条信息已经在微博上分享了");
				}

			} catch (WeiboException e) {
				int statuscode = e.getStatusCode();
				String msg = e.getMessage();
				// Takes the text from "error" up to just before the closing quote-brace. For a
				// message ending {"error":"expired"}, msg becomes "error":"expired; if either
				// marker is missing, msg is the status code, such as "500".
				int alfind = msg.indexOf("\"error\"");
				int findcode = msg.indexOf("\"}");
				if (alfind != -1 && findcode >= alfind) {
					msg = msg.substring(alfind, findcode);
				} else {
					msg = statuscode + "";
				}
				// On 403 the stored Sina binding is cleared and authorization restarts in an
				// external browser via ACTION_VIEW, not in authview.
				if (statuscode == 403) {
					SharedPreferences.Editor Sprf = getSharedPreferences(
							"HappyPai", Context.MODE_PRIVATE).edit();
					Sprf.putString("sina_Token", "");
					Sprf.putString("sina_TokenSecret", "");
					Sprf.commit();
					Common.showToast(this, msg);
					Weibo weibo = OAuthConstant.getInstance().getWeibo();
					try {
						RequestToken requestToken = weibo
								.getOAuthRequestToken("happypai://shareActivity");
						Uri uri = Uri
								.parse(requestToken.getAuthenticationURL());
						OAuthConstant.getInstance()
								.setRequestToken(requestToken);
						startActivity(new Intent(Intent.ACTION_VIEW,
								uri));
					} catch (WeiboException e1) {
						e1.printStackTrace();
					}
				} else if (statuscode == 400) {

					Common.showToast(this, "重复发布信息");
				}

				else
					Common.showToast(this, msg);

				e.printStackTrace();
			}

		} else {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否需要现在绑定帐号")
					.setIcon(R.drawable.icon)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									CookieSyncManager
											.createInstance(shareActivity.this);
									CookieManager cookieManager = CookieManager
											.getInstance();
									cookieManager.removeAllCookie();

									// Resets OAuthConstant before requesting a token, so a stale
									// request token is not reused in the callback.
									OAuthConstant.initData();
									Weibo weibo = OAuthConstant.getInstance()
											.getWeibo();
									RequestToken requestToken;
									try {
										requestToken = weibo
												.getOAuthRequestToken("happypai://shareActivity");
										OAuthConstant.getInstance()
												.setRequestToken(requestToken);
										Intent in = new Intent();
										in.setClass(shareActivity.this,
												authview.class);
										in.putExtra("url", requestToken
												.getAuthenticationURL());
										startActivity(in);
									} catch (WeiboException e) {
										e.printStackTrace();
									}

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}

							}).show();
		}
	}

	/**
	 * Checks each id separately; an id outside 0 to 4 does nothing.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.v("TAG", String.valueOf(id));
		if (id == 0) {
			sina();
		}

		if (id == 1) {
			qq();

		}

		if (id == 2) {
			mail();
		}

		if (id == 3) {
			sms();
		}
		if (id == 4) {
			mms();
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// Every row gets the delete item, but onContextItemSelected acts only for ids 0 and 1.
		menu.add("删除绑定");
	}

	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		Log.v("TAG", String.valueOf(menuinfo.id));
		// Id 0 clears the Sina pair, id 1 the Tencent pair; empty strings make sina() and qq()
		// treat the account as unbound.
		if (menuinfo.id == 0) {
			SharedPreferences.Editor Sprf = getSharedPreferences("HappyPai",
					Context.MODE_PRIVATE).edit();
			Sprf.putString("sina_Token", "");
			Sprf.putString("sina_TokenSecret", "");
			Sprf.commit();
			Common.showToast(this, "已成功删除新浪微博绑定");
		}
		if (menuinfo.id == 1) {
			SharedPreferences.Editor Sprf = getSharedPreferences("HappyPai",
					Context.MODE_PRIVATE).edit();
			Sprf.putString("qq_Token", "");
			Sprf.putString("qq_TokenSecret", "");
			Sprf.commit();
			Common.showToast(this, "已成功删除腾讯微博绑定");
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Requires auth and oauth from the qq() binding flow in the same process. It copies the
	 * verifier and token into oauth and exchanges them; any exception sets status 2, and only a
	 * status other than 2 stores the result with TokenStore.
	 */
	public void getToken(String oauth_verifier, String oauth_token) {
		oauth.setOauth_verifier(oauth_verifier);
		oauth.setOauth_token(oauth_token);

		clientIp = Configuration.wifiIp;
		try {

			oauth = auth.accessToken(oauth);
		} catch (Exception e1) {
			e1.printStackTrace();
			oauth.setStatus(2);
		}

		if (oauth.getStatus() == 2) {
			System.out.println("Get Access Token failed!");

		} else {

			TokenStore.store(shareActivity.this, oauth);
		}

	}

	/**
	 * 保存Bitmap
	 */
	public void saveFile(Bitmap bm, String picName) throws IOException {

		// mkdir creates only the last directory level, so the external storage root must already
		// exist.
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + picName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// Writes the bitmap as JPEG at quality 80, overwriting any earlier file with the same
		// name.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}
}
