package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.util.HashSet;
import java.util.Set;

/**
 * Exhibitor list over Company objects, with a note icon and a favorite checkbox. The items are
 * the companies. A null company gives an empty row.
 */
public class ExhibitorArrayAdapter extends ArrayAdapter<Company> implements View.OnClickListener {

	private final LayoutInflater inflater;
	/**
	 * Persistent ids of the companies with notes.
	 */
	private final Set<String> notes = new HashSet<String>();

	public ExhibitorArrayAdapter(final Context context, final Company[] companies) {
		super(context, R.layout.exhibitor_list_item, companies);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (Integer id : PrivateDbDAO.INSTANCE.getAllCompanyIdsForNotes()) {
			this.notes.add(String.valueOf(id));
		}
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = this.inflater.inflate(R.layout.exhibitor_list_item, null);
			view.findViewById(R.id.exhibitor_list_item_favorite).setOnClickListener(this);
		}
		final Company company = this.getItem(position);

		((TextView) view.findViewById(R.id.exhibitor_list_item_text)).setText(company != null ? company.getTitle() : "");
		final String info = company != null
				? CommonTools.getHallStandString(company.getHallName(), company.getStandName()).trim() : null;
		final TextView infoV = (TextView) view.findViewById(R.id.exhibitor_list_item_info);
		infoV.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
		infoV.setText(info);

		view.findViewById(R.id.exhibitor_list_item_note).setVisibility(
				company != null && this.notes.contains(company.getPersistentId()) ? View.VISIBLE : View.GONE);
		final CheckBox box = (CheckBox) view.findViewById(R.id.exhibitor_list_item_favorite);
		box.setVisibility(company != null ? View.VISIBLE : View.GONE);
		// The company travels in the tag, so a recycled view acts on the row bound last.
		box.setTag(company);
		box.setChecked(company != null && company.isFavorite());
		return view;
	}

	/**
	 * Stores the new state of a favorite checkbox.
	 */
	@Override
	public void onClick(final View box) {
		((Company) box.getTag()).setFavorite(((CheckBox) box).isChecked());
	}
}
