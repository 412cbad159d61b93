/*
 * Lists the stands of one hall, given by the hall query parameter of the starting URI.
 * initializeUI rejects a start without that parameter by throwing. preLoadData fills a cursor from
 * PublicDbDAO, and notifyPreLoadFinish attaches it through a StandListAdapter. releaseData closes
 * the cursor and detaches the adapter. Tapping a row looks up the map entity for that stand, then
 * opens the map at the stand or shows a toast when no map id exists.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapters.StandListAdapter;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.MapEntity;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.UriTools;

/**
 * This class is responsible for showing stands that belongs to a specified hall in list fashion
 */
public final class StandListActivity extends EyeGuideCFActivity implements AdapterView.OnItemClickListener {

	private ListView standList;
	private StandListAdapter adapter;
	/**
	 * Required hall id, read from the URI in initializeUI and used by preLoadData.
	 */
	private String hall;
	private Cursor cursor;

	@Override
	protected boolean preloadsData() {
		return true;
	}

	@Override
	protected boolean usesLoadDialog() {
		return true;
	}

	/**
	 * Hook method for initializing the UI. (this method is called in the onCreate method)
	 * 
	 * @param savedInstanceState
	 *            the saved state
	 */
	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.generic_list);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// For example, a URI without the hall parameter, or no URI at all, leaves hall null and
		// startup throws.
		hall = uri != null ? uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_HALL) : null;
		if (hall == null) {
			throw new Exception("Invalid start uri, hall id is missing");
		}
		standList = (ListView) findViewById(R.id.generic_list_view);
		standList.setFastScrollEnabled(true);
		standList.setOnItemClickListener(this);

		standList.setPadding(1, 1, 1, 1);
		standList.setCacheColorHint(Color.WHITE);
		standList.setBackgroundColor(Color.WHITE);
		standList.setDivider(new ColorDrawable(Color.BLACK));
		standList.setDividerHeight(2);

		// Empty until the preload fills them.
		cursor = null;
		adapter = null;
	}

	@Override
	protected void preLoadData() {
		// This cursor is shared by the adapter and onItemClick.
		cursor = PublicDbDAO.INSTANCE.getStandsByHall(hall);
	}

	@Override
	protected void notifyPreLoadFinish() throws Exception {
		adapter = new StandListAdapter(StandListActivity.this, cursor);
		standList.setAdapter(adapter);
	}

	@Override
	protected void releaseData() throws Exception {
		if (cursor != null) {
			cursor.close();
		}
		standList.setAdapter(null);
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View sitem, int pos, long id) {
		// pos maps onto cursor rows because the adapter wraps this cursor.
		cursor.moveToPosition(pos);
		String standId = CommonTools.getString(cursor, "_id");
		// we should navigate to the stand location which have standId, on its map, as the
		// exhibitor screen opens it
		MapEntity mapEntity = PublicDbDAO.INSTANCE.getMapEntityByStandId(standId);
		// TextUtils.isEmpty is true for both null and "", so either value leads to the toast
		// instead of the map.
		if (!TextUtils.isEmpty(mapEntity.getId())) {
			startEyeGuideCFActivity(UriTools.getMapUri(mapEntity.getId(), standId, mapEntity.getHallName(), ""));
		} else {
			Toast.makeText(this, R.string.no_stands_text, 1000).show();
		}
	}
}
