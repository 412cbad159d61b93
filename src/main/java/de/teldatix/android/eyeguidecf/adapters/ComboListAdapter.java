package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.eular2012.R;

/**
 * List of several cursors shown one after another in sections. The title of a section is shown
 * above its first row; an empty section shows no title. Subclasses supply the content of each
 * row from a cursor placed on that row.
 */
public abstract class ComboListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Position i of the merged cursor is list row i.
	 */
	private final MergeCursor cursor;
	/**
	 * Section titles keyed by the list position of the section's first row.
	 */
	private final SparseArray<String> separators = new SparseArray<String>();

	/**
	 * @param cursors
	 *            the sections in list order
	 * @param separators
	 *            the section titles, one per cursor at the same index
	 */
	public ComboListAdapter(final Context context, final Cursor[] cursors, final String[] separators) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cursor = new MergeCursor(cursors);
		int start = 0;
		for (int i = 0; i < cursors.length; i++) {
			if (cursors[i].getCount() > 0) {
				this.separators.put(start, separators[i]);
				start += cursors[i].getCount();
			}
		}
	}

	@Override
	public int getCount() {
		return this.cursor.getCount();
	}

	@Override
	public Object getItem(final int position) {
		return this.cursor.moveToPosition(position) ? this.cursor : null;
	}

	@Override
	public long getItemId(final int position) {
		this.cursor.moveToPosition(position);
		return this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_id"));
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view = convertView != null ? convertView : this.inflater.inflate(R.layout.combo_list_item, null);
		this.cursor.moveToPosition(position);

		final String separator = this.separators.get(position);
		view.findViewById(R.id.combo_list_item_separator).setVisibility(separator != null ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.combo_list_item_separator_text)).setText(separator);

		setIcon((ImageView) view.findViewById(R.id.combo_list_item_left_icon), this.getLeftIconId(this.cursor));
		setIcon((ImageView) view.findViewById(R.id.combo_list_item_right_icon), this.getRightIconId(this.cursor));
		view.findViewById(R.id.combo_list_item_check_box).setVisibility(
				this.isCheckBoxVisible(this.cursor) ? View.VISIBLE : View.GONE);
		setText((TextView) view.findViewById(R.id.combo_list_item_text), this.getItemText(this.cursor));
		setText((TextView) view.findViewById(R.id.combo_list_item_info), this.getItemInfoText(this.cursor));
		return view;
	}

	private static void setIcon(final ImageView icon, final int drawableId) {
		if (drawableId == -1) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageResource(drawableId);
			icon.setVisibility(View.VISIBLE);
		}
	}

	private static void setText(final TextView label, final String text) {
		if (TextUtils.isEmpty(text)) {
			label.setVisibility(View.GONE);
		} else {
			label.setText(text);
			label.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @return the combined cursor; its position i is list row i
	 */
	public Cursor getCursor() {
		return this.cursor;
	}

	/**
	 * Closes all cursors. The adapter must not be used afterwards.
	 */
	public void releaseData() {
		this.cursor.close();
	}

	/**
	 * @return the drawable id of the left icon, or -1 for none
	 */
	protected abstract int getLeftIconId(Cursor c);

	/**
	 * @return the drawable id of the right icon, or -1 for none
	 */
	protected abstract int getRightIconId(Cursor c);

	protected abstract boolean isCheckBoxVisible(Cursor c);

	/**
	 * @return the row text; null or empty hides it
	 */
	protected abstract String getItemText(Cursor c);

	/**
	 * @return the info line; null or empty hides it
	 */
	protected abstract String getItemInfoText(Cursor c);
}
