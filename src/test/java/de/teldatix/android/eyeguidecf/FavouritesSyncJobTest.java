/*
 * Exercises favourites upload and download against a stub server that StubServerRule provides for
 * each test. Each sync starts from an options menu. export picks the favourites item of the export
 * dialog, and download confirms its dialog. When no credentials are saved, a password dialog
 * appears, and login fills it in. Results are seen only through toasts and through PrivateDbDAO's
 * favourite flags, so each step idles the main looper and awaitToast polls for the expected text.
 * ShadowToast.reset clears the latest toast so that an earlier, identical message cannot satisfy a
 * later wait.
 */
package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import de.teldatix.android.eyeguidecf.activities.FavoriteHomeActivity;
import de.teldatix.android.eyeguidecf.activities.FavoritesActivity;
import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.SettingsActivity;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import de.teldatix.eyeguide.json.entities.Firma;
import de.teldatix.eyeguide.json.tools.JSONConvert;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J20: favourites upload (Export) and download (menu) against the stubs/ favourites server. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesSyncJobTest {

    /**
     * Serves the favourites endpoints for the duration of each test.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void uploadThenDownloadReplacesOnHomeAndMergesOnTheList() {
        FavoriteHomeActivity favHome = FavouritesJobTest.openFavouritesHome("61", "5001");
        export(favHome);
        // Saving the password here lets the later download run without the dialog.
        login("anna@example.org", "secret", true);
        awaitToast(R.string.fav_sync_upload_ok);

        // Local changes after the upload: 61 unmarked and 3002 marked. A download from Favourites
        // home replaces them with the uploaded set, 61 and 5001.
        PublicDbDAO.INSTANCE.getCompanyByPersistentId("61").setFavorite(false);
        PublicDbDAO.INSTANCE.getTalkByPersistentId("3002").setFavorite(true);
        download(favHome); // saved credentials: no password dialog
        awaitToast(R.string.fav_sync_download_ok);
        assertFavourites(true, false, true); // replaced: company 61, product 5001; talk 3002 gone

        // From the companies list the download merges instead. Talk 3002, marked again, survives,
        // while 61 and 5001 stay as well.
        PublicDbDAO.INSTANCE.getTalkByPersistentId("3002").setFavorite(true);
        FavoritesActivity list = AppDriver.start(FavouritesJobTest.click(favHome, R.string.fav_home_companies_bt));
        // Waits for the list's adapter before its menu is used.
        FavouritesJobTest.rows(list);
        download(list);
        awaitToast(R.string.fav_sync_download_ok);
        assertFavourites(true, true, true); // merged (product 5001 was a favourite already)
    }

    /** Mends: a refused download crashed on a null list; a 401 upload did not give the wrong-password message. */
    @Test
    public void wrongPasswordGivesTheMessageAndAsksAgain() {
        FavoriteHomeActivity favHome = FavouritesJobTest.openFavouritesHome("61");
        export(favHome);
        // The credentials are not saved, so the download below asks for them again.
        login("anna@example.org", "secret", false);
        awaitToast(R.string.fav_sync_upload_ok);

        download(favHome);
        login("anna@example.org", "wrong", false);
        awaitToast(R.string.http_incorrect_credentials);
        // After refused credentials the password dialog is still the latest alert and still
        // showing, so the user can try again.
        assertTrue(passwordDialog().isShowing());

        // Clears the earlier error toast so that the wait below needs a new one.
        ShadowToast.reset();
        export(favHome);
        login("anna@example.org", "wrong", false);
        awaitToast(R.string.http_incorrect_credentials);
        assertTrue(passwordDialog().isShowing());
    }

    /** Mend: Settings kept the credentials in another preferences file than the sync reads. */
    @Test
    public void credentialsFromSettingsServeTheUpload() {
        HomeActivity home = AppDriver.launchToHome();
        shadowOf(home).clickMenuItem(R.id.default_menu_settings);
        SettingsActivity settings = AppDriver.start(AppDriver.nextStarted());
        enterInSettings(settings, R.id.settings_favorite_user_button, "anna@example.org");
        enterInSettings(settings, R.id.settings_favorite_pass_button, "secret");

        shadowOf(home).clickMenuItem(R.id.default_menu_favorites);
        FavoriteHomeActivity favHome = AppDriver.start(AppDriver.nextStarted());
        export(favHome);
        awaitToast(R.string.fav_sync_upload_ok);
    }

    /** Mends: the credentials went into the URL unencoded; Favourites home's own upload reported success as a connection error. */
    @Test
    public void aPasswordWithSignsSyncsAndTheHomeUploadSaysItIsDone() {
        FavoriteHomeActivity favHome = FavouritesJobTest.openFavouritesHome("61");
        export(favHome);
        // The password contains a space and a percent sign, which must be encoded to reach the
        // server intact.
        login("anna@example.org", "100% mine", true);
        awaitToast(R.string.fav_sync_upload_ok);

        ShadowToast.reset();
        // Clicks the item through the shadow, which works even though the menu hides it.
        shadowOf(favHome).clickMenuItem(R.id.default_menu_favsync_out); // the menu hides this item
        awaitToast(R.string.fav_sync_upload_ok);
        download(favHome);
        awaitToast(R.string.fav_sync_download_ok);
        // Only company 61 was uploaded, so the download restores only it.
        assertFavourites(true, false, false);
    }

    /** Mend: a kind without favourites went up as the string "[]", not as an empty list. */
    @Test
    public void anUploadListsAKindWithoutFavouritesAsAnEmptyArray() throws Exception {
        // Builds the upload JSON from one company and reads all three arrays. getJSONArray throws
        // if a key holds a string, so the empty kinds must be real arrays of length 0.
        Firma company = new Firma();
        company.setPersistentId("61");
        JSONObject json = JSONConvert.getEyeConCatJSON(Arrays.<EyeGuideEntity>asList(company));
        assertEquals(1, json.getJSONArray("FIRMEN").length());
        assertEquals(0, json.getJSONArray("VORTRAEGE").length());
        assertEquals(0, json.getJSONArray("PRODUKTE").length());
    }

    private static void export(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.default_menu_export);
        // Item 0 of the export choice dialog is the favourites sync.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // favourites sync
        idle();
    }

    private static void download(Activity activity) {
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.default_menu_favsync_in);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills in the password dialog and presses Ok. */
    private static void login(String user, String password, boolean save) {
        // passwordDialog asserts that the latest alert is the credential dialog before its fields
        // are filled.
        AlertDialog dialog = passwordDialog();
        ((EditText) dialog.findViewById(R.id.auth_dialog_user_et)).setText(user);
        ((EditText) dialog.findViewById(R.id.auth_dialog_pass_et)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.auth_dialog_pass_save)).setChecked(save);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog passwordDialog() {
        // Identifies the credential dialog by its user field; any other latest alert fails the
        // assertion.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.findViewById(R.id.auth_dialog_user_et) != null);
        return dialog;
    }

    /**
     * Each Settings button opens a dialog. The value goes into the first EditText found in its
     * view tree, and the positive button stores it.
     */
    private static void enterInSettings(SettingsActivity settings, int button, String value) {
        settings.findViewById(button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(value);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first EditText under v, or null if there is none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static void awaitToast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        // Polls up to 15000 ms until the latest toast's text equals the resource string, because
        // sync results arrive from background work.
        AppDriver.runUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    private static void assertFavourites(boolean company61, boolean talk3002, boolean product5001) {
        // Reads favourite state from the private database by persistent id and entity class.
        assertEquals(company61, PrivateDbDAO.INSTANCE.isFavoriteEntity("61", Company.class));
        assertEquals(talk3002, PrivateDbDAO.INSTANCE.isFavoriteEntity("3002", Talk.class));
        assertEquals(product5001, PrivateDbDAO.INSTANCE.isFavoriteEntity("5001", Product.class));
    }

    /**
     * Runs everything queued on the main looper.
     */
    private static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
