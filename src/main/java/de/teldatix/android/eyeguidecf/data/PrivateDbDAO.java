package de.teldatix.android.eyeguidecf.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.Favorite;
import de.teldatix.android.eyeguidecf.data.entities.IFnCEntity;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Enum singleton. Every caller shares the one database handle stored in INSTANCE.
 */
public enum PrivateDbDAO {

	INSTANCE;

	/**
	 * Null until assignDataBase is called. The helper methods check this field, and whether the
	 * database is open, before touching SQLite.
	 */
	SQLiteDatabase privateDB = null;

	/** Assigns a new data base to the object */
	public void assignDataBase(SQLiteDatabase db) {
		// Replaces the handle for every caller of INSTANCE. The previous database is not closed
		// here.
		privateDB = db;
	}

	/**
	 * Returns a cursor with all favorite databaseentries in the database
	 */
	public Cursor getFavorites() {
		String sql = "SELECT * FROM favorites";
		return executeRawQuery(sql);
	}

	/**
	 * Companies come first, in s_order, then talks, then products. Each list keeps its own query
	 * order.
	 */
	public List<IFnCEntity> getFavoriteEntities() {
		List<IFnCEntity> result = new ArrayList<IFnCEntity>();
		
		result.addAll(getFavoriteCompanyEntities());
		result.addAll(getFavoriteTalkEntities());
		result.addAll(getFavoriteProductEntities());
		
		return result;
	}

	public List <Company> getFavoriteCompanyEntities() {
		List<Company> result = new ArrayList<Company>();

		Cursor c = getFavoriteCompanyIds();

		while (c.moveToNext()) {
			// Each favorite company id is looked up in the public database. The result is added as
			// is.
			result.add(PublicDbDAO.INSTANCE.getCompanyByPersistentId(c
					.getString(c.getColumnIndex("company_id"))));
		}
		c.close();

		return result;
	}

	/** Returns a favorite entry by its fav entry id */
	public Favorite getFavoriteById(Integer id) {
		String sql = "SELECT * FROM favorites WHERE favorites.id = " + id;
		Cursor c = executeRawQuery(sql);

		// More than one row for an id is a constraint violation and throws. No row yields null.
		if (c.getCount() > 1) {
			c.close();
			throw new SQLiteConstraintException(
					"Duplicate id in favorites table (ID: " + id + ")");
		}
		
		Favorite favorite;
		if (c.moveToFirst()) {
			favorite = Favorite.getFavorite(c);
			c.close();
		} else {
			c.close();
			favorite = null;
		}

		return favorite;
	}

	/** Returns a cursor with data base ids of all favorite companies */
	public Cursor getFavoriteCompanyIds() {
		// "> -1" keeps only rows that reference a company. -1 marks the column as unused in that
		// row. Rows are ordered by s_order.
		String sql = new StringBuilder("SELECT ").append("favorites")
				.append(".").append("company_id").append(" FROM ")
				.append("favorites").append(" WHERE ")
				.append("favorites").append(".")
				.append("company_id").append(" > -1 ORDER BY ")
				.append("favorites").append(".").append("s_order")
				.toString();

		return executeRawQuery(sql);
	}

	/**
	 * Returns the query for all camapnies to which the favorites reference to
	 */
	public String getFavoriteCompaniesQuery() {
		Cursor cursor = getFavoriteCompanyIds();

		if (cursor != null && cursor.getCount() > 0) {
			StringBuilder sb = new StringBuilder(
					"select ")
					.append("firmen")
					.append(".").append("PERSISTENTE_ID").append(" AS _id, ")
					.append("firmen").append(".").append("PERSISTENTE_ID").append(" AS ")
					.append("company_id").append(", ")
					.append("firmen").append(".").append("NAME").append(" AS title, ")
					.append("firmen").append(".").append("S_ORDER").append(" AS ")
					.append("s_order").append(", ").append("firmen").append(".")
					.append("HALLE").append(", ")
					.append("firmen").append(".").append("STAND")
					.append(" from ").append("firmen")
					.append(" where ")
					.append("firmen").append(".").append("PERSISTENTE_ID")
					.append(" in (");

			// The cursor holds at least one row here. Each id is followed by a comma, except the
			// last, which closes the list. Example: ids 12 and 7 give "... in (12,7)".
			while (cursor.moveToNext()) {
				sb.append(CommonTools.getString(cursor,
						"company_id"));

				if (cursor.isLast()) {
					sb.append(')');
				} else {
					sb.append(',');
				}
			}

			cursor.close();
			return sb.toString();
		}

		if (cursor != null) {
			cursor.close();
		}

		// An empty string means there are no favorites, or no open database. Callers must treat ""
		// as "no query" rather than running it.
		return "";
	}

	/**
	 * Return the SQL statement to query the talks associated with favorite
	 * talks.
	 */
	public String getFavoriteEventsQuery() {
		Cursor cursor = getFavoriteTalks();

		if (cursor != null && cursor.getCount() > 0) {
			StringBuilder sb = new StringBuilder(
					"select ").append("vortraege").append(".")
					.append("PERSISTENTE_ID").append(" AS _id, ")
					.append("vortraege").append(".").append("PERSISTENTE_ID").append(" AS ")
					.append("event_id").append(", ")
					.append("vortraege").append(".").append("TITEL")
					.append(" AS title, ")
					.append("vortraege").append(".").append("S_ORDER").append(" AS ").append("s_order")
					.append(", ")
					.append("vortraege").append(".").append("BEGINN").append(" as ").append("beginn")
					.append(", ")
					.append("vortraege").append(".").append("ENDE").append(" as ").append("ende")
					.append(" from ").append("vortraege").append(" where ")
					.append("vortraege").append(".").append("PERSISTENTE_ID").append(" in (");
			
			while (cursor.moveToNext()) {
				sb.append(CommonTools.getString(cursor, "talk_id"));

				if (cursor.isLast()) {
					sb.append(')');
				} else {
					sb.append(',');
				}
			}

			cursor.close();
			return sb.toString();
		}

		if (cursor != null) {
			cursor.close();
		}

		return "";
	}

	/** Return an SQL statement to query for the companies of the favorite products */
	public String getCompaniesForFavoriteProductsQuery() {
		Cursor cursor = getFavoriteProducts();

		if (cursor != null && cursor.getCount() > 0) {
			// The persistent id is exposed as _id because Android CursorAdapter requires a column
			// with that name.
			StringBuilder sb = new StringBuilder(
					"select ").append("firmen").append(".")
					.append("PERSISTENTE_ID").append(" AS _id, ")
					.append("firmen").append(".").append("ID").append(" AS ")
					.append("company_product_id").append(", ")
					.append("firmen").append(".").append("NAME")
					.append(" AS title, ")
					.append("firmen").append(".").append("S_ORDER").append(" AS ").append("s_order")
					.append(", ")
					.append("firmen").append(".").append("HALLE").append(", ")
					.append("firmen").append(".").append("STAND")
					.append(" from ").append("firmen").append(" WHERE ")
					.append("firmen").append(".").append("ID")
					.append(" IN (SELECT ").append("produkte").append(".").append("FIRMA_ID")
					.append(" FROM ").append("produkte").append(" WHERE ")
					.append("produkte").append(".").append("PERSISTENTE_ID")
					.append(" IN(");
			
			while (cursor.moveToNext()) {
				// The value is the favorite's product_id. The subquery maps product ids to their
				// FIRMA_ID, which is matched against firmen.ID.
				String productId = CommonTools.getString(cursor, "product_id");

				sb.append(productId);
				
				if (cursor.isLast()) {
					// Two parentheses close both the inner "IN(" list and the "IN (SELECT"
					// subquery.
					sb.append("))");
				} else {
					sb.append(',');
				}
			}

			cursor.close();
			return sb.toString();
		}

		if (cursor != null) {
			cursor.close();
		}

		return "";
	}
	
	/** 
	 * Returns a cursor with data base ids of all companies which have notes
	 */
	public Cursor getCompaniesWithNotes() {
		String sql = new StringBuilder()
				.append("SELECT ").append("notes")
				.append(".").append("company_id").append(" FROM ")
				.append("notes").append(" WHERE ")
				.append("notes").append(".")
				.append("company_id").append(" > -1")
				.toString();

		return executeRawQuery(sql);
	}
	
	/**
	 * Returns a cursor with data base ids of all companies which have picture
	 * notes
	 */
	public Cursor getCompaniesWithPictureNotes() {
		// GROUP BY yields each company once, even when it has several picture notes.
		String sql = new StringBuilder()
		.append("SELECT ").append("company_id")
		.append(" FROM ").append("picnotes")
		.append(" WHERE ")
		.append("company_id").append(" > -1")
		.append(" GROUP BY company_id")
		.toString();

		return executeRawQuery(sql);
	}

	/** Return the text note for a given entity. null if there is none  */
	public String getTextNote(INotesEntity e) {
		Cursor c = getTextNoteCursor(e);

		String r = null;
		if (c.moveToFirst()) {
			r = CommonTools.getString(c, "note");
		}
		c.close();

		// An empty stored note counts as no note. This matches setTextNote, which deletes instead
		// of storing an empty string.
		if (r != null && r.length() == 0) {
			r = null;
		}

		return r;
	}

	/**
	 * Returns the cursor pointing to all note entries for the given entity.
	 * Independent of company, event or product note.
	 * 
	 * @param entity
	 *            : entity whose notes are queried
	 * @return Returns a cursor object.
	 */
	private Cursor getTextNoteCursor(INotesEntity entity) {
		Cursor cursor;

		// The persistent id is written into the SQL text, not bound. Any other type of entity
		// throws below.
		if (entity instanceof Company) {
			cursor = executeRawQuery(new StringBuilder()
					.append("SELECT * FROM ")
					.append("notes")
					.append(" WHERE ")
					.append("company_id")
					.append(" = ")
					.append(entity.getPersistentId())
					.toString());
		} else if (entity instanceof Talk) {
			cursor = executeRawQuery(new StringBuilder()
					.append("SELECT * FROM ")
					.append("notes")
					.append(" WHERE ")
					.append("event_id")
					.append(" = ")
					.append(entity.getPersistentId())
					.toString());
		} else if (entity instanceof Product) {
			cursor = executeRawQuery(new StringBuilder()
					.append("SELECT * FROM ")
					.append("notes")
					.append(" WHERE ")
					.append("product_id")
					.append(" = ")
					.append(entity.getPersistentId())
					.toString());
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}

		return cursor;
	}

	/** Returns true if a text note for the given entity is present */
	public boolean hasTextNote(INotesEntity e) {
		boolean result;

		if (e instanceof Company) {
			String queryString = new StringBuilder()
					.append("SELECT COUNT(")
					.append("notes")
					.append(".")
					.append("note")
					.append(") FROM ")
					.append("notes")
					.append(" WHERE ")
					.append("notes")
					.append(".")
					.append("company_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			result = getCount(queryString) > 0L;
		} else if (e instanceof Talk) {
			String queryString = new StringBuilder()
					.append("SELECT COUNT(")
					.append("notes")
					.append(".")
					.append("note")
					.append(") FROM ")
					.append("notes")
					.append(" WHERE ")
					.append("notes")
					.append(".")
					.append("event_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			result = getCount(queryString) > 0L;
		} else if (e instanceof Product) {
			String queryString = new StringBuilder()
					.append("SELECT COUNT(")
					.append("notes")
					.append(".")
					.append("note")
					.append(") FROM ")
					.append("notes")
					.append(" WHERE ")
					.append("notes")
					.append(".")
					.append("product_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			result = getCount(queryString) > 0L;
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}

		return result;
	}

	/**
	 * Deletes the company, event or product note for the given entity depending
	 * on its type
	 */
	private void deleteTextNote(INotesEntity e) {
		if (e instanceof Company) {
			String queryString = new StringBuilder()
					.append("DELETE FROM ")
					.append("notes")
					.append(" WHERE ")
					.append("notes")
					.append(".")
					.append("company_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			executeRawStatement(queryString);
		} else if (e instanceof Talk) {
			String queryString = new StringBuilder()
					.append("DELETE FROM ")
					.append("notes")
					.append(" WHERE ")
					.append("notes")
					.append(".")
					.append("event_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			executeRawStatement(queryString);
		} else if (e instanceof Product) {
			String queryString = new StringBuilder()
					.append("DELETE FROM ")
					.append("notes")
					.append(" WHERE ")
					.append("notes")
					.append(".")
					.append("product_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			executeRawStatement(queryString);
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}
	}

	/**
	 * Sets a text note for a given entity.
	 * 
	 * @param text
	 *            Note text. Passing null or an empty string will delete an
	 *            existing entry
	 * @param entity
	 *            Entity for which the text note is set
	 */
	public void setTextNote(String text, INotesEntity entity) {
		// Null or empty text removes the entity's note row rather than storing an empty value.
		if (text == null || text.length() == 0) {
			deleteTextNote(entity);
		} else {
			addTextNote(text, entity);
		}
	}

	/** Adds or updates a text note dependent on the requested type of entity */
	private void addTextNote(String text, INotesEntity e) {
		// Whether the note is updated or inserted depends on hasTextNote. An update rewrites every
		// notes row for this entity.
		boolean update = hasTextNote(e);

		if (update) {
			updateTextNote(text, e);
		} else {
			insertTextNote(text, e);
		}
	}

	/** Updates a text note dependent on the requested type of entity */
	private void updateTextNote(String text, INotesEntity e) {

		if (e instanceof Company) {
			String queryString = new StringBuilder()
					.append("UPDATE ")
					.append("notes")
					.append(" SET ")
					.append("note")
					.append(" = ? WHERE ")
					.append("notes")
					.append(".")
					.append("company_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			// The note text is bound as a parameter. The entity id is written into the SQL text.
			executeRawStatement(queryString, new String[] { text });
		} else if (e instanceof Talk) {
			String queryString = new StringBuilder()
					.append("UPDATE ")
					.append("notes")
					.append(" SET ")
					.append("note")
					.append(" = ? WHERE ")
					.append("notes")
					.append(".")
					.append("event_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			executeRawStatement(queryString, new String[] { text });
		} else if (e instanceof Product) {
			String queryString = new StringBuilder()
					.append("UPDATE ")
					.append("notes")
					.append(" SET ")
					.append("note")
					.append(" = ? WHERE ")
					.append("notes")
					.append(".")
					.append("product_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			executeRawStatement(queryString, new String[] { text });
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}
	}

	/** Inserts a text note dependent on the type of entity */
	private void insertTextNote(String text, INotesEntity e) {

		if (e instanceof Company) {
			String queryString = new StringBuilder()
					.append("INSERT INTO ")
					.append("notes")
					.append(" (")
					.append("company_id")
					.append(", ")
					.append("note")
					.append(") VALUES(")
					.append(e.getPersistentId())
					.append(",?)")
					.toString();

			executeRawStatement(queryString, new String[] { text });
		} else if (e instanceof Talk) {
			String queryString = new StringBuilder()
					.append("INSERT INTO ")
					.append("notes")
					.append(" (")
					.append("event_id")
					.append(", ")
					.append("note")
					.append(") VALUES(")
					.append(e.getPersistentId())
					.append(",?)")
					.toString();

			executeRawStatement(queryString, new String[] { text });
		} else if (e instanceof Product) {
			String queryString = new StringBuilder()
					.append("INSERT INTO ")
					.append("notes")
					.append(" (")
					.append("product_id")
					.append(", ")
					.append("note")
					.append(") VALUES(")
					.append(e.getPersistentId())
					.append(",?)")
					.toString();

			executeRawStatement(queryString, new String[] { text });
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}
	}

	/** Add a picture note to the database */
	public void addPictureNote(String path, INotesEntity e) {

		if (e instanceof Company) {
			String queryString = new StringBuilder()
					.append("INSERT INTO ")
					.append("picnotes")
					.append(" (")
					.append("company_id")
					.append(", ")
					.append("file")
					.append(") VALUES(")
					.append(e.getPersistentId())
					.append(",?)")
					.toString();

			// String.valueOf turns a null path into the text "null". Android's bindString throws
			// on null.
			executeRawStatement(queryString, new String[] { String.valueOf(path) });
		} else if (e instanceof Talk) {
			String queryString = new StringBuilder()
					.append("INSERT INTO ")
					.append("picnotes")
					.append(" (")
					.append("event_id")
					.append(", ")
					.append("file")
					.append(") VALUES(")
					.append(e.getPersistentId())
					.append(",?)")
					.toString();

			executeRawStatement(queryString, new String[] { String.valueOf(path) });
		} else if (e instanceof Product) {
			String queryString = new StringBuilder()
					.append("INSERT INTO ")
					.append("picnotes")
					.append(" (")
					.append("product_id")
					.append(", ")
					.append("file")
					.append(") VALUES(")
					.append(e.getPersistentId())
					.append(",?)")
					.toString();

			executeRawStatement(queryString, new String[] { String.valueOf(path) });
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}
	}

	/** Deletes a picture note from the database */
	public void deletePictureNote(String path, INotesEntity e) {

		if (e instanceof Company) {
			String queryString = new StringBuilder()
					.append("DELETE FROM ")
					.append("picnotes")
					.append(" WHERE ")
					.append("picnotes")
					.append(".")
					.append("company_id")
					.append(" = ")
					.append(e.getPersistentId())
					.append(" AND ")
					.append("picnotes")
					.append(".")
					.append("file")
					.append(" = ?")
					.toString();

			executeRawStatement(queryString, new String[] { String.valueOf(path) });
		} else if (e instanceof Talk) {
			String queryString = new StringBuilder()
					.append("DELETE FROM ")
					.append("picnotes")
					.append(" WHERE ")
					.append("picnotes")
					.append(".")
					.append("event_id")
					.append(" = ")
					.append(e.getPersistentId())
					.append(" AND ")
					.append("picnotes")
					.append(".")
					.append("file")
					.append(" = ?")
					.toString();

			executeRawStatement(queryString, new String[] { String.valueOf(path) });
		} else if (e instanceof Product) {
			String queryString = new StringBuilder()
					.append("DELETE FROM ")
					.append("picnotes")
					.append(" WHERE ")
					.append("picnotes")
					.append(".")
					.append("product_id")
					.append(" = ")
					.append(e.getPersistentId())
					.append(" AND ")
					.append("picnotes")
					.append(".")
					.append("file")
					.append(" = ?")
					.toString();

			executeRawStatement(queryString, new String[] { String.valueOf(path) });
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}
	}

	/**
	 * Returns true if the given entity has a picture note and false otherwise
	 */
	public boolean hasPictureNotes(INotesEntity e) {
		boolean result;

		if (e instanceof Company) {
			String queryString = new StringBuilder()
					.append("SELECT COUNT(")
					.append("picnotes")
					.append(".")
					.append("file")
					.append(") FROM ")
					.append("picnotes")
					.append(" WHERE ")
					.append("picnotes")
					.append(".")
					.append("company_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			result = getCount(queryString) > 0L;
		} else if (e instanceof Talk) {
			String queryString = new StringBuilder()
					.append("SELECT COUNT(")
					.append("picnotes")
					.append(".")
					.append("file")
					.append(") FROM ")
					.append("picnotes")
					.append(" WHERE ")
					.append("picnotes")
					.append(".")
					.append("event_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			result = getCount(queryString) > 0L;
		} else if (e instanceof Product) {
			String queryString = new StringBuilder()
					.append("SELECT COUNT(")
					.append("picnotes")
					.append(".")
					.append("file")
					.append(") FROM ")
					.append("picnotes")
					.append(" WHERE ")
					.append("picnotes")
					.append(".")
					.append("product_id")
					.append(" = ")
					.append(e.getPersistentId())
					.toString();

			result = getCount(queryString) > 0L;
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}

		return result;
	}

	/** Returns an array with all picture note paths of a given entity */
	public String[] getPictureNotes(INotesEntity e) {
		// An entity without picture notes yields an empty array, never null.
		String[] r = new String[0];

		Cursor c = getPicNoteCursor(e);

		if (c.moveToFirst()) {
			int cnt = c.getCount();
			r = new String[cnt];

			// The array is sized from getCount, so exactly cnt paths are read, in cursor order.
			for (int i = 0; i < cnt; i++) {
				r[i] = CommonTools.getString(c, "file");
				c.moveToNext();
			}
		}
		c.close();

		return r;
	}

	/**
	 * Returns the cursor pointing to all picture note entries for the given
	 * entity. Independent of company, event or product note.
	 * 
	 * @param entity
	 *            : entity whose picture notes are queried
	 * @return Returns a cursor object.
	 */
	private Cursor getPicNoteCursor(INotesEntity entity) {
		Cursor cursor;

		if (entity instanceof Company) {
			cursor = executeRawQuery(new StringBuilder()
					.append("SELECT * FROM ").append("picnotes")
					.append(" WHERE ").append("company_id").append(" = ")
					.append(entity.getPersistentId()).toString());
		} else if (entity instanceof Talk) {
			cursor = executeRawQuery(new StringBuilder()
					.append("SELECT * FROM ").append("picnotes")
					.append(" WHERE ").append("event_id").append(" = ")
					.append(entity.getPersistentId()).toString());
		} else if (entity instanceof Product) {
			cursor = executeRawQuery(new StringBuilder()
					.append("SELECT * FROM ").append("picnotes")
					.append(" WHERE ").append("product_id").append(" = ")
					.append(entity.getPersistentId()).toString());
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}

		return cursor;
	}

	/** Returns all ids of companies which have text notes */
	private List<Integer> getAllCompanyIdsForTextNotes() {
		List<Integer> result = new ArrayList<Integer>();

		String queryString = new StringBuilder().append("SELECT DISTINCT ")
				.append("company_id").append(" FROM ")
				.append("notes").toString();

		Cursor c = executeRawQuery(queryString);

		while (c.moveToNext()) {
			result.add(CommonTools.getInteger(c, "company_id"));
		}

		c.close();

		return result;
	}

	/** Returns all ids of companies which have picture notes */
	private List<Integer> getAllCompanyIdsForPicNotes() {
		List<Integer> result = new ArrayList<Integer>();

		String queryString = new StringBuilder().append("SELECT DISTINCT ")
				.append("company_id").append(" FROM ")
				.append("picnotes").toString();

		Cursor c = executeRawQuery(queryString);

		while (c.moveToNext()) {
			result.add(CommonTools.getInteger(c, "company_id"));
		}

		c.close();

		return result;
	}

	/** Returns all ids of talks which have text notes */
	private List<Integer> getAllEventIdsForTextNotes() {
		List<Integer> result = new ArrayList<Integer>();

		String queryString = new StringBuilder().append("SELECT DISTINCT ")
				.append("event_id").append(" FROM ")
				.append("notes").toString();

		Cursor c = executeRawQuery(queryString);

		while (c.moveToNext()) {
			result.add(CommonTools.getInteger(c, "event_id"));
		}

		c.close();

		return result;
	}

	/** Returns all ids of talks which have picture notes */
	private List<Integer> getAllEventIdsForPicNotes() {
		List<Integer> result = new ArrayList<Integer>();

		String queryString = new StringBuilder().append("SELECT DISTINCT ")
				.append("event_id").append(" FROM ")
				.append("picnotes").toString();

		Cursor c = executeRawQuery(queryString);

		while (c.moveToNext()) {
			result.add(CommonTools.getInteger(c, "event_id"));
		}

		c.close();

		return result;
	}

	private List<Integer> getAllProductIdsForTextNotes() {
		List<Integer> result = new ArrayList<Integer>();

		String queryString = new StringBuilder().append("SELECT DISTINCT ")
				.append("product_id").append(" FROM ")
				.append("notes").toString();

		Cursor c = executeRawQuery(queryString);

		while (c.moveToNext()) {
			result.add(CommonTools.getInteger(c, "product_id"));
		}

		c.close();

		return result;
	}

	private List<Integer> getAllProductIdsForPicNotes() {
		List<Integer> result = new ArrayList<Integer>();

		String queryString = new StringBuilder().append("SELECT DISTINCT ")
				.append("product_id").append(" FROM ")
				.append("picnotes").toString();

		Cursor c = executeRawQuery(queryString);

		while (c.moveToNext()) {
			result.add(CommonTools.getInteger(c, "product_id"));
		}

		c.close();

		return result;
	}

	/** Returns all ids of companies which have notes */
	public Set<Integer> getAllCompanyIdsForNotes() {
		// Union of text and picture notes. An id with both kinds of note appears once.
		Set<Integer> result = new HashSet<Integer>();

		result.addAll(getAllCompanyIdsForTextNotes());
		result.addAll(getAllCompanyIdsForPicNotes());

		return result;
	}

	/** Returns all ids of talks which have notes */
	public Set<Integer> getAllEventIdsForNotes() {
		Set<Integer> result = new HashSet<Integer>();

		result.addAll(getAllEventIdsForTextNotes());
		result.addAll(getAllEventIdsForPicNotes());

		return result;
	}

	/** Returns all ids of products which have notes */
	public Set<Integer> getAllProductIdsForNotes() {
		Set<Integer> result = new HashSet<Integer>();

		result.addAll(getAllProductIdsForTextNotes());
		result.addAll(getAllProductIdsForPicNotes());

		return result;
	}

	/**
	 * Retrieves if a talk with a particular id has been marked as been
	 * notified
	 * 
	 * @param id
	 *            id of talk
	 * @return true if talk has been notified
	 */
	public boolean isTalkNotified(String id) {
		boolean r = false;

		String sql = new StringBuilder()
				.append("SELECT ")
				.append("notified")
				.append(" FROM ")
				.append("favorites")
				.append(" WHERE ")
				.append("talk_id")
				.append(" = ")
				.append(id)
				.toString();

		Cursor c = executeRawQuery(sql);
		if (c.moveToFirst()) {
			String n = CommonTools.getString(c, "notified");
			// notified is stored as the text '1' or '0'. Only the first matching favorite row is
			// read, and a missing row reads as false.
			if (n != null && n.equalsIgnoreCase("1")) {
				r = true;
			}
		}
		c.close();

		return r;
	}

	public void setTalkNotified(String id, boolean b) {
		// Only existing talk favorites are updated. No row is created for a talk that is not a
		// favorite.
		if (isFavoriteEntity(id, Talk.class)) {
			executeRawStatement(new StringBuilder()
					.append("UPDATE ")
					.append("favorites")
					.append(" SET ")
					.append("notified")
					.append(" = '")
					.append(b ? "1" : "0")
					.append("' WHERE ")
					.append("talk_id")
					.append(" = ")
					.append(id)
					.toString());
		}
	}

	/** Returns a cursor with data base ids of all favorite talks */
	public Cursor getFavoriteTalks() {
		// Unlike the company query, no ordering is applied here, so talks come back in database
		// order.
		String sql = new StringBuilder("SELECT ").append("favorites")
				.append(".").append("talk_id").append(" FROM ")
				.append("favorites").append("  WHERE ")
				.append("favorites").append(".").append("talk_id")
				.append(" > -1").toString();

		return executeRawQuery(sql);
	}

	/** Returns a cursor with data base ids of all favorite products */
	public Cursor getFavoriteProducts() {
		// s_order is selected alongside the id. The rows are not sorted by it here.
		String sql = new StringBuilder("SELECT ").append("favorites")
				.append(".").append("product_id").append(", ")
				.append("favorites").append(".").append("s_order")
				.append(" FROM ").append("favorites").append("  WHERE ")
				.append("favorites").append(".")
				.append("product_id").append(" > -1").toString();

		return executeRawQuery(sql);
	}

	/**
	 * Determines if the entity given by id and type is part of the favorites
	 * list
	 * 
	 * @param entityId
	 *            the entity id
	 * @param entityType
	 *            the data base entity type. Needs to be company.class,
	 *            talk.class or product.class. All other types will
	 *            always return false
	 * @return true if an entity of the given type with the given id has a
	 *         matching entry in the database.
	 */
	public boolean isFavoriteEntity(String entityId, Class<?> entityType) {
		boolean result = false;

		String queryString = "SELECT count(*) FROM favorites ";

		if (entityType.equals(Company.class)) {
			queryString += "WHERE favorites.company_id = " + entityId;
		} else if (entityType.equals(Talk.class)) {
			queryString += "WHERE favorites.talk_id = " + entityId;
		} else if (entityType.equals(Product.class)) {
			queryString += "WHERE favorites.product_id = " + entityId;
		} else {
			// For any type other than Company, Talk or Product, no query is run and the result
			// stays false.
			queryString = null;
		}

		if (queryString != null && getCount(queryString) > 0L) {
			result = true;
		}

		return result;
	}

	/**
	 * Goes through the favorites and checks for every item if there is a
	 * company, talk or product with a matching persistent id. If not the entry
	 * will be deleted from the favorites.
	 */
	public synchronized void cleanDeadEntries() {
		// Returns quietly when no database has been assigned, so this can run before setup. The
		// statements are compiled once and reused for every favorite row.
		if (privateDB == null) {
			return;
		}

		Cursor c = null;
		SQLiteStatement stmtCompany, stmtTalk, stmtProduct;

		c = getFavorites();

		stmtCompany = privateDB.compileStatement("DELETE FROM favorites WHERE favorites.company_id = ?");
		stmtTalk = privateDB.compileStatement("DELETE FROM favorites WHERE favorites.talk_id = ?");
		stmtProduct = privateDB.compileStatement("DELETE FROM favorites WHERE favorites.product_id = ?");

		// All deletions commit together. If anything throws before setTransactionSuccessful,
		// endTransaction rolls back every delete made in this pass.
		privateDB.beginTransaction();

		try {
			while (c.moveToNext()) {
				String id;

				id = CommonTools.getString(c, "favorites.company_id");
				// Empty, null and "-1" all mean this row has no company reference, so there is
				// nothing to check.
				if (id != null && id.length() != 0 && id.compareTo("-1") != 0) {
					if (PublicDbDAO.INSTANCE.getCompanyByPersistentId(id) == null) {
						// Deletes every favorite row with this company id, not just the current
						// row.
						stmtCompany.bindString(1, id);
						stmtCompany.execute();
					}
				}

				id = CommonTools.getString(c, "favorites.talk_id");
				if (id != null && id.length() != 0 && id.compareTo("-1") != 0) {
					// talk_id holds the talk's persistent id; null means the talk no longer
					// exists in the public database.
					if (PublicDbDAO.INSTANCE.getTalkByPersistentId(id) == null) {
						stmtTalk.bindString(1, id);
						stmtTalk.execute();
					}
				}

				id = CommonTools.getString(c, "favorites.product_id");
				if (id != null && id.length() != 0 && id.compareTo("-1") != 0) {
					if (PublicDbDAO.INSTANCE.getProductByPersistentId(id) == null) {
						stmtProduct.bindString(1, id);
						stmtProduct.execute();
					}
				}
			}

			// Reached only after every row has been checked. Marks the whole batch for commit.
			privateDB.setTransactionSuccessful();
		} finally {
			if (c != null) {
				c.close();
			}

			// The statements and cursor are released even when the loop throws. The transaction is
			// ended last.
			stmtCompany.close();
			stmtProduct.close();
			stmtTalk.close();

			privateDB.endTransaction();
		}
	}
	
	/**
	 * Returns all talks that are marked as favorites
	 */
	public List <Talk> getFavoriteTalkEntities() {
		List<Talk> result = new ArrayList<Talk>();

		Cursor c = getFavoriteTalks();

		while (c.moveToNext()) {
			result.add(PublicDbDAO.INSTANCE.getTalkByPersistentId(CommonTools
					.getString(c, "talk_id")));
		}
		c.close();
		
		return result;
	}

	/**
	 * Executes an SQL statement without giving back a Cursor.
	 * 
	 * @param sql
	 *            String containing the statement
	 */
	public synchronized void executeRawStatement(String sql) {
		// Silently does nothing when no open database is available.
		if (privateDB == null || !privateDB.isOpen()) {
			return;
		}

		SQLiteStatement stmt = privateDB.compileStatement(sql);
		stmt.execute();
		stmt.close();
	}

	/**
	 * Executes an SQL statement without giving back a Cursor.
	 * 
	 * @param sql
	 *            String containing the statement
	 * @param args
	 *            Values bound to the statement's placeholders in order
	 */
	public synchronized void executeRawStatement(String sql, String[] args) {
		if (privateDB == null || !privateDB.isOpen()) {
			return;
		}

		SQLiteStatement stmt = privateDB.compileStatement(sql);

		// SQLite placeholders are numbered from 1. args must supply exactly one value per "?", in
		// order.
		int i = 1;
		for (String s : args) {
			stmt.bindString(i, s);
			i++;
		}

		stmt.execute();
		stmt.close();
	}

	/**
	 * Executes an SQL query and gives back a Cursor to iterate over the
	 * selection.
	 * 
	 * @param sql
	 *            String containing the statement
	 */
	public synchronized Cursor executeRawQuery(String sql) {
		// Returns null instead of throwing when no database is assigned or it has been closed.
		return (privateDB == null || !privateDB.isOpen()) ? null : privateDB
				.rawQuery(sql, null);
	}

	/**
	 * Executes an SQL query and returns a long value.
	 * 
	 * @param sql
	 *            String containing the statement
	 * @return Long value containing the query result.
	 */
	public synchronized long getCount(String sql) {
		// -1 signals that no open database was available, not a row count. Checks written as "> 0"
		// then read as false.
		if (privateDB == null || !privateDB.isOpen()) {
			return -1L;
		}

		SQLiteStatement stmt = privateDB.compileStatement(sql);
		long ret = stmt.simpleQueryForLong();
		stmt.close();

		return ret;
	}

	/**
	 * Goes through the picture notes of a given entity and checks if any of
	 * them is orphaned. Deletes orphaned entries. An entry is orphaned when the
	 * database still contains a reference to a picture note, which was deleted
	 * from the SDCard.
	 */
	public synchronized void synchPictureNotesSDCard(INotesEntity e) {
		if (privateDB == null || !privateDB.isOpen()) {
			return;
		}

		// Compiled before the check so an unsupported entity type throws early. Both branches
		// below close it.
		SQLiteStatement stmt = getDeletePicNoteStmt(e);

		if (hasPictureNotes(e)) {
			String[] notes = getPictureNotes(e);

			// The batch of deletions is all or nothing. Without setTransactionSuccessful,
			// endTransaction rolls back.
			privateDB.beginTransaction();

			try {
				// A stored path whose file is gone from storage is deleted from the database.
				// Paths whose files still exist are kept unchanged.
				for (String n : notes) {
					File f = new File(n);
					if (!f.exists()) {
						stmt.bindString(1, n);
						stmt.execute();
					}
				}

				privateDB.setTransactionSuccessful();
			} finally {
				stmt.close();
				privateDB.endTransaction();
			}
		} else {
			stmt.close();
		}
	}

	/**
	 * Returns a delete statement for picture notes
	 * 
	 * @param e
	 *            The notes entity for which to delete picture notes
	 * @return Compiled statement to delete a picture note from the database
	 */
	private SQLiteStatement getDeletePicNoteStmt(INotesEntity e) {
		SQLiteStatement stmt;

		if (e instanceof Company) {
			stmt = privateDB
					.compileStatement(new StringBuilder()
							.append("DELETE FROM ")
							.append("picnotes")
							.append(" WHERE ")
							.append("picnotes")
							.append(".")
							.append("company_id")
							.append(" = ")
							.append(e.getPersistentId())
							.append(" AND ")
							.append("picnotes")
							.append(".")
							.append("file")
							.append(" = ?")
							.toString());
		} else if (e instanceof Talk) {
			stmt = privateDB
					.compileStatement(new StringBuilder()
							.append("DELETE FROM ")
							.append("picnotes")
							.append(" WHERE ")
							.append("picnotes")
							.append(".")
							.append("event_id")
							.append(" = ")
							.append(e.getPersistentId())
							.append(" AND ")
							.append("picnotes")
							.append(".")
							.append("file")
							.append(" = ?")
							.toString());
		} else if (e instanceof Product) {
			stmt = privateDB
					.compileStatement(new StringBuilder()
							.append("DELETE FROM ")
							.append("picnotes")
							.append(" WHERE ")
							.append("picnotes")
							.append(".")
							.append("product_id")
							.append(" = ")
							.append(e.getPersistentId())
							.append(" AND ")
							.append("picnotes")
							.append(".")
							.append("file")
							.append(" = ?")
							.toString());
		} else {
			throw new IllegalArgumentException(
					"Argument not of type INotesEntity");
		}

		return stmt;
	}

	/**
	 * Returns all company ids for entries that are marked as favorites.
	 */
	public Set<Integer> getAllCompanyIdsForFavorites() {
		Set<Integer> result = new HashSet<Integer>();

		int idx;

		String queryString = new StringBuilder()
				.append("SELECT ")
				.append("favorites")
				.append(".")
				.append("company_id")
				.append(" FROM ")
				.append("favorites")
				.append(" WHERE ")
				.append("favorites")
				.append(".")
				.append("company_id")
				.append(" > -1 ORDER BY ")
				.append("favorites")
				.append(".")
				.append("s_order")
				.toString();

		Cursor c = executeRawQuery(queryString);

		idx = c.getColumnIndex("company_id");

		while (c.moveToNext()) {
			// A HashSet drops duplicate ids and does not keep the s_order ordering of the query,
			// so iteration order is unspecified.
			result.add(c.getInt(idx));
		}
		c.close();

		return result;
	}

	public Set<Integer> getAllEventIdsForFavorites() {
		Set<Integer> result = new HashSet<Integer>();

		int idx;

		String queryString = new StringBuilder()
				.append("SELECT ")
				.append("favorites")
				.append(".")
				.append("talk_id")
				.append(" FROM ")
				.append("favorites")
				.append(" WHERE ")
				.append("favorites")
				.append(".")
				.append("talk_id")
				.append(" > -1 ORDER BY ")
				.append("favorites")
				.append(".")
				.append("s_order")
				.toString();

		Cursor c = executeRawQuery(queryString);

		idx = c.getColumnIndex("talk_id");

		while (c.moveToNext()) {
			result.add(c.getInt(idx));
		}
		c.close();

		return result;
	}

	public Set<Integer> getAllProductIdsForFavorites() {
		Set<Integer> result = new HashSet<Integer>();

		int idx;

		String queryString = new StringBuilder()
				.append("SELECT ")
				.append("favorites")
				.append(".")
				.append("product_id")
				.append(" FROM ")
				.append("favorites")
				.append(" WHERE ")
				.append("favorites")
				.append(".")
				.append("product_id")
				.append(" > -1 ORDER BY ")
				.append("favorites")
				.append(".")
				.append("s_order")
				.toString();

		Cursor c = executeRawQuery(queryString);

		idx = c.getColumnIndex("product_id");

		while (c.moveToNext()) {
			result.add(c.getInt(idx));
		}
		c.close();

		return result;
	}

	public Set<Product> getProductsWithNotesForCompany(Company c) {
		Set<Product> result = new HashSet<Product>();

		// Products are looked up by the company's getId(), not by its persistent id.
		Cursor cursor = PublicDbDAO.INSTANCE.getProductsByCompanyId(c.getId());
		while (cursor.moveToNext()) {
			Product p = Product.getProduct(cursor);
			String s = getTextNote(p);

			// A text note is enough to include the product. The picture notes are queried only
			// when there is none.
			if (!TextUtils.isEmpty(s)) {
				result.add(p);
			} else {
				Cursor c2 = getPicNoteCursor(p);
				// On a fresh cursor, moveToNext moves to the first row, so true means at least one
				// picture note exists.
				if (c2.moveToNext()) {
					result.add(p);
				}
				c2.close();
			}
		}
		cursor.close();

		return result;
	}

	/**
	 * Removes every favorite row of all kinds. SQLite table names are case-insensitive, so
	 * "FAVORITES" is the favorites table.
	 */
	public void clearFavorites() {
		privateDB.delete("FAVORITES", null, null);
	}

	/**
	 * Products are returned in the order of the favorites query, one entry per favorite row.
	 */
	private Collection<? extends IFnCEntity> getFavoriteProductEntities() {
		List<Product> result = new ArrayList<Product>();

		Cursor c = getFavoriteProducts();

		while (c.moveToNext()) {
			result.add(PublicDbDAO.INSTANCE.getProductByPersistentId(CommonTools.getString(c,
					"product_id")));
		}
		c.close();

		return result;
	}

}//EOC
