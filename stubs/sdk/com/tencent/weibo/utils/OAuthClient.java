package com.tencent.weibo.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.tencent.weibo.beans.OAuth;

/**
 * Stand-in (not the real SDK) for the Tencent sign-in service, in process. The sign-in page is not
 * rebuilt: the request token it issues ends with "&oauth_verifier=" and the verifier issued for it,
 * so the authorize URL the app builds from it (…authorize?oauth_token=…) carries the query its
 * approval redirects to the callback with; approving it means loading happypai://shareActivity
 * with that query. Only that verifier turns the request token into an access token, once.
 */
public class OAuthClient {
	private static final Map<String, String> verifiers = new HashMap<String, String>();
	private static final Map<String, String> issued = new HashMap<String, String>();

	public OAuth requestToken(OAuth oauth) throws Exception {
		String token = UUID.randomUUID().toString();
		String verifier = UUID.randomUUID().toString().substring(0, 8);
		synchronized (verifiers) {
			verifiers.put(token, verifier);
		}
		oauth.setOauth_token(token + "&oauth_verifier=" + verifier);
		oauth.setOauth_token_secret(UUID.randomUUID().toString());
		oauth.setStatus(0);
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		synchronized (verifiers) {
			String verifier = verifiers.get(oauth.getOauth_token());
			if (verifier == null || !verifier.equals(oauth.getOauth_verifier())) {
				oauth.setStatus(2);
				return oauth;
			}
			verifiers.remove(oauth.getOauth_token());
		}
		oauth.setOauth_token(UUID.randomUUID().toString());
		oauth.setOauth_token_secret(UUID.randomUUID().toString());
		synchronized (issued) {
			issued.put(oauth.getOauth_token(), oauth.getOauth_token_secret());
		}
		oauth.setStatus(0);
		return oauth;
	}

	/** The posting service's check. */
	public static boolean isIssued(String token, String tokenSecret) {
		synchronized (issued) {
			return token != null && issued.containsKey(token) && issued.get(token).equals(tokenSecret);
		}
	}
}
