package weibo4android;

/** Stand-in (not the real SDK): a refusal by the Sina microblog stand-in, with an HTTP-like status. */
public class WeiboException extends Exception {
	private int statusCode;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
