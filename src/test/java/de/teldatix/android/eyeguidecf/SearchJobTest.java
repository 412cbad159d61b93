/*
 * Drives the search screens through Robolectric. The first test covers results for a dbsearch link
 * and for ACTION_SEARCH intents. The second follows the suggestion path of the system search
 * dialog: it reads the searchable setup from the manifest meta-data and res/xml/searchable.xml,
 * queries the suggestion provider with that authority and selection, and builds the pick intent as
 * the dialog would. A change to that XML therefore changes what is exercised. Outcomes are checked
 * through the intents reported as started.
 */
package de.teldatix.android.eyeguidecf;

import static de.teldatix.android.eyeguidecf.CatalogueSteps.clickOpens;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.fromHome;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.pickMenu;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.row;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.started;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.ProductDetailsActivity;
import de.teldatix.android.eyeguidecf.activities.SearchableActivity;
import de.teldatix.android.eyeguidecf.activities.TalkDetailActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: search from a dbsearch link or the search dialog, its results, and DataProvider's suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /**
     * Namespace of the android: attributes, needed to read them by name from the
     * XmlResourceParser.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * Builds an explicit ACTION_SEARCH intent for SearchableActivity in the app's package, with
     * the query as SearchManager.QUERY, in the same shape the system sends.
     */
    private static SearchableActivity search(String query) {
        return AppDriver.start(new Intent(Intent.ACTION_SEARCH).setClassName(
                "de.teldatix.android.eyeguidecf.eular2012", SearchableActivity.class.getName())
                .putExtra(SearchManager.QUERY, query));
    }

    @Test
    public void searchListsHitsOpensASingleHitAndSaysWhenNone() {
        SearchableActivity acme = fromHome("egcf-eular2012://dbsearch?query=acme&title=Search");
        ListView hits = acme.findViewById(R.id.search_result_list);
        // "acme" matches three seeded entries; the first row shows the company, with its hall and
        // stand as info text.
        assertEquals(3, hits.getCount());
        assertEquals("Acme Pharma GmbH", text(row(hits, 0), R.id.genereic_list_item_text));
        assertEquals("Hall A A01", text(row(hits, 0), R.id.genereic_list_item_info));
        // The summary joins the count, the localized resource text and the quoted query, for
        // example 3, then that text, then "acme" in quotes.
        assertEquals("3 " + acme.getString(R.string.search_result_displayed_text) + " \"acme\"",
                text(acme.getWindow().getDecorView(), R.id.search_result_text));
        // Clicking the second hit opens a product with id "5001", and the results screen finishes
        // itself after the click.
        assertEquals("5001", clickOpens(hits, 1, ProductDetailsActivity.class).getStringExtra("id"));
        assertTrue(acme.isFinishing());

        // A query with exactly one hit skips the list: the screen starts that hit's link,
        // persistentId 3003, and finishes.
        SearchableActivity one = search("poster");
        assertEquals("3003", started().getData().getQueryParameter("persistentId"));
        assertTrue(one.isFinishing());

        // With no hit, the screen shows the no-result text in place of the summary.
        SearchableActivity none = search("zzz");
        assertEquals(none.getString(R.string.search_no_result),
                text(none.getWindow().getDecorView(), R.id.search_result_text));
    }

    @Test
    public void suggestionsForTypedTextOpenThePickedScreen() throws Exception {
        HomeActivity home = AppDriver.launchToHome();
        // the menu's Search opens the system search dialog of the app's searchable activity
        pickMenu(home, R.string.search_text);
        PackageManager pm = home.getPackageManager();
        // The system finds the search activity through the application's default_searchable
        // meta-data, and that activity points to res/xml/searchable.xml through its
        // android.app.searchable meta-data.
        assertEquals(SearchableActivity.class.getName(), pm.getApplicationInfo(home.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
        assertEquals(R.xml.searchable, pm.getActivityInfo(new ComponentName(home, SearchableActivity.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
        // what the search dialog reads from res/xml/searchable.xml
        XmlResourceParser xml = home.getResources().getXml(R.xml.searchable);
        // The parser starts before the first tag, so it is advanced until it stands on the
        // searchable element, whose attributes are read next.
        while (!"searchable".equals(xml.getName())) {
            xml.next();
        }
        // searchSuggestAuthority is a string resource reference, so its id is resolved through
        // getString; the other three attributes are read as literal values.
        String authority = home.getString(xml.getAttributeResourceValue(ANDROID, "searchSuggestAuthority", 0));
        String action = xml.getAttributeValue(ANDROID, "searchSuggestIntentAction");
        String data = xml.getAttributeValue(ANDROID, "searchSuggestIntentData");
        String selection = xml.getAttributeValue(ANDROID, "searchSuggestSelection");

        Uri suggest = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        Cursor c = home.getContentResolver().query(suggest, null, selection, new String[] {"bio"}, null);
        // "bio" yields three suggestions: a company first, a talk at position 1 and a product
        // last.
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals("Biotech Solutions AG", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        c.moveToLast();
        String picked = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
        // The intent data id packs the entity id and its type, separated by a space, as in "5003
        // product".
        assertEquals("5003 product", picked);
        c.moveToPosition(1);
        String talk = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
        c.close();

        // the picked suggestion reaches the searchable activity as the dialog builds it, with the
        // standard view action (issue 17)
        assertEquals(Intent.ACTION_VIEW, action);
        // The pick intent appends the encoded data id to searchSuggestIntentData, so the space
        // travels encoded in the last path segment; the started intent shows that
        // SearchableActivity read id 5003 from it.
        SearchableActivity pick = AppDriver.start(new Intent(action, Uri.parse(data + "/" + Uri.encode(picked)))
                .setClass(home, SearchableActivity.class));
        assertEquals("5003", started().getStringExtra("id"));
        assertTrue(pick.isFinishing());
        // The talk suggestion takes the same route and leads to TalkDetailActivity.
        AppDriver.start(new Intent(action, Uri.parse(data + "/" + Uri.encode(talk))).setClass(home, SearchableActivity.class));
        assertEquals(TalkDetailActivity.class.getName(), started().getComponent().getClassName());
    }
}
