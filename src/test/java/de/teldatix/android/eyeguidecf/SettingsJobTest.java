/*
 * Opens Settings from Home's menu and changes the update interval, the user name and the password
 * through their dialogs. It then opens Settings a second time to check that the values were kept.
 * The helpers tap a button, idle the main looper so the dialog shows, and take the latest
 * AlertDialog from Robolectric.
 */
package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.SettingsActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: Settings from Home's menu stores the update interval and the sync credentials. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Each button's label shows its stored value after a fixed caption and " : ".
     */
    private static String label(SettingsActivity settings, int buttonId) {
        return ((Button) settings.findViewById(buttonId)).getText().toString();
    }

    /** Taps the button and returns the dialog it opens. */
    private static AlertDialog open(SettingsActivity settings, int buttonId) {
        settings.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whichever alert dialog was shown last, so it relies on the tap having opened one
        // new dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enter(SettingsActivity settings, int buttonId, String text) {
        AlertDialog dialog = open(settings, buttonId);
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // Confirming with the positive button stores the text, and idling afterwards lets the
        // label refresh before it is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsStoreIntervalAndCredentials() {
        HomeActivity home = AppDriver.launchToHome();
        shadowOf(home).clickMenuItem(R.id.default_menu_settings);
        SettingsActivity settings = AppDriver.start(AppDriver.nextStarted());

        // Item index 2 of the interval list is the once-a-day check.
        shadowOf(open(settings, R.id.settings_data_update_button)).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Check for updates : Once a day", label(settings, R.id.settings_data_update_button));
        enter(settings, R.id.settings_favorite_user_button, "anna@example.org");
        assertEquals("User name : anna@example.org", label(settings, R.id.settings_favorite_user_button));
        // The password label is not checked here; the stored value is read back from its dialog
        // below.
        enter(settings, R.id.settings_favorite_pass_button, "secret");

        // opened again, Settings shows what was stored
        shadowOf(home).clickMenuItem(R.id.default_menu_settings);
        // A new SettingsActivity shows that the values come from storage and not from the first
        // screen's views.
        SettingsActivity again = AppDriver.start(AppDriver.nextStarted());
        assertEquals("Check for updates : Once a day", label(again, R.id.settings_data_update_button));
        assertEquals("User name : anna@example.org", label(again, R.id.settings_favorite_user_button));
        AlertDialog pass = open(again, R.id.settings_favorite_pass_button);
        // Reopening the password dialog prefills it with the stored password.
        assertEquals("secret", ((EditText) shadowOf(pass).getView()).getText().toString());
    }
}
