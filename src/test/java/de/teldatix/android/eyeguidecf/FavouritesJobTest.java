/*
 * Checks the favourites screens end to end under Robolectric. openFavouritesHome starts the app at
 * Home, marks entities favourite by persistent id through PublicDbDAO, and opens
 * FavoriteHomeActivity from the options menu. The tests then press its buttons to start the
 * companies, talks or products list and read rows through the list's adapter. The helpers share
 * one order of steps: perform a click, idle the main looper so posted work runs, take the next
 * started intent from AppDriver, and start it with AppDriver.start.
 */
package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.ExhibitorDetailActivity;
import de.teldatix.android.eyeguidecf.activities.FavoriteHomeActivity;
import de.teldatix.android.eyeguidecf.activities.FavoritesActivity;
import de.teldatix.android.eyeguidecf.activities.FavoritesProductCompaniesList;
import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.NoFavoritesActivity;
import de.teldatix.android.eyeguidecf.activities.ProductsActivity;
import de.teldatix.android.eyeguidecf.activities.TalkDetailActivity;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.views.helper.GenericListViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J19: the favourites screens, from the options menu of Home. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest {

    /**
     * Each test begins with AppDriver.newProcess(), before any screen is launched.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.newProcess();
    }

    @Test
    public void favouritesListCompaniesTalksAndProductsAndOpenThem() {
        // openFavouritesHome sorts ids by their first digit: 61 is a company, 3002 a talk, 5001
        // and 5003 products.
        FavoriteHomeActivity favHome = openFavouritesHome("61", "3002", "5001", "5003");
        // The note is set after the favourites page opens but before the companies list starts, so
        // the list row ends with " | note".
        PrivateDbDAO.INSTANCE.setTextNote("Ask about trials", PublicDbDAO.INSTANCE.getCompanyByPersistentId("61"));
        assertTrue(shadowOf((WebView) favHome.findViewById(R.id.fav_home_wv)).getLastLoadedUrl().endsWith(".web/favorites.html"));

        FavoritesActivity companies = AppDriver.start(click(favHome, R.string.fav_home_companies_bt));
        // The single entry shows that company 61 is the only favourite company, with hall and
        // stand as its info and a visible note image.
        assertEquals(Arrays.asList("Acme Pharma GmbH | Hall A A01 | note"), rows(companies));
        assertEquals(ExhibitorDetailActivity.class.getName(), clickRow(companies, 0).getComponent().getClassName());

        FavoritesActivity talks = AppDriver.start(click(favHome, R.string.fav_home_talks_bt));
        assertEquals(1, rows(talks).size());
        // Only the start of the row is fixed: the title, then the talk's day and time.
        assertTrue(rows(talks).get(0).startsWith("Imaging in early arthritis | 16.12. 09:00"));
        Intent talk = clickRow(talks, 0);
        assertEquals(TalkDetailActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("3002", talk.getData().getQueryParameter("persistentId"));

        FavoritesProductCompaniesList products = AppDriver.start(click(favHome, R.string.fav_home_products_bt));
        ListView list = list(products);
        assertEquals(2, list.getAdapter().getCount());
        // The list holds the companies that own favourite products. The Acme row is found by its
        // item's toString, since the order of the two rows is not assumed.
        int acme = "Acme Pharma GmbH".equals(list.getAdapter().getItem(0).toString()) ? 0 : 1;
        // performItemClick takes the row view, its position and an id; here the position also
        // serves as the id.
        list.performItemClick(list.getAdapter().getView(acme, null, list), acme, acme);
        // The products screen opened from the Acme row lists only Acme's favourite product, read
        // from the cursor's TITEL column.
        assertEquals(Arrays.asList("Acme RA rapid test"), productTitles(AppDriver.start(AppDriver.nextStarted())));
    }

    /** Mend: the products rows of the favourites page read a product_id column their cursor lacks. */
    @Test
    public void productsLinkOfTheFavouritesPageOpensTheCompanysFavouriteProducts() {
        FavoriteHomeActivity favHome = openFavouritesHome("5001", "5003");
        WebView web = favHome.findViewById(R.id.fav_home_wv);
        // Calls the WebView client directly to follow the page's products link, since the page
        // itself is not rendered.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "egcf-eular2012://favorites?entitytype=products");
        // Idling lets the intent the client starts be recorded before nextStarted reads it.
        shadowOf(Looper.getMainLooper()).idle();
        FavoritesActivity companies = AppDriver.start(AppDriver.nextStarted());
        // No note is set here, so the Acme row has no " | note" suffix. If the row were missing,
        // indexOf would give -1 and clickRow would fail.
        int acme = rows(companies).indexOf("Acme Pharma GmbH | Hall A A01");
        assertEquals(Arrays.asList("Acme RA rapid test"), productTitles(AppDriver.start(clickRow(companies, acme))));
    }

    /** Mends: NoFavorites compared "company"; the empty products list started the notice again and again. */
    @Test
    public void emptyListsShowTheirNoticeAndGoBack() {
        // With no ids nothing is favourite, so each list must hand over to NoFavoritesActivity.
        FavoriteHomeActivity favHome = openFavouritesHome();
        FavoritesActivity companies = AppDriver.start(click(favHome, R.string.fav_home_companies_bt));
        // awaitNotice also asserts that the companies list is finishing, which is the going-back
        // part.
        NoFavoritesActivity notice = awaitNotice(companies);
        assertEquals(notice.getString(R.string.no_favorites_company_text_long),
                ((TextView) notice.findViewById(R.id.no_favorites_tv)).getText().toString());

        // The products button leads to FavoritesProductCompaniesList, whose notice must carry the
        // product text, not the company text.
        FavoritesProductCompaniesList products = AppDriver.start(click(favHome, R.string.fav_home_products_bt));
        notice = awaitNotice(products);
        assertEquals(notice.getString(R.string.no_favorites_product_text_long),
                ((TextView) notice.findViewById(R.id.no_favorites_tv)).getText().toString());
    }

    /** Mends: the menu's second if/else hid download and send-mail on the list; doMail read an unset adapter. */
    @Test
    public void companyFavouritesListMailsItsFavouriteProducts() {
        openFavouritesHome("5001", "5002", "5003");
        // Opens one company's favourite products list directly: an ACTION_VIEW intent with
        // entitytype=products and id=1 in its data and the class set explicitly.
        FavoritesActivity list = AppDriver.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("egcf-eular2012://favorites?entitytype=products&id=1"))
                .setClass(RuntimeEnvironment.getApplication(), FavoritesActivity.class));
        // Called only to wait until the adapter is set, since the mail action reads it.
        rows(list);
        // RoboMenu lets the options menu be built and inspected without a real action bar.
        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.default_menu_favorites).isVisible());
        assertTrue(menu.findItem(R.id.default_menu_favsync_in).isVisible());
        assertTrue(menu.findItem(R.id.default_menu_send_fav_mail).isVisible());

        // Send-mail completes asynchronously, so the test polls up to 10000 ms for the next
        // started intent. The one-element array lets the lambda store that intent.
        shadowOf(list).clickMenuItem(R.id.default_menu_send_fav_mail);
        Intent[] mail = new Intent[1];
        AppDriver.runUntil(() -> (mail[0] = AppDriver.nextStarted()) != null, 10000);
        String uri = mail[0].getData().toString();
        // The mailto URI must start with the company's address and a subject, and it must list
        // both Acme favourites but not BioFlex.
        assertTrue(uri, uri.startsWith("mailto:info@acme.example?subject="));
        assertTrue(uri, uri.contains("Acme RA rapid test") && uri.contains("Acme joint gel") && !uri.contains("BioFlex"));
    }

    /**
     * Mends: a tap closed the list's cursor; a reused row kept the stands of the row before and
     * never showed its header again; sections started at the rows of a list of all kinds; the
     * section index was looked up by title.
     */
    @Test
    public void rowsKeepTheirOwnStandsAndHeaderAfterATapAndWhenReused() {
        // Companies 61 and 64 plus one talk are favourites, so the companies list has exactly two
        // rows.
        FavoriteHomeActivity favHome = openFavouritesHome("61", "64", "3002");
        FavoritesActivity companies = AppDriver.start(click(favHome, R.string.fav_home_companies_bt));
        List<String> shown = rows(companies);
        // A tap must leave the list's data readable: the rows read afterwards must equal those
        // read before.
        clickRow(companies, 0);
        assertEquals(shown, rows(companies));

        ListView list = list(companies);
        int acme = shown.indexOf("Acme Pharma GmbH | Hall A A01");
        // Rebinds the Acme row view to the other row, 1 - acme, which is valid because there are
        // exactly two rows. The other row shows no stand, so the reused view must not keep Acme's
        // "Hall A A01".
        View reused = list.getAdapter().getView(1 - acme, list.getAdapter().getView(acme, null, list), list);
        assertEquals("", ((GenericListViewHolder) reused.getTag()).getInfoTV().getText().toString());
        // Row 1's view is reused for row 0, which starts the companies section and so must show
        // its header again.
        assertHeader(list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list), R.string.companies_text);
        // Section 0 is looked up by index and begins at position 0.
        assertEquals(0, ((SectionIndexer) list.getAdapter()).getPositionForSection(0));

        // The talks list, built without a reused view, must head its first row with the talks
        // text.
        ListView talks = list(AppDriver.start(click(favHome, R.string.fav_home_talks_bt)));
        assertHeader(talks.getAdapter().getView(0, null, talks), R.string.talks_text);
    }

    /**
     * Reaches the divider through the row's GenericListViewHolder tag; it must be visible and
     * carry the given string resource.
     */
    private static void assertHeader(View row, int text) {
        TextView divider = ((GenericListViewHolder) row.getTag()).getDivider();
        assertEquals(View.VISIBLE, divider.getVisibility());
        assertEquals(row.getContext().getString(text), divider.getText().toString());
    }

    /** Launches to Home, marks the given companies/talks/products (by persistent id) favourite, opens Favourites from the menu. */
    static FavoriteHomeActivity openFavouritesHome(String... pids) {
        // Home is launched first; then each id is marked through the entity object the public DAO
        // returns.
        HomeActivity home = AppDriver.launchToHome();
        for (String pid : pids) {
            // The first character picks the kind: "5" means products, "3" means talks, and
            // anything else is taken as a company id.
            if (pid.startsWith("5")) {
                PublicDbDAO.INSTANCE.getProductByPersistentId(pid).setFavorite(true);
            } else if (pid.startsWith("3")) {
                PublicDbDAO.INSTANCE.getTalkByPersistentId(pid).setFavorite(true);
            } else {
                PublicDbDAO.INSTANCE.getCompanyByPersistentId(pid).setFavorite(true);
            }
        }
        // The resulting intent is started by AppDriver and returned as the favourites home.
        shadowOf(home).clickMenuItem(R.id.default_menu_favorites);
        return AppDriver.start(AppDriver.nextStarted());
    }

    /** Clicks the button with the given text and returns the intent it starts. */
    static Intent click(Activity activity, int text) {
        // Searches the whole decor view for a Button whose text equals the resource string. If
        // none matches, find returns null and performClick throws a NullPointerException.
        find(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
        // Idling runs the click's posted work so that the started intent exists before nextStarted
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.nextStarted();
    }

    /**
     * Depth-first search that checks v, then each child in order, and returns the first match. For
     * a view that is not a ViewGroup, the loop condition fails at once.
     */
    private static Button find(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = find(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /**
     * Lists set their adapter asynchronously; runUntil waits up to 15000 ms for it before any
     * caller reads rows.
     */
    static ListView list(Activity activity) {
        ListView list = activity.findViewById(R.id.generic_list_view);
        AppDriver.runUntil(() -> list.getAdapter() != null, 15000);
        return list;
    }

    /** The favourites list's rows as "title | info[ | note]". */
    static List<String> rows(FavoritesActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so no other
            // row's bound state leaks into the reading.
            GenericListViewHolder row = (GenericListViewHolder) list.getAdapter().getView(i, null, list).getTag();
            rows.add(row.getTitleTV().getText() + " | " + row.getInfoTV().getText()
                    + (row.getNotesImage().getVisibility() == View.VISIBLE ? " | note" : ""));
        }
        return rows;
    }

    static Intent clickRow(Activity activity, int position) {
        ListView list = list(activity);
        // Passes the adapter's own item id, as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.nextStarted();
    }

    private static List<String> productTitles(ProductsActivity products) {
        ListView list = list(products);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each product item is read as a Cursor at that position; getColumnIndexOrThrow fails
            // if the TITEL column is absent.
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            titles.add(row.getString(row.getColumnIndexOrThrow("TITEL")));
        }
        return titles;
    }

    /** Waits for the "no favourites" notice the list asks for, checks the list is closing and opens the notice. */
    private static NoFavoritesActivity awaitNotice(Activity list) {
        Intent[] next = new Intent[1];
        // Polls up to 15000 ms for the notice's intent, because the list finds itself empty
        // asynchronously.
        AppDriver.runUntil(() -> (next[0] = AppDriver.nextStarted()) != null, 15000);
        assertEquals(NoFavoritesActivity.class.getName(), next[0].getComponent().getClassName());
        // The list must finish itself when it hands over to the notice.
        assertTrue(list.isFinishing());
        return AppDriver.start(next[0]);
    }
}
