package weibo4android.http;

/** Stand-in (not the real SDK): the picture sent with a Sina post; the stand-in service keeps only the text. */
public class ImageItem {
	public ImageItem(String name, byte[] content) throws Exception {
	}
}
