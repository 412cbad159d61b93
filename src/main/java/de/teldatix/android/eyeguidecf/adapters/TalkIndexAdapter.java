/*
 * Shows talks from a cursor as list rows, where the first row of each group sharing the same
 * two-character slice of the BEGINN column gets a day-divider layout and all other rows get the
 * generic layout. updateIndex builds three things: the map from slice to first position, the
 * sorted section keys and the divider positions. getItemViewType, newView and bindView then read
 * those positions, so divider rows appear only after updateIndex has run. For each row, bindView
 * first caches the row's child views in fields through initViews and then fills them, so the bind
 * helpers depend on that call order. Ticking a row's favorite checkbox reaches the talk through
 * the persistent id stored as the checkbox tag.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.IFavoritable;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.views.helper.EularTalkListViewHolder;
import de.teldatix.android.eyeguidecf.views.helper.GenericListViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Also serves as the section indexer for fast scrolling and as the listener for each divider row's
 * favorite checkbox.
 */
public class TalkIndexAdapter extends CursorAdapter implements SectionIndexer, CompoundButton.OnCheckedChangeListener {
	/**
	 * One day in milliseconds: 1000 * 24 * 60 * 60 = 86,400,000.
	 */
	private static final long DAY_MILLI = 1000 * 24 * 60 * 60;
	private static final int NORMAL_ENTRY = 0;
	private static final int SECTION_DIVIDER_ENTRY = 1;
	/**
	 * Maps each section key to the lowest cursor position that carries it; rebuilt by updateIndex.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private String sortCol = "BEGINN";
	/**
	 * Start (inclusive) and end (exclusive) character indexes into the sortCol value; substring(8,
	 * 10) makes every section key exactly two characters.
	 */
	private int indexOnSet = 8;
	private int indexOffSet = 10;
	/**
	 * Cursor positions that start a section, in section order; getItemViewType renders these rows
	 * as dividers.
	 */
	private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
	private String talkStartsFrom = "";
	private String talkAllday = "";
	/**
	 * References to the child views of the row currently being bound, set by initViews before each
	 * bind.
	 */
	private TextView textV = null;
	private TextView infoV = null;
	private TextView sectionDivV = null;
	private CheckBox favCheck = null;
	private ImageView notesImage = null;
	private final LayoutInflater inflater;
	private Date now;
	/**
	 * Ids of events that have notes, read once in the constructor, so note changes made later show
	 * only in a new adapter.
	 */
	private Set<Integer> eventsWithNotes = Collections.emptySet();

	public TalkIndexAdapter(final Context context, final Cursor cursor) {
		super(context, cursor);
		this.talkStartsFrom = context.getString(R.string.talk_details_starttsfrom);
		this.talkAllday = context.getString(R.string.talk_details_allday);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.now = new Date(System.currentTimeMillis());
		this.eventsWithNotes = PrivateDbDAO.INSTANCE.getAllEventIdsForNotes();
	}

	/**
	 * Needs a cursor set on the adapter, and every non-empty sort value must be at least
	 * indexOffSet characters long. The walk runs backwards from the last row, so for each key the
	 * put from the lowest position wins. For example, rows 0 and 1 with key A and row 2 with key B
	 * give A→0 and B→2.
	 */
	public void updateIndex() {
		final Cursor cur = this.getCursor();
		this.alphaIndexer = new HashMap<String, Integer>();
		// An empty cursor or a cursor without the sort column leaves the map empty, which gives
		// zero sections.
		if (cur.moveToLast() && cur.getColumnIndex(this.sortCol) != -1) {
			final String s_order = cur.getString(cur.getColumnIndex(this.sortCol));
			if (s_order != null && s_order.length() > 0) {
				final String key = s_order.substring(this.indexOnSet, this.indexOffSet).toUpperCase();
				this.alphaIndexer.put(key, cur.getPosition());
			}
			while (cur.moveToPrevious()) {
				final String s_order1 = cur.getString(cur.getColumnIndex(this.sortCol));
				if (s_order1 != null && s_order1.length() > 0) {
					final String key = s_order1.substring(this.indexOnSet, this.indexOffSet).toUpperCase();
					this.alphaIndexer.put(key, cur.getPosition());
				}
			}
		}

		final Set<String> keys = this.alphaIndexer.keySet();
		final Iterator<String> it = keys.iterator();
		final ArrayList<String> keyList = new ArrayList<String>();

		while (it.hasNext()) {
			final String key = it.next();
			keyList.add(key);
		}
		// Sections are ordered by plain string comparison of their keys, not by cursor position.
		Collections.sort(keyList);

		this.sections = new String[keyList.size()];
		keyList.toArray(this.sections);
		final int sectionsLength = this.sections.length;
		// Records each section's first row so that getItemViewType can render it as a divider.
		for (int i = 0; i < sectionsLength; i++) {
			this.sectionPositions.add(Integer.valueOf(this.getPositionForSection(i)));
		}
	}

	@Override
	public final int getPositionForSection(final int section) {
		// Requires updateIndex to have run and section to lie in 0..sections.length-1; the lookup
		// cannot miss because sections was built from the map's own key set.
		final String letter = this.sections[section];
		return this.alphaIndexer.get(letter).intValue();
	}

	@Override
	public final int getSectionForPosition(final int position) {
		return 0;
	}

	@Override
	public final Object[] getSections() {
		return this.sections;
	}

	@Override
	public int getItemViewType(final int position) {
		// Linear search through the section starts; only rows listed there use the divider layout.
		return this.sectionPositions.contains(Integer.valueOf(position)) ? SECTION_DIVIDER_ENTRY : NORMAL_ENTRY;
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, generic and divider, so recycled views are only reused for rows of the same
		// type.
		return 2;
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
		View v = null;
		// The holder stored as the view's tag lets initViews find the child views later without
		// searching the hierarchy.
		if (this.getItemViewType(cursor.getPosition()) == NORMAL_ENTRY) {
			v = this.inflater.inflate(R.layout.genereic_list_item, null);
			v.setTag(new GenericListViewHolder(v));
		} else {
			v = this.inflater.inflate(R.layout.talk_eular_list_item, null);
			v.setTag(new EularTalkListViewHolder(v));
		}
		return v;
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		// initViews must run first because the bind helpers write through the view fields it sets.
		this.initViews(view);
		if (this.getItemViewType(cursor.getPosition()) == NORMAL_ENTRY) {
			this.bindNormalEntry(cursor, view);
		} else {
			this.bindSectionDividerEntry(cursor, view);
		}
	}

	/**
	 * Builds the info line from BEGINN and ENDE and, as a side effect, colors the row background.
	 * Relies on formatDbDate returning a date part and a time part separated by a space, so that
	 * index 1 exists after split.
	 */
	private String getTalkTime(final Cursor cursor, final View view) {
		String dateExpr;

		Date startTime = null, endTime = null;
		try {
			startTime = CommonTools.getDbDate(CommonTools.getString(cursor, "BEGINN"));
			endTime = CommonTools.getDbDate(CommonTools.getString(cursor, "ENDE"));
		} catch (final Exception e) {
			Logger.log(TalkIndexAdapter.class, e);
		}
		final String[] begin = CommonTools.formatDbDate(startTime).split(" ");
		final String[] end = CommonTools.formatDbDate(endTime).split(" ");

		// are talk start and end on the same date?
		if (begin[0].equals(end[0])) {
			// both talk start and end have no time defined --> time is set to
			// all day
			if (begin[1].endsWith("00:00") && (end[1].endsWith("00:00") || end[1].endsWith("23:59"))) {
				dateExpr = begin[0] + " " + this.talkAllday;
			} else
			// start an end time are identical -> only report the start time of
			// the talk
			if (begin[1].equals(end[1])) {
				dateExpr = this.talkStartsFrom + ": " + begin[0] + " " + begin[1];
			} else
			{
				// Same day with distinct times: the date, then the start and end times joined by "
				// - ".
				dateExpr = begin[0] + ' ' + begin[1] + " - " + end[1];
			}
		} else
		{
			// Different days: start date and time, then end date and time, all separated by
			// spaces.
			dateExpr = begin[0] + ' ' + begin[1] + ' ' + end[0] + ' ' + end[1];
		}
		if (startTime != null && endTime != null) {
			try {
				final long tstart = startTime.getTime();
				final long tend = endTime.getTime();
				final long tcur = System.currentTimeMillis();
				// Finished talks get opaque light gray, talks running now (both ends inclusive)
				// get opaque cyan, and upcoming talks get white with alpha 0. Each branch sets a
				// color because a recycled row keeps the previous row's background.
				if (tcur > tend) {
					view.setBackgroundColor(Color.LTGRAY);
					view.getBackground().setAlpha(255);
				} else if (tcur >= tstart && tcur <= tend) {
					view.setBackgroundColor(Color.CYAN);
					view.getBackground().setAlpha(255);
				} else
				{
					view.setBackgroundColor(Color.WHITE);
					view.getBackground().setAlpha(0);
				}
			} catch (final Exception exc) {
				Logger.log(this.getClass(), exc);
			}
		}
		return dateExpr;
	}

	/**
	 * Fills the title and the time, hiding either view when its text is empty so the row
	 * collapses.
	 */
	private void bindNormalEntry(final Cursor cursor, final View view) {
		final String itemText = CommonTools.getString(cursor, "TITEL");
		final String itemInfo = this.getTalkTime(cursor, view);
		if (itemText.equals("")) {
			this.textV.setVisibility(View.GONE);
		} else
		{
			this.textV.setVisibility(View.VISIBLE);
			this.textV.setText(itemText);
		}
		if (itemInfo.equals("")) {
			this.infoV.setVisibility(View.GONE);
		} else
		{
			this.infoV.setVisibility(View.VISIBLE);
			this.infoV.setText(itemInfo);
		}
		// Favorites and notes are keyed by the persistent id, not by _id (the internal id).
		final String id = CommonTools.getString(cursor, "PERSISTENTE_ID");
		final CheckState checkState = new CheckState(PrivateDbDAO.INSTANCE.isFavoriteEntity(
				id,
				Talk.class), id);
		if (this.favCheck != null) {
			// Clearing the listener before setChecked stops the rebinding of a recycled row from
			// firing onCheckedChanged and rewriting a favorite.
			this.favCheck.setOnCheckedChangeListener(null);
			this.favCheck.setVisibility(View.VISIBLE);
			this.favCheck.setChecked(checkState.check);
			// The tag carries the persistent id that handleFavoriteCheck reads back.
			this.favCheck.setTag(checkState.tag);
			this.favCheck.setOnCheckedChangeListener(this);
		}
		// Integer.valueOf() needs the id to be a decimal integer string and throws
		// NumberFormatException otherwise.
		if (this.eventsWithNotes.contains(Integer.valueOf(id))) {
			this.notesImage.setVisibility(View.VISIBLE);
		} else {
			this.notesImage.setVisibility(View.GONE);
		}
	}

	/**
	 * A divider row shows the same content as a normal row, plus the day heading.
	 */
	private void bindSectionDividerEntry(final Cursor cursor, final View view) {
		this.bindNormalEntry(cursor, view);
		// If parsing throws, the heading falls back to the current date.
		Date begin = new Date();
		try {
			begin = CommonTools.getDbDate(CommonTools.getString(cursor, "BEGINN"));
		} catch (final Exception e) {
			Logger.log(TalkIndexAdapter.class, e);
		}
		this.sectionDivV.setText(this.getDividerText(begin));
	}

	private String getDividerText(final Date date) {
		// Produces the full English weekday name and a comma, then the two-digit day and month,
		// each followed by a dot.
		final SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd.MM.", Locale.US);
		return formatter.format(date);
	}

	/**
	 * newView tags each row with one of the two holder types; the findViewById branches cover
	 * views that carry neither tag.
	 */
	private void initViews(final View v) {
		// Only divider rows have a favorite checkbox; a normal row must not touch the last one.
		this.favCheck = null;
		final Object viewTag = v.getTag();
		if (viewTag != null) {
			if (viewTag instanceof EularTalkListViewHolder) {
				final EularTalkListViewHolder holder = (EularTalkListViewHolder) viewTag;
				this.textV = holder.getTitle();
				this.infoV = holder.getInfo();
				this.favCheck = holder.getFavoriteCB();
				this.sectionDivV = holder.getDayTextView();
				this.notesImage = holder.getNotesImage();
			} else if (viewTag instanceof GenericListViewHolder) {
				final GenericListViewHolder holder = (GenericListViewHolder) viewTag;
				this.textV = holder.getTitleTV();
				this.infoV = holder.getInfoTV();
				this.notesImage = holder.getNotesImage();
			} else
			{
				this.textV = (TextView) v.findViewById(R.id.genereic_list_item_text);
				this.infoV = (TextView) v.findViewById(R.id.genereic_list_item_info);
				this.notesImage = (ImageView) v.findViewById(R.id.generic_list_item_notes_image);
			}
		} else
		{
			this.textV = (TextView) v.findViewById(R.id.genereic_list_item_text);
			this.infoV = (TextView) v.findViewById(R.id.genereic_list_item_info);
			this.notesImage = (ImageView) v.findViewById(R.id.generic_list_item_notes_image);

		}
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean bState) {
		this.handleFavoriteCheck(button.getTag(), bState);
	}

	/**
	 * The tag must be the persistent id string; an id that matches no talk leaves everything
	 * unchanged.
	 */
	protected void handleFavoriteCheck(final Object checkTag, final boolean bState) {
		final String id = (String) checkTag;
		final IFavoritable fav = PublicDbDAO.INSTANCE.getTalkByPersistentId(id);
		if (fav != null) {
			fav.setFavorite(bState);
		}

	}

	/**
	 * Pairs a favorite flag with the tag to set on a row's checkbox.
	 */
	protected final class CheckState {
		public boolean check = false;
		public Object tag = null;

		public CheckState() {
			this.check = false;
			this.tag = null;
		}

		public CheckState(final boolean check, final Object tag) {
			this.check = check;
			this.tag = tag;
		}

	}

}
