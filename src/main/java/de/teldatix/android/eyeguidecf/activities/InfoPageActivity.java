/*
 * Shows the info HTML page from the data directory in a WebView, with the default banner above it.
 * The back key steps back through the WebView history while there is an earlier page. At the first
 * page it clears the history and leaves the key to the superclass.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.CommonValues;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.FeatureUtils;

/**
 * eyeGuide CF Info Page View
 */
public final class InfoPageActivity extends EyeGuideCFActivity {
	WebView webView;
	String pageName;
	
	@Override
	protected boolean preloadsData() {
		return false;
	}

	@Override
	protected boolean usesLoadDialog() {
		return false;
	}

	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.web_page);
		
		webView = (WebView) findViewById(R.id.web_webview);
		// Uses the shared default banner, unlike HomeActivity, which tracks a banner per page.
		FeatureUtils.setDefaultBanner((ImageView) findViewById(R.id.image_banner_view), this);

		pageName = CommonValues.FILE_HTML_INFO;
		webView.loadUrl("file://" + SDCard.INSTANCE.getDataFile(pageName));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// If we have a webpage we can go back to, do so.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				webView.clearHistory();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
