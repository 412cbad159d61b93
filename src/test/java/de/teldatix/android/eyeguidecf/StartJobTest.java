/*
 * Checks what a start from the launcher leaves behind, through AppDriver: the first launch ends at
 * Home, shows the first-start notice and puts the web pages, a non-empty database and a map
 * picture on storage. A second launch shows no notice and leaves a changed map picture as it was
 * written. A plain file where the maps folder belongs still lets the start reach Home. The notice
 * check reads Robolectric's record of shown dialogs, so the second test clears that record between
 * its launches.
 */
package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** J1: the first start from the launcher installs the bundled content and opens Home. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Scans every dialog Robolectric recorded as shown, open or not, and counts only an
     * AlertDialog whose message equals the first-start notice text exactly; any other dialog or
     * text gives false.
     */
    private static boolean firstStartNoticeShown() {
        String notice = RuntimeEnvironment.getApplication().getString(R.string.first_start_notice);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && notice.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartInstallsContentAndOpensHome() {
        // The Intent the start ends with is returned rather than an activity, so its component
        // class tells which screen the start led to.
        Intent home = AppDriver.launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(firstStartNoticeShown());

        assertTrue(SDCard.INSTANCE.getWebFile("home.html").exists());
        // Requiring a length above zero makes an empty database file fail, not only a missing one.
        assertTrue(new File(SDCard.INSTANCE.getDataDir(), "eyec_db.db").length() > 0);
        assertTrue(new File(SDCard.INSTANCE.getMapsDir(), "hall_a-1000.png").exists());

        // The Home intent is started on its own to check that its WebView loaded home.html from
        // the .web folder.
        HomeActivity activity = AppDriver.start(home);
        WebView web = activity.findViewById(R.id.web_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(".web/home.html"));
    }

    @Test
    public void laterStartShowsNoNoticeAndKeepsUpdatedPictures() throws Exception {
        AppDriver.launch();
        File map = new File(SDCard.INSTANCE.getMapsDir(), "hall_a-1000.png");
        byte[] updated = {1, 2, 3};
        // These three bytes replace the installed map, so a later start that copied the pictures
        // again would bring back the bundled file and fail the byte comparison below.
        Files.write(map.toPath(), updated);
        // Clearing the dialog record means only dialogs of the second launch are seen by
        // firstStartNoticeShown.
        ShadowDialog.reset();

        AppDriver.launch();
        assertFalse(firstStartNoticeShown());
        assertArrayEquals(updated, Files.readAllBytes(map.toPath()));
    }

    @Test
    public void failingLastManagerStillOpensHome() throws Exception {
        // Storage is mounted before launching so the blocking file can be placed in the pictures
        // folder first.
        AppDriver.mountStorage();
        // A file where the maps folder belongs makes the pictures manager, the last one, fail.
        assertTrue(new File(SDCard.INSTANCE.getPicsDir(), "maps").createNewFile());
        Intent home = AppDriver.launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
