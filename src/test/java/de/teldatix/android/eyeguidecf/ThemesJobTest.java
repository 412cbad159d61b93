/*
 * Tests the themes screens: a root list with its background image, a theme whose list has sections
 * of sub-themes, companies and talks, its banner link, a sub-theme that opens a splash, and a
 * theme that can be shown on the hall plan. Rows are read by position, and a section header is
 * detected by whether the row's separator is visible. Clicks are followed through the intents they
 * start and then started with AppDriver. The second test steps through the lifecycle by hand with
 * an ActivityController, so the splash result arrives while the activity is stopped.
 */
package de.teldatix.android.eyeguidecf;

import static de.teldatix.android.eyeguidecf.CatalogueSteps.clickOpens;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.fromHome;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.loadedList;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.pickMenu;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.row;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.started;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.activities.ExhibitorDetailActivity;
import de.teldatix.android.eyeguidecf.activities.HallPlanActivity;
import de.teldatix.android.eyeguidecf.activities.SplashActivity;
import de.teldatix.android.eyeguidecf.activities.TalkDetailActivity;
import de.teldatix.android.eyeguidecf.activities.ThemesActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J12: root themes, a theme's sections and rows, banner, background, splash and "view on map". */
@RunWith(RobolectricTestRunner.class)
public class ThemesJobTest {

    private static String rowText(ListView list, int pos) {
        return text(row(list, pos), R.id.combo_list_item_text);
    }

    /**
     * Returns the separator text only when the row shows its separator; a row further down a
     * section gives null.
     */
    private static String section(ListView list, int pos) {
        View row = row(list, pos);
        return row.findViewById(R.id.combo_list_item_separator).getVisibility() == View.VISIBLE
                ? text(row, R.id.combo_list_item_separator_text) : null;
    }

    @Test
    public void themeTreeSectionsRowsBannerBackgroundSplashAndMap() {
        // The bgimage parameter is expected to turn up as a BitmapDrawable background on
        // themes_layout.
        ThemesActivity root = fromHome("egcf-eular2012://themes?title=Themes&bgimage=bgt.png");
        ListView list = loadedList(root, R.id.themes_list);
        assertEquals(2, list.getCount());
        assertEquals(root.getString(R.string.themes_text), section(list, 0));
        assertEquals("Rheumatoid arthritis", rowText(list, 0));
        // The right icon is visible on a row that opens a sub-theme.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.combo_list_item_right_icon).getVisibility());
        assertTrue(root.findViewById(R.id.themes_layout).getBackground() instanceof BitmapDrawable);

        ThemesActivity ra = AppDriver.start(clickOpens(list, 0, ThemesActivity.class));
        list = loadedList(ra, R.id.themes_list);
        // Five rows: sub-themes at 0 and 1 under the themes header, the company at 2 under the
        // companies header, and talks at 3 and 4 under the talks header.
        assertEquals(5, list.getCount());
        assertEquals(ra.getString(R.string.themes_text), section(list, 0));
        assertEquals("Diagnostics", rowText(list, 1));
        assertEquals(ra.getString(R.string.companies_text), section(list, 2));
        assertEquals("Acme Pharma GmbH", rowText(list, 2));
        assertEquals(ra.getString(R.string.talks_text), section(list, 3));
        // The trailing newline is part of the talk row's text and is asserted as is.
        assertEquals("Guided poster tour\n", rowText(list, 4));
        assertEquals("61", clickOpens(list, 2, ExhibitorDetailActivity.class).getData().getQueryParameter("persistentId"));
        assertEquals("3003", clickOpens(list, 4, TalkDetailActivity.class).getData().getQueryParameter("persistentId"));
        ImageView banner = ra.findViewById(R.id.image_banner_view);
        assertNotNull(banner.getDrawable());
        banner.performClick();
        // A banner tap starts an intent whose data is the sponsor's web address.
        assertEquals("http://www.example.com/sponsor", started().getDataString());

        // a sub-theme with a commercial shows the splash first
        AppDriver.start(clickOpens(list, 1, ThemesActivity.class));
        Intent splash = started();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash receives the commercial's id as the "id" extra.
        assertEquals("0001", splash.getStringExtra("id"));

        // an illustratable theme can be viewed on the map
        ThemesActivity biologics = AppDriver.start(clickOpens(list, 0, ThemesActivity.class));
        loadedList(biologics, R.id.themes_list);
        // The toast that map information is available is read after the list has loaded.
        assertEquals(biologics.getString(R.string.map_info_available_text), ShadowToast.getTextOfLatestToast());
        // pickMenu picks the options item titled with this string, which starts the hall plan.
        pickMenu(biologics, R.string.view_on_map_text);
        assertEquals(HallPlanActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Mends (issue 17): a theme's list is there after its splash, and again after a later stop. */
    @Test
    public void themeListStaysAfterItsSplashAndReloadsAfterALaterStop() {
        Activity home = AppDriver.launchToHome();
        android.webkit.WebView web = home.findViewById(R.id.web_webview);
        // The themes link for theme 12 is passed to Home's WebViewClient as if it were tapped,
        // which starts the themes screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "egcf-eular2012://themes?persistentId=12");
        // setup runs create, start and resume on the started intent.
        ActivityController<ThemesActivity> c = Robolectric.buildActivity(ThemesActivity.class, started()).setup();
        ListView list = loadedList(c.get(), R.id.themes_list);
        assertEquals(2, list.getCount());
        // the splash covers the loaded list and reports that it ran to its end
        Intent splash = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        // The activity is stopped and restarted before the result arrives, as when the splash
        // covers it.
        c.pause().stop().restart();
        // The splash's result comes back as RESULT_OK with status 7 in its data.
        shadowOf(c.get()).receiveResult(splash, Activity.RESULT_OK, new Intent().putExtra("status", 7));
        c.resume();
        // The same ListView still holds its adapter with both rows after the result.
        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getCount());
        // later the user opens a row and comes back
        c.pause().stop().restart().resume();
        // After a further stop and restart, the list looked up again still has two rows.
        assertEquals(2, loadedList(c.get(), R.id.themes_list).getCount());
    }
}
