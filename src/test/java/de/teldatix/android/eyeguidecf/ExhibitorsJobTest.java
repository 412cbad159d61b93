/*
 * Drives the exhibitor list screens through CatalogueSteps. Each test opens an ExhibitorsActivity
 * from Home by a dbf deep link, waits for its list to load, reads the row titles in order and
 * clicks rows to see which company detail screen opens. The link's query (none, hall, themeid or
 * stand) picks which exhibitors appear. The opened company is identified by the persistentId query
 * parameter of the detail intent's data URI.
 */
package de.teldatix.android.eyeguidecf;

import static de.teldatix.android.eyeguidecf.CatalogueSteps.clickOpens;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.fromHome;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.loadedList;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.row;
import static de.teldatix.android.eyeguidecf.CatalogueSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.SectionIndexer;

import de.teldatix.android.eyeguidecf.activities.ExhibitorDetailActivity;
import de.teldatix.android.eyeguidecf.activities.ExhibitorsActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J8: the exhibitor lists (A-Z, by hall, by theme, by stand) and the row that opens a company. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsJobTest {

    /**
     * Builds each row view through row() and takes its exhibitor_list_item_text, giving one entry
     * per adapter position in list order.
     */
    private static String[] names(ListView list) {
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(row(list, i), R.id.exhibitor_list_item_text);
        }
        return names;
    }

    /**
     * Clicks the row at pos, requires through clickOpens that it starts ExhibitorDetailActivity,
     * and returns the persistentId from that intent's data URI.
     */
    private static String pidOpened(ListView list, int pos) {
        return clickOpens(list, pos, ExhibitorDetailActivity.class).getData().getQueryParameter("persistentId");
    }

    @Test
    public void allExhibitorsAtoZWithIndexOpenTheTappedCompany() {
        ExhibitorsActivity screen = fromHome("egcf-eular2012://dbf?title=Exhibitors%20A-Z");
        ListView list = loadedList(screen, R.id.generic_list_view);
        assertArrayEquals(new String[] {"Acme Diagnostics", "Acme Pharma GmbH", "Biotech Solutions AG",
                "Joint Care Ltd", "Print Corner"}, names(list));
        // Row 1 is the second name, Acme Pharma GmbH, whose info line shows its hall and stand.
        assertEquals("Hall A A01", text(row(list, 1), R.id.exhibitor_list_item_info));
        // The A-Z adapter is also a SectionIndexer. Section "B" is looked up by its label, not by
        // a fixed index. Position 2 is the first B name in the sorted array: Acme Diagnostics,
        // then Acme Pharma GmbH, then Biotech Solutions AG.
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        int b = Arrays.asList(index.getSections()).indexOf("B");
        assertEquals(2, index.getPositionForSection(b));

        // Position 2 is Biotech Solutions AG, and every list below opens it as 63 whatever its
        // row, which ties a row to its company rather than to its position.
        assertEquals("63", pidOpened(list, 2));
    }

    /** Mend: the hall and theme lists carry the internal id in _id; the row opens its own company. */
    @Test
    public void hallThemeAndStandListsOpenTheTappedCompany() {
        // The hall value is URL-encoded as "Hall%20A"; the title parameter only sets the heading.
        ExhibitorsActivity hall = fromHome("egcf-eular2012://dbf?hall=Hall%20A&title=Exhibitors%20in%20Hall%20A");
        ListView list = loadedList(hall, R.id.generic_list_view);
        assertArrayEquals(new String[] {"Acme Pharma GmbH", "Biotech Solutions AG", "Print Corner"}, names(list));
        // Positions 0 and 1 open different companies, 61 and 63.
        assertEquals("61", pidOpened(list, 0));
        assertEquals("63", pidOpened(list, 1));

        ExhibitorsActivity theme = fromHome("egcf-eular2012://dbf?themeid=11");
        list = loadedList(theme, R.id.generic_list_view);
        assertArrayEquals(new String[] {"Acme Pharma GmbH", "Biotech Solutions AG"}, names(list));
        // Theme 11 lists Biotech second, so position 1 must again give 63.
        assertEquals("63", pidOpened(list, 1));

        ExhibitorsActivity stand = fromHome("egcf-eular2012://dbf?stand=201");
        list = loadedList(stand, R.id.generic_list_view);
        assertArrayEquals(new String[] {"Biotech Solutions AG"}, names(list));
        assertEquals("63", pidOpened(list, 0));
    }
}
