package weibo4android.http;

import weibo4android.WeiboException;

public class RequestToken {
	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		throw new WeiboException("", 401);
	}

	public String getAuthenticationURL() {
		return "";
	}
}
