/*
 * Models a talk built from a database cursor or a Vortrag JSON object through the two getTalk
 * factories. Favorite and notified states are kept in the private database, both keyed by
 * persistentId, and are read on each call rather than stored in the object. Locations come from
 * the public database by the numeric talk id. Begin and end are kept as database strings, which
 * getBeginDate and getEndDate parse on demand.
 */
package de.teldatix.android.eyeguidecf.data.entities;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import de.teldatix.eyeguide.json.entities.Vortrag;
import org.json.JSONException;

import java.util.Date;
import java.util.List;

/**
 * Provides data structures for a talk.
 */
public class Talk implements INotesEntity, IFavoritable, ILocatable {

	public Talk(	final String id, 
					   	final String title, 
					   	final String begin, 
					   	final String end, 
					   	final String infoText, 
					   	final String location, 
					   	final String hallName, 
					   	final String standName,
					   	final String persistentId ) {
		this.id = id;
		// Pipes in the title become newlines; the title must not be null.
		this.title = title.replaceAll("\\|", "\n");
		this.begin = begin;
		this.end = end;
		this.infoText = infoText;
		this.location = location;
		this.standName = standName;
		this.hallName = hallName;
		this.persistentId = persistentId;
	}

	private final String id, title, begin, end, infoText, location, standName, hallName, persistentId;
	
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBegin() {
		return begin;
	}
	
	/**
	 * Parsing is delegated to CommonTools.getDbDate, so any failure surfaces as its checked
	 * Exception.
	 */
	public Date getBeginDate() throws Exception {
		return CommonTools.getDbDate(begin);
	}

	public String getEnd() {
		return end;
	}
	
	public Date getEndDate() throws Exception {
		return CommonTools.getDbDate(end);
	}

	public String getInfoText() {
		return infoText;
	}

	public String getLocation() {
		return location;
	}

	public String getHallName() {
		return hallName;
	}

	public String getStandName() {
		return standName;
	}

	@Override
	public void setFavorite(final boolean fav) {
		// Acts only when the stored state differs, so setting an existing favorite again does not
		// create a second row, which isFavorite would reject with an exception.
		if (this.isFavorite() != fav) {
			if (fav) {
				// Unlike Company and Product, no s_order value is written for talks.
				PrivateDbDAO.INSTANCE.executeRawStatement("INSERT INTO favorites (talk_id) VALUES("+DatabaseUtils.sqlEscapeString(String.valueOf(this.persistentId))+")");
			} else {
				PrivateDbDAO.INSTANCE.executeRawStatement("DELETE FROM favorites WHERE favorites.talk_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(this.persistentId)));
			}
		}
	}
	
	/**
	 * Returns whether the talk is marked as notified in the private database.
	 * @return true if notified, false otherwise
	 */
	public boolean isNotified() {
		return PrivateDbDAO.INSTANCE.isTalkNotified(this.persistentId);
	}
	
	/**
	 * Marks the talk as notified or not notified in the private database.
	 * @param notified true to mark as notified
	 */
	public void setNotified(final boolean notified) {
		PrivateDbDAO.INSTANCE.setTalkNotified(this.persistentId, notified);
	}

	/**
	 * One row means favorite and none means not; more than one throws SQLiteConstraintException.
	 */
	@Override
	public boolean isFavorite() {
		final long numberFavorites = PrivateDbDAO.INSTANCE.getCount("SELECT count(*) FROM favorites where favorites.talk_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(this.persistentId)));
		if (numberFavorites < 1) {
			return false;
		} else if (numberFavorites == 1) {
			return true;
		} else {
			throw new SQLiteConstraintException("Only one favorite per entity allowed");
		}
	}

	@Override
	public List<Stand> getLocations() {
		// The text id is parsed as an int, so an id that is not a decimal integer throws
		// NumberFormatException.
		return PublicDbDAO.INSTANCE.getStandsByTalkID(Integer.parseInt(this.id));
	}

	/**
	 * Generate a talk from a cursor from a database query.
	 * @param cursor
	 * @return Talk
	 */
	public static Talk getTalk(final Cursor cursor) {
		// Only INFO gets its pipes turned into "<br>" here; TITEL pipes become newlines in the
		// constructor.
		return new Talk( CommonTools.getString(cursor, "ID"), 
							  CommonTools.getString(cursor, "TITEL"), 
							  CommonTools.getString(cursor, "BEGINN"), 
							  CommonTools.getString(cursor, "ENDE"), 
							  CommonTools.getString(cursor, "INFO").replaceAll("\\|", "<br>"), 
							  CommonTools.getString(cursor, "ORT"), 
							  CommonTools.getString(cursor, "HALLE"), 
							  CommonTools.getString(cursor, "STAND"),
							  CommonTools.getString(cursor, "PERSISTENTE_ID" ));
	}
	
	/**
	 * Applies the same conversions as the cursor factory; getInfoText must not return null here,
	 * or replaceAll throws.
	 */
	public static Talk getTalk(final Vortrag vortrag) {
		return new Talk( vortrag.getId(),
						 vortrag.getTitle(),
						 vortrag.getBegin(),
						 vortrag.getEnd(),
						 vortrag.getInfoText().replaceAll("\\|", "<br>"),
						 vortrag.getLocation(),
						 vortrag.getHallName(),
						 vortrag.getStandName(),
						 vortrag.getPersistentId());
	}

	@Override
	public String getPersistentId() {
		return persistentId;
	}

	@Override
	public EyeGuideEntity asEyeGuideEntity() throws JSONException {
		// Only the persistentId is copied into the Vortrag.
		Vortrag vortrag = new Vortrag();
		vortrag.setPersistentId(this.persistentId);
		return vortrag;
	}
}
