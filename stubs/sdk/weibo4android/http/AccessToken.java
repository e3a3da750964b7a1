package weibo4android.http;

public class AccessToken {
	public String getToken() {
		return "";
	}

	public String getTokenSecret() {
		return "";
	}
}
