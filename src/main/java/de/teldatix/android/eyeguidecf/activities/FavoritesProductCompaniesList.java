/*
 * Lists the companies that own the user's favorite products and opens a company's product list on
 * tap. Each onStart runs a background task that reads the favorite product ids from the private
 * database. It then looks up each product and its company in the public database and collects the
 * companies in the shared set. When no company is found, NoFavoritesActivity replaces this screen.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.adapters.ExhibitorArrayAdapter;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.UriTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoritesProductCompaniesList extends EyeGuideCFActivity implements AdapterView.OnItemClickListener {

	ListView companiesList = null;
	/**
	 * Reused across loads, so getAdapterData clears it first. The set keeps one entry per equal
	 * company, so a company with several favorite products appears once, in set order.
	 */
	Set<Company> companies = new HashSet<Company>();
	
	@Override
    protected boolean preloadsData() {
        return false;
    }

	@Override
    protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.generic_list);
		companiesList = (ListView) findViewById(R.id.generic_list_view);
		companiesList.setOnItemClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		
		Company company = (Company)adapter.getItemAtPosition(pos);
		
		Intent intent = new Intent(this, ProductsActivity.class);
		intent.setData(UriTools.getProductUri("", "true"));
		// Opens ProductsActivity with an empty product id, the flag "true" and the company's id,
		// the same launch FavoritesActivity uses for company product rows.
		intent.putExtra("companyId", company.getId());
		startActivity(intent);
	}
	
	private Company[] getAdapterData() {
		companies.clear();
		
	    Cursor c = PrivateDbDAO.INSTANCE.getFavoriteProducts();
	    List<Product> products = new ArrayList<Product>();

		// All products are gathered and the cursor is closed before any company lookup starts.
		while(c.moveToNext()) {
			products.add(PublicDbDAO.INSTANCE.getProductByPersistentId(CommonTools.getString(c, "product_id")));
		}
		c.close();
		
		for (Product product : products) {
			Company company = PublicDbDAO.INSTANCE.getCompanyById(product.getCompanyId());
			companies.add(company);
		}
		return companies.toArray(new Company[0]);
	}
	
	@Override
    protected boolean usesLoadDialog() {
        return false;
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		getInitAdapterTask().execute();
	}
	
	private AsyncTask<Void, Void, Company[]> getInitAdapterTask() {
		return new AsyncTask<Void, Void, Company[]>() {
			@Override
			protected void onPreExecute() {
				showDialog(LOAD_DIALOG);
			}

			@Override
			protected Company[] doInBackground(Void... params) {
				return getAdapterData();
			}
			
			@Override
			protected void onPostExecute(Company[] result) {
				// The adapter is set even for an empty array, before the redirect below.
				companiesList.setAdapter(new ExhibitorArrayAdapter(FavoritesProductCompaniesList.this, result));
				if (result.length == 0) {
					Intent intent = new Intent(getApplicationContext(), NoFavoritesActivity.class);
					intent.putExtra("type", "products");
					startActivity(intent);
					finish();
				}

				dismissDialog(LOAD_DIALOG);
			}
		};
	}
}
