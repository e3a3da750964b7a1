package weibo4android;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import weibo4android.http.AccessToken;
import weibo4android.http.ImageItem;
import weibo4android.http.RequestToken;

/**
 * Stand-in (not the real SDK) for the Sina microblog client and its posting service, in process:
 * only the members the app calls. A post needs an access token the sign-in service issued
 * (else WeiboException 403); each token's posts are kept and the same text again is refused (400).
 */
public class Weibo {
	private static final Map<String, Set<String>> posts = new HashMap<String, Set<String>>();
	private String token;
	private String tokenSecret;

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public Status uploadStatus(String status, ImageItem item) throws WeiboException {
		if (!AccessToken.isIssued(token, tokenSecret)) {
			throw new WeiboException("{\"error\":\"token not issued\"}", 403);
		}
		synchronized (posts) {
			if (!posts.computeIfAbsent(token, k -> new HashSet<String>()).add(status)) {
				throw new WeiboException("{\"error\":\"repeated content\"}", 400);
			}
		}
		return new Status(status);
	}

	/** The sign-in service issues a request token with the verifier its authorize page hands back. */
	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		return new RequestToken();
	}
}
