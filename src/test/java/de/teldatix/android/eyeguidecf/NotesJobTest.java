/*
 * Robolectric tests for the app's notes: text notes on exhibitors and products, picture notes
 * taken through a simulated camera, sharing behind a reminder dialog, and export of all notes into
 * one zip. Before each test, mountStorage points external storage at a temporary folder, registers
 * MediaScanner and opens the home screen. Each test follows home page links to get intents, starts
 * the named screens with open, and moves the main looper on with idle. AppDriver.runUntil polls
 * for work that finishes later. Assertions read the PublicDbDAO and PrivateDbDAO singletons
 * directly, and several tests also write notes through them first.
 */
package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.NotesActivity;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** J16 text notes, J17 picture notes and sharing, J18 notes export. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobTest {

    /** External storage as on a device: its path has no "_" (picture names are split on it). */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Set anew before each test by mountStorage; link reads its web view, so it must not be null
     * when a test starts.
     */
    private HomeActivity home;

    @Before
    public void mountStorage() {
        // Runs before launchToHome, so the app already starts against the temporary folder and not
        // Robolectric's default storage path.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // Registers MediaScanner under the media store authority, so calls the app or framework
        // makes to that authority reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Every test starts from this home screen.
        home = AppDriver.launchToHome();
    }

    /**
     * The host's media provider. Starting the camera with a file EXTRA_OUTPUT, Android asks it to
     * scan the file (Intent.maybeConvertFileToContentUri); this one gives the file's own URI back,
     * so the camera writes to that file.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining operations do nothing: queries and inserts give null, and deletes and
         * updates report 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Follows a link of home.html as a tap does; returns the intent the app hands on. */
    private Intent link(String url) {
        WebView web = home.findViewById(R.id.web_webview);
        // Calls the registered client as the WebView would on a tap, so the app's own link routing
        // runs; the resulting start is then taken from AppDriver.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // May be null if the link started nothing.
        return AppDriver.nextStarted();
    }

    /** Starts the activity the intent names, as the host does, keeping its lifecycle at hand. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        // The intent's class name picks the type, and the cast is unchecked, so a caller expecting
        // another T fails only on use; an unknown name throws ClassNotFoundException.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible in that order.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    /**
     * Used after most actions, because the main looper only runs posted work when told to.
     */
    private static void idle() {
        // lets the window lay out (a frame) and runs what is posted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the notes screen the intent names, types the text and leaves it (back). */
    private static void writeNote(Intent intent, String text) throws Exception {
        // Precondition: the intent must lead to the notes screen.
        assertEquals(NotesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NotesActivity> notes = open(intent);
        TextView title = notes.get().findViewById(R.id.notes_title_tv);
        // Waits until the title is filled, which shows the screen has loaded its entity before the
        // text is typed or the note deleted.
        AppDriver.runUntil(() -> title.getText().length() > 0, 20000);
        EditText box = notes.get().findViewById(R.id.notes_text_note_edit);
        // null means delete through the options menu; an empty string is typed like any other
        // text, to test a note emptied by hand.
        if (text == null) {
            Menu menu = new RoboMenu(notes.get());
            notes.get().onCreateOptionsMenu(menu);
            notes.get().onOptionsItemSelected(findItem(menu, notes.get().getString(R.string.delete_note_text)));
        } else {
            box.setText(text);
        }
        // Leaving the screen this way is what stores the note: callers read PrivateDbDAO straight
        // after writeNote returns.
        notes.pause().stop().destroy();
    }

    private static android.view.MenuItem findItem(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // String.valueOf turns a null title into "null", so an item without a title never
            // matches.
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The user comes back to a detail screen: it restarts and checks its notes again. */
    private static void comeBack(ActivityController<?> detail) {
        // Restarts the same instance instead of creating a new one, so views the test already
        // holds, such as the note preview, stay valid.
        detail.pause().stop().restart().resume();
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted before the caller asserts.
        idle();
    }

    /** Ticks the reminder's "don't remind again" (or not) and confirms it. */
    private static void confirmReminder(boolean dontRemind) {
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must be the showing reminder; any other dialog would have no checkbox,
        // and the cast line would throw.
        assertTrue(reminder.isShowing());
        ((CheckBox) reminder.findViewById(R.id.save_settings_checkbox)).setChecked(dontRemind);
        // The positive button confirms, which also stores the tick.
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent awaitStarted() {
        // A one-slot array lets the lambda hand its result out.
        Intent[] next = new Intent[1];
        // Each poll takes one started intent from AppDriver, so the first one found is the one
        // returned.
        AppDriver.runUntil(() -> (next[0] = AppDriver.nextStarted()) != null, 20000);
        return next[0];
    }

    @Test
    public void textNotesAreSavedShownAndDeleted() throws Exception {
        ActivityController<Activity> exhibitor = open(link("egcf-eular2012://dbf?persistentId=61"));
        TextView preview = exhibitor.get().findViewById(R.id.exhibitor_details_note_tv);
        click(exhibitor.get(), R.id.exhibitor_details_note_bt);
        // The note button started the notes screen, and that intent is taken here.
        writeNote(AppDriver.nextStarted(), "Ask about the RA test");
        comeBack(exhibitor);
        AppDriver.runUntil(() -> preview.getVisibility() == View.VISIBLE, 20000);
        // The preview puts a "Notes" heading above the saved text.
        assertEquals("Notes\nAsk about the RA test", preview.getText().toString());
        // Saving a note also marks the company as a favourite.
        AppDriver.runUntil(() -> PublicDbDAO.INSTANCE.getCompanyByPersistentId("61").isFavorite(), 20000);

        // the preview opens the note; the menu's delete removes it
        preview.performClick();
        // null selects the menu's delete instead of typing.
        writeNote(AppDriver.nextStarted(), null);
        comeBack(exhibitor);
        // With the note gone, the preview hides, and the next line checks the stored note is gone
        // too.
        AppDriver.runUntil(() -> preview.getVisibility() == View.GONE, 20000);
        assertNull(PrivateDbDAO.INSTANCE.getTextNote(PublicDbDAO.INSTANCE.getCompanyByPersistentId("61")));

        // on a product: a note emptied by hand is deleted
        ActivityController<Activity> product = open(link("egcf-eular2012://dbp?persistentId=5001"));
        click(product.get(), R.id.product_details_note_bt);
        writeNote(AppDriver.nextStarted(), "Price?");
        assertEquals("Price?", PrivateDbDAO.INSTANCE.getTextNote(PublicDbDAO.INSTANCE.getProductByPersistentId("5001")));
        click(product.get(), R.id.product_details_note_bt);
        // Empty text counts as a deletion, not as an empty note.
        writeNote(AppDriver.nextStarted(), "");
        assertFalse(PrivateDbDAO.INSTANCE.hasTextNote(PublicDbDAO.INSTANCE.getProductByPersistentId("5001")));
    }

    @Test
    public void pictureNotesAreTakenShownSharedAndDeleted() throws Exception {
        ActivityController<Activity> talkScreen = open(link("egcf-eular2012://dbv?persistentId=3002"));
        Activity talk = talkScreen.get();
        Talk entity = PublicDbDAO.INSTANCE.getTalkByPersistentId("3002");
        click(talk, R.id.talk_details_take_pic_bt);
        // Polls because the camera intent may be started after work the click posted.
        Intent camera = awaitStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ShadowActivity.IntentForResult forResult;
        // Drains the for-result queue up to the record holding this very intent object (identity
        // compare), skipping any started earlier.
        do {
            forResult = shadowOf(talk).getNextStartedActivityForResult();
        } while (forResult.intent != camera);
        // The app asks the camera for a result with request code 99.
        assertEquals(99, forResult.requestCode);
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // getMediaFile is used only for its folder: the picture must go where the app keeps media
        // files.
        assertEquals(SDCard.INSTANCE.getMediaFile("x", false).getParent(), picture.getParent());
        assertTrue(picture.getParent().endsWith(".media"));

        // the camera app writes the picture to EXTRA_OUTPUT and returns RESULT_OK
        Files.copy(new File(SDCard.INSTANCE.getLogosDir(), "acme.png").toPath(), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Delivers RESULT_OK for the recorded request, as the camera app would on return.
        shadowOf(talk).receiveResult(camera, Activity.RESULT_OK, new Intent());
        EyeGuideCFGallery gallery = talk.findViewById(R.id.talk_details_gallery);
        AppDriver.runUntil(() -> gallery.getAdapter() != null && gallery.getVisibility() == View.VISIBLE, 20000);
        idle();
        // The stored picture note is the EXTRA_OUTPUT path itself.
        assertEquals(picture.getPath(), PrivateDbDAO.INSTANCE.getPictureNotes(entity)[0]);

        // a tap shows it large
        View item = gallery.getSelectedView();
        gallery.performItemClick(item, 0, gallery.getAdapter().getItemId(0));
        Dialog large = ShadowDialog.getLatestDialog();
        assertTrue(large.isShowing());
        // The large view is a dialog whose content holds an ImageView.
        assertTrue(((android.view.ViewGroup) large.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.ImageView);
        large.dismiss();

        // the share button sends text and pictures after the reminder
        assertTrue(share(talk, R.id.talk_details_note_share_bt));
        confirmReminder(true);
        Intent sent = awaitStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(picture), streams.get(0));
        // Ticking the box stored remindShare = false under TalkDetailsPrefs.
        assertFalse(talk.getSharedPreferences("TalkDetailsPrefs", 0).getBoolean("remindShare", true));

        // an entity with notes becomes a favourite (checked when its screen starts)
        open(link("egcf-eular2012://dbv?persistentId=3002"));
        AppDriver.runUntil(() -> PublicDbDAO.INSTANCE.getTalkByPersistentId("3002").isFavorite(), 20000);

        // a long press offers send ...
        longPress(gallery).clickOnItem(1);
        Intent chooser = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND, which carries the picture's file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // ... and delete: file and record go
        longPress(gallery).clickOnItem(0);
        // Both the file and its database record must go; polled because the delete may finish
        // after the click returns.
        AppDriver.runUntil(() -> !picture.exists() && !PrivateDbDAO.INSTANCE.hasPictureNotes(entity), 20000);
    }

    @Test
    public void notesExportGoesIntoOneZipThatCanBeSent() throws Exception {
        // notes the user took earlier: a text note on Acme Pharma, a picture on a talk
        PrivateDbDAO.INSTANCE.setTextNote("Ask about the RA test", PublicDbDAO.INSTANCE.getCompanyByPersistentId("61"));
        // A name with "_" parts, as the storage rule above requires for picture names.
        File picture = SDCard.INSTANCE.getMediaFile("dbv_3002_1.jpg", false);
        Files.copy(new File(SDCard.INSTANCE.getLogosDir(), "acme.png").toPath(), picture.toPath());
        PrivateDbDAO.INSTANCE.addPictureNote(picture.getPath(), PublicDbDAO.INSTANCE.getTalkByPersistentId("3002"));

        ActivityController<Activity> favourites = open(link("egcf-eular2012://favoriteshome?title=Favourites"));
        Menu menu = new RoboMenu(favourites.get());
        favourites.get().onCreateOptionsMenu(menu);
        android.view.MenuItem export = menu.findItem(R.id.default_menu_export);
        // The export entry is visible when notes exist.
        assertTrue(export.isVisible());
        favourites.get().onOptionsItemSelected(export);
        idle();
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The export menu offers a choice; item 1 exports the notes.
        assertEquals("Export notes", choice.getItems()[1].toString());
        choice.clickOnItem(1);

        AlertDialog[] finished = new AlertDialog[1];
        // Polls until the latest alert is showing with the title "Export finished", which tells
        // that the export has run.
        AppDriver.runUntil(() -> (finished[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && finished[0].isShowing()
                && "Export finished".equals(String.valueOf(shadowOf(finished[0]).getTitle())), 20000);
        // The zip takes the app's name and lies at the root of external storage.
        File zip = new File(storage.getRoot(), home.getString(R.string.app_name) + ".zip");
        String message = shadowOf(finished[0]).getMessage().toString();
        // Size is given in whole kilobytes by integer division: a 2500 byte zip reads "2kb".
        // startsWith lets further text follow.
        assertTrue(message, message.startsWith("Saved to: " + zip + "\n\nSize: " + zip.length() / 1000 + "kb"));
        java.util.List<String> entries = new ArrayList<>();
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
            z.stream().forEach(e -> entries.add(e.getName()));
        }
        // One entry per note: first the company's text note in a folder named after the company,
        // then the picture, named after the talk's title with a _0000 suffix.
        assertEquals(2, entries.size());
        assertTrue(entries.toString(), entries.get(0).endsWith("/Acme Pharma GmbH/Acme Pharma GmbH.txt"));
        assertTrue(entries.toString(), entries.get(1).endsWith("/Imaging in early arthritis_0000.jpg"));

        // its send button shares the zip
        finished[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The started intent wraps the real ACTION_SEND in EXTRA_INTENT, which carries the zip's
        // file URI.
        Intent send = awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(zip), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Mend: two exhibitors of one name gave one zip entry name twice, which ended the export. */
    @Test
    public void notesExportKeepsTwoExhibitorsOfOneNameApart() throws Exception {
        // Reaches the private publicDB field by reflection to give company 63 the same name as
        // company 61.
        java.lang.reflect.Field db = PublicDbDAO.class.getDeclaredField("publicDB");
        db.setAccessible(true);
        ((android.database.sqlite.SQLiteDatabase) db.get(PublicDbDAO.INSTANCE))
                .execSQL("UPDATE FIRMEN SET NAME = 'Acme Pharma GmbH' WHERE PERSISTENTE_ID = 63");
        PrivateDbDAO.INSTANCE.setTextNote("Berlin stand", PublicDbDAO.INSTANCE.getCompanyByPersistentId("61"));
        PrivateDbDAO.INSTANCE.setTextNote("Zurich stand", PublicDbDAO.INSTANCE.getCompanyByPersistentId("63"));

        ActivityController<Activity> favourites = open(link("egcf-eular2012://favoriteshome?title=Favourites"));
        // A bare menu item with only the export id is enough here, without building the menu.
        favourites.get().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.default_menu_export));
        idle();
        // Item 1 is "Export notes", as in the test above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Export finished".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 20000);
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(new File(storage.getRoot(), home.getString(R.string.app_name) + ".zip"))) {
            // Two entries mean both same-named exhibitors were written under distinct entry names.
            assertEquals(2, z.size());
        }
    }

    @Test
    public void dontRemindAgainIsKeptOnExhibitorsAndProducts() throws Exception {
        // mend: the exhibitor and product screens stored "don't remind again" but never read it
        PrivateDbDAO.INSTANCE.setTextNote("Ask about the RA test", PublicDbDAO.INSTANCE.getCompanyByPersistentId("61"));
        PrivateDbDAO.INSTANCE.setTextNote("Price?", PublicDbDAO.INSTANCE.getProductByPersistentId("5001"));
        Activity exhibitor = open(link("egcf-eular2012://dbf?persistentId=61")).get();
        // The first share on the exhibitor reminds, and the tick then silences the reminder.
        assertTrue(share(exhibitor, R.id.exhibitor_details_note_share_bt));
        confirmReminder(true);
        // Each share sends the note text as EXTRA_TEXT.
        assertEquals("Ask about the RA test", awaitStarted().getStringExtra(Intent.EXTRA_TEXT));

        // The tick given on the exhibitor screen also keeps the product screen from reminding, and
        // the text is still sent.
        assertFalse(share(open(link("egcf-eular2012://dbp?persistentId=5001")).get(), R.id.product_details_note_share_bt));
        assertEquals("Price?", awaitStarted().getStringExtra(Intent.EXTRA_TEXT));
        // A fresh exhibitor screen reads the stored tick and does not remind either.
        assertFalse(share(open(link("egcf-eular2012://dbf?persistentId=61")).get(), R.id.exhibitor_details_note_share_bt));
        assertEquals("Ask about the RA test", awaitStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Mends (issue 17): a camera that returns OK with no result intent and no picture adds none. */
    @Test
    public void cameraReturningNoResultAddsNoPicture() throws Exception {
        // Tried on each of the three detail screens that take pictures.
        cameraReturnsNothing("egcf-eular2012://dbv?persistentId=3002", R.id.talk_details_take_pic_bt);
        cameraReturnsNothing("egcf-eular2012://dbp?persistentId=5001", R.id.product_details_take_pic_bt);
        cameraReturnsNothing("egcf-eular2012://dbf?persistentId=61", R.id.exhibitor_details_take_pic_bt);
        // Only the talk is checked for stored pictures.
        assertFalse(PrivateDbDAO.INSTANCE.hasPictureNotes(PublicDbDAO.INSTANCE.getTalkByPersistentId("3002")));
    }

    private void cameraReturnsNothing(String url, int button) throws Exception {
        Activity detail = open(link(url)).get();
        click(detail, button);
        Intent camera = awaitStarted();
        // the host made the output file empty; this camera app leaves no file there
        assertTrue(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete());
        // RESULT_OK with a null result intent, as the comment above the test describes.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // The screen neither closes nor fails; the picture check is up to the caller.
        assertFalse(detail.isFinishing());
    }

    /** Taps a detail screen's share button once notes make it visible; true if it reminds. */
    private static boolean share(Activity detail, int id) {
        View share = detail.findViewById(id);
        // The share button shows only once the screen has loaded notes.
        AppDriver.runUntil(() -> share.getVisibility() == View.VISIBLE, 20000);
        // the user looks at the screen a moment: its load (1 s) is done before the tap
        try {
            // A real-time wait past the screen's 1 s load, and idle then runs what is queued, so
            // the tap reaches a loaded screen.
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        share.performClick();
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // true only if the newest dialog is showing and holds the reminder's checkbox; any other
        // dialog, or none, gives false.
        return latest != null && latest.isShowing() && latest.findViewById(R.id.save_settings_checkbox) != null;
    }

    /** A long press on the gallery's picture, as its gesture detector reports it. */
    private static ShadowAlertDialog longPress(EyeGuideCFGallery gallery) {
        View item = gallery.getSelectedView();
        // Presses the centre of the selected picture.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Calls the gesture listener methods directly, down first, as a detector would report a
        // long press.
        gallery.onDown(down);
        gallery.onLongPress(down);
        idle();
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 0 of the options deletes the picture; callers rely on this order.
        assertEquals("Delete picture", options.getItems()[0].toString());
        return options;
    }
}
