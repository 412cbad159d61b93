/*
 * Drives the exhibitor detail screen end to end under Robolectric. Each test launches the app and
 * follows a link of the app's own scheme from the Home page to a company. It then checks the
 * intent each button hands to the host. The first test also stores a favorite, picks the
 * add-contact menu item and walks from a material group to a department and back to its parent.
 * The second test changes a web address in the public database before the screen opens, then
 * queries PublicDbDAO directly.
 */
package de.teldatix.android.eyeguidecf;

import static de.teldatix.android.eyeguidecf.CatalogueSteps.fromHome;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.pickMenu;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.ExhibitorDetailActivity;
import de.teldatix.android.eyeguidecf.activities.ProductsActivity;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J9: a company's details, its contact buttons, favourite, products, material groups, parent and contacts. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailJobTest {

    /**
     * Returns the intent the tap handed to the host; started() idles the main looper and fails
     * when the tap started nothing.
     */
    private static Intent tap(Activity screen, int button) {
        // The button must be visible first, so a hidden button fails here instead of being clicked
        // unseen.
        View view = screen.findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        return started();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.exhibitor_details_title)).getText().toString();
    }

    @Test
    public void companyDetailsAndWhatItsButtonsOpen() {
        // The link goes to the WebView client, as a tap in the page would, and the intent it
        // starts is then launched as the host would launch it.
        ExhibitorDetailActivity acme = fromHome("egcf-eular2012://dbf?persistentId=61");
        assertEquals("Acme Pharma GmbH", title(acme));
        WebView info = acme.findViewById(R.id.exhibitor_details_companyinfo);
        // Robolectric's WebView draws nothing, so the company text is checked in the data last
        // passed to loadDataWithBaseURL.
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("Visit us at stand A01."));
        assertEquals(View.VISIBLE, acme.findViewById(R.id.exhibitor_details_logo_iv).getVisibility());

        assertEquals("http://www.example.com/acme", tap(acme, R.id.exhibitor_details_webbt).getDataString());
        assertEquals("mailto:info@acme.example", tap(acme, R.id.exhibitor_details_emailbt).getDataString());
        assertEquals("geo:0,0?q=Musterstrasse 1, 10115 Berlin Germany",
                tap(acme, R.id.exhibitor_details_mapbt).getDataString());
        Intent phone = tap(acme, R.id.exhibitor_details_phonebt);
        assertEquals(Intent.ACTION_VIEW, phone.getAction());
        assertEquals("tel:+49 30 1234567", phone.getDataString());
        // no app handles fax: the user is told
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // While checkActivities is on, an intent that no activity resolves is refused, so the fax
        // tap ends in the not-supported toast. The check is turned off again right after, so later
        // taps are recorded as before.
        acme.findViewById(R.id.exhibitor_details_faxbt).performClick();
        assertEquals(acme.getString(R.string.not_supported_fature_text), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        acme.findViewById(R.id.exhibitor_details_fav_bt).performClick();
        // The favorite tap is checked in the private database, by the persistent id 61 from the
        // link.
        assertTrue(PrivateDbDAO.INSTANCE.isFavoriteEntity("61", Company.class));

        pickMenu(acme, R.string.add_contact_text);
        Intent insert = started();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Acme Pharma GmbH", insert.getStringExtra("company"));
        assertEquals("info@acme.example", insert.getStringExtra("email"));

        Intent products = tap(acme, R.id.exhibitor_details_productsbt);
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        // The products intent carries companyId "1", which differs from the persistent id 61 in
        // the link.
        assertEquals("1", products.getStringExtra("companyId"));

        // material group of the parent company -> the department -> back to its parent
        acme.findViewById(R.id.exhibitor_details_matgroupbt).performClick();
        // The material-group button opens a list dialog; choosing its first item opens the
        // department's detail screen.
        ShadowAlertDialog groups = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Diagnostics", groups.getItems()[0].toString());
        groups.clickOnItem(0);
        ExhibitorDetailActivity department = AppDriver.start(started());
        assertEquals("Acme Diagnostics", title(department));
        // The department shows no products button, unlike its parent.
        assertEquals(View.GONE, department.findViewById(R.id.exhibitor_details_productsbt).getVisibility());
        ExhibitorDetailActivity parent = AppDriver.start(tap(department, R.id.exhibitor_details_parentbt));
        assertEquals("Acme Pharma GmbH", title(parent));
    }

    /** Mends (issue 17): a secure web address opens as it is; a company's departments and parent are read. */
    @Test
    public void secureWebAddressAndDepartmentLookUps() throws Exception {
        Activity home = AppDriver.launchToHome();
        SQLiteDatabase db = SDCard.INSTANCE.getPublicDB();
        // Runs after launchToHome, so the public database is already in place. The changed https
        // address is what the detail screen then reads.
        db.execSQL("UPDATE FIRMEN SET WEB = 'https://www.example.com/biotech' WHERE PERSISTENTE_ID = 63");
        db.close();
        WebView web = home.findViewById(R.id.web_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "egcf-eular2012://dbf?persistentId=63");
        ExhibitorDetailActivity biotech = AppDriver.start(started());
        assertEquals("https://www.example.com/biotech", tap(biotech, R.id.exhibitor_details_webbt).getDataString());

        // Company "1" is expected to have exactly one department. The cursor is closed once it has
        // been counted.
        Cursor departments = PublicDbDAO.INSTANCE.getCompaniesByParentId("1");
        assertEquals(1, departments.getCount());
        departments.close();
        assertEquals("Acme Pharma GmbH", PublicDbDAO.INSTANCE.getParentCompany("1").getTitle());
        // Theme "12" of company "1" maps to persistent id 62, while theme "20" finds no company
        // and gives null.
        assertEquals("62", PublicDbDAO.INSTANCE.getCompanyPersistentIdByThemeId("1", "12"));
        assertNull(PublicDbDAO.INSTANCE.getCompanyPersistentIdByThemeId("1", "20"));
    }
}
