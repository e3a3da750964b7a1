package weibo4android.http;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import weibo4android.WeiboException;

/**
 * Stand-in (not the real SDK) for the Sina sign-in service's request token. The sign-in page is
 * not rebuilt: the authorize URL carries the query its approval redirects to the callback with
 * (oauth_token and the oauth_verifier issued for it), so approving it means loading
 * happypai://shareActivity with that query. Only that verifier turns the token into an access token, once.
 */
public class RequestToken {
	private static final Map<String, String> verifiers = new HashMap<String, String>();
	private final String token = UUID.randomUUID().toString();

	public RequestToken() {
		synchronized (verifiers) {
			verifiers.put(token, UUID.randomUUID().toString().substring(0, 8));
		}
	}

	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		synchronized (verifiers) {
			if (oauthVerifier == null || !oauthVerifier.equals(verifiers.get(token))) {
				throw new WeiboException("{\"error\":\"verifier not issued\"}", 401);
			}
			verifiers.remove(token);
		}
		return new AccessToken();
	}

	public String getAuthenticationURL() {
		synchronized (verifiers) {
			return "http://weibo.stand-in/oauth/authorize?oauth_token=" + token + "&oauth_verifier="
					+ verifiers.get(token);
		}
	}
}
