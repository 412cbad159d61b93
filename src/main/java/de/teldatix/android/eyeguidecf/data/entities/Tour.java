/*
 * Holds one tour row read from a cursor and fetches related map data through the shared
 * PublicDbDAO instance. Hall element ids and map entities are queried on first request and cached
 * in the object; stand ids depend on a map id and are queried on every call.
 */
package de.teldatix.android.eyeguidecf.data.entities;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.util.List;

public class Tour {

	final private String id;
	final private String title;
	final private String bgColor;
	final private String fgColor;
	private int[] hallElementsIds;
	private MapEntity[] mapEntities;

	private Tour(String id, String title, String bgColor, String fgColor) {
		this.id = id;
		this.title = title;
		this.bgColor = bgColor;
		this.fgColor = fgColor;
		this.hallElementsIds = null;
		this.mapEntities = null;
	}

	public static Tour getTour(Cursor c) {
		return new Tour(
				CommonTools.getString(c, "ID"),
				CommonTools.getString(c, "TITEL"),
				CommonTools.getString(c, "BGCOLOR"),
				CommonTools.getString(c, "FGCOLOR")
			);
	}

	public String getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public String getBgColor() {
		return this.bgColor;
	}

	public String getFgColor() {
		return this.fgColor;
	}

	/**
	 * A null result from the DAO leaves the cache empty, so the next call queries again.
	 */
	public int[] getCorrespondingHallMapElementIds() {
		if (this.hallElementsIds == null)
			this.hallElementsIds = PublicDbDAO.INSTANCE.getHallMapElementsIdsByTourId(this.id);
		return this.hallElementsIds;		
	}

	/**
	 * Not cached, since the result differs per mapId.
	 */
	public List<String> getCorrespondingStands(String mapId) {
		return PublicDbDAO.INSTANCE.getStandIdsByMapIdAndTourId(mapId, this.id);
	}
	
	public MapEntity[] getCorrespondingMapEntities() {
		if (this.mapEntities == null)
			this.mapEntities = PublicDbDAO.INSTANCE.getMapEntitiesByTourId(this.id);
		return this.mapEntities;
	}

}
