/*
 * Describes one hall map, with its id, hall name, size and link, created from a database row by
 * getMap. Geographic bounds are fetched lazily from the public database the first time
 * getGeoBounds is called and then kept on the instance.
 */
package de.teldatix.android.eyeguidecf.data.entities;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.graphics.GeoBounds;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import org.json.JSONException;

/**
 * Provides data structures for hall maps.
 */
public class MapEntity implements IFnCEntity {

	private final String id, hallName, link, lageplanverweis;
	private final float width, height;
	private GeoBounds geoBounds;

	/**
	 * width and height are unboxed to float, so a null Integer here throws a NullPointerException.
	 */
	public MapEntity( final String id, final String hallName, final Integer width, final Integer height, final String link, final String lageplanverweis ) {
		this.id = id;
		this.hallName = hallName;
		this.width = width.floatValue();
		this.height = height.floatValue();
		this.link = link;
		this.lageplanverweis = lageplanverweis;
		this.geoBounds = null;
	}
	
	public String getId() {
		return id;
	}
	
	public String getHallName() {
		return hallName;
	}
	
	public float getWidth() {
		return width;
	}
	
	public float getHeight() {
		return height;
	}
	
	public String getLink() {
		return link;
	}
	
	/**
	 * Generates a map instance from a cursor from a database query.
	 * @param cursor
	 * @return MapEntity
	 */
	public static MapEntity getMap( final Cursor cursor ) {
		final String id = cursor.getString( cursor.getColumnIndex( "ID" ) );
		final String name = cursor.getString( cursor.getColumnIndex( "NAME" ) );
		final Integer w = cursor.getInt( cursor.getColumnIndex( "W" ) );
		final Integer h = cursor.getInt( cursor.getColumnIndex( "H" ) );
		final String lageplanverweis = cursor.getString( cursor.getColumnIndex( "LAGEPLANVERWEIS" ) );
		// The LAGEPLANVERWEIS value is passed both as link and as lageplanverweis, so getGeoBounds
		// looks up bounds by that value.
		return new MapEntity( id, name, w, h, lageplanverweis, lageplanverweis );
	}

	@Override
	public String getPersistentId() {
		return getId();
	}

	@Override
	public String getTitle() {
		return getHallName();
	}

	/**
	 * Returns null, so callers converting entities must handle a map that has no EyeGuideEntity
	 * form.
	 */
	@Override
	public EyeGuideEntity asEyeGuideEntity() throws JSONException {
		return null;
	}
	
	public GeoBounds getGeoBounds() {
		// If the lookup returns null, the field stays null and the next call queries again.
		if (this.geoBounds == null) {
			this.geoBounds = PublicDbDAO.INSTANCE.getGeoBoundsByHallLink(this.link);
		} 
		return this.geoBounds;
	}
	
	public String getLageplanverweis() {
		return lageplanverweis;
	}
}
