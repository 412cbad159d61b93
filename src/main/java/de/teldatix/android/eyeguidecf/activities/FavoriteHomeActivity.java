/*
 * Shows the favorites home screen: an HTML page from the SD card in a WebView, with entry points
 * to favorite companies, lectures and products, and menu actions that download, upload or export
 * favorites. Download and upload each run as an AsyncTask held in the task field. The menu handler
 * creates the task first, then runs it at once when stored credentials exist, or opens the
 * password dialog, whose Ok button fills user, pass and saveCredentials before executing that same
 * task. A successful sync blanks the in-memory credentials, and a failed download prepares a fresh
 * task and asks for credentials again. Without the HTML page the activity forwards to the
 * favorites list and finishes.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.CommonValues;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.data.EyeHTTPClient;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.IFavoritable;
import de.teldatix.android.eyeguidecf.data.entities.IFnCEntity;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.ExportManager;
import de.teldatix.android.eyeguidecf.util.UriTools;
import de.teldatix.android.eyeguidecf.views.helper.EyeGuideWebViewClient;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import de.teldatix.eyeguide.json.tools.JSONConvert;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FavoriteHomeActivity extends EyeGuideCFActivity implements
		View.OnClickListener {

	/**
	 * Gets this activity as click listener only when the HTML page exists.
	 */
	private Button homeButton;

	private ImageView bannerView;

	/**
	 * Root layout, looked up on first use by setBgImage and then cached.
	 */
	private LinearLayout ll;

	/**
	 * Credentials for the next sync run, either loaded by existCredentials or typed into the
	 * password dialog; blanked again after a successful run.
	 */
	private String user;
	private String pass;

	/**
	 * Pending sync task, created before any dialog opens because the dialog callbacks execute
	 * whatever it holds. An AsyncTask instance can only be executed once, so each attempt needs a
	 * new one.
	 */
	private AsyncTask task = null;

	/**
	 * Set from the dialog checkbox; when true the background task stores user and pass in
	 * preferences, but only after the request succeeded.
	 */
	private boolean saveCredentials = false;

	/**
	 * Assigned only in the HTML branch of initializeUI; existCredentials and updatePreferences
	 * depend on it.
	 */
	private SharedPreferences prefs = null;

	public void showCompanies(View view) {
		startActivity(getStartIntent("companies"));
	}

	public void showTalks(View view) {
		startActivity(getStartIntent("lectures"));
	}

	public void showProducts(View view) {
		Intent intent = new Intent(this, FavoritesProductCompaniesList.class);
		startActivity(intent);
	}

	/**
	 * The data URI carries the entity type ("companies" or "lectures") under the app's entity-type
	 * parameter, so one FavoritesActivity serves both lists.
	 */
	private Intent getStartIntent(String type) {
		Intent intent = new Intent(getApplicationContext(),
				FavoritesActivity.class);
		intent.setData(UriTools.getFavoritesUri(EyeGuideCFApp.i().URI_PARAM_ENTITY_TYPE, type));
		return intent;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.default_menu_favsync_in:
			// The download task is prepared before the confirmation dialog, whose Ok button
			// executes it; upload skips the confirmation.
			task = getFavoritesDownloadTask();
			showDialog(DOWNLOAD_FAVORITES);
			break;
		case R.id.default_menu_favsync_out:
			doUpload();
			break;
		case R.id.default_menu_export:
			showDialog(EXPORT_FAVORITES);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The Ok handler reads the inflated layout captured here, so the fields must be read from
		// this view rather than from the activity's content view.
		if (PASSWORD_DIALOG == id) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View layout = factory.inflate(R.layout.password_dialog, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.auth_dialog_title);
			builder.setNegativeButton(R.string.cancel_text,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

					EditText userET = (EditText) layout
							.findViewById(R.id.auth_dialog_user_et);
					FavoriteHomeActivity.this.user = userET.getText()
							.toString();
					EditText passET = (EditText) layout
							.findViewById(R.id.auth_dialog_pass_et);
					FavoriteHomeActivity.this.pass = passET.getText()
							.toString();
					CheckBox saveCredentialsCB = (CheckBox) layout
							.findViewById(R.id.auth_dialog_pass_save);
					FavoriteHomeActivity.this.saveCredentials = saveCredentialsCB
							.isChecked();

					// Runs whichever task, download or upload, was prepared before the dialog was
					// shown.
					FavoriteHomeActivity.this.task.execute();
				}
			});
			builder.setView(layout);
			dialog = builder.create();
		} else if (DOWNLOAD_FAVORITES == id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false)
					.setNegativeButton(R.string.cancel_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// existCredentials also copies the stored values into user and pass,
							// so the task can run with them directly.
							if (FavoriteHomeActivity.this.existCredentials()) {
								FavoriteHomeActivity.this.task.execute();
							} else {
								FavoriteHomeActivity.this.showDialog(PASSWORD_DIALOG);
							}
						}
					}).setMessage(R.string.fav_download_message);

			dialog = builder.create();
		} else if (EXPORT_FAVORITES == id) {
			dialog = ExportManager.INSTANCE.getExportSelectDialog(this);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Starts the upload of the favorites; asks for credentials first if none
	 * are stored.
	 */
	private void doUpload() {
		task = getFavoritesUploadTask();
		if (existCredentials()) {
			task.execute();
		} else {
			showDialog(PASSWORD_DIALOG);
		}
	}

	private AsyncTask getFavoritesDownloadTask() {
		return new AsyncTask() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog(LOAD_DIALOG);
			}

			@Override
			protected Object doInBackground(Object... params) {
				List<IFavoritable> serverFavs = new ArrayList<IFavoritable>();
				try {
					Map<String, List<String>> favorites = EyeHTTPClient
							.getFavoritesPID(user, pass);
					serverFavs = PublicDbDAO.INSTANCE
							.getAllFavoritesTyped(favorites);
					if (FavoriteHomeActivity.this.saveCredentials) {
						updatePreferences(FavoriteHomeActivity.this.user,
								FavoriteHomeActivity.this.pass);
					}
				} catch (IOException ex) {
					Logger.getLogger(FavoriteHomeActivity.class.getName())
							.log(Level.SEVERE, null, ex);
					return ex;
				}
				// Local favorites are cleared first, then each entity resolved from the server's
				// map is marked as favorite; an empty server list only clears.
				if (!serverFavs.isEmpty()) {
					PrivateDbDAO.INSTANCE.clearFavorites();
					for (IFavoritable favoritable : serverFavs) {
						favoritable.setFavorite(true);
					}
				} else {
					PrivateDbDAO.INSTANCE.clearFavorites();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// Failure hands over to httpAccessDenied, which dismisses the load dialog itself;
				// success dismisses it here and forgets the credentials.
				if (result instanceof IOException) {
					httpAccessDenied((IOException) result);
				} else {
					FavoriteHomeActivity.this.user = "";
					FavoriteHomeActivity.this.pass = "";
					FavoriteHomeActivity.this.saveCredentials = false;
					FavoriteHomeActivity.this.dismissDialog(LOAD_DIALOG);

					Toast toast = Toast.makeText(FavoriteHomeActivity.this,
							R.string.fav_sync_download_ok, Toast.LENGTH_SHORT);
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
				showDialog(LOAD_DIALOG);
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Collects the favorite entities from the private database, serializes them into
				// one JSON object and posts it with the current credentials; null means success.
				JSONObject json = getFavEntitiesAsJSON(PrivateDbDAO.INSTANCE.getFavoriteEntities());
				IOException ex = null;
				try {
					EyeHTTPClient.executeHttpPOST(
							CommonValues.HTTP_FAV_UPLOAD_URL,
							FavoriteHomeActivity.this.user,
							FavoriteHomeActivity.this.pass, false,
							json.toString());
					if (saveCredentials) {
						updatePreferences(FavoriteHomeActivity.this.user,
								FavoriteHomeActivity.this.pass);
					}
				} catch (IOException e) {
					ex = e;
					de.teldatix.android.eyeguidecf.Logger.log(FavoriteHomeActivity.class, ex);
				}
				return ex;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				dismissDialog(LOAD_DIALOG);
				if (result instanceof IOException) {
					// The message "Received authentication challenge is null" is treated as wrong
					// credentials, any other IOException as a connection problem. Unlike a failed
					// download, no password dialog is reopened; the next upload creates a new task
					// anyway.
					Toast toast = Toast.makeText(FavoriteHomeActivity.this,
							"Received authentication challenge is null".equals(((IOException) result).getMessage())
									? R.string.http_incorrect_credentials : R.string.http_connection_exception,
							Toast.LENGTH_LONG);
					toast.show();
				} else {
					Toast toast = Toast.makeText(FavoriteHomeActivity.this,
							R.string.fav_sync_upload_ok,
							Toast.LENGTH_LONG);
					toast.show();
					FavoriteHomeActivity.this.user = "";
					FavoriteHomeActivity.this.pass = "";
					FavoriteHomeActivity.this.saveCredentials = false;
				}
			}

			// An entity whose conversion throws JSONException is logged and left out, so the
			// upload still carries the remaining ones.
			private JSONObject getFavEntitiesAsJSON(List<IFnCEntity> favEntities) {
				List<EyeGuideEntity> entities = new ArrayList<EyeGuideEntity>();

				for (IFnCEntity favEntity : favEntities) {
					try {
						entities.add(favEntity.asEyeGuideEntity());
					} catch (JSONException ex) {
						de.teldatix.android.eyeguidecf.Logger.log(FavoritesActivity.class, ex);
					}
				}

				return JSONConvert.getEyeConCatJSON(entities);
			}
		};
	}

	/**
	 * Overwrites user and pass with the stored values, empty when absent, and reports true only
	 * when both are non-empty.
	 */
	private boolean existCredentials() {
		this.user = prefs.getString("favsynchuser", "");
		this.pass = prefs.getString("favsynchpass", "");
		return !("".equals(this.user) || "".equals(this.pass));
	}

	/**
	 * commit writes synchronously, which is acceptable here because callers run in doInBackground.
	 */
	private void updatePreferences(String user, String password) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("favsynchuser", user);
		editor.putString("favsynchpass", password);

		editor.commit();
	}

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
		setContentView(R.layout.favorties_home);

		// Only with the HTML page present is the home screen built and prefs loaded.
		if (SDCard.INSTANCE.fileExists(CommonValues.FILE_HTML_FAV_HOME)) {
			homeButton = (Button) findViewById(R.id.home_button);
			homeButton.setOnClickListener(this);

			setBgImage("bgbt.png");

			WebView webView = (WebView) findViewById(R.id.fav_home_wv);
			String url = "file://"
					+ SDCard.INSTANCE
							.getDataFile(CommonValues.FILE_HTML_FAV_HOME);

			webView.loadUrl(url);
			// The client's callbacks either hand app URIs to startEyeGuideCFActivity or load the
			// URL in this same WebView.
			webView.setWebViewClient(new EyeGuideWebViewClient() {

				@Override
				public void startEyeGuideCfActivity(Uri uri) {
					FavoriteHomeActivity.this.startEyeGuideCFActivity(uri);
				}

				@Override
				public void processUri(WebView view, String url) {
					view.loadUrl(url);

				}
			});
			webView.setBackgroundColor(Color.TRANSPARENT);

			prefs = EyeGuideCFApp.i().getPreferences();
		} else {
			// Without the page the user lands on the favorites list with an empty entity type, and
			// this activity closes itself.
			startEyeGuideCFActivity(UriTools.getFavoritesUri(
					EyeGuideCFApp.i().URI_PARAM_ENTITY_TYPE, ""));
			finish();
		}
	}

	private void setBgImage(String bgImageName) {
		if (!TextUtils.isEmpty(bgImageName)) {
			if (ll == null) {
				ll = (LinearLayout) findViewById(R.id.favorites_home);
			}

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// The screen width is inserted before the extension, e.g. "bgbt.png" on a 720 pixel
			// wide display becomes "bgbt_720.png" in the backgrounds directory; the name needs at
			// least one dot for tmp[1] to exist. A missing file falls back to white.
			String[] tmp = bgImageName.split("\\.");
			String bgFileName = tmp[0] + "_" + metrics.widthPixels + "."
					+ tmp[1];

			File bgFile = new File(SDCard.INSTANCE.getBackgroundsDir(),
					bgFileName);

			if (bgFile.exists()) {
				ll.setBackgroundDrawable(Drawable.createFromPath(bgFile
						.getAbsolutePath()));
			} else {
				ll.setBackgroundColor(Color.WHITE);
			}
		} else {
			ll.setBackgroundColor(Color.WHITE);
		}
	}

	private void setBanner(final int bannerId, final String bannerDest) {

		// Construct banner
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Picks the banner file matching the screen width; decoding with purgeable, non-dithered
		// options keeps the bitmap cheap to reclaim.
		File banner = CommonTools
				.getBannerFile(bannerId, metrics.widthPixels);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		opts.inDither = false;
		try {
			if (this.bannerView == null) {
				this.bannerView = ((ImageView) findViewById(R.id.image_banner_view));
			}
			this.bannerView.setImageBitmap(BitmapFactory.decodeStream(banner
					.toURI().toURL().openStream(), null, opts));
			if (bannerDest != null) {
				View.OnClickListener listener = new View.OnClickListener() {

					public void onClick(View view) {
						String destUrl = bannerDest;
						Uri destUri = Uri.parse(destUrl);
						if (EyeGuideCFApp.i().URI_GLOBAL_SCHEME
								.equals(destUri.getScheme())) {
							startEyeGuideCFActivity(destUri);
						} else {
							String url = destUrl.startsWith("http://") || destUrl.startsWith("https://") ? ""
									: "http://";
							Intent i = new Intent("android.intent.action.VIEW",
									Uri.parse(url + destUrl));
							startActivity(i);
						}
					}
				};
				this.bannerView.setOnClickListener(listener);
			}
			this.bannerView.setVisibility(View.VISIBLE);
		} catch (IOException ex) {
			// An unreadable banner file hides the banner instead of leaving an empty view.
			this.bannerView.setVisibility(View.GONE);
		}
	}

	private void httpAccessDenied(IOException exp) {
		user = "";
		pass = "";
		// The failed task cannot be executed again, so a new download task replaces it before the
		// password dialog reopens; its Ok button will run this fresh task with the newly typed
		// credentials.
		task = getFavoritesDownloadTask();
		dismissDialog(LOAD_DIALOG);
		if ("Received authentication challenge is null".equals(exp.getMessage())) {
			Toast toast = Toast.makeText(FavoriteHomeActivity.this,
					R.string.http_incorrect_credentials, Toast.LENGTH_LONG);
			toast.show();
		} else {
			Toast toast = Toast.makeText(FavoriteHomeActivity.this,
					R.string.http_connection_exception, Toast.LENGTH_LONG);
			toast.show();
		}
		showDialog(PASSWORD_DIALOG);
	}

	/**
	 * Delegates to the superclass click handling, which also receives clicks from the home button.
	 */
	public void onClick(View view) {
		super.onClick(view);
	}
}
