/*
 * Represents a hall stand read from a cursor by getStand, with hall and name joined by toString,
 * e.g. "Hall 3 A12". Whether the stand hosts companies or talks is asked of the public database on
 * first use and then cached on the instance.
 */
package de.teldatix.android.eyeguidecf.data.entities;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.util.CommonTools;

/**
 * Represents a hall stand cursor from a database query.
 */
public class Stand {

	private final Integer id; 
	private final String hallName, name;
	/**
	 * null means not yet queried. Once set, the value is kept for the object's lifetime, so later
	 * database changes are not seen.
	 */
	private Boolean hasCompanies, hasTalks;
	
	public Stand(final Integer id, final String hallName, final String name) {
		this.id = id;
		this.hallName = hallName;
		this.name = name;
		this.hasCompanies = null;
		this.hasTalks = null;
	}
	
	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getHall() {
		return hallName;
	}
	
	public String toString() {
		return this.hallName + " " + this.name;
	}
	
	public static Stand getStand(final Cursor cursor) {
		return new Stand(CommonTools.getInteger(cursor, "ID"), CommonTools.getString(cursor, "HALLE"), CommonTools.getString(cursor, "NAME"));
	}
	
	public boolean hasCompanies() {
		if (this.hasCompanies == null) {
			// id must not be null here, since it is converted with toString for the lookup.
			this.hasCompanies = PublicDbDAO.INSTANCE.hasCompaniesOnStand(this.id.toString());
		}
		return hasCompanies;
	}
	
	public boolean hasTalks() {
		if (this.hasTalks == null) {
			this.hasTalks = PublicDbDAO.INSTANCE.hasTalksOnStand(this.id.toString());
		}
		return hasTalks;
	}
}
