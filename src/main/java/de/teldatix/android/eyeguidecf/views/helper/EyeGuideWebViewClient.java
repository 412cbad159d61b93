/*
 * Routes the links a WebView is about to load. URIs whose scheme equals the app's global scheme go
 * to startEyeGuideCfActivity, all others to processUri. Returning true stops the WebView from
 * loading the URL itself.
 */
package de.teldatix.android.eyeguidecf.views.helper;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

public abstract class EyeGuideWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);

		if (EyeGuideCFApp.i().URI_GLOBAL_SCHEME
				.equals(uri.getScheme())) {
			startEyeGuideCfActivity(uri);
		} else {
			processUri(view, url);
		}
		return true;
	}

	public abstract void startEyeGuideCfActivity(Uri uri);
	public abstract void processUri(WebView view, String url);
}
