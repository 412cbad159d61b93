/*
 * Lists stands by the NAME column, which also feeds the inherited alphabetical index with its
 * default first-character slice; returning null hides the info text and the checkbox.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;

import de.teldatix.android.eyeguidecf.util.CommonTools;

public final class StandListAdapter extends GenericAlphaIndexAdapter {

    public StandListAdapter(Context context, Cursor c) {
        super(context, c, "NAME");
    }

    @Override
    protected String getItemText(Cursor cursor) {
        return CommonTools.getString(cursor, "NAME");
    }

    @Override
    protected String getInfoText(Cursor cursor) {
        return null;
    }

    @Override
    protected CheckState getCheckState(Cursor cursor) {
        return null;
    }

    @Override
    protected void handleFavoriteCheck(Object tag, boolean isChecked) {
    }

}
