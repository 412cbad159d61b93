package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J1: the first start from the launcher installs the bundled content and opens Home. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void firstStartInstallsContentAndOpensHome() {
        Intent home = AppDriver.launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        assertTrue(SDCard.INSTANCE.getWebFile("home.html").exists());
        assertTrue(new File(SDCard.INSTANCE.getDataDir(), "eyec_db.db").length() > 0);
        assertTrue(new File(SDCard.INSTANCE.getMapsDir(), "hall_a-1000.png").exists());

        HomeActivity activity = AppDriver.start(home);
        WebView web = activity.findViewById(R.id.web_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(".web/home.html"));
    }
}
