/*
 * Lists talks by title with a time line and delegates sectioning to GenericAlphaIndexAdapter,
 * configured with the BEGINN column and character bounds 8 to 10. This subclass supplies the row
 * text, the favorite state with the persistent id as the checkbox tag, and the action taken when
 * that checkbox changes. Unlike TalkIndexAdapter, it formats the time straight from the stored
 * strings and never colors rows.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.IFavoritable;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.util.ArrayList;

public final class TalksIndexAdapter extends GenericAlphaIndexAdapter {
	private static final int NORMAL_ENTRY = 0;
	private static final int SECTION_DIVIDER_ENTRY = 1;
	private String talkStartsFrom = "";
	private String talkAllday = "";

	private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
	
	public TalksIndexAdapter(final Context context, final Cursor cursor) {
		super(context, cursor, "BEGINN", 8, 10);
		this.talkStartsFrom = context.getString(R.string.talk_details_starttsfrom);
		this.talkAllday = context.getString(R.string.talk_details_allday);
		
		// Section start positions are gathered once, after the superclass constructor has run;
		// null sections count as zero.
		int sectionsCount = 0;
		if (this.getSections() != null) {
			sectionsCount = this.getSections().length;
		}
		for (int i = 0; i < sectionsCount; i++) {
			this.sectionPositions.add(Integer.valueOf(this.getPositionForSection(i)));
		}
	}

	@Override
	protected String getItemText(final Cursor cursor) {
		return CommonTools.getString(cursor, "TITEL");
	}

	@Override
	protected String getInfoText(final Cursor cursor) {
		return this.getTalkTime(cursor);
	}

	@Override
	protected GenericAdapter.CheckState getCheckState(final Cursor cursor) {
		final String id = CommonTools.getString(cursor, "PERSISTENTE_ID");
		// The persistent id becomes the tag that handleFavoriteCheck later casts back to a String.
		return new GenericAdapter.CheckState(PrivateDbDAO.INSTANCE.isFavoriteEntity(
				id,
				Talk.class), id);
	}

	@Override
	protected void handleFavoriteCheck(final Object checkTag, final boolean bState) {
		final String id = (String) checkTag;
		final IFavoritable fav = PublicDbDAO.INSTANCE.getTalkByPersistentId(id);
		// An id with no matching talk leaves all favorites unchanged.
		if (fav != null) {
			fav.setFavorite(bState);
		}

	}

	private String getTalkTime(final Cursor cursor) {
		String dateExpr;
		// Here formatDbDate receives the raw column string; its output must contain a space so
		// that index 1 exists after split.
		final String[] begin = CommonTools.formatDbDate(CommonTools.getString(cursor, "BEGINN")).split(" ");
		final String[] end = CommonTools.formatDbDate(CommonTools.getString(cursor, "ENDE")).split(" ");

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
			// Talks spanning different days show the start date and time, then the end date and
			// time, separated by spaces.
			dateExpr = begin[0] + ' ' + begin[1] + ' ' + end[0] + ' ' + end[1];
		}

		return dateExpr;
	}
}
