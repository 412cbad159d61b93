package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.activities.ExhibitorsActivity;
import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J2: content updates from the package server (the stubs/ stand-in, reached through the JVM's proxy settings). */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void updateOnStartInstallsNewerWebAndDbPacksAndKeepsThem() throws Exception {
        addNewerPacks();
        EyeGuideCFApp.i().putStringPref("listUpdateInterval", "ON_START");

        AlertDialog offer = startUntilOffer();
        assertTrue(shadowOf(offer).getMessage().toString().contains("KB"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeShowsUpdate(awaitStarted());

        // The next start (a new process) checks again, finds nothing newer and keeps the update.
        AppDriver.newProcess();
        assertHomeShowsUpdate(AppDriver.launch());
        assertEquals("2", EyeGuideCFApp.i().getStringPref("db_" + java.util.Locale.getDefault().getLanguage()));
    }

    @Test
    public void neverCheckingAsksNothing() throws Exception {
        addNewerPacks();
        AppDriver.launch(); // default NEVER
        assertNull(updateOffer());
        assertFalse(read(SDCard.INSTANCE.getWebFile("home.html")).contains("Updated programme"));

    }

    /**
     * Mends: lastUpdateCheck was read as milliseconds, and was written on the 12-hour clock, so a
     * check made in the afternoon came due 12 hours early.
     */
    @Test
    public void dailyCheckIsDueADayAfterTheLastCheck() throws Exception {
        addNewerPacks();
        TimeZone zone = TimeZone.getDefault();
        try {
            // The JVM's clock can't be set, so the wall clock is moved by the time zone: 15:xx now.
            int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            int offset = (15 - hour + 13 + 24) % 24 - 13;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
            EyeGuideCFApp.i().putStringPref("listUpdateInterval", "DAILY");
            AlertDialog offer = startUntilOffer(); // never checked before: due
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            awaitStarted();

            // 13 hours later (04:xx the next day) the afternoon check is not due
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset + 13)));
            ShadowDialog.reset();
            AppDriver.launch();
            assertNull(updateOffer());

            // one stored more than a day ago is
            EyeGuideCFApp.i().putStringPref("lastUpdateCheck", new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L)));
            assertNotNull(startUntilOffer());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Mend: cleanDeadEntries looked favourite talks up by internal id and threw on no match. */
    @Test
    public void databaseUpdateRemovesFavouritesOfGoneTalksOnly() throws Exception {
        addNewerPacks();
        AppDriver.launch();
        PublicDbDAO.INSTANCE.getTalkByPersistentId("3001").setFavorite(true); // gone in the new db
        PublicDbDAO.INSTANCE.getTalkByPersistentId("3002").setFavorite(true);
        PublicDbDAO.INSTANCE.getCompanyByPersistentId("61").setFavorite(true);

        EyeGuideCFApp.i().putStringPref("listUpdateInterval", "ON_START");
        startUntilOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted();

        assertFalse(PrivateDbDAO.INSTANCE.isFavoriteEntity("3001", Talk.class));
        assertTrue(PrivateDbDAO.INSTANCE.isFavoriteEntity("3002", Talk.class));
        assertTrue(PrivateDbDAO.INSTANCE.isFavoriteEntity("61", Company.class));
    }

    /** Mend: a failed init of the last manager went on to Home past the updates found before it. */
    @Test
    public void failedLastInitStillOffersTheUpdate() throws Exception {
        addNewerPacks();
        AppDriver.mountStorage();
        // A file where the maps folder belongs makes the pictures manager, the last one, fail.
        assertTrue(new File(SDCard.INSTANCE.getPicsDir(), "maps").createNewFile());
        EyeGuideCFApp.i().putStringPref("listUpdateInterval", "ON_START");
        assertNotNull(startUntilOffer());
    }

    /**
     * Mends: a pack that failed to unpack left the database closed and the update folder behind;
     * every file copied by an update stayed open.
     */
    @Test
    public void brokenDatabasePackKeepsTheOldDatabase() throws Exception {
        addNewerPacks();
        Path pack = new File(server.packs(), "aeular12_db_2.zip").toPath();
        byte[] whole = Files.readAllBytes(pack);
        Files.write(pack, Arrays.copyOf(whole, whole.length / 2)); // cut short
        EyeGuideCFApp.i().putStringPref("listUpdateInterval", "ON_START");
        startUntilOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted();

        assertTrue(read(SDCard.INSTANCE.getWebFile("home.html")).contains("Updated programme"));
        assertEquals("Acme Pharma GmbH", PublicDbDAO.INSTANCE.getCompanyByPersistentId("61").getTitle());
        File updates = SDCard.INSTANCE.getLocaleIndependentUpdateDir();
        assertEquals(0, updates.list().length);
        String[] fds = new File("/proc/self/fd").list(); // Linux: this process's open files
        for (String fd : fds == null ? new String[0] : fds) {
            try {
                String open = Files.readSymbolicLink(new File("/proc/self/fd", fd).toPath()).toString();
                assertFalse(open, open.startsWith(updates.getCanonicalPath()));
            } catch (IOException closedMeanwhile) {
            }
        }
    }

    /** Puts web and db packs of version 2 (the app ships version 1) into the stub's folder. */
    private void addNewerPacks() throws Exception {
        zip(new File(server.packs(), "aeular12_web_2.zip"), "web/home.html",
                "<html><body>Updated programme</body></html>".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        File db = server.newFile("eyec_db.db");
        try (InputStream in = app.getResources().openRawResource(R.raw.eyec_db0)) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("UPDATE FIRMEN SET NAME = 'Acme Pharma SE' WHERE PERSISTENTE_ID = 61");
        sql.execSQL("DELETE FROM VORTRAEGE WHERE PERSISTENTE_ID = 3001");
        sql.close();
        zip(new File(server.packs(), "aeular12_db_2.zip"), "eyec_db.db", Files.readAllBytes(db.toPath()));
    }

    private static void assertHomeShowsUpdate(Intent homeIntent) throws Exception {
        HomeActivity home = AppDriver.start(homeIntent);
        WebView web = home.findViewById(R.id.web_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(".web/home.html"));
        assertTrue(read(SDCard.INSTANCE.getWebFile("home.html")).contains("Updated programme"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "egcf-eular2012://dbf?title=Exhibitors");
        shadowOf(Looper.getMainLooper()).idle();
        ExhibitorsActivity exhibitors = AppDriver.start(AppDriver.nextStarted());
        ListView list = exhibitors.findViewById(R.id.generic_list_view);
        AppDriver.runUntil(() -> list.getAdapter() != null, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            names.add(row.getString(row.getColumnIndexOrThrow("NAME")));
        }
        assertTrue(names.toString(), names.contains("Acme Pharma SE"));
    }

    /** Starts the app from the launcher and waits for its update offer. */
    private static AlertDialog startUntilOffer() {
        ShadowDialog.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppDriver.runUntil(() -> updateOffer() != null, 60000);
        return updateOffer();
    }

    private static AlertDialog updateOffer() {
        String text = RuntimeEnvironment.getApplication().getString(R.string.update_available_text);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && String.valueOf(((ShadowAlertDialog) shadowOf(d)).getMessage()).startsWith(text)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static Intent awaitStarted() {
        Intent[] next = new Intent[1];
        AppDriver.runUntil(() -> (next[0] = AppDriver.nextStarted()) != null, 60000);
        return next[0];
    }

    private static void zip(File target, String entry, byte[] data) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(data);
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
