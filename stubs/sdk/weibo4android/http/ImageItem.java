package weibo4android.http;

public class ImageItem {
	public ImageItem(String name, byte[] content) throws Exception {
	}
}
