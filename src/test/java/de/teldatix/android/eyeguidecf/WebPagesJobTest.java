package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.ExhibitorDetailActivity;
import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.InfoPageActivity;
import de.teldatix.android.eyeguidecf.activities.WebViewActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** J6: the info page and the bundled web pages, reached through Home's links. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    @Test
    public void infoPageShowsIndexWithDefaultBanner() {
        HomeActivity home = AppDriver.launchToHome();
        HomeJobTest.tap(home.findViewById(R.id.web_webview), "egcf-eular2012://info");
        Intent intent = AppDriver.nextStarted();
        assertEquals(InfoPageActivity.class.getName(), intent.getComponent().getClassName());
        InfoPageActivity info = AppDriver.start(intent);
        WebView web = info.findViewById(R.id.web_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(".web/index.html"));
        assertEquals("Information", ((TextView) info.findViewById(R.id.custom_activity_title)).getText().toString());

        ImageView banner = info.findViewById(R.id.image_banner_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getDrawable());
        banner.performClick();
        Intent target = AppDriver.nextStarted();
        assertEquals(ExhibitorDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("61", target.getData().getQueryParameter("persistentId"));
    }

    @Test
    public void webViewShowsBundledPageAndRefusesPathLeavingWebDir() {
        HomeActivity home = AppDriver.launchToHome();
        WebView homeWeb = home.findViewById(R.id.web_webview);
        HomeJobTest.tap(homeWeb, "egcf-eular2012://webview");
        Intent intent = AppDriver.nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = AppDriver.start(intent);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl()
                .endsWith(".web/abstracts/a3002.html"));

        // a link whose path climbs out of .web: the screen opens but loads nothing
        shadowOf(homeWeb).getWebViewClient().shouldOverrideUrlLoading(homeWeb,
                "egcf-eular2012://webview?path=../eyec_db.db");
        WebViewActivity refused = AppDriver.start(AppDriver.nextStarted());
        assertNull(shadowOf((WebView) refused.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }

    /** A screen closed with Back leaves the app's activity stack (popActivityFromStack). */
    @Test
    public void closedScreenLeavesActivityStack() throws Exception {
        HomeActivity home = AppDriver.launchToHome();
        HomeJobTest.tap(home.findViewById(R.id.web_webview), "egcf-eular2012://info");
        int before = activityStack().size();
        ActivityController<InfoPageActivity> info =
                Robolectric.buildActivity(InfoPageActivity.class, AppDriver.nextStarted()).setup();
        assertEquals(before + 1, activityStack().size());
        info.get().onBackPressed();
        assertTrue(info.get().isFinishing());
        info.pause().stop().destroy();
        assertEquals(before, activityStack().size());
    }

    private static List<?> activityStack() throws Exception {
        Field f = EyeGuideCFApp.class.getDeclaredField("activityDeque");
        f.setAccessible(true);
        return (List<?>) f.get(EyeGuideCFApp.i());
    }
}
