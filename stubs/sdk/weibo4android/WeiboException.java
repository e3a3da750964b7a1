package weibo4android;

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
