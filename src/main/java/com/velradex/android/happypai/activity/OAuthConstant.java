/*
 * One process-wide holder for Weibo authorization: a lazily created Weibo client plus the current
 * request and access tokens. setAccessToken also hands the token and secret to the client.
 * initData drops all of this by replacing the instance.
 */
package com.velradex.android.happypai.activity;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * 新浪微博授权：保存 Weibo 客户端、请求令牌和访问令牌的唯一实例。
 */
public class OAuthConstant {
	private static OAuthConstant instance;
	private Weibo weibo;
	private RequestToken requestToken;
	private AccessToken accessToken;

	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	/**
	 * Callers that kept a reference to the old instance still see its tokens.
	 */
	public static void initData() {
		instance = new OAuthConstant();
	}

	public Weibo getWeibo() {
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
		// accessToken must not be null here.
		getWeibo().setToken(accessToken.getToken(), accessToken.getTokenSecret());
	}
}
