/*
 * Holds one list row's view and finds its day divider, favourite checkbox, title, info text and
 * notes image by id only when first asked. Each found widget is kept in a field so later calls
 * skip the view-tree search. The row view must be passed to the constructor before any getter
 * runs.
 */
package de.teldatix.android.eyeguidecf.views.helper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.eular2012.R;

public class EularTalkListViewHolder {
	private TextView dayTextView;
	private CheckBox favorite = null;

	private TextView title = null;

	private TextView info = null;

	private ImageView notesImage = null;
	protected View view = null;

	public EularTalkListViewHolder(View view) {
		this.view = view;
	}

	public TextView getDayTextView() {
		if (dayTextView != null) {
			return dayTextView;
		} else {
			// If findViewById finds no view with this id, the field stays null and the search
			// repeats on every call; the same holds for each getter.
			dayTextView = (TextView) view
					.findViewById(R.id.eular_section_divider);
			return dayTextView;
		}
	}

	public CheckBox getFavoriteCB() {
		if (favorite != null) {
			return favorite;
		} else {
			favorite = (CheckBox) view
					.findViewById(R.id.eular_list_item_favorite);
			return favorite;
		}
	}

	public TextView getTitle() {
		if (title != null) {
			return title;
		} else {
			title = (TextView) view.findViewById(R.id.eular_list_item_text);
			return title;
		}
	}

	public TextView getInfo() {
		if (info != null) {
			return info;
		} else {
			info = (TextView) view.findViewById(R.id.eular_list_item_info);
			return info;
		}
	}

	public ImageView getNotesImage() {
		if (notesImage != null) {
			return notesImage;
		} else {
			notesImage = (ImageView) view
					.findViewById(R.id.generic_list_item_notes_image);
			return notesImage;
		}
	}
}
