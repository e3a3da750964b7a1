package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {
	public OAuth requestToken(OAuth oauth) throws Exception {
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		return oauth;
	}
}
