package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.util.Set;

/**
 * Exhibitor list with an A-Z index on S_ORDER, a note icon and a favorite checkbox. Works with
 * every company cursor of PublicDbDAO: getCompanies, getCompaniesByTheme (name in TITEL, persistent
 * id in COMPANY_ID), getCompaniesByHall (location in loc_info) and getCompaniesByStandId (no
 * S_ORDER, so its rows are indexed by name).
 */
public class ExhibitorIndexAdapter extends CursorAdapter implements SectionIndexer, View.OnClickListener {

	private final LayoutInflater inflater;
	private final AlphabetIndexer indexer;
	private final String nameCol;
	private final String idCol;
	/**
	 * Persistent ids of the favorite companies; kept up to date by the checkbox so recycled rows
	 * show the current state.
	 */
	private final Set<Integer> favorites;
	private final Set<Integer> notes;

	public ExhibitorIndexAdapter(final Context context, final Cursor cursor) {
		super(context, cursor);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.nameCol = cursor.getColumnIndex("NAME") != -1 ? "NAME" : "TITEL";
		this.idCol = cursor.getColumnIndex("COMPANY_ID") != -1 ? "COMPANY_ID" : "PERSISTENTE_ID";
		final int sortCol = cursor.getColumnIndex("S_ORDER");
		this.indexer = new AlphabetIndexer(cursor, sortCol != -1 ? sortCol : cursor.getColumnIndex(this.nameCol),
				"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		this.favorites = PrivateDbDAO.INSTANCE.getAllCompanyIdsForFavorites();
		this.notes = PrivateDbDAO.INSTANCE.getAllCompanyIdsForNotes();
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final View view = this.inflater.inflate(R.layout.exhibitor_list_item, null);
		view.findViewById(R.id.exhibitor_list_item_favorite).setOnClickListener(this);
		return view;
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		// Each "|" in the name becomes a line break, as in Company.
		((TextView) view.findViewById(R.id.exhibitor_list_item_text)).setText(
				CommonTools.getString(cursor, this.nameCol).replaceAll("\\|", "\n"));

		String info = null;
		if (cursor.getColumnIndex("loc_info") != -1) {
			info = CommonTools.getString(cursor, "loc_info");
		} else if (cursor.getColumnIndex("HALLE") != -1 && cursor.getColumnIndex("STAND") != -1) {
			info = CommonTools.getHallStandString(CommonTools.getString(cursor, "HALLE"),
					CommonTools.getString(cursor, "STAND")).trim();
		}
		final TextView infoV = (TextView) view.findViewById(R.id.exhibitor_list_item_info);
		infoV.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
		infoV.setText(info);

		final Integer id = CommonTools.getInteger(cursor, this.idCol);
		view.findViewById(R.id.exhibitor_list_item_note).setVisibility(this.notes.contains(id) ? View.VISIBLE : View.GONE);
		final CheckBox box = (CheckBox) view.findViewById(R.id.exhibitor_list_item_favorite);
		// The id travels in the tag, so a recycled view acts on the row bound last. setChecked
		// does not fire the OnClickListener.
		box.setTag(id);
		box.setChecked(this.favorites.contains(id));
	}

	/**
	 * Stores the new state of a favorite checkbox.
	 */
	@Override
	public void onClick(final View box) {
		final Integer id = (Integer) box.getTag();
		final boolean favorite = ((CheckBox) box).isChecked();
		final Company company = PublicDbDAO.INSTANCE.getCompanyByPersistentId(String.valueOf(id));
		if (company != null) {
			company.setFavorite(favorite);
		}
		if (favorite) {
			this.favorites.add(id);
		} else {
			this.favorites.remove(id);
		}
	}

	@Override
	public int getPositionForSection(final int section) {
		return this.indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(final int position) {
		return this.indexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return this.indexer.getSections();
	}
}
