/*
 * Models a product as an immutable value read from a database cursor by getProduct. Like Company,
 * its favorite state lives in the private database's favorites table, keyed by persistentId in the
 * product_id column, and is read on every isFavorite call. Equality and hashing use persistentId
 * only. Stand locations are not resolved for products, and getLocations returns an empty list.
 */
package de.teldatix.android.eyeguidecf.data.entities;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import de.teldatix.eyeguide.json.entities.Produkt;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a data structure for a product. 
 */
public class Product implements INotesEntity, IFavoritable, ILocatable {
	private final String id, title, hallName, standName, info, companyId, persistentId, logo, web, s_order;
	
	public Product(final String id, final String title, final String hallName, final String standName, final String info, final String companyId, final String persistentId, final String logo, final String web, final String s_order) {
		this.id = id;
		// Pipes in the title become newlines, e.g. "A|B" becomes "A\nB"; a null title throws a
		// NullPointerException.
		this.title = title.replaceAll("\\|", "\n");
		this.hallName = hallName;
		this.standName = standName;
		this.info = info;
		this.companyId = companyId;
		this.persistentId = persistentId;
		this.logo = logo;
		this.web = web;
		this.s_order = s_order;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getHallName() {
		return hallName;
	}
	
	public String getStandName() {
		return standName;
	}
	
	public String getInfo() {
		return info;
	}
	
	@Override
	public void setFavorite(final boolean fav) {
		// As Company and Talk: an existing favourite is not inserted again (UNIQUE product_id).
		if (fav && !this.isFavorite()) {
			// The product's own s_order value is stored alongside its persistentId. String.valueOf
			// turns a null into the text "null" before escaping.
			PrivateDbDAO.INSTANCE.executeRawStatement("INSERT INTO favorites (product_id,s_order) VALUES(" + DatabaseUtils.sqlEscapeString(String.valueOf(this.persistentId)) + "," + DatabaseUtils.sqlEscapeString(String.valueOf(this.s_order)) + ")");
		} else if (!fav) {
			// Removal runs whenever fav is false, whether or not a row exists; deleting a missing
			// row affects nothing.
			PrivateDbDAO.INSTANCE.executeRawStatement("DELETE FROM favorites WHERE favorites.product_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.persistentId)));
		}
	}

	/**
	 * Zero rows means false and one means true. Two or more throw SQLiteConstraintException, so
	 * callers see duplicates as an error rather than as a favorite.
	 */
	@Override
	public boolean isFavorite() {
		final long numberFavorites = PrivateDbDAO.INSTANCE.getCount("SELECT count(*) FROM favorites where favorites.product_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(this.persistentId)));
		if (numberFavorites < 1) {
			return false;
		} else if (numberFavorites == 1) {
			return true;
		} else {
			throw new SQLiteConstraintException("Only one favorite per entity allowed");
		}
	}

	/**
	 * Not supported for Products yet.
	 */
	@Override
	public List<Stand> getLocations() {
		// Returns a new empty list on each call, so callers can add to it without affecting
		// anything else.
		return new ArrayList<Stand>();
	}


	
	/**
	 * Generate a product from a cursor from a database query.  
	 * @param cursor
	 * @return Product
	 */
	public static Product getProduct(final Cursor cursor) {
		// Maps the named columns to constructor arguments in order; only INFO has its pipes turned
		// into "<br>" here.
		return new Product(	CommonTools.getString(cursor, "ID"), 
				   			CommonTools.getString(cursor, "TITEL"), 
				   			CommonTools.getString(cursor, "HALLE"),
				   			CommonTools.getString(cursor, "STAND"), 
				   			CommonTools.getString(cursor, "INFO").replaceAll("\\|", "<br>"),
				   			CommonTools.getString(cursor, "FIRMA_ID"),
				   			CommonTools.getString(cursor, "PERSISTENTE_ID"),
				   			CommonTools.getString(cursor, "LOGO"),
				   			CommonTools.getString(cursor, "WEB"),
				   			CommonTools.getString(cursor, "S_ORDER"));
	}

	public String getCompanyId() {
		return companyId;
	}

	@Override
	public String getPersistentId() {
		return persistentId;
	}

	/**
	 * Only persistentId is carried over to the Produkt.
	 */
	@Override
	public EyeGuideEntity asEyeGuideEntity() throws JSONException {
		Produkt produkt = new Produkt();
		produkt.setPersistentId(this.persistentId);
		return produkt;
	}

	public String getLogo() {
		return logo;
	}
	
	public String getWeb() {
		return web;
	}

	public String getS_order() {
		return s_order;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Product other = (Product) obj;
		// Compares persistentId only and treats two null ids as equal.
		if (persistentId == null) {
			if (other.persistentId != null) {
				return false;
			}
		} else if (!persistentId.equals(other.persistentId)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Computes 43 * 7 plus the hash of persistentId, so a null id gives 301; this is
		// consistent with equals, which also compares persistentId only.
		final int prime = 43;
		int result = 7;
		result = prime * result + ((persistentId == null) ? 0 : persistentId.hashCode());
		return result;
	}
	
	
}
