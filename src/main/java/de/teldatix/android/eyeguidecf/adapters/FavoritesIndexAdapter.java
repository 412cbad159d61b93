/*
 * Binds one list of a user's favorites, mixing exhibitor, talk and product rows, into a shared
 * list-item layout with section dividers and a fast-scroll index. The constructor loads favorite
 * and note id sets per kind from the private database, counts rows per kind to find where each
 * section starts, and builds the section titles. bindView then picks a row's kind from its id
 * column, shows the divider only on a section's first row, and fills the info line from stands in
 * the public database or from the talk's begin and end times. Sections and start positions are
 * fixed once the adapter is constructed.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Stand;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.views.helper.GenericListViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class FavoritesIndexAdapter extends CursorAdapter implements SectionIndexer, View.OnClickListener {

    /**
     * Favorite item ids keyed by "exhibitor", "event" and "product"; the constructor only asks
     * whether each set is empty.
     */
    private HashMap<String, Set<Integer>> favorites;
    /**
     * Ids that have a note, keyed like favorites; bindView tests a row's _id against one of these
     * sets to show or hide the note icon.
     */
    private HashMap<String, Set<Integer>> notes;
    private final LayoutInflater inflater;
    /**
     * Localized labels, read once in the constructor, for getTalkTime's starts-from and all-day
     * forms.
     */
    private String talkStartsFrom = "";
    private String talkAllday = "";
    /**
     * Maps a kind key to its first row position; a LinkedHashMap, so iteration follows insertion
     * order, which is the same exhibitor, event, product order used for sections.
     */
    private HashMap<String, Integer> indexer = new LinkedHashMap<String, Integer>();
    /**
     * Section titles, one per kind with at least one favorite, in exhibitor, event, product order.
     */
    private final Object[] sections;

    public FavoritesIndexAdapter(Context context, Cursor c) {
        super(context, c);

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        talkStartsFrom = context.getString(R.string.talk_details_starttsfrom);
        talkAllday = context.getString(R.string.talk_details_allday);

        this.initNotes();
        // Must run before the section code below, which reads favorites.
        this.initFavorites();

        // Each section's start position assumes the cursor lists all exhibitor rows first, then
        // talks, then products. For example, 3 exhibitor and 2 talk rows put talks at 3 and
        // products at 5; a cursor of talks alone puts them at 0. A kind with no favorites gets
        // neither a section nor an indexer entry.
        int exhibitorRows = 0, eventRows = 0;
        // The loop starts before the first row and ends past the last; CursorAdapter moves the
        // cursor to each position itself before bindView, so nothing relies on where it is left.
        while (c.moveToNext()) {
            // A row's kind is whichever id column the cursor reports at that position; a row with
            // neither company_id nor event_id adds to neither count, and product rows need no
            // count.
            if (c.getColumnIndex("company_id") > -1) {
                exhibitorRows++;
            } else if (c.getColumnIndex("event_id") > -1) {
                eventRows++;
            }
        }
        List<String> tmpSections = new ArrayList<String>();
        // Sections come from the favorites sets, not from the counts, so a kind with favorites but
        // no rows still gets a title, starting where the next kind would.
        if (!favorites.get("exhibitor").isEmpty()) {
            tmpSections.add(context.getString(R.string.companies_text));
            indexer.put("exhibitor", 0);
        }
        if (!favorites.get("event").isEmpty()) {
            tmpSections.add(context.getString(R.string.talks_text));
            indexer.put("event", exhibitorRows);
        }

        if (!favorites.get("product").isEmpty()) {
            tmpSections.add(context.getString(R.string.products_text));
            indexer.put("product", exhibitorRows + eventRows);
        }

        sections = tmpSections.toArray();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The tag is the GenericListViewHolder set in newView; a view without one is left unbound.
        final Object tmpTag = view.getTag();
        if (tmpTag != null && tmpTag instanceof GenericListViewHolder) {
            GenericListViewHolder cTag = (GenericListViewHolder) tmpTag;
            String title = CommonTools.getString(cursor, "title");
            if (!TextUtils.isEmpty(title)) {
                cTag.getTitleTV().setText(title);
                cTag.getTitleTV().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the title's space in the layout.
                cTag.getTitleTV().setText("");
                cTag.getTitleTV().setVisibility(View.INVISIBLE);
            }
            // exhibitor
            if (cursor.getColumnIndex("company_id") > -1) {
                // Unboxes the Integer, so it needs an "exhibitor" entry, which exists only when
                // there are exhibitor favorites. Every other row hides the divider, because views
                // are recycled and may still show one from an earlier row.
                if (this.indexer.get("exhibitor") == cursor.getPosition()) {
                    cTag.getDivider().setText(
                            context.getString(R.string.companies_text));
                    cTag.getDivider().setVisibility(View.VISIBLE);
                } else {
                    cTag.getDivider().setVisibility(View.GONE);
                }
                // company_id is the persistent id; the stands are looked up by the company's id.
                List<Stand> l = PublicDbDAO.INSTANCE.getStandsByCompanyID(PublicDbDAO.INSTANCE.getCompanyByPersistentId(CommonTools.getString(cursor, "company_id")).getId());
                if (!l.isEmpty()) {
                    StringBuilder infoBuilder = new StringBuilder();
                    for (Stand stand : l) {
                        // Each stand is followed by ", " and the last two characters are then cut,
                        // so stands A and B give "A, B, " and then "A, B". The isEmpty check keeps
                        // delete from starting at -2.
                        infoBuilder.append(stand.toString()).append(", ");
                    }
                    infoBuilder.delete(infoBuilder.length() - 2, infoBuilder.length());
                    cTag.getInfoTV().setText(infoBuilder.toString());
                } else {
                    cTag.getInfoTV().setText("");
                }
                // INVISIBLE keeps the icon's space, unlike the GONE used for talks and products.
                cTag.getNotesImage().setVisibility((this.notes.get("exhibitor").contains(CommonTools.getInteger(cursor, "_id"))) ? View.VISIBLE : View.INVISIBLE);
            } // event
            else if (cursor.getColumnIndex("event_id") > -1) {
                // Same first-row test as for exhibitors, against the position counted after all
                // exhibitor rows.
                if (this.indexer.get("event") == cursor.getPosition()) {
                    cTag.getDivider().setText(
                            context.getString(R.string.talks_text));
                    cTag.getDivider().setVisibility(View.VISIBLE);
                } else {
                    cTag.getDivider().setVisibility(View.GONE);
                }
                // getTalkTime splits both formatted values at spaces, so each needs a date part
                // and a time part.
                cTag.getInfoTV().setText(this.getTalkTime(CommonTools.formatDbDate(CommonTools.getString(cursor, "beginn")),
                        CommonTools.formatDbDate(CommonTools.getString(cursor, "ende"))));
                cTag.getNotesImage().setVisibility((this.notes.get("event").contains(CommonTools.getInteger(cursor, "_id"))) ? View.VISIBLE : View.GONE);
            } // product
            else if (cursor.getColumnIndex("company_product_id") > -1) {
                // Products start after all exhibitor and event rows.
                if (this.indexer.get("product") == cursor.getPosition()) {
                    cTag.getDivider().setText(
                            context.getString(R.string.products_text));
                    cTag.getDivider().setVisibility(View.VISIBLE);
                } else {
                    cTag.getDivider().setVisibility(View.GONE);
                }
                // The row's company_product_id is passed straight to the stand lookup, with no
                // persistent-id conversion as done for exhibitors.
                List<Stand> l = PublicDbDAO.INSTANCE.getStandsByCompanyID(CommonTools.getString(cursor, "company_product_id"));
                if (!l.isEmpty()) {
                    StringBuilder infoBuilder = new StringBuilder();
                    for (Stand stand : l) {
                        infoBuilder.append(stand.toString()).append(", ");
                    }
                    infoBuilder.delete(infoBuilder.length() - 2, infoBuilder.length());
                    cTag.getInfoTV().setText(infoBuilder.toString());
                } else {
                    cTag.getInfoTV().setText("");
                }
                cTag.getNotesImage().setVisibility((this.notes.get("exhibitor").contains(CommonTools.getInteger(cursor, "_id"))) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Text before the first space is taken as the date and the next token as the time, so each
     * argument needs at least one space. With D as the date: D 10:00 to D 11:30 gives "D 10:00 -
     * 11:30"; D 10:00 to D 10:00 gives the starts-from label, then ": D 10:00"; D 00:00 to D 23:59
     * gives D and the all-day label; different dates give both full values separated by a space.
     */
    private String getTalkTime(String begins, String ends) {
        String[] tmpBegins = begins.split(" ");
        String[] tmpEnds = ends.split(" ");

        if (tmpBegins[0].equals(tmpEnds[0])) {
            // Checked before the equal-times case, so D 00:00 to D 00:00 counts as all day, not as
            // a start time.
            if (tmpBegins[1].endsWith("00:00")
                    && (tmpEnds[1].endsWith("00:00") || tmpEnds[1]
                    .endsWith("23:59"))) {
                return tmpBegins[0] + " " + talkAllday;
            }

            if (tmpBegins[1].equals(tmpEnds[1])) {
                return talkStartsFrom + ": " + tmpBegins[0] + " "
                        + tmpBegins[1];
            }

            return tmpBegins[0] + " " + tmpBegins[1] + " - " + tmpEnds[1];
        }

        return tmpBegins[0] + " " + tmpBegins[1] + " " + tmpEnds[0] + " "
                + tmpEnds[1];
    }

    public Object[] getSections() {
        return sections;
    }

    public int getPositionForSection(int sectionIndex) {
        // The indexer keeps its entries in the order of the sections.
        return (Integer) this.indexer.values().toArray()[sectionIndex];
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Called from the constructor only.
     */
    private void initNotes() {
        notes = new HashMap<String, Set<Integer>>();
        notes.put("exhibitor", PrivateDbDAO.INSTANCE.getAllCompanyIdsForNotes());
        notes.put("event", PrivateDbDAO.INSTANCE.getAllEventIdsForNotes());
        notes.put("product", PrivateDbDAO.INSTANCE.getAllProductIdsForNotes());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; the holder stored as the tag is what bindView reads its views
        // from.
        final View newView = inflater
                .inflate(R.layout.genereic_list_item, null);
        newView.setTag(new GenericListViewHolder(newView));
        return newView;
    }

    /**
     * All three keys must be present, because the constructor calls isEmpty() on each set without
     * a null check.
     */
    private void initFavorites() {
        favorites = new HashMap<String, Set<Integer>>();
        favorites.put("exhibitor", PrivateDbDAO.INSTANCE.getAllCompanyIdsForFavorites());
        favorites.put("event", PrivateDbDAO.INSTANCE.getAllEventIdsForFavorites());
        favorites.put("product", PrivateDbDAO.INSTANCE.getAllProductIdsForFavorites());
    }

}
