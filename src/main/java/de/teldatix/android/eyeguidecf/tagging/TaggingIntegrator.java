package de.teldatix.android.eyeguidecf.tagging;

import android.app.Activity;
import android.content.Intent;

/**
 * Reads the result of a barcode scanner (com.google.zxing.client.android.SCAN), which hands the
 * scanned text back in the extra SCAN_RESULT.
 */
public final class TaggingIntegrator {

	private TaggingIntegrator() {
	}

	/**
	 * The request code is not checked: whoever started the scan decides which results to pass on.
	 * 
	 * @return the result, never null; its contents are null if the scan was cancelled or the intent
	 *         carries no SCAN_RESULT
	 */
	public static TaggingIntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new TaggingIntentResult(intent.getStringExtra("SCAN_RESULT"));
		}
		return new TaggingIntentResult(null);
	}
}
