package weibo4android;

public class Status {
	public String getText() {
		return "";
	}
}
