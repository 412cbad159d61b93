/*
 * Screen that lists exhibitors and opens a detail screen for the one tapped. initializeUI wires
 * the list and reads optional theme, hall and stand query parameters from the launching URI.
 * preLoadData picks the cursor query from those parameters, and notifyPreLoadFinish binds that
 * cursor to an ExhibitorIndexAdapter. releaseData closes the cursor and remembers the scroll
 * position, and the next notifyPreLoadFinish restores it.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.adapters.ExhibitorIndexAdapter;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.UriTools;

public final class ExhibitorsActivity extends EyeGuideCFActivity implements
		AdapterView.OnItemClickListener {

	private Cursor listCursor;
	private CursorAdapter adapter;

	private ListView exhibitorsList;

	private String themeId, hallId, standId;
	private Button homeButton;

	private int scrollPosition;

	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		Logger.log("initializeUI of child " + this.getClass().toString());

		this.setContentView(R.layout.generic_list);

		this.exhibitorsList = (ListView) this.findViewById(R.id.generic_list_view);

		this.exhibitorsList.setFastScrollEnabled(true);
		this.exhibitorsList.setOnItemClickListener(this);
		this.exhibitorsList.setPadding(1, 1, 1, 1);
		this.exhibitorsList.setCacheColorHint(Color.WHITE);
		this.exhibitorsList.setDivider(new ColorDrawable(Color.BLACK));
		this.exhibitorsList.setDividerHeight(2);
		this.listCursor = null;
		this.adapter = null;

		this.homeButton = (Button) this.findViewById(R.id.home_button);
		this.homeButton.setOnClickListener(this);
		
		// get uri parameters given to create this activity
		Uri uri = this.getIntent().getData();
		// Without a URI all three filters stay null, and preLoadData then lists every company.
		if (uri != null) {
			this.themeId = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_THEMEID);
			this.hallId = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_HALL);
			this.standId = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_STAND);
		} else {
			this.themeId = null;
			this.hallId = null;
			this.standId = null;
		}
		
		// -1 means no saved position, so the first bind does not scroll.
		this.scrollPosition = -1;

	}

	@Override
	protected void preLoadData() throws Exception {
		Logger.log("exhibitors preload " + this.getClass().toString());
		// get relevant data depending on uri parameters given
		if (themeId != null) {
			this.listCursor = PublicDbDAO.INSTANCE.getCompaniesByTheme(themeId, this.getApplicationContext());
		} else if (hallId != null) {
			this.listCursor = PublicDbDAO.INSTANCE.getCompaniesByHall(hallId, this.getApplicationContext());
		} else if (standId != null){
			this.listCursor = PublicDbDAO.INSTANCE.getCompaniesByStandId(standId);
		} else {
			this.listCursor = PublicDbDAO.INSTANCE.getCompanies(this.getApplicationContext());
		}
	}

	@Override
	protected void notifyPreLoadFinish() {
		// assign data to fitting adapter and set up the associated UI elements
		this.adapter = new ExhibitorIndexAdapter(this, this.listCursor);
		this.exhibitorsList.setAdapter(this.adapter);
		
		// Restores the first visible row saved by releaseData, placed at the top edge.
		if (scrollPosition != -1)
			exhibitorsList.setSelectionFromTop(scrollPosition, 0);
	}

	@Override
	protected void notifyPreLoadError(Exception exception) {
	}

	@Override
	protected boolean preloadsData() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View cuv, int pos, long id) {
		// The cursor row at the tapped position is used directly, so the list rows must stay in
		// cursor order.
		this.listCursor.moveToPosition(pos);
		
		// The persistent id is COMPANY_ID in the theme cursor and PERSISTENTE_ID in the others;
		// _id is the internal id in the theme and hall cursors.
		String idString = CommonTools.getString(this.listCursor, "COMPANY_ID");
		// An empty COMPANY_ID falls back to PERSISTENTE_ID, so the same handler works for every
		// one of the four queries.
		if (idString.length() == 0) idString = CommonTools.getString(this.listCursor, "PERSISTENTE_ID");
		
		Uri uri = UriTools.getFirmaUri(idString);
		this.startEyeGuideCFActivity(uri);
	}

	@Override
	protected void releaseData() throws Exception {
		// Saved before the adapter is detached, because afterwards the list has no rows to report.
		this.scrollPosition = this.exhibitorsList.getFirstVisiblePosition();

		if (listCursor != null) listCursor.close();
		this.exhibitorsList.setAdapter(null);

		this.adapter = null;
	}

	@Override
	protected boolean usesLoadDialog() {
		return true;
	}
}
