package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.robolectric.fakes.RoboMenu;

/** Steps shared by the catalogue job tests (issue 5): links, lists, rows. */
final class CatalogueSteps {

    private CatalogueSteps() {
    }

    /** Launches the app, taps a link in its Home page and returns the screen the link opens. */
    static <T extends Activity> T fromHome(String url) {
        HomeActivity home = AppDriver.launchToHome();
        WebView web = home.findViewById(R.id.web_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return AppDriver.start(started());
    }

    /** The intent the app handed to the host; fails when there is none. */
    static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AppDriver.nextStarted();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Waits for the screen's background load to fill the list. */
    static ListView loadedList(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        AppDriver.runUntil(() -> list.getAdapter() != null, 15000);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The row view the list's adapter draws for a position. */
    static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** The text of a TextView in a row. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row, as the user does. */
    static void click(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row and returns the intent of the screen it asks for. */
    static Intent clickOpens(ListView list, int pos, Class<?> screen) {
        click(list, pos);
        Intent next = started();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen's options menu and picks the item with this title, as the user does. */
    static void pickMenu(Activity screen, int title) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (screen.getString(title).equals(String.valueOf(item.getTitle()))) {
                screen.onOptionsItemSelected(item);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + screen.getString(title));
    }
}
