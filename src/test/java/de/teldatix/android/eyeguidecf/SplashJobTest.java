/*
 * Checks the sponsor splash screen along two paths: from a theme, where it closes itself after a
 * delay, and from a Home link, where a tap on its image closes it. Both paths end with the same
 * check that the splash finished and returned RESULT_OK with status 7. The theme path walks the
 * themes screens by matching the TITEL column of the list's cursor rows.
 */
package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.SplashActivity;
import de.teldatix.android.eyeguidecf.activities.ThemesActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J5: a sponsor splash from a Home link (closed by a tap) and from a theme (closed by its delay). */
@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {

    /**
     * Both closing paths must report RESULT_OK with an int extra status of 7; the default of -1
     * makes a missing extra fail.
     */
    private static void assertReportsFinished(SplashActivity splash) {
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals(7, shadowOf(splash).getResultIntent().getIntExtra("status", -1));
    }

    /** Waits for the themes list and taps the row with the given title. */
    private static ThemesActivity openTheme(ThemesActivity themes, String title) {
        // Waits up to 20000 for an adapter with rows, then clicks the first row whose TITEL
        // matches and starts the screen that click opens; with no match it fails with the title as
        // the message.
        ListView list = themes.findViewById(R.id.themes_list);
        AppDriver.runUntil(() -> list.getAdapter() != null && list.getCount() > 0, 20000);
        for (int pos = 0; pos < list.getCount(); pos++) {
            Cursor row = (Cursor) list.getAdapter().getItem(pos);
            if (title.equals(row.getString(row.getColumnIndex("TITEL")))) {
                // performItemClick with a null view passes the position and row id to the list's
                // item listener, as a real tap would.
                list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
                return AppDriver.start(AppDriver.nextStarted());
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void splashFromLinkClosesOnTapAndFromThemeAfterDelay() {
        HomeActivity home = AppDriver.launchToHome();
        HomeJobTest.tap(home.findViewById(R.id.web_webview), "egcf-eular2012://themes");
        ThemesActivity themes = AppDriver.start(AppDriver.nextStarted());
        // Picking the parent theme and then its sub-theme leads to a third ThemesActivity, for the
        // sub-theme.
        ThemesActivity diagnostics = openTheme(openTheme(themes, "Rheumatoid arthritis"), "Diagnostics");
        IntentForResult forResult = shadowOf(diagnostics).getNextStartedActivityForResult();
        // That screen starts the splash for a result, with request code 5 and the id "0001".
        assertEquals(5, forResult.requestCode);
        SplashActivity themeSplash = AppDriver.start(forResult.intent);
        assertEquals("0001", forResult.intent.getStringExtra("id"));
        // Nothing taps this splash; it has to finish on its own delay, polled for up to 15000.
        AppDriver.runUntil(themeSplash::isFinishing, 15000);
        assertReportsFinished(themeSplash);

        // The congress.html link on Home opens a splash directly, and its image must have a
        // drawable before it is tapped.
        HomeJobTest.tap(home.findViewById(R.id.web_webview), "congress.html");
        SplashActivity splash = AppDriver.start(AppDriver.nextStarted());
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable());
        splash.findViewById(R.id.splash_image).performClick();
        assertReportsFinished(splash);
    }
}
