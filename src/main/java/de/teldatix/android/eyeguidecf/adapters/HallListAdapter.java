/*
 * Lists halls by the HALLE column through GenericAdapter; returning null for info text and check
 * state makes the base class hide the info line and the checkbox, so handleFavoriteCheck is never
 * reached.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;

import de.teldatix.android.eyeguidecf.util.CommonTools;

public final class HallListAdapter extends GenericAdapter
{

    public HallListAdapter(Context context, Cursor c)
    {
        super(context, c);
    }

    @Override
    protected String getItemText(Cursor cursor)
    {
        return CommonTools.getString(cursor, "HALLE");
    }

    @Override
    protected String getInfoText(Cursor cursor)
    {
        return null;
    }

    @Override
    protected CheckState getCheckState(Cursor cursor)
    {
        return null;
    }

    @Override
    protected void handleFavoriteCheck(Object tag, boolean isChecked)
    {
    }

}
