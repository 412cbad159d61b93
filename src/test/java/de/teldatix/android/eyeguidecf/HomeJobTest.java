/*
 * Drives Home's WebView pages under Robolectric with native graphics, so that banner and
 * background bitmaps can be compared by content. tap does what the WebView engine would: it reads
 * the HTML file of the shown page from disk, finds a link by prefix, resolves it, and hands it to
 * the app's WebViewClient. It also keeps the shadow WebView's history in step, so Back has a page
 * to return to. Screens started by the app are read from AppDriver as intents, and started()
 * requires that one exists.
 */
package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.ExhibitorDetailActivity;
import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.SettingsActivity;
import de.teldatix.android.eyeguidecf.activities.SplashActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J4: the Home page from the launcher, its links, Back and the banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobTest {

    /**
     * Taps the link of the shown page whose href starts with the prefix, as the WebView does, and
     * records a page the app loads in the WebView's history, as the engine does.
     */
    static void tap(WebView web, String hrefPrefix) {
        ShadowWebView sw = shadowOf(web);
        // The shadow's history starts empty, so the first page is pushed for a later Back to
        // return to.
        if (web.copyBackForwardList().getSize() == 0) {
            sw.pushEntryToHistory(sw.getLastLoadedUrl());
        }
        // getOriginalUrl names the shown page's file, whose path on disk is read as UTF-8.
        String page = web.getOriginalUrl();
        String html;
        try {
            html = new String(Files.readAllBytes(new File(Uri.parse(page).getPath()).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The href is matched in the raw HTML, so "&amp;" is turned back into "&" before use; only
        // the first match counts.
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(hrefPrefix) + "[^\"]*)\"").matcher(html);
        assertTrue(hrefPrefix, m.find());
        String href = m.group(1).replace("&amp;", "&");
        // A relative href is resolved against the page's directory. For example,
        // ".../x.web/home.html" with "congress.html" keeps everything up to and including the last
        // '/' and appends the href.
        String url = href.contains("://") ? href : page.substring(0, page.lastIndexOf('/') + 1) + href;
        sw.getWebViewClient().shouldOverrideUrlLoading(web, url);
        // If the client loaded the URL into the WebView itself rather than starting a screen, it
        // is pushed to history as the engine would do.
        if (url.equals(sw.getLastLoadedUrl())) {
            sw.pushEntryToHistory(url);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The layout's background must be a BitmapDrawable, or the cast fails.
     */
    private static Bitmap background(View layout) {
        return ((BitmapDrawable) layout.getBackground()).getBitmap();
    }

    private static Intent started() {
        Intent i = AppDriver.nextStarted();
        assertNotNull(i);
        return i;
    }

    @Test
    public void homePageLinksBackAndBanner() {
        HomeActivity home = AppDriver.launchToHome();
        WebView web = home.findViewById(R.id.web_webview);
        ImageView banner = home.findViewById(R.id.image_banner_view);
        TextView title = home.findViewById(R.id.custom_activity_title);
        View layout = home.findViewById(R.id.web_layout);
        // Home's banner and background bitmaps are kept to compare against later pages.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(".web/home.html"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        Bitmap homeBanner = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        Bitmap homeBg = background(layout);

        // app link: its screen through IntentTools
        tap(web, "egcf-eular2012://dbf?persistentId=61");
        Intent detail = started();
        assertEquals(ExhibitorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("61", detail.getData().getQueryParameter("persistentId"));

        // http link: the browser
        tap(web, "http://");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/eular2012", browser.getDataString());

        // local link: loads in place with its title, banner, background and splash
        tap(web, "congress.html");
        // The app appends a query string to the local page, hence contains rather than endsWith.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(".web/congress.html?"));
        assertEquals("Congress news", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertFalse(homeBanner.sameAs(((BitmapDrawable) banner.getDrawable()).getBitmap()));
        assertFalse(homeBg.sameAs(background(layout)));
        // Loading the local page also starts the splash screen, with id "0001" as an extra.
        Intent splash = started();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("0001", splash.getStringExtra("id"));
        // The congress page's banner leads to company 63, unlike Home's banner.
        banner.performClick();
        assertEquals("63", started().getData().getQueryParameter("persistentId"));

        // Back: the home page with its title, banner and background again
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(web.getOriginalUrl().endsWith(".web/home.html"));
        assertEquals(View.GONE, title.getVisibility());
        assertTrue(homeBanner.sameAs(((BitmapDrawable) banner.getDrawable()).getBitmap()));
        assertTrue(homeBg.sameAs(background(layout)));

        // banner tap on Home: company 61's details
        banner.performClick();
        Intent target = started();
        assertEquals(ExhibitorDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("egcf-eular2012://dbf?persistentId=61", target.getDataString());
        // Each banner tap starts exactly one intent, and nothing else is left queued.
        assertNull(AppDriver.nextStarted());
    }

    /** Mend: a secure banner destination reached the browser with "http://" put in front. */
    @Test
    public void secureBannerDestinationOpensAsGiven() {
        HomeActivity home = AppDriver.launchToHome();
        WebView web = home.findViewById(R.id.web_webview);
        // Loads the congress page with an https banner destination given URL-encoded; a banner tap
        // must pass it on unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl().replace(
                "home.html", "congress.html?bannerid=1&bannerdestination=https%3A%2F%2Fwww.example.com%2Fsponsor"));
        home.findViewById(R.id.image_banner_view).performClick();
        assertEquals("https://www.example.com/sponsor", started().getDataString());
    }

    /**
     * Mends: the card receiver missed the media broadcasts, which carry a file: URI, and each
     * screen left one registered behind when it closed.
     */
    @Test
    public void removedCardShowsTheCardDialog() {
        HomeActivity home = AppDriver.launchToHome();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counting receivers before and after a Settings screen's full lifecycle shows that the
        // screen unregisters what it registered.
        int receivers = app.getRegisteredReceivers().size();
        shadowOf(home).clickMenuItem(R.id.default_menu_settings);
        Robolectric.buildActivity(SettingsActivity.class, started()).setup().pause().stop().destroy();
        assertEquals(receivers, app.getRegisteredReceivers().size());

        // The unmount broadcast carries a file: URI for the external storage directory, like the
        // platform's media broadcasts.
        home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(Looper.getMainLooper()).idle();
        // Home reacts by showing an alert with the card error text.
        assertEquals(home.getString(R.string.sdcard_error_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
