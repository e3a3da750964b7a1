package weibo4android;

import weibo4android.http.ImageItem;
import weibo4android.http.RequestToken;

public class Weibo {
	public void setToken(String token, String tokenSecret) {
	}

	public Status uploadStatus(String status, ImageItem item) throws WeiboException {
		throw new WeiboException("", 500);
	}

	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		throw new WeiboException("", 500);
	}
}
