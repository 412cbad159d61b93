/*
 * Shows a local web page named by the path query parameter of the intent URI, loaded from the web
 * directory on the SD card with JavaScript enabled and a custom user agent. Back presses step
 * through the WebView history before leaving the screen.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.eular2012.R;

public final class WebViewActivity extends EyeGuideCFActivity {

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

	/**
	 * @see EyeGuideCFActivity#initializeUI(Bundle)
	 */
	@Override
	protected void initializeUI(final Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.web_page);

		webView = (WebView) findViewById(R.id.web_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("eyeguidecf_android_client");

		Uri uri = getIntent().getData();
		pageName = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PATH);
		// The page loads only when a path is given and none of its segments is ".."; otherwise the
		// view stays blank.
		if(null != pageName && staysInWebDir(pageName)) {
			pageName = "file://" + SDCard.INSTANCE.getWebFile(pageName).getPath();
			webView.loadUrl(pageName);
		}
	}

	private static boolean staysInWebDir(final String path) {
		// Splits on both "/" and "\", so "a/../b" and "a\..\b" are rejected while "a..b" passes.
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the page history. On the first page the history is cleared and
			// the default back handling runs.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				webView.clearHistory();
				return super.onKeyDown(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
