package de.teldatix.android.eyeguidecf.data.entities;

/**
 * The implementations shown key favorites by persistent id and treat more than one matching row as
 * an error.
 */
public interface IFavoritable {

	/**
	 * Sets an object favorite or non-favorite. If favorite the object gets persisted in the SqliteDB favorites table.
	 * If non-favorite the object gets deleted in favorites table - object is listed as favorite.
	 * @param fav true for favorite
	 */
	public abstract void setFavorite(final boolean fav);

	/**
	 * Returns whether an object is listed as favorite in SQLite DB favorites table or not.
	 * @return true if favorite, false if not
	 */
	public abstract boolean isFavorite();
}
