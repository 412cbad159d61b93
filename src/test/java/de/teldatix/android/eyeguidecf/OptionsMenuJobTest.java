/*
 * Checks through Robolectric that the options menu shows different items on Home and on a deeper
 * screen, and that clicking its items starts the expected activities. Each test launches Home,
 * reaches the screen under test, opens the menu with openMenu, and checks each item's visibility
 * by id. It then clicks items and reads the intents that AppDriver reports as started after each
 * click.
 */
package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import de.teldatix.android.eyeguidecf.activities.FavoriteHomeActivity;
import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.InfoPageActivity;
import de.teldatix.android.eyeguidecf.activities.SettingsActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: the options menu on Home and on another screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuJobTest {

    /** Opens the options menu as the menu key does and returns it. */
    static Menu openMenu(Activity activity) {
        // openOptionsMenu posts its work to the main looper, so the looper is idled before the
        // shadow is asked for the menu; otherwise getOptionsMenu could still be null and the
        // assertNotNull would fail.
        activity.openOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu);
        return menu;
    }

    /**
     * Menu.findItem returns null for an id the inflated menu lacks, so a missing item shows up as
     * a NullPointerException rather than as a false result.
     */
    private static boolean visible(Menu menu, int id) {
        return menu.findItem(id).isVisible();
    }

    @Test
    public void homeMenuOffersSettingsFavouritesSearch() {
        HomeActivity home = AppDriver.launchToHome();
        Menu menu = openMenu(home);
        // Home hides its own Home item and shows Settings; the info screen below shows the
        // opposite pair, and both screens show Favourites and Search.
        assertFalse(visible(menu, R.id.default_menu_home));
        assertTrue(visible(menu, R.id.default_menu_settings));
        assertTrue(visible(menu, R.id.default_menu_favorites));
        assertTrue(visible(menu, R.id.default_menu_search));

        assertTrue(shadowOf(home).clickMenuItem(R.id.default_menu_settings));
        // clickMenuItem returns true only when the click was handled; the started intent is then
        // checked by its class name alone.
        assertEquals(SettingsActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void otherScreenMenuOffersHomeFavouritesSearch() {
        HomeActivity home = AppDriver.launchToHome();
        // Tapping the info link in Home's web view yields an intent, which is started by hand with
        // AppDriver.start because Robolectric does not launch activities on its own.
        HomeJobTest.tap(home.findViewById(R.id.web_webview), "egcf-eular2012://info");
        InfoPageActivity info = AppDriver.start(AppDriver.nextStarted());
        Menu menu = openMenu(info);
        assertTrue(visible(menu, R.id.default_menu_home));
        assertFalse(visible(menu, R.id.default_menu_settings));
        assertTrue(visible(menu, R.id.default_menu_favorites));
        assertTrue(visible(menu, R.id.default_menu_search));

        shadowOf(info).clickMenuItem(R.id.default_menu_home);
        Intent homeIntent = AppDriver.nextStarted();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        // The Home intent carries bannerId as the string "0", so reading it as an int extra would
        // not find it.
        assertEquals("0", homeIntent.getStringExtra("bannerId"));
        // The Home intent is kept in homeIntent so that it can be started at the end, after the
        // Favourites and Search clicks.
        shadowOf(info).clickMenuItem(R.id.default_menu_favorites);
        assertEquals(FavoriteHomeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // Search asks the system for its search UI (onSearchRequested); Robolectric has no
        // searchable info, so only the handled click is seen here.
        assertTrue(shadowOf(info).clickMenuItem(R.id.default_menu_search));

        // the new Home closes the screens above the first one
        AppDriver.start(homeIntent);
        // Starting Home from the kept intent finishes the info screen, which shows on the instance
        // the test still holds.
        assertTrue(info.isFinishing());
    }
}
