/*
 * Adds a letter-style fast-scroll index to GenericAdapter. updateIndex scans the current cursor,
 * maps the upper-cased slice [indexOnSet, indexOffSet) of each non-empty sort column value to a
 * row position, and stores the sorted slices as sections. It must run before the SectionIndexer
 * methods are used, since sections and alphaIndexer stay null until then.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class GenericAlphaIndexAdapter extends GenericAdapter
        implements SectionIndexer {

    private HashMap<String, Integer> alphaIndexer;
    private String sortCol;
    private int indexOnSet = 0;
    /**
     * The default slice from 0 to 1 is the first character; a value shorter than indexOffSet makes
     * substring throw.
     */
    private int indexOffSet = 1;
    private String[] sections;

    public GenericAlphaIndexAdapter(Context context, Cursor c, String sortCol) {
        super(context, c);
        this.sortCol = sortCol;
    }

    public GenericAlphaIndexAdapter(Context context, Cursor c, String sortCol,
                                    int indexOnSet, int indexOffSet) {
        this(context, c, sortCol);
        this.indexOnSet = indexOnSet;
        this.indexOffSet = indexOffSet;
    }

    public void updateIndex() {
        final Cursor c = this.getCursor();

        alphaIndexer = new HashMap<String, Integer>();
        // Walking from the last row to the first lets each later put overwrite earlier ones, so a
        // key keeps its lowest position. For example, "apple" at 0, "Avocado" at 1 and "beta" at 2
        // give B→2, then A→1, then A→0.
        if (c.moveToLast() && c.getColumnIndex(this.sortCol) != -1) {
            String s_order = c.getString(c.getColumnIndex(this.sortCol));
            if (s_order != null && s_order.length() > 0) {
                alphaIndexer.put(
                        s_order.substring(this.indexOnSet, this.indexOffSet)
                                .toUpperCase(), c.getPosition());
            }
            while (c.moveToPrevious()) {
                s_order = c.getString(c.getColumnIndex(this.sortCol));
                if (s_order != null && s_order.length() > 0) {
                    alphaIndexer.put(
                            s_order.substring(this.indexOnSet, this.indexOffSet)
                                    .toUpperCase(), c.getPosition());
                }
            }
        }
        Set<String> keys = alphaIndexer.keySet(); // set of letters
        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<String>();
        while (it.hasNext()) {
            String key = it.next();
            keyList.add(key);
        }
        // Natural String order sorts by character code, so digits come before letters.
        Collections.sort(keyList);
        sections = new String[keyList.size()];
        keyList.toArray(sections);
    }

    public final int getPositionForSection(int section) {
        String letter = sections[section];
        return alphaIndexer.get(letter);
    }

    public final int getSectionForPosition(int position) {
        return 0;
    }

    public final Object[] getSections() {
        return sections;
    }

}
