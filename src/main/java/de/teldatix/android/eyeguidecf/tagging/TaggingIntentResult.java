package de.teldatix.android.eyeguidecf.tagging;

/**
 * The outcome of a scan: the scanned text, or null when nothing was scanned.
 */
public final class TaggingIntentResult {

	private final String contents;

	TaggingIntentResult(String contents) {
		this.contents = contents;
	}

	/**
	 * @return the scanned text, or null
	 */
	public String getContents() {
		return contents;
	}
}
