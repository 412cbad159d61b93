/*
 * Shows search hits through GenericAdapter, with the titel column as title and a hall and stand
 * line built by CommonTools from HALLE and STAND; the null check state hides the favorite
 * checkbox.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;

import de.teldatix.android.eyeguidecf.util.CommonTools;

public class SearchAdapter extends GenericAdapter
{

    public SearchAdapter(Context context, Cursor c)
    {
        super(context, c);
    }

    @Override
    protected String getItemText(Cursor cursor)
    {
        return CommonTools.getString(cursor, "titel");
    }

    @Override
    protected String getInfoText(Cursor cursor)
    {
        return CommonTools.getHallStandString(CommonTools.getString(cursor, "HALLE"), CommonTools.getString(cursor, "STAND"));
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
