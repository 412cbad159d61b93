/*
 * Wraps a generic list row and finds its title, info text, notes image and section divider by id
 * only when first asked. Each found widget is kept so later calls reuse it instead of searching
 * the view tree again.
 */
package de.teldatix.android.eyeguidecf.views.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.eular2012.R;

public class GenericListViewHolder {
	private TextView title = null;

	private ImageView notesImage = null;

	private TextView info = null;
	protected View view = null;
	private TextView divider = null;

	public GenericListViewHolder(View view) {
		this.view = view;
	}

	public TextView getTitleTV() {
		if (title != null) {
			return title;
		} else {
			// A search that returns null is not remembered, so it is tried again on the next call.
			title = (TextView) view.findViewById(R.id.genereic_list_item_text);
			return title;
		}
	}

	public TextView getInfoTV() {
		if (info != null) {
			return info;
		} else {
			info = (TextView) view.findViewById(R.id.genereic_list_item_info);
			return info;
		}
	}

	public ImageView getNotesImage() {
		if (notesImage != null) {
			return notesImage;
		} else {
			notesImage = (ImageView) view.findViewById(R.id.generic_list_item_notes_image);
			return notesImage;
		}
	}

	public TextView getDivider() {
		if(divider != null){
			return divider;
		} else {
			divider = (TextView) view.findViewById(R.id.generic_section_divider);
			return divider;
		}
	}
}
