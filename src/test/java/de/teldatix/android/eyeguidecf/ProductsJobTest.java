/*
 * Exercises the product screens on seeded test data: a company's product list, a product's detail
 * screen and the product code dialog. Screens are reached through the CatalogueSteps and AppDriver
 * helpers and started by hand from the intents their clicks produce. Where content loads
 * asynchronously, the test polls with runUntil. Favourite state is checked directly in
 * PrivateDbDAO.INSTANCE after each tap.
 */
package de.teldatix.android.eyeguidecf;

import static de.teldatix.android.eyeguidecf.CatalogueSteps.clickOpens;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.fromHome;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.loadedList;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.row;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.started;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.activities.ExhibitorDetailActivity;
import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.ProductDetailsActivity;
import de.teldatix.android.eyeguidecf.activities.ProductTagDialog;
import de.teldatix.android.eyeguidecf.activities.ProductsActivity;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J10: a company's products and a product's details; J11: the product code dialog. */
@RunWith(RobolectricTestRunner.class)
public class ProductsJobTest {

    /**
     * The title button is filled only once the product has loaded, so non-empty text serves as the
     * ready signal; runUntil waits with a limit of 15000.
     */
    private static ProductDetailsActivity loaded(ProductDetailsActivity screen) {
        Button title = screen.findViewById(R.id.product_details_titlebt);
        AppDriver.runUntil(() -> title.getText().length() > 0, 15000);
        return screen;
    }

    /**
     * The cast assumes the passed activity has inflated the detail layout that holds
     * product_details_titlebt.
     */
    private static String title(Activity screen) {
        return ((Button) screen.findViewById(R.id.product_details_titlebt)).getText().toString();
    }

    @Test
    public void companyProductsListAndProductDetails() {
        ExhibitorDetailActivity acme = fromHome("egcf-eular2012://dbf?persistentId=61");
        acme.findViewById(R.id.exhibitor_details_productsbt).performClick();
        ProductsActivity products = AppDriver.start(started());
        ListView list = loadedList(products, R.id.generic_list_view);
        // The seeded company has exactly two products, and the first row's text is the name of its
        // first product.
        assertEquals(2, list.getCount());
        assertEquals("Acme RA rapid test", text(row(list, 0), R.id.product_list_item_text));
        View box = row(list, 1).findViewById(R.id.product_list_item_favorite);
        // Tapping the favourite box on the second row marks that row's product, id "5002", as a
        // favourite in the private store.
        box.performClick();
        assertTrue(PrivateDbDAO.INSTANCE.isFavoriteEntity("5002", Product.class));

        // The first row's click yields a ProductDetailsActivity intent, which is started and then
        // waited on until its title shows.
        ProductDetailsActivity test = loaded(AppDriver.start(clickOpens(list, 0, ProductDetailsActivity.class)));
        assertEquals("Acme RA rapid test", title(test));
        WebView info = test.findViewById(R.id.product_details_productinfo);
        // The description reaches the WebView through loadDataWithBaseURL, so the shadow's record
        // of the last such call holds its text.
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.startsWith("Rheumatoid factor test"));
        assertEquals(View.VISIBLE, test.findViewById(R.id.product_details_productpicture_iv).getVisibility());
        test.findViewById(R.id.product_details_webbt).performClick();
        // The web button starts an intent whose data is the product's web address, and the company
        // button below points back at the company link with persistentId 61.
        assertEquals("http://www.example.com/acme/ra-test", started().getDataString());
        test.findViewById(R.id.product_details_companybt).performClick();
        assertEquals("egcf-eular2012://dbf?persistentId=61", started().getDataString());
        // The title button toggles the product's favourite flag: the first tap sets it for "5001"
        // and the second clears it.
        test.findViewById(R.id.product_details_titlebt).performClick();
        assertTrue(PrivateDbDAO.INSTANCE.isFavoriteEntity("5001", Product.class));
        test.findViewById(R.id.product_details_titlebt).performClick();
        assertFalse(PrivateDbDAO.INSTANCE.isFavoriteEntity("5001", Product.class));
    }

    /**
     * Runs the action, then polls nextStarted until it returns an intent, because the code lookup
     * may finish later. The one-element array lets the lambda store the polled intent for use
     * after runUntil, since a lambda can only capture effectively final locals.
     */
    private static Intent codeOpens(Runnable action) {
        Intent[] next = new Intent[1];
        action.run();
        AppDriver.runUntil(() -> (next[0] = AppDriver.nextStarted()) != null, 15000);
        assertEquals(ProductDetailsActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void productCodeTypedOrScannedOpensItsProduct() {
        HomeActivity home = AppDriver.launchToHome();
        shadowOf(home).clickMenuItem(R.id.default_menu_tagging);
        Intent tag = started();
        // The menu's tagging item fires an implicit intent that is identified only by this scheme
        // link.
        assertEquals("egcf-eular2012://tag", tag.getDataString());
        // The intent names no class, so the package manager resolves it to the activity registered
        // in the manifest, and that class is set before AppDriver.start.
        tag.setClassName(home, home.getPackageManager().resolveActivity(tag, 0).activityInfo.name);
        ProductTagDialog dialog = AppDriver.start(tag);

        EditText input = dialog.findViewById(R.id.product_tag_input);
        // Code "999" matches no product, so the dialog shows the no-results toast instead of
        // starting a screen.
        input.setText("999");
        dialog.findViewById(R.id.product_tag_input_ok).performClick();
        AppDriver.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
        assertEquals(dialog.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());

        input.setText("4711");
        Intent typed = codeOpens(() -> dialog.findViewById(R.id.product_tag_input_ok).performClick());
        assertEquals("Acme RA rapid test", title(loaded(AppDriver.start(typed))));

        // A second dialog is started from the same tag intent to test the scanner path, which
        // delivers the code through onActivityResult in a SCAN_RESULT extra.
        ProductTagDialog scan = AppDriver.start(tag);
        Intent scanned = codeOpens(() -> shadowOf(scan).callOnActivityResult(0, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://www.example.com/4711")));
        // A scan result given as a full link ending in the code resolves to the same product, id
        // "5001", as typing 4711 does.
        assertEquals("5001", scanned.getStringExtra("id"));
    }
}
