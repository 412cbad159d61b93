/*
 * Tests the talk screens opened from Home through CatalogueSteps: the Programme list and a stand's
 * list, their rows, day dividers, note icons and favourite boxes, then a talk's detail page with
 * its abstract, calendar, favourite and hall actions. Screens are opened by dbv and abstracts
 * URIs, rows are read by position, and each click is followed through the intent it started.
 * Favourites and notes are checked by persistent id in PrivateDbDAO. A list is restarted from its
 * own intent where stored state has to show in new rows.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.activities.MapActivity;
import de.teldatix.android.eyeguidecf.activities.TalkAbstractsActivity;
import de.teldatix.android.eyeguidecf.activities.TalkDetailActivity;
import de.teldatix.android.eyeguidecf.activities.TalksActivity;
import de.teldatix.android.eyeguidecf.adapters.TalksIndexAdapter;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;

/** J13: the talk lists; J14: a talk's details and abstract. */
@RunWith(RobolectricTestRunner.class)
public class TalksJobTest {

    /**
     * Begin times of the six programme rows in list order, in the text form CommonTools.getDbDate
     * parses; used to work out which row the list should select.
     */
    private static final String[] BEGIN = {"2026-12-16 00:00", "2026-12-16 08:00", "2026-12-16 09:00",
            "2026-12-16 14:00", "2026-12-17 00:00", "2026-12-17 23:45"};

    /**
     * Returns the text of the row's day divider, or null when the row has no divider view; the
     * view found is cast to TextView.
     */
    private static String day(View row) {
        View divider = row.findViewById(R.id.eular_section_divider);
        return divider == null ? null : ((android.widget.TextView) divider).getText().toString();
    }

    /**
     * Reads the persistentId query parameter from the data URI of the intent a row click started.
     */
    private static String pid(Intent talk) {
        return talk.getData().getQueryParameter("persistentId");
    }

    @Test
    public void allTalksPlacedAtTheNextAndTheByStandList() throws Exception {
        TalksActivity all = fromHome("egcf-eular2012://dbv?title=Programme");
        ListView list = loadedList(all, R.id.generic_list_view);
        assertEquals(6, list.getCount());
        // Row 0 is read through the eular item text view and the later rows through the generic
        // item views, as those are the views their rows hold.
        assertEquals("Opening session", text(row(list, 0), R.id.eular_list_item_text));
        assertEquals("Guided poster tour", text(row(list, 1), R.id.genereic_list_item_text));
        assertEquals("16.12. 09:00 - 10:30", text(row(list, 2), R.id.genereic_list_item_info));
        int next = -1;
        Date now = new Date();
        // Walking from the last begin to the first and overwriting next leaves the lowest index
        // still in the future; at 2026-12-16 10:00, indexes 5, 4 and 3 match and next ends at 3.
        // When every begin has passed, next stays -1 and the selection is not checked.
        for (int i = BEGIN.length - 1; i >= 0; i--) {
            if (CommonTools.getDbDate(BEGIN[i]).after(now)) {
                next = i;
            }
        }
        if (next != -1) {
            assertEquals(next, list.getSelectedItemPosition());
        }

        // The stand=103 list holds two talks, and its second row opens talk 3002.
        TalksActivity stand = fromHome("egcf-eular2012://dbv?stand=103");
        list = loadedList(stand, R.id.generic_list_view);
        assertEquals(2, list.getCount());
        assertEquals("3002", pid(clickOpens(list, 1, TalkDetailActivity.class)));
    }

    /** Mends: the full list's rows open their talk; day dividers and boxes show; favourites and notes by pid. */
    @Test
    public void fullListOpensTalksShowsDaysFavouritesAndNotes() {
        TalksActivity all = fromHome("egcf-eular2012://dbv?title=Programme");
        // The note is stored after the list was first shown, so the activity is started again from
        // its own intent for the rows to pick it up.
        PrivateDbDAO.INSTANCE.setTextNote("bring questions", PublicDbDAO.INSTANCE.getTalkByPersistentId("3002"));
        all = AppDriver.start(all.getIntent());
        ListView list = loadedList(all, R.id.generic_list_view);
        assertEquals("3001", pid(clickOpens(list, 0, TalkDetailActivity.class)));
        assertEquals("3006", pid(clickOpens(list, 5, TalkDetailActivity.class)));

        View first = row(list, 0);
        // Only the first row of each day carries a divider: row 0 for the 16th and row 4 for the
        // 17th, while row 1 has none.
        assertEquals("Wednesday, 16.12.", day(first));
        assertNull(day(row(list, 1)));
        assertEquals("Thursday, 17.12.", day(row(list, 4)));
        // Row 2 shows the note icon and row 3, which has no note, hides it.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.generic_list_item_notes_image).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.generic_list_item_notes_image).getVisibility());

        // the first row's box, after the next rows were drawn, marks the first row's talk
        first.findViewById(R.id.eular_list_item_favorite).performClick();
        // Only 3001 is marked; 3006, the talk of the last row drawn, stays unmarked.
        assertTrue(PrivateDbDAO.INSTANCE.isFavoriteEntity("3001", Talk.class));
        assertFalse(PrivateDbDAO.INSTANCE.isFavoriteEntity("3006", Talk.class));
        // A fresh activity reads the stored favourite, so row 0's box comes up checked.
        list = loadedList(AppDriver.start(all.getIntent()), R.id.generic_list_view);
        assertTrue(((android.widget.CheckBox) row(list, 0).findViewById(R.id.eular_list_item_favorite)).isChecked());
    }

    @Test
    public void talkDetailsAbstractCalendarFavouriteAndHall() {
        TalkDetailActivity talk = fromHome("egcf-eular2012://dbv?persistentId=3002");
        assertEquals("Imaging in early arthritis",
                ((android.widget.TextView) talk.findViewById(R.id.talk_details_title_new)).getText().toString());
        WebView info = talk.findViewById(R.id.talk_details_info);
        // The talk's info is loaded as data with a base URL, and its text starts with the
        // abstract's opening words.
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.startsWith("Ultrasound and MRI"));
        // Calling the WebViewClient with a relative abstracts link acts as a tap on it; the intent
        // it starts opens the abstract page, whose file lies under .web.
        shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, "abstracts/a3002.html");
        TalkAbstractsActivity abstractPage = AppDriver.start(started());
        WebView page = abstractPage.findViewById(R.id.talk_abstracts_wv);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/.web/abstracts/a3002.html"));

        talk.findViewById(R.id.talk_details_begin).performClick();
        Intent calendar = started();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Imaging in early arthritis", calendar.getStringExtra("title"));
        // 5,400,000 ms is 90 minutes between the beginTime and endTime extras of the calendar
        // intent.
        assertEquals(5400000L, calendar.getLongExtra("endTime", 0) - calendar.getLongExtra("beginTime", 0));

        talk.findViewById(R.id.talk_details_fav_bt).performClick();
        assertTrue(PrivateDbDAO.INSTANCE.isFavoriteEntity("3002", Talk.class));

        talk.findViewById(R.id.talk_details_halbt).performClick();
        Intent map = started();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map opens on hall 2 with stand 103, the stand whose list held this talk.
        assertEquals("2", map.getData().getQueryParameter("id"));
        assertEquals("103", map.getData().getQueryParameter("standid"));
    }

    /** Mend (issue 17): an abstract whose file name holds a percent sign is the file loaded. */
    @Test
    public void abstractNamedWithAPercentSignIsTheFileLoaded() {
        TalkDetailActivity talk = fromHome("egcf-eular2012://dbv?persistentId=3002");
        // The file name holds a literal "%20", not a space.
        String path = "/abstracts/a3002%20v2.html";
        // Uri.encode with "/" allowed keeps the slashes and turns "%" into "%25", so the path
        // query parameter decodes back to the literal name.
        TalkAbstractsActivity page = AppDriver.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("egcf-eular2012://abstracts?path=" + Uri.encode(path, "/"))).setClass(talk, TalkAbstractsActivity.class));
        String loaded = shadowOf((WebView) page.findViewById(R.id.talk_abstracts_wv)).getLastLoadedUrl();
        // new File(URI) decodes the loaded URL once, so it equals the ".web" file only when the
        // URL carried the percent sign as "%25".
        assertEquals(new File(SDCard.INSTANCE.getDataDir(), ".web" + path), new File(java.net.URI.create(loaded)));
    }

    /** Mend (issue 17): rows of the generic talk list show the favourite box, and it marks the talk. */
    @Test
    public void genericTalkRowsShowAndToggleTheFavouriteBox() {
        TalksActivity all = fromHome("egcf-eular2012://dbv?title=Programme");
        // The adapter is built directly over all talks, and getView with a null convertView builds
        // a fresh row each time.
        TalksIndexAdapter adapter = new TalksIndexAdapter(all, PublicDbDAO.INSTANCE.getTalks());
        CheckBox box = adapter.getView(0, null, new FrameLayout(all)).findViewById(R.id.genereic_list_item_favorite);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(box.isChecked());
        box.performClick();
        // Row 0 of this adapter is talk 3001, which the box click stores as a favourite.
        assertTrue(PrivateDbDAO.INSTANCE.isFavoriteEntity("3001", Talk.class));
        // A second fresh row takes its checked state from the stored favourite.
        box = adapter.getView(0, null, new FrameLayout(all)).findViewById(R.id.genereic_list_item_favorite);
        assertTrue(box.isChecked());
    }
}
