package weibo4android.http;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in (not the real SDK): an access token the Sina sign-in stand-in issued; it keeps each one it issued. */
public class AccessToken {
	private static final Map<String, String> issued = new HashMap<String, String>();
	private final String token = UUID.randomUUID().toString();
	private final String tokenSecret = UUID.randomUUID().toString();

	AccessToken() {
		synchronized (issued) {
			issued.put(token, tokenSecret);
		}
	}

	/** The posting service's check. */
	public static boolean isIssued(String token, String tokenSecret) {
		synchronized (issued) {
			return token != null && issued.containsKey(token) && issued.get(token).equals(tokenSecret);
		}
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
