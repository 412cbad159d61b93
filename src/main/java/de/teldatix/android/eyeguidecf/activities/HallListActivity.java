/*
 * Shows the halls from the public database, and tapping a hall opens that hall's stand list. The
 * base class preload hooks drive it: preLoadData fetches the hall cursor, notifyPreLoadFinish
 * binds it through HallListAdapter, and releaseData closes the cursor and detaches the adapter.
 * The same cursor serves both the adapter and click handling.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.adapters.HallListAdapter;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.UriTools;

public final class HallListActivity extends EyeGuideCFActivity implements AdapterView.OnItemClickListener{
		
	private HallListAdapter adapter;
	private Cursor cursor;
	private ListView hallList;

	@Override
	protected boolean preloadsData() {
		return true;
	}
	
	@Override
    protected boolean usesLoadDialog() {
        return true;
    }
	
	@Override
    protected void initializeUI(Bundle savedInstanceState) throws Exception {
        setContentView(R.layout.generic_list);
        adapter = null;
        cursor = null;
        hallList = (ListView) findViewById(R.id.generic_list_view);
        hallList.setFastScrollEnabled(false);
        hallList.setOnItemClickListener(this);
        // Set paddings: Otherwise the list looks very strange
        hallList.setPadding(1, 1, 1, 1);
        hallList.setCacheColorHint(Color.WHITE);
        hallList.setBackgroundColor(Color.WHITE);
        // We need to draw a line because there isn't any padding
        ColorDrawable color = new ColorDrawable(Color.BLACK);
        hallList.setDivider(color);
        hallList.setDividerHeight(2);
    }
	
	@Override
    protected void preLoadData() {
		cursor = PublicDbDAO.INSTANCE.getHalls();
    }

    @Override
    protected void notifyPreLoadFinish() throws Exception {
        adapter = new HallListAdapter(this, cursor);
        hallList.setAdapter(adapter);
    }

    @Override
    protected void releaseData() throws Exception {
    	// cursor may still be null from initializeUI, so the close is guarded.
    	if(cursor != null) {
    		cursor.close();
    	}
        hallList.setAdapter(null);
        adapter = null;
    }

	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// List positions are taken to match cursor rows, so the cursor is moved to the tapped
		// position and its HALLE column names the hall for the stand list URI.
		cursor.moveToPosition(position);
		startEyeGuideCFActivity(UriTools.getStandListUri(CommonTools.getString(cursor, "HALLE")));
	}

}
