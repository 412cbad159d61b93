/*
 * Handles two intent actions. ACTION_SEARCH runs a LIKE search over three tables of the public
 * database and shows the hits. ACTION_VIEW carries a last path segment of the form "<id> <type>"
 * and forwards straight to the company, talk or product details, then finishes. The database is
 * opened in initializeUI before startNewActivity runs, since every query goes through
 * execPublicSQL on it. showResults merges the three result cursors into one. It shows a message
 * for no hits, opens the details directly for one hit, and builds a tappable list for more.
 * onNewIntent sends later intents through the same dispatch.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.adapters.SearchAdapter;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.UriTools;

/**
 * This activity is getting invoked in three situations <br>
 * 1. for searching something (opened by a search).<br>
 * 2. for opening a persistente id (this is how we postponed search results in
 * case activities with search capability )<br>
 * 3. normal intent with a special data/action <br>
 * ( de.teldatix.android.eyeguidecf://sDetails/&lt;persitente id&gt;) <br>
 * 
 * The intent that invokes this activity comes with an special action accordingly to one of the three described ways of this activity.
 * 
 */
public class SearchableActivity extends EyeGuideCFActivity {

	private TextView mTextView;
	private ListView mListView;
	private String title;
	/**
	 * Opened once in initializeUI and used by every query. It stays null if opening fails.
	 */
	private SQLiteDatabase db;

	/**
	 * Searches the public database for the specified query.
	 * 
	 * @param query
	 *            The query to search the database for.
	 */
	private void showResults(String query) {
		Log.d("eyeGuideCF", "SearchableActivity showResults");
		if (TextUtils.isEmpty(query)) {
			return;
		}

		// Example: the query " heart " gives the title "heart" and then the parameter '%heart%'.
		// sqlEscapeString adds the surrounding quotes and doubles any single quote inside.
		this.title = query.trim();
		String parameter = DatabaseUtils.sqlEscapeString('%' + title + '%');

		// Each query aliases persistente_id to _ID. Its fifth column is named company, talk or
		// product, which marks the table a row came from. Company rows are limited to those whose
		// parent_id is '-1' or empty.
		String sqlCompany = "SELECT persistente_id as _ID, name as titel, halle,stand, id as company FROM FIRMEN WHERE (FIRMEN.parent_id = '-1' or FIRMEN.parent_id = '') and (FIRMEN.name LIKE " + parameter + " or FIRMEN.s_order LIKE " + parameter + " or FIRMEN.stadt LIKE " + parameter + " or FIRMEN.info LIKE " + parameter + ")";
		String sqlVortraege = "SELECT persistente_id as _ID, titel , halle,stand, id as talk FROM vortraege WHERE vortraege.s_order LIKE " + parameter + " or vortraege.info LIKE " + parameter;
		String sqlProduct = "SELECT persistente_id as _ID, titel , halle,stand, id as product FROM produkte WHERE produkte.s_order LIKE " + parameter + " or produkte.info LIKE " + parameter;

		Cursor cursorCompany = execPublicSQL(sqlCompany);
		Cursor cursorVortraege = execPublicSQL(sqlVortraege);
		Cursor cursorProducts = execPublicSQL(sqlProduct);

		// MergeCursor appends the rows in this order. For example, with 2 companies, 1 talk and 3
		// products the count is 6, and position 3 is the first product.
		final Cursor cursor = new MergeCursor(new Cursor[]{cursorCompany, cursorVortraege, cursorProducts});

		int count = cursor.getCount();
		// With no hits the message is shown and the activity stays open.
		if (cursor == null || count < 1) {
			Log.d("eyeGuideCF", "SearchableActivity showResults no results");
			mTextView.setText(getString(R.string.search_no_result));
			cursor.close();
		} else if (count == 1) {
			// only one result show details directly
			cursor.moveToFirst();

			Log.d("eyeGuideCF", "SearchableActivity showResults count " + count);

			// A MergeCursor reports the columns of whichever sub-cursor holds the current row. So
			// a "company" column exists only on company rows, and the same holds for talk and
			// product rows.
			if (cursor.getColumnIndex("company") > -1) {
				startEyeGuideCFActivity(UriTools.getFirmaUri(CommonTools.getString(cursor, "_id")));
			} else if (cursor.getColumnIndex("talk") > -1) {
				startEyeGuideCFActivity(UriTools.getTalkDetailUri(CommonTools.getString(cursor, "_id")));
			} else if (cursor.getColumnIndex("product") > -1) {
				// Products are opened with an explicit intent and an "id" extra rather than a URI.
				String persistentId = CommonTools.getString(cursor, "_id");
				Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
				intent.putExtra("id", persistentId);
				startActivity(intent);

			}

			cursor.close();
			cursorCompany.close();
			cursorVortraege.close();
			cursorProducts.close();

			finish();

		} else {
			Log.d("eyeGuideCF", "SearchableActivity showResults count " + count);
			// more the one result display them
			mTextView.setText(count + " " + getString(R.string.search_result_displayed_text) + " \"" + title + "\"");
			// The adapter and the click handler share the final merged cursor, so list positions
			// match cursor rows.
			mListView.setAdapter(new SearchAdapter(SearchableActivity.this, cursor));
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					cursor.moveToPosition(pos);

					if (cursor.getColumnIndex("company") > -1) {
						startEyeGuideCFActivity(UriTools.getFirmaUri(CommonTools.getString(cursor, "_id")));
					} else if (cursor.getColumnIndex("talk") > -1) {
						startEyeGuideCFActivity(UriTools.getTalkDetailUri(CommonTools.getString(cursor, "_id")));
					} else if (cursor.getColumnIndex("product") > -1) {
						String persistentId = CommonTools.getString(cursor, "_id");
						Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
						intent.putExtra("id", persistentId);
						startActivity(intent);

					}

					// After one pick the cursors and the database are closed and the activity
					// finishes, so the list serves a single selection.
					cursor.close();
					cursorCompany.close();
					cursorVortraege.close();
					cursorProducts.close();

					db.close();

					finish();
				}
			});

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent sent to a running instance is dispatched just as it would be on creation.
		startNewActivity(intent);
	}

	@Override
	protected boolean preloadsData() {
		// No preload is used: the queries run directly from initializeUI through startNewActivity.
		return false;
	}

	@Override
	protected boolean usesLoadDialog() {
		return false;
	}

	/**
	 * Hook method for initializing the UI. (this method is called in the onCreate method)
	 * 
	 * @param savedInstanceState
	 *            the saved state
	 */
	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.search_result);
		mTextView = (TextView) findViewById(R.id.search_result_text);
		mListView = (ListView) findViewById(R.id.search_result_list);
		mListView.setPadding(1, 1, 1, 1);
		mListView.setCacheColorHint(Color.WHITE);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setDivider(new ColorDrawable(Color.BLACK));
		mListView.setDividerHeight(2);
		try {
			// If opening the database fails, the exception is only logged and db stays null.
			db = SDCard.INSTANCE.getPublicDB();
		} catch (Exception e) {
			Logger.log(SearchableActivity.class.getName(), e);
		}

		Intent intent = getIntent();
		startNewActivity(intent);

	}

	private void startNewActivity(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action)) {
			// handles a search query ( device search query)

			String q = intent.getStringExtra(SearchManager.QUERY);
			// With no QUERY extra, the search term comes from the data URI's parameter named by
			// URI_PARAM_DB_SEARCH.
			if (TextUtils.isEmpty(q)) {
				q = intent.getData().getQueryParameter(EyeGuideCFApp.i().URI_PARAM_DB_SEARCH);
			}
			// For example, "heart+valve" or "heart%20valve" both become "heart valve".
			String query = Uri.decode(q).replace('+', ' ');

			showResults(query);

		} else if (Intent.ACTION_VIEW.equals(action)) {

			Uri data = intent.getData();

			String lastPathSegment = data.getLastPathSegment();

			// the uri have the scheme de.teldatix.android.eyeguidecf://sDetails/<id> <space> <exhibitor type>

			String[] split = lastPathSegment.split(" ");

			String id = split[0];
			String paramValue = split[1];

			if ("company".equals(paramValue)) {
				startEyeGuideCFActivity(UriTools.getFirmaUri(id));
			} else if ("talk".equals(paramValue)) {
				startEyeGuideCFActivity(UriTools.getTalkDetailUri(id));
			} else if ("product".equals(paramValue)) {
				Intent productIntent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
				productIntent.putExtra("id", id);
				startActivity(productIntent);

			}

			// Every VIEW intent ends the activity, whether or not a target was opened.
			finish();

		}
	}

	private Cursor execPublicSQL(String sql) {

		Cursor cursor = null;
		try {
			// No selection arguments are passed, because the values were already escaped into the
			// SQL. On error the failure is logged and null is returned.
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			Logger.log(SearchableActivity.class.getName(), e);
		}

		return cursor;
	}

}
