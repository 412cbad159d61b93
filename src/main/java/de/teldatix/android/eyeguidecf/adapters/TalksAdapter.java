/*
 * Binds talks from a cursor into generic list rows showing the title, the time and the location,
 * and keeps a set of favorite talk ids that clicks toggle. updateFavoriteMap loads that set from
 * the private database. Until it is called, every checkbox click counts as adding a favorite.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.util.HashMap;

public class TalksAdapter extends CursorAdapter implements View.OnClickListener {
	final LayoutInflater inflater;
	/**
	 * Used as a set: the keys are talk ids and the values are always empty strings.
	 */
	private final HashMap<String, String> favoriteMap;

	public TalksAdapter(final Context context, final Cursor cursor) {
		super(context, cursor);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.favoriteMap = new HashMap<String, String>();
	}

	public void updateFavoriteMap() {
		// Clearing first drops talks that are no longer favorites since the last load; the cursor
		// is closed once it has been read.
		this.favoriteMap.clear();
		final Cursor c = PrivateDbDAO.INSTANCE.getFavoriteTalks();
		while (c.moveToNext()) {
			this.favoriteMap.put(CommonTools.getString(c, "talk_id"), "");
		}
		c.close();
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup group) {
		return this.inflater.inflate(R.layout.genereic_list_item, null);
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		final TextView txV = (TextView) view.findViewById(R.id.genereic_list_item_text);
		// replaceAll takes a regex, so the pipe is escaped; a title "A|B" becomes A and B on
		// separate lines, followed by the time on a third line.
		txV.setText(CommonTools.getString(cursor, "TITEL").replaceAll("\\|", "\n") + "\n" + CommonTools.getString(
				cursor,
				"time"));
		final TextView infoV = (TextView) view.findViewById(R.id.genereic_list_item_info);
		infoV.setText(CommonTools.getString(cursor, "location"));
		CommonTools.getString(cursor, "PERSISTENTE_ID");
	}

	@Override
	public void onClick(final View v) {
		// Only checkbox clicks toggle favorites. The tag must be the talk's persistent id, and
		// whether that id is already in the map decides the new state.
		if (v instanceof CheckBox) {
			final String id = (String) v.getTag();
			final Talk lecture = PublicDbDAO.INSTANCE.getTalkByPersistentId(id);
			if (!this.favoriteMap.containsKey(id)) {
				lecture.setFavorite(true);
				this.favoriteMap.put(id, "");
			} else {
				lecture.setFavorite(false);
				this.favoriteMap.remove(id);
			}
		}
	}
}
