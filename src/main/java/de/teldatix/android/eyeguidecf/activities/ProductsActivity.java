/*
 * Shows the products of one company as a list, either all of them or only the favorites.
 * initializeUI reads the company id and the favorites flag from the starting intent and sets up
 * the list view. preLoadData then queries a cursor, and notifyPreLoadFinish wraps that cursor in a
 * ProductAdapter, or closes the screen when there is no cursor. releaseData closes the cursor. The
 * click handler reads the same cursor to open the details of the tapped product.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapters.ProductAdapter;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.UriTools;

/**
 * This class is responsible for showing products list
 * 
 */
public class ProductsActivity extends EyeGuideCFActivity {

	private String themeId = null;
	private String hallId = null;
	/**
	 * Company whose products are listed. If it stays null, no query runs, listCursor stays null
	 * and notifyPreLoadFinish finishes the activity.
	 */
	private String companyId = null;
	/**
	 * Picks the favorites query over the full product query in preLoadData.
	 */
	private boolean onlyFavorites = false;

	@Override
	protected boolean preloadsData() {
		return true;
	}

	@Override
	protected boolean usesLoadDialog() {
		return true;
	}

	private ListView productsList;
	private Cursor listCursor;
	private CursorAdapter adapter;

	@Override
	protected void preLoadData() throws Exception {
		if (companyId != null) {
			if (onlyFavorites) {
				listCursor = PublicDbDAO.INSTANCE.getFavorizedProducts(companyId);
			} else {
				listCursor = PublicDbDAO.INSTANCE.getProductsByCompanyId(companyId);
			}
		}
	}

	@Override
	protected void notifyPreLoadFinish() throws Exception {
		// A null cursor means there was no company id, or the DAO gave no cursor back.
		if (listCursor != null) {

			// The adapter and the click handler share listCursor, so list position n is cursor row
			// n.
			adapter = new ProductAdapter(ProductsActivity.this, listCursor);

			productsList.setAdapter(adapter);

		} else {
			// no data
			finish();
		}
	}

	@Override
	protected void releaseData() throws Exception {
		if (listCursor != null) {
			listCursor.close();
		}
		productsList.setAdapter(null);
		adapter = null;
	}

	/**
	 * Hook method for initializing the UI. (this method is called in the onCreate method)
	 * 
	 * @param savedInstanceState
	 *            the saved state
	 */
	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.generic_list);
		// Reads the intent first so companyId and onlyFavorites are set before preLoadData needs
		// them.
		initializeData();
		productsList = (ListView) findViewById(R.id.generic_list_view);
		productsList.setFastScrollEnabled(true);
		productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// pos maps one-to-one onto listCursor rows because the adapter wraps that cursor.
				listCursor.moveToPosition(pos);
				String persistentId = CommonTools.getString(listCursor, "PERSISTENTE_ID");
				startEyeGuideCFActivity(UriTools.getProductDetailsUri(persistentId));

			}
		});

		productsList.setPadding(1, 1, 1, 1);
		productsList.setCacheColorHint(Color.WHITE);
		productsList.setBackgroundColor(Color.WHITE);
		productsList.setDivider(new ColorDrawable(Color.BLACK));
		productsList.setDividerHeight(2);

		// The cursor and adapter stay empty until the preload fills them.
		listCursor = null;
		adapter = null;
	}

	private void initializeData() {
		Intent i = getIntent();
		Uri data = i.getData();

		if (data != null) {
			themeId = data.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_THEMEID);
			hallId = data.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_HALL);

			String uid = data.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PERSISTENT_ID);
			if (uid != null) {
				companyId = uid;
			}

			String opt = data.getQueryParameter("favorites");
			// For example, "favorites=true" gives true. A missing or empty value gives false, and
			// any other text such as "yes" also gives false through Boolean.parseBoolean.
			onlyFavorites = !TextUtils.isEmpty(opt) ? Boolean.parseBoolean(opt) : false;

		} else {
			themeId = null;
			hallId = null;
		}

		// This runs after the URI is parsed, so a "companyId" extra overrides the URI's
		// persistent-id parameter.
		if (i.hasExtra("companyId")) {
			companyId = i.getStringExtra("companyId");
		}

	}

}
