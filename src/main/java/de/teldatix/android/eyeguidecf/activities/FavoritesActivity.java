/*
 * Shows the user's favorites of one kind (companies, lectures or companies with favorite
 * products), chosen by the entity-type query parameter of the launching URI, and syncs them with a
 * server. Each onStart runs a background load, and a null or empty result replaces this screen
 * with NoFavoritesActivity. The options menu starts a download or upload task, a mail to the
 * company named by the URI's id, or an export dialog. Download and upload share the task field and
 * the user, pass and saveCredentials fields: credentials come from preferences or the password
 * dialog, the stored task runs, and on success its onPostExecute clears them.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.CommonValues;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapters.FavoritesIndexAdapter;
import de.teldatix.android.eyeguidecf.data.EyeHTTPClient;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.IFavoritable;
import de.teldatix.android.eyeguidecf.data.entities.IFnCEntity;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.ExportManager;
import de.teldatix.android.eyeguidecf.util.UriTools;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import de.teldatix.eyeguide.json.tools.JSONConvert;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FavoritesActivity extends EyeGuideCFActivity 
                               implements AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Pending sync task. It is set before the download or password dialog is shown, so the
	 * dialogs' OK buttons can run it. An AsyncTask runs only once, so each attempt builds a new
	 * one.
	 */
	private AsyncTask task = null;
	// For the log in dialog
	private String user;
	private String pass;
	/**
	 * Set from the password dialog's checkbox. A task writes the credentials to preferences only
	 * when this is true and its request returned without an IOException.
	 */
	private boolean saveCredentials = false;
	private SharedPreferences prefs = null;
	private FavoritesIndexAdapter adapter;
	private ListView favoritesList;
    private Button homeButton;
	/**
	 * Entity type from the launching URI, passed on to NoFavoritesActivity when nothing is found.
	 */
	private String type = "";
	/**
	 * Id from the URI. When it is non-empty, the load task fetches that company, and the mail
	 * action uses that company's email address.
	 */
	private String companyId = "";
	private Company company;
	/**
	 * These four values are matched against type in loadFavorites, and the last two select the
	 * same query.
	 */
	private final String exhibitorType = "companies";
	private final String eventType = "lectures";
	private final String productType = "products";
	private final String companiesWithProductsType = "companieswithproducts";
	int count;
	
	@Override
	protected boolean preloadsData() {
		return false;
	}
	
	@Override
	protected boolean usesLoadDialog() {
		return false;
	}
	
	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.generic_list);
		favoritesList = (ListView) findViewById(R.id.generic_list_view);
        
        favoritesList.setOnItemClickListener(this);
        // Set paddings: Otherwise the favorites list looks very strange
        favoritesList.setPadding(1, 1, 1, 1);
        favoritesList.setCacheColorHint(Color.WHITE);
        favoritesList.setBackgroundColor(Color.WHITE);
        // We need to draw a line because there isn't any padding
        ColorDrawable color = new ColorDrawable(Color.BLACK);
        favoritesList.setDivider(color);
        favoritesList.setDividerHeight(2);
        homeButton = (Button) findViewById(R.id.home_button);
        homeButton.setOnClickListener(this);
        // Comprobar que tipo de favoritos es y ver si hay favoritos para mostrar
        // o volver a la activity anterior...
        Intent intent = getIntent();
        // Without data, type and companyId keep their empty defaults.
        Uri eyeguideCFUri = intent.getData();
        if(eyeguideCFUri != null) {
        	type = eyeguideCFUri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_ENTITY_TYPE);
        	companyId = eyeguideCFUri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_ID);
        }
		// Get instance of Preferences
	    this.prefs = EyeGuideCFApp.i().getPreferences();
	}
	
	/**
	 * The row kind is taken from which id column the cursor has, tested in this order. A
	 * company_id row opens the company page and an event_id row the talk detail. A
	 * company_product_id row opens that company's products, and any other row is read as a single
	 * product through product_id.
	 */
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Cursor favoriteRow = (Cursor) adapter.getItemAtPosition(position);
		if(favoriteRow.getColumnIndex("company_id") > -1) { // Es una empresa
			startEyeGuideCFActivity(UriTools.getFirmaUri(CommonTools.getString(favoriteRow, "company_id")));
		}
		else if(favoriteRow.getColumnIndex("event_id") > -1) { // Es una charla
			startEyeGuideCFActivity(UriTools.getTalkDetailUri(CommonTools.getString(favoriteRow, "event_id")));
		}
		else if(favoriteRow.getColumnIndex("company_product_id") > -1) { // producto de una empresa
			startActivity(new Intent(this, ProductsActivity.class).setData(UriTools.getProductUri("", "true")).putExtra("companyId", CommonTools.getString(favoriteRow, "company_product_id")));
		}
		else { // producto de un company
			startEyeGuideCFActivity(UriTools.getProductUri(CommonTools.getString(favoriteRow, "product_id"), "false"));
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The layout is inflated once here. onPrepareDialog clears the fields each time the dialog
		// is shown, because the created dialog is reused.
		if (PASSWORD_DIALOG == id) {
			LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View layout = factory.inflate(R.layout.password_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.auth_dialog_title);
			builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			// Reads the typed credentials into the fields before running the pending task, so its
			// background step sees them.
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					EditText userET = (EditText) layout.findViewById(R.id.auth_dialog_user_et);
					user = userET.getText().toString();
					EditText passET = (EditText) layout.findViewById(R.id.auth_dialog_pass_et);
					pass = passET.getText().toString();
					CheckBox saveCredentialsCB = (CheckBox)layout.findViewById(R.id.auth_dialog_pass_save);
					saveCredentials = saveCredentialsCB.isChecked();
					// task must already hold a fresh task, set by the menu, by doUpload or by
					// httpAccessDenied.
					task.execute();
				}
			});
			builder.setView(layout);
			dialog = builder.create();
		} 
		else if (DOWNLOAD_FAVORITES == id) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
	        adb.setCancelable(false)
	        .setNegativeButton(R.string.cancel_text, 
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    dialog.dismiss();
	                }
	            }
	        )
	        .setPositiveButton("Ok", 
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                	dialog.dismiss();
	                	// Stored credentials skip the password dialog; otherwise that dialog
	                	// collects them and then runs the same task.
	                	if(existCredentials()) {
	                		user = FavoritesActivity.this.prefs.getString("favsynchuser", "");
							pass = FavoritesActivity.this.prefs.getString("favsynchpass", "");
	                		task.execute();
	                	}
	                	else {
	                		showDialog(PASSWORD_DIALOG);
	                	}
	                }
	            }
	        )
	        .setMessage(R.string.fav_download_message);
	        dialog = adb.create();
		}
		else if (EXPORT_FAVORITES == id) {
			dialog = ExportManager.INSTANCE.getExportSelectDialog(this);
		}
		else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
        // The download task is created before its confirmation dialog, so the dialog's OK button
        // has something to execute.
        case R.id.default_menu_favsync_in:
    		task = getFavoritesDownloadTask();
    		showDialog(DOWNLOAD_FAVORITES);
            handled = true;
            break;
        case R.id.default_menu_favsync_out:
			doUpload();
            handled = true;
            break;
		case R.id.default_menu_send_fav_mail:
			// doMail builds a new task on each call, so the mail action can run on every
			// selection.
			doMail().execute();
			handled = true;
			break;
		case R.id.default_menu_export:
			showDialog(EXPORT_FAVORITES);
			handled = true;
			break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

	private AsyncTask getFavoritesDownloadTask() {
		return new AsyncTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				FavoritesActivity.this.showDialog(LOAD_DIALOG);
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				List<IFavoritable> serverFavs = new ArrayList<IFavoritable>();
				Object result = null;
				try {
					// Fetches the server's favorites for the id returned for these credentials.
					// Credentials are saved only after that call returns without an IOException.
					serverFavs = PublicDbDAO.INSTANCE.getAllFavoritesTyped(EyeHTTPClient.getFavoritesPID(user, pass));
					if(saveCredentials) {
						updatePreferences(user, pass);
					}
				} catch(IOException ex) {
					Logger.getLogger(FavoritesActivity.class.getName()).log(Level.SEVERE, null, ex);
					result = ex;
				}
				
				// Every fetched favorite is flagged as favorite; the list stays empty if the fetch
				// threw.
				if(!serverFavs.isEmpty()) {
					for(IFavoritable fav: serverFavs) {
						fav.setFavorite(true);
					}
				}
				// null means success; otherwise the caught IOException is handed to onPostExecute.
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
                // On failure the credentials stay set until httpAccessDenied clears them and asks
                // again.
                if (result instanceof IOException) {
					httpAccessDenied((IOException) result);
				}
                else {
                	// reset fields
	    			user = "";
					pass = "";
					saveCredentials = false;
					
	    			dismissDialog(LOAD_DIALOG);
	    			Toast toast = Toast.makeText(FavoritesActivity.this, R.string.fav_sync_download_ok, Toast.LENGTH_SHORT);
		        	toast.show();
                }
			}
		};
	}

	private AsyncTask getFavoritesUploadTask() {
		return new AsyncTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				FavoritesActivity.this.showDialog(LOAD_DIALOG);
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				// All local favorite entities are sent as one JSON body built by
				// getFavEntitiesAsJSON.
				JSONObject json = getFavEntitiesAsJSON(PrivateDbDAO.INSTANCE.getFavoriteEntities());
				Object result = null;
				try {
					EyeHTTPClient.executeHttpPOST(CommonValues.HTTP_FAV_UPLOAD_URL, user, pass, false, json.toString());
					if(saveCredentials) {
						updatePreferences(user, pass);
					}
				} catch (IOException ex) {
					result = ex;
					de.teldatix.android.eyeguidecf.Logger.log(FavoritesActivity.class, ex);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// On failure only the dialog is closed, and the credential fields keep their
				// values.
				if(result instanceof IOException) {
					dismissDialog(LOAD_DIALOG);
				}
				else {
					user = "";
					pass = "";
					saveCredentials = false;
					dismissDialog(LOAD_DIALOG);
				}
				
			}
			
			// Converts each entity with asEyeGuideEntity. An entity whose conversion throws
			// JSONException is logged and left out, so one bad entity does not stop the upload.
			private JSONObject getFavEntitiesAsJSON(List<IFnCEntity> favEntities) {
				List<EyeGuideEntity> entities = new ArrayList<EyeGuideEntity>();
				for(IFnCEntity fnc: favEntities) {
					try {
						entities.add(fnc.asEyeGuideEntity());
					} catch (JSONException ex) {
						de.teldatix.android.eyeguidecf.Logger.log(FavoritesActivity.class, ex);
					}
				}
				return JSONConvert.getEyeConCatJSON(entities);
			}
		};
	}

	private void updatePreferences(String user, String password) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("favsynchuser", user);
		editor.putString("favsynchpass", password);
		// commit writes synchronously, which is acceptable here because updatePreferences is only
		// called from doInBackground.
		editor.commit();
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(PASSWORD_DIALOG == id) {
			((EditText)dialog.findViewById(R.id.auth_dialog_user_et)).setText("");
			((EditText)dialog.findViewById(R.id.auth_dialog_pass_et)).setText("");
			((CheckBox)dialog.findViewById(R.id.auth_dialog_pass_save)).setChecked(false);
		}
	}
	
	/**
	 * True only when both the stored user and the stored password are non-empty; a missing key
	 * reads as empty.
	 */
	private boolean existCredentials() {
		return !"".equals(this.prefs.getString("favsynchuser", "")) &&
				!"".equals(this.prefs.getString("favsynchpass", ""));
	}
	
	/**
	 * Unlike download, upload starts at once when credentials are stored, without a confirmation
	 * dialog.
	 */
	private void doUpload() {
        task = getFavoritesUploadTask();
        if(existCredentials()) {
        	user = FavoritesActivity.this.prefs.getString("favsynchuser", "");
			pass = FavoritesActivity.this.prefs.getString("favsynchpass", "");
        	task.execute();
		}
		else {
            showDialog(PASSWORD_DIALOG);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, so favorites changed in other screens show up when
		// coming back.
		asyncLoadData();
	}
	
	private void asyncLoadData() {
		new AsyncTask<String, Void, Cursor>() {
			private Company company;
			List<IFnCEntity> entities = new ArrayList<IFnCEntity>();
		
			protected void onPreExecute() {
				FavoritesActivity.this.showDialog(LOAD_DIALOG);
			}
	
			protected Cursor doInBackground(String... type) {
				if(!TextUtils.isEmpty(companyId)) {
					// The company is fetched here, off the main thread, and handed to the activity
					// in onPostExecute.
					company = PublicDbDAO.INSTANCE.getCompanyById(getCompanyId());
				}
				return loadFavorites(type[0]);
			}
		
			protected void onPostExecute(Cursor result) {
				FavoritesActivity.this.dismissDialog(LOAD_DIALOG);
				// No cursor, or a cursor with no rows, replaces this screen with
				// NoFavoritesActivity and passes the type on.
				if(result == null || result.getCount() < 1) {
					Intent intent = new Intent(getApplicationContext(), NoFavoritesActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
				}
				else {
					setCompany(company);
					// The previous cursor is closed only after the new result has arrived, and the
					// new adapter takes over the returned cursor.
					if (adapter != null) {
						// the cursor of the list shown before this reload
						adapter.getCursor().close();
					}
					adapter = new FavoritesIndexAdapter(FavoritesActivity.this, result);
					favoritesList.setAdapter(adapter);
					favoritesList.invalidate();
				}
			}
			
			private Cursor loadFavorites(String type) {
				ArrayList<Cursor> cursors = new ArrayList<Cursor>();
				Cursor result = null;
				if (exhibitorType.equals(type)) {
					result = PublicDbDAO.INSTANCE.executeQuery(PrivateDbDAO.INSTANCE.getFavoriteCompaniesQuery());
				}
				else if (eventType.equals(type)) {
					result = PublicDbDAO.INSTANCE.executeQuery(PrivateDbDAO.INSTANCE.getFavoriteEventsQuery());
				}
				else if (productType.equals(type) || companiesWithProductsType.equals(type)) {
					result = PublicDbDAO.INSTANCE.executeQuery(PrivateDbDAO.INSTANCE.getCompaniesForFavoriteProductsQuery());
				}
				else {
					result = cursors.isEmpty() ? null : new MergeCursor(cursors.toArray(new Cursor[3]));
				}
				return result;
			}
		}.execute(type);
	}
	
	private AsyncTask<Void, Void, Intent> doMail() {
		return new AsyncTask<Void, Void, Intent>() {
			@Override
			protected void onPreExecute() {
				showDialog(LOAD_DIALOG);
			}

			@Override
			protected Intent doInBackground(Void... params) {
				// The mailto URI addresses the company loaded for companyId and carries the
				// subject, the body and the favorite product titles as query parts. getCompany is
				// set only after a load with a non-empty companyId has finished.
				return new Intent(android.content.Intent.ACTION_VIEW,
										   Uri.parse("mailto:" + getCompany().getEmail()
										   + "?subject=" + getString(R.string.fav_mail_subject)
										   + "&body=" + getString(R.string.fav_mail_body)
										   + getFavorizedProducts()));
			}
			
			@Override
			protected void onPostExecute(Intent result) {
				dismissDialog(LOAD_DIALOG);
				// startActivity throws when no app handles the mailto intent. In that case a
				// not-supported toast is shown instead.
				if(result != null) {
					try {
						startActivity(result);
					} catch (Exception ex) {
						de.teldatix.android.eyeguidecf.Logger.log(getClass(), ex);
						Toast.makeText(FavoritesActivity.this, getString(R.string.not_supported_fature_text), 1000).show();
					}
				}
			}
			
			// Starts with two newlines so the titles sit below the body text, then adds one title
			// per line. A null cursor gives only the two newlines.
			private String getFavorizedProducts() {
				StringBuilder sb= new StringBuilder();
				sb.append("\n\n");
				final Cursor products = PublicDbDAO.INSTANCE.getFavorizedProducts(getCompanyId());
				while(products != null && products.moveToNext()) {
					final Product product = Product.getProduct(products);
					sb.append(product.getTitle());
					sb.append("\n");
				}
				return sb.toString();
			}
		};
	} 
	
	public String getCompanyId() {
		return companyId;
	}
	
	@Override
	protected void prepareCustomMenuItems(Menu menu) {
		// The mail item is hidden only when companyId is null, which getQueryParameter returns
		// when the URI lacks the id parameter.
		if(companyId == null) {
			menu.findItem(R.id.default_menu_send_fav_mail).setVisible(false);
		}
	}

	private Company getCompany() {
		return company;
	}

	private void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * Resets the credentials and builds a fresh download task, since the failed one cannot run
	 * again, then reopens the password dialog.
	 */
	private void httpAccessDenied(IOException exp) {
		user = "";
		pass = "";
		task = getFavoritesDownloadTask();
		dismissDialog(LOAD_DIALOG);
		// This exact exception message is treated as wrong credentials, and any other IOException
		// is reported as a connection error.
		if("Received authentication challenge is null".equals(exp.getMessage())) {
			Toast toast = Toast.makeText(this, R.string.http_incorrect_credentials, Toast.LENGTH_LONG);
			toast.show();
		}
		else {
			Toast toast = Toast.makeText(this, R.string.http_connection_exception, Toast.LENGTH_LONG);
			toast.show();
		}
		showDialog(PASSWORD_DIALOG);
	}
}
