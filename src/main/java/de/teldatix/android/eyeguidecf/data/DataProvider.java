/*
 * Answers search-suggestion queries by running up to four SQL SELECTs built from the first
 * selection argument and merging their rows into one cursor. Main companies, talks and products
 * are read from the public database reached through SDCard. Company ids whose notes match are read
 * from the private database through PrivateDbDAO and feed a fourth company query. Every row
 * carries an _ID, a display text and an intent data id made of the persistent id, a space and a
 * type word. onCreate builds the UriMatcher that query relies on to choose its branch.
 */
package de.teldatix.android.eyeguidecf.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.net.Uri;
import android.util.Log;

import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

/**
 * Provides search suggestions for companies, talks and products.
 *
 */
public final class DataProvider extends ContentProvider {

	private Context context;
	/**
	 * Filled in onCreate; query maps its result to COMPANIES or SEARCH_SUGGEST and throws for
	 * anything else.
	 */
	private UriMatcher matcher;
	private final static int COMPANIES = 1;
	private final static int SEARCH_SUGGEST = 2;

    @Override
    public boolean onCreate() {
        this.context = getContext();
        // The path is only logged; the queries run on databases obtained from SDCard and
        // PrivateDbDAO.
        String dataBasePath = this.getContext().getDatabasePath("eyec_db.db")
        		.toString();
        Log.d("eyeGuideCF", "DataProvider onCreate()");
        Log.d("eyeGuideCF", "DataProvider onCreate() dataBasePath " + dataBasePath);
        this.matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Both patterns share one authority string from resources; the company path also comes
        // from resources, while the second uses the framework's suggestion query path.
        this.matcher.addURI(this.context.getString(R.string.app_search_authority), this.context
        		.getString(R.string.app_search_company), COMPANIES);
        this.matcher.addURI(this.context.getString(R.string.app_search_authority),
        		SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] reqDb, String selection,
    		String[] selectionArguments, String sortOrder) {
        Log.d("eyeGuideCF", "DataProvider query");
        // Rewrites the caller's array in place: trimmed, wrapped in % wildcards and quoted by
        // sqlEscapeString, so " eye " becomes '%eye%' with the quotes included. Every query below
        // splices in this same literal. A null or empty array makes this line throw.
        selectionArguments[0] = selectionArguments[0].trim();
        selectionArguments[0] = DatabaseUtils
        		.sqlEscapeString("%" + selectionArguments[0] + "%");

        // Matches companies whose parent_id is '-1' or empty on name, s_order, stadt or info; a
        // row with persistent id 42 gets the intent data id "42 company".
        String qStr_FirmenMainPID = "SELECT persistente_id as _ID, name as "
        		+ SearchManager.SUGGEST_COLUMN_TEXT_1
        		+ ", persistente_id || ' ' ||  'company' as " +
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID + " FROM firmen " +
        		"WHERE (firmen.parent_id = '-1' or firmen.parent_id = '') " +
        		"and (firmen.name LIKE " + selectionArguments[0]
        		+ " or firmen.s_order LIKE " + selectionArguments[0] +
        		" or firmen.stadt LIKE " + selectionArguments[0] +
        		" or firmen.info LIKE " + selectionArguments[0] + ")";

        // Talks and products are matched only on s_order and info and tagged 'talk' and 'product'
        // in the intent data id.
        String qStr_Talks = "SELECT persistente_id as _ID, titel as "
        		+ SearchManager.SUGGEST_COLUMN_TEXT_1
        		+ ", persistente_id || ' ' ||  'talk' as " +
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID +
				" FROM vortraege WHERE vortraege.s_order LIKE "
        		+ selectionArguments[0] + " or vortraege.info LIKE "
        		+ selectionArguments[0];

        String qStr_Produkte = "SELECT persistente_id as _ID, titel as "
        		+ SearchManager.SUGGEST_COLUMN_TEXT_1
        		+ ", persistente_id || ' ' ||  'product' as " +
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        		+ " FROM produkte WHERE produkte.s_order LIKE "
        		+ selectionArguments[0] +
				" or produkte.info LIKE " + selectionArguments[0];

        // Computed before the URI is matched, so even an unknown URI runs the notes query before
        // the IllegalArgumentException below.
        String tail = this.getCompanyNotesTail(selectionArguments[0]);
		String qStr_FirmenPID = "";
		// The fourth query is built only from a non-null tail; otherwise the string stays empty
		// and is never executed.
		if (tail != null)
					qStr_FirmenPID = "SELECT persistente_id as _ID, name"
        		+ " as " + SearchManager.SUGGEST_COLUMN_TEXT_1
        		+ ", persistente_id || ' ' ||  'company' as "
				+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
				+ " FROM firmen " + "WHERE firmen.persistente_id in " + tail;

		// Both cases run the same statements and build the same merged cursor.
		switch (this.matcher.match(uri)) {
            case COMPANIES:
                Cursor crFPID = null;
                Cursor crTalks = null;
                Cursor crProdukte = null;
                Cursor crFirmenPID = null;

                crFPID = this.execPublicSQL(qStr_FirmenMainPID);
                crTalks = this.execPublicSQL(qStr_Talks);
                crProdukte = this.execPublicSQL(qStr_Produkte);

                if (tail != null) {
                	crFirmenPID = this.execPublicSQL(qStr_FirmenPID);
                }

                // Rows come in this order: main companies, talks, note-matched companies, then
                // products. Any entry may be null when execPublicSQL failed.
                Cursor[] cursors = null;
                if (crFirmenPID != null) {
                	cursors = new Cursor[] {crFPID, crTalks, crFirmenPID,
                		crProdukte};
                }
                else {
                	cursors = new Cursor[] {crFPID, crTalks,
                		crProdukte};
                }

                MergeCursor mcr = new MergeCursor(cursors);
                // Registers the request URI so observers of it are told when that URI is notified
                // as changed.
                mcr.setNotificationUri(this.getContext().getContentResolver(),
                		uri);
                return mcr;

            case SEARCH_SUGGEST:
            	crFPID = null;
                crTalks = null;
                crProdukte = null;
                crFirmenPID = null;

                crFPID = this.execPublicSQL(qStr_FirmenMainPID);
                crTalks = this.execPublicSQL(qStr_Talks);
                crProdukte = this.execPublicSQL(qStr_Produkte);

                if (tail != null) {
                	crFirmenPID = this.execPublicSQL(qStr_FirmenPID);
                }

                cursors = null;
                if (crFirmenPID != null) {
                	cursors = new Cursor[] {crFPID, crTalks, crFirmenPID,
                		crProdukte};
                }
                else {
                	cursors = new Cursor[] {crFPID, crTalks,
                		crProdukte};
                }

                mcr = new MergeCursor(cursors);
                mcr.setNotificationUri(this.getContext().getContentResolver(),
                		uri);
                return mcr;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
    	// for interface method
        return "vnd.android.cursor.dir/vnd.de.teldatix.android.eyeguidecf.company";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	// for interface method, not needed yet here
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	// for interface method, not needed yet here
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
    		String[] selectionArgs) {
    	// for interface method, not needed yet here
        throw new UnsupportedOperationException("Not supported yet.");
    }

	/**
	 * Executes the given SELECT statement on the public database.
	 * @param query
	 * @return the resulting cursor or null on error
	 */
	private Cursor execPublicSQL(String query) {
		// rawQuery gets no bind arguments, so the statement must be complete. Any exception is
		// logged and yields null.
		Cursor cr = null;
		boolean afterException = false;
		try {
			cr = SDCard.INSTANCE.getPublicDB().rawQuery(query, null);
		} catch (Exception e) {
			afterException = true;
			Logger.log(DataProvider.class.getName(), e);
		} finally {
			// only close if there was an error
			if (afterException && cr != null) {
				cr.close();
				cr = null;
			}
		}
		return cr;
	}

	/**
	 * Get company id's as string where the note colum in the given
	 * company notes match the given pattern.
	 * @param pattern
	 * @return the id's as "( id , id ... )" or null if none match
	 */
	private String getCompanyNotesTail(String pattern) {
		Cursor cr = null;
		try {
			// The pattern arrives as the quoted literal built in query, so the quote right after
			// LIKE keeps the SQL valid.
			String query = "SELECT notes.company_id FROM notes WHERE " +
					"notes.note LIKE" + pattern;
			cr = PrivateDbDAO.INSTANCE.executeRawQuery(query);

			StringBuilder r = new StringBuilder();
			if (cr != null) {
				// Rows 3 and 7 give "(" then "3" then " , " on the first row, and "7" then ")" on
				// the last, producing "(3 , 7)". A single row 5 gives "(5)".
				while (cr.moveToNext()) {
					if (cr.isFirst()) {
						r.append("(");
					}
					r.append(CommonTools.getString(cr, "company_id"));
					if (!cr.isLast()) {
						r.append(" , ");
					}
					else {
						r.append(")");
					}
				}
				cr.close();
			}

			// A null cursor or no rows leaves the builder empty and yields null, which makes query
			// skip the note-matched companies. Exceptions also end in null.
			return ((r.length() == 0) ? null : r.toString());
		} catch (Exception ex) {
			if (cr != null) {
				cr.close();
			}
			Logger.log(DataProvider.class.getName(), ex);
		}
		return null;
	}
}
