/*
 * Lists talks filtered by the theme or stand id in the launching uri, or all talks, and opens a
 * talk's detail screen when a row is tapped. The base class drives loading: initializeUI sets up
 * the list once, preLoadData chooses the cursor, and notifyPreLoadFinish binds it and picks the
 * initial row. releaseData closes the cursor and remembers the first visible row, so the next load
 * scrolls back to it.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapters.TalkIndexAdapter;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.UriTools;

import java.util.Date;

public class TalksActivity extends EyeGuideCFActivity implements AdapterView.OnItemClickListener {
	private TalkIndexAdapter adapter;
	private ListView talksList;
	private Cursor listCursor;
	/**
	 * -1 means no saved position; releaseData stores the first visible row here for the next load.
	 */
	private int scrollPosition;
	private String themeId;
	private String standId;
	private String hallId;
	private Intent intent;


	@Override
	protected boolean preloadsData() { return true; }
	@Override
	protected boolean usesLoadDialog() { return true; }
	
	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.generic_list);
		talksList = (ListView) findViewById(R.id.generic_list_view);
		talksList.setOnItemClickListener(this);
		talksList.setFastScrollEnabled(true);
		talksList.setPadding(1,1,1,1);
		talksList.setCacheColorHint(android.graphics.Color.WHITE);
		talksList.setBackgroundColor(android.graphics.Color.WHITE);
		talksList.setDivider(new ColorDrawable(android.graphics.Color.BLACK));
		talksList.setDividerHeight(2);
		intent = getIntent();
		// Starts with no saved position, so the first load selects the next upcoming talk instead.
		scrollPosition= -1;
	}
	
	@Override
	protected void preLoadData() throws Exception {
		Uri uri = intent.getData();
		if(uri != null) {
			themeId = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_THEMEID);
			standId = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_STAND);
			hallId = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_HALL);
		}
		else {
			themeId = null; standId = null; hallId = null;
		}
		// A theme id takes precedence over a stand id; with neither and no hall id, every talk is
		// loaded.
		if (themeId != null) {
			listCursor = PublicDbDAO.INSTANCE.getTalksByTheme(themeId);
		} else if (standId != null) {
			listCursor = PublicDbDAO.INSTANCE.getTalksByStandId(standId);
		} else if (hallId == null) {  
			listCursor = PublicDbDAO.INSTANCE.getTalks();
		}

	}
	
	@Override
	protected void notifyPreLoadFinish() throws Exception {
		// A hall id alone loads no cursor: the list stays empty.
		if (listCursor == null) return;
		adapter = new TalkIndexAdapter(this, listCursor);
		adapter.updateIndex();
		talksList.setAdapter(adapter);
		// Scans the cursor for the first talk whose begin lies after now; if none does, or there
		// are no talks, the default selection stays.
		// select the first talk that has not started yet
	    Date now = new Date(System.currentTimeMillis());
	    if (listCursor.moveToFirst()) do {
	       Talk current=Talk.getTalk(listCursor);
	       if (CommonTools.getDbDate(current.getBegin()).after(now)){
	          talksList.setSelection(listCursor.getPosition());
	          break;
	       }
	    } while (listCursor.moveToNext());
		// A remembered scroll position overrides the upcoming-talk selection made above.
		if(scrollPosition != -1) talksList.setSelectionFromTop(scrollPosition, 0);
	}

	@Override
	protected void releaseData() throws Exception {
		// The position is read before the adapter is removed so it survives the reload.
		scrollPosition = talksList.getFirstVisiblePosition();
		if(listCursor != null) listCursor.close();
		talksList.setAdapter(null);
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Moves the cursor to the tapped row so its persistent id can be read for the detail uri.
		listCursor.moveToPosition(position);
		// PERSISTENTE_ID is in all three talk cursors; TALK_ID is missing from getTalks().
		Log.d("eyeGuideCF","TalksActivity onItemClick listCursor id "+CommonTools.getString(listCursor, "PERSISTENTE_ID"));
		startEyeGuideCFActivity(UriTools.getTalkDetailUri(CommonTools.getString(listCursor, "PERSISTENTE_ID")));
	}
}
