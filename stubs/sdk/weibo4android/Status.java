package weibo4android;

/** Stand-in (not the real SDK): a post the Sina microblog stand-in accepted. */
public class Status {
	private final String text;

	Status(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
