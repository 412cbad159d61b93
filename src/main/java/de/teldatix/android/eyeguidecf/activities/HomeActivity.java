/*
 * Shows the home HTML page from the data directory in a WebView and keeps a banner image, a title
 * bar with home button and a background image in step with the pages the user opens. For each
 * non-http link passed to processUri, the banner, title and background of the page being opened
 * are recorded on three parallel stacks before the page loads. The back key calls webView.goBack
 * and then restoreState, which pops one entry from each stack and redraws from what remains.
 * initializeUI must run first, since it reads the intent extras and looks up the views that the
 * other methods use.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.CommonValues;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.FeatureUtils;
import de.teldatix.android.eyeguidecf.views.helper.EyeGuideWebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * eyeGuide CF Home View
 */
public final class HomeActivity extends EyeGuideCFActivity {
	private WebView webView;

	/**
	 * One entry per page left through a link, holding that page's banner state. An entry is null
	 * when that page showed no banner.
	 */
	private Stack<HashMap<String,Object>> bannerStack = new Stack<HashMap<String,Object>>();
	/**
	 * Keeps track of most recent banner display data.
	 * Whenever a new page is loaded this data is pushed to the <code>bannerStack</code>,
	 * so that <code>restoreState</code> can bring it back when navigating back.
	 */
	private HashMap<String,Object> recentBannerState = null;
	private ImageView bannerView;
	private TextView titleTV;
	/**
	 * Holds the title of each page opened through a link, null or empty when the link carried
	 * none. The home page has no entry, so an empty stack means the home page is showing again.
	 */
	private Stack<String> titleStack = new Stack<String>();

	private Button homeButton;
	/**
	 * Starts with the intent's background name, so after popping back to the home page, peek
	 * returns the home background.
	 */
	private Stack<String> bgImageStack = new Stack<String>();

	private LinearLayout webLayout;

	/**
	 * Must hold a decimal integer string, since initializeUI parses it with Integer.parseInt
	 * before the first page loads.
	 */
	private String bannerId = "";
	private String bannerDest = "";
	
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
		
		// initialize 
		Intent currentIntent = getIntent();
		bannerId = currentIntent.getStringExtra("bannerId");
		bannerDest = currentIntent.getStringExtra("bannerDestination");
		String bgImageName = currentIntent.getStringExtra("bgImage");

		webView = (WebView) findViewById(R.id.web_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("eyeguidecf_android_client");
		
		titleTV = (TextView) findViewById(R.id.custom_activity_title);
		titleTV.setBackgroundColor(FeatureUtils.CUSTOM_TITLE_BACK_COLOR);
		titleTV.setTextColor(FeatureUtils.CUSTOM_TITLE_TEXT_COLOR);
		titleTV.setTextAppearance(this, FeatureUtils.CUSTOM_TITLE_TEXTAPPEARANCE);

		homeButton = (Button) findViewById(R.id.home_button);
		homeButton.setOnClickListener(this);
		DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
		float density = dm.density;
		Log.d("eyeGuideCF", "HomeActivity initializeUI density "+density);
		bannerView = (ImageView) findViewById(R.id.image_banner_view);

		EyeGuideCFApp.i().cleanUpActivityStack(this);

		// The home page is loaded from the data file as a file URL.
		String homepageUrl = "file://" + SDCard.INSTANCE.getDataFile(CommonValues.FILE_HTML_HOME);
		
		// web view client that opens http links in the browser and tracks banner, title
		// and background state for all other links
		EyeGuideWebViewClient homeWebViewClient = new EyeGuideWebViewClient() {
			@Override
			public void processUri(WebView view, String url) {
				Uri currentUri = Uri.parse(url);

				// HTTP protocol uris will lead to the device's default web browser
				// being triggered
				if (currentUri.getScheme().startsWith("http")) {
					Intent httpIntent = new Intent(Intent.ACTION_VIEW, currentUri);
					startActivity(httpIntent);
				} else {
					
					// save banner state
					if (bannerView != null) {
						// Records the state of the page being left, which is null if it had no
						// banner, before setBanner or the else branch replaces recentBannerState.
						bannerStack.push(recentBannerState);
						if (currentUri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_BANNER_ID) != null) {
							setBanner(
									Integer.parseInt(currentUri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_BANNER_ID)), 
									currentUri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_BANNER_DEST));
						} else {
							// clear banner if no banner id present in new page link
							recentBannerState = null;
							bannerView.setVisibility(View.GONE);
						}
					}
					
					// open commercial
					String splashId = currentUri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_SPLASH_ID);
					if (!TextUtils.isEmpty(splashId)) {
						FeatureUtils.showCommercial(splashId, HomeActivity.this);
					}
					
					// save title state
					String title = currentUri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_TITLE);
					// Pushed even when null or empty, so that every followed link adds exactly one
					// title entry for restoreState to pop.
					titleStack.push(title);
					
					if (!TextUtils.isEmpty(title)) {
						titleTV.setText(title);
						titleTV.setVisibility(View.VISIBLE);
						homeButton.setVisibility(View.VISIBLE);
					} else {
						titleTV.setVisibility(View.GONE);
						homeButton.setVisibility(View.GONE);
					}
					String bgImage = currentUri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_BGIMAGE);
					// Like the title, the background name is pushed unconditionally. The new page
					// then loads into the same view, which adds the history entry that canGoBack
					// and goBack use.
					bgImageStack.push(bgImage);
					view.loadUrl(url);
					setBgImage(bgImage);
				}
			}

			/**
			 * Starts the eyeGuide CF activity for the given uri.
			 */
			@Override
			public void startEyeGuideCfActivity(Uri currentUri) {
				startEyeGuideCFActivity(currentUri);
			}
		};
		webView.setWebViewClient(homeWebViewClient);

		
		// initialize banner
		setBanner(Integer.parseInt(bannerId), bannerDest);
		webView.loadUrl(homepageUrl);
		// Made transparent so the layout background set by setBgImage shows through the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// initialize background image
		bgImageStack.push(bgImageName);
		setBgImage(bgImageName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("eyeGuideCF", "HomeActivity onDestroy()");
		bannerStack = new Stack<HashMap<String,Object>>();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// If we have a webpage we can go back to, do so.
			if (webView.canGoBack()) {
				webView.goBack();
				// Called after goBack so that one entry is popped from each stack, matching the
				// single push per followed link.
				restoreState();
				return true;
			} else {
				// clear history
				webView.clearHistory();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Restores the recent state using <code>bannerStack</code>, <code>titleStack</code>
	 * and <code>bgImageStack</code> and switches the banner, title and background accordingly.
	 */
	private void restoreState() {
		// The popped entry is the state that was saved when the page now being returned to was
		// left.
		recentBannerState = bannerStack.pop();
		if (recentBannerState != null) {
			// setBanner stores the banner file under the banner-id key, so the bitmap is decoded
			// again here instead of being kept in memory.
			File bannerFile = (File) recentBannerState.get(EyeGuideCFApp.i().URI_PARAM_BANNER_ID);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Same decode options as in setBanner: purgeable, input-shareable pixels without
			// dithering.
			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inDither = false;

			try {
				InputStream bannerStream = bannerFile.toURI().toURL().openStream();
				bannerView.setImageBitmap(BitmapFactory.decodeStream(bannerStream, null, options));
				bannerStream.close();
				if (recentBannerState.get("listener") != null) {
					bannerView.setOnClickListener((View.OnClickListener) recentBannerState.get("listener"));
				} else {
					bannerView.setOnClickListener(null);
				}
				bannerView.setVisibility(View.VISIBLE);
			} catch (IOException ex) {
				// On a read failure the error is only logged, and the banner view keeps whatever
				// it showed before.
				Logger.getLogger(HomeActivity.class.getName()).log(Level.SEVERE, null, ex);
			}
		} else {
			bannerView.setVisibility(View.GONE);
		}
		
		// Example: home, then A titled X, then B titled Y gives the stack [X, Y]. Going back pops
		// Y and shows X. Going back again pops X, leaves the stack empty and hides the title bar
		// and home button.
		titleStack.pop();
		if (titleStack.empty()) {
			titleTV.setVisibility(View.GONE);
			homeButton.setVisibility(View.GONE);
		} else {
			String title = titleStack.peek();
			titleTV.setText(title);
			titleTV.setVisibility(View.VISIBLE);
			homeButton.setVisibility(View.VISIBLE);
		}
		
		// Popping the current page's background leaves the previous one on top. If the stack is
		// empty, the empty name makes setBgImage fall back to white.
		bgImageStack.pop();
		if (bgImageStack.isEmpty()) {
			setBgImage("");
		} else {
			setBgImage(bgImageStack.peek());
		}
	}

	/**
	 * Sets the banner to the image according to the given parameter
	 * @param bannerId A banner id (instance of the image) 
	 * @param bannerDest The URL to be called upon clicking the image. Can be <code>null</code>.
	 */
	private void setBanner(int bannerId, final String bannerDest) {
		// A fresh map is created on each call, with room for exactly the two entries it can
		// receive, the banner file and the click listener, without resizing.
		recentBannerState = new HashMap<String,Object>(2, 1);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The banner file is chosen by id and by the screen width in pixels.
		File bannerFile = CommonTools.getBannerFile(bannerId, dm.widthPixels);
		recentBannerState.put(EyeGuideCFApp.i().URI_PARAM_BANNER_ID, bannerFile);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inInputShareable = true;
		options.inPurgeable = true;
		options.inDither = false;
		try {
			InputStream bannerStream = bannerFile.toURI().toURL().openStream();
			bannerView.setImageBitmap(BitmapFactory.decodeStream(bannerStream, null, options));
			bannerStream.close();
			
			if (bannerDest != null) {
				class ClickListener implements View.OnClickListener {
					public ClickListener() {						
					}
					@Override
					public void onClick(View v) {
						String bannerLink = bannerDest;
						Uri bannerDestUri = Uri.parse(bannerLink);
						
						if (EyeGuideCFApp.i().URI_GLOBAL_SCHEME.equals(bannerDestUri.getScheme())) {
							startEyeGuideCFActivity(bannerDestUri);
						} else {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse((bannerLink.startsWith("http://") || bannerLink.startsWith("https://") ? "" : "http://") + bannerLink));
							startActivity(browserIntent);
						}
					}
				}
				View.OnClickListener oCl = new ClickListener();
				bannerView.setOnClickListener(oCl);
				// Saved in the state map so that restoreState can reattach the same listener when
				// the user navigates back to this page.
				recentBannerState.put("listener", oCl);
			} else {
				bannerView.setOnClickListener(null);
			}
			bannerView.setVisibility(View.VISIBLE);
		} catch (IOException e) {
			// With no state saved, the next push records null, and coming back to this page hides
			// the banner.
			recentBannerState = null;
			bannerView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a width-specific file name: the part before the first dot, then "_" and the screen
	 * width, then the part after it. For example, "bg.png" on a 720-pixel-wide screen becomes
	 * "bg_720.png" in the backgrounds directory. A missing file or an empty name gives a white
	 * background. A non-empty name needs a dot, because the extension is read from the split.
	 */
	private void setBgImage(String bgImageName) {
		// The layout is looked up on the first call and reused afterwards.
		if (webLayout == null) {
			webLayout = (LinearLayout) findViewById(R.id.web_layout);
		}
		if (!TextUtils.isEmpty(bgImageName)) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				String[] split = bgImageName.split("\\.");
				
				String compatibleFilename = split[0] + "_" + dm.widthPixels + "." + split[1];
				File bgFile = new File(SDCard.INSTANCE.getBackgroundsDir(), compatibleFilename);
				if (bgFile.exists()) {
					webLayout.setBackgroundDrawable(Drawable.createFromPath(bgFile.getAbsolutePath()));
				} else {
					webLayout.setBackgroundColor(Color.WHITE);
				}
		} else {
			webLayout.setBackgroundColor(Color.WHITE);
		}
	}

}
