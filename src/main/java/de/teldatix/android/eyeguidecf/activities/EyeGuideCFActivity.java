package de.teldatix.android.eyeguidecf.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.MapEntity;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.FeatureUtils;
import de.teldatix.android.eyeguidecf.util.IntentTools;
import de.teldatix.android.eyeguidecf.util.UriTools;

/**
 * Base activity for the app's screens. It checks the SD card on create, can run preLoadData in the
 * background on every resume, builds the shared options menu and keeps track of the one dialog
 * that must be removed in onPause.
 */
public abstract class EyeGuideCFActivity extends Activity implements
		View.OnClickListener {

	protected final static int DOWNLOAD_FAVORITES = 6;
	protected final static int UPLOAD_FAVORITES = 7;
	protected final static int PASSWORD_DIALOG = 8;
	protected final static int MATERIAL_GROUP_DIALOG = 9;
	protected final static int BOOT_PROGRESS = 10;
	protected final static int EXPORT_FAVORITES = 11;
	protected final static int SAVE_SETTINGS_DIALOG = 12;
	protected final static int REQUEST_IMAGE_CAPTURE = 99;
	/**
	 * Ids 1 to 3 are built in onCreateDialog; every other id is passed to getCustomDialog.
	 */
	protected final static int LOAD_DIALOG = 1;
	protected final static int ERROR_DIALOG = 2;
	protected final static int SDCARD_DIALOG = 3;
	protected final static int UPDATE_DIALOG = 4;
	protected final static int UPDATE_PROGRESS = 5;
	protected final static int NEXT_DIALOG_ID = 12;

	protected String lastFile;

	/**
	 * the ID of the dialog shown that is needed to be dismissed in onPause and
	 * can't be handled with showDialog and dismissDialog while the activity is
	 * in the process state. (-1 stands for no dialog)
	 */
	private int currentDialogId;
	/**
	 * Holds only the dialog last built by onCreateDialog; currentDialogId is -1 while this is
	 * null.
	 */
	private Dialog currentDialog;
	private DataLoadTask dataLoadTask;
	
	private SimpleCursorAdapter standAdapter;
	private String selectedHallName = "";

	/**
	 * Override this method to load data in a background thread. Called on
	 * resume of the activity. Notifies {@link #notifyPreLoadFinish()} when
	 * everything is loaded.
	 */
	protected void preLoadData() throws Exception {
	}

	/**
	 * Override this method to finish initialization when the required data for
	 * the activity is loaded. Called from UI thread context. This method is
	 * called after {@link #preLoadData()} runs.
	 */
	protected void notifyPreLoadFinish() throws Exception {
	}

	/**
	 * Override this method notify when loading data failed which normally
	 * happens if {@link #preloadsData()} runs and {@link #preLoadData()} thows
	 * an exception. Called from UI thread context.
	 */
	protected void notifyPreLoadError(Exception base) throws Exception {
	}

	/**
	 * Called in onPause method of the life cycle. Can be overriden to release
	 * resources.
	 */
	protected void releaseData() throws Exception {
	}

	/**
	 * Override this method to do custom initialization of the UI elements.
	 * Called in onCreate when the SD card is accessible.
	 */
	protected abstract void initializeUI(Bundle savedInstanceState)
			throws Exception;

	/**
	 * Override this method to allow showing a ProgressDialog while data loading
	 **/
	protected abstract boolean usesLoadDialog();

	/**
	 * When true, onResume starts a new DataLoadTask on every resume, not only the first.
	 */
	protected abstract boolean preloadsData();

	/**
	 * Sub-classes may add custom items to the default menu
	 * @param menu
	 */
	protected void prepareCustomMenuItems(Menu menu) {
		// no action
	}
	
	/**
	 * Handles menu actions added by prepareCustomMenuItems
	 * @param item
	 */
	protected boolean handleCustomMenuAction(MenuItem item) {
		return false;
	}

	/**
	 * Sub classes may override to create their own dialogs
	 */
	protected Dialog getCustomDialog(int id) {
		return null;
	}

	/**
	 * Runs on the UI thread from onPostExecute. The task reference is cleared first, so onPause no
	 * longer cancels a finished task.
	 */
	private void finishLoad() {

		Logger.log("load finish " + getClass().toString());

		dataLoadTask = null;
		try {
			notifyPreLoadFinish();
		} catch (Exception ex) {
			Logger.log(this.getClass(), ex);
		}

		// Only the built-in dialogs are closed here; a dialog from getCustomDialog stays open
		// after loading.
		switch (this.currentDialogId) {
		case LOAD_DIALOG:
		case ERROR_DIALOG:
		case SDCARD_DIALOG:
			dismissCurrentDialog();
			break;
		}
	}

	/**
	 * The current dialog is removed first so ERROR_DIALOG replaces it. A failure in
	 * notifyPreLoadError is only logged, and the error dialog is still shown.
	 */
	private void errorLoad(Exception ex) {
		dismissCurrentDialog();

		Logger.log(getClass().toString() + " Preload task failed", ex);

		try {
			dataLoadTask = null;
			notifyPreLoadError(ex);
		} catch (Exception ignore) {
			Logger.log(this.getClass(), ignore);
		}

		showDialog(ERROR_DIALOG);
	}

	/**
	 * removeDialog rather than dismissDialog, so the next showDialog calls onCreateDialog again
	 * and builds a fresh dialog. Does nothing when no dialog is tracked.
	 */
	final protected void dismissCurrentDialog() {
		if (this.currentDialog != null) {
			this.removeDialog(this.currentDialogId);
			this.currentDialog = null;
			this.currentDialogId = -1;
		}
	}

	/**
	 * Final; subclasses release resources in releaseData. cancel(true) interrupts the background
	 * thread, and a cancelled AsyncTask never calls onPostExecute, so finishLoad or errorLoad
	 * cannot run after the pause.
	 */
	@Override
	final protected void onPause() {
		super.onPause();

		/** just destroy the dialog currently shown to recreate it on resume **/
		dismissCurrentDialog();

		/** be sure data is reloaded on resume event **/
		try {
			if (this.dataLoadTask != null) {
				this.dataLoadTask.cancel(true);
			}

			releaseData();
		} catch (Exception ex) {
			Logger.log(this.getClass(), ex);
		}
	}

	/**
	 * An AsyncTask can execute only once, so each resume creates a new task. The load dialog is
	 * requested before the task starts so it shows during the 1000 ms delay.
	 */
	@Override
	final protected void onResume() {
		if (this.preloadsData()) {
			if (this.usesLoadDialog()) {
				showDialog(LOAD_DIALOG);
			}

			this.dataLoadTask = new DataLoadTask();
			// The cast makes the varargs array itself null rather than an array holding one null;
			// doInBackground ignores params.
			this.dataLoadTask.execute((Object[]) null);
		}

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// StartActivity is kept off the activity stack.
		if (!(this instanceof StartActivity)) {
			EyeGuideCFApp.i().pushActivityOnStack(this);
		}

		Logger.log("onCreate of main " + getClass().toString());

		// handle deep linking, get parameters
		Uri uri = this.getIntent().getData();
		String customTitle = null;

		// hide the window title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// With a deep-link URI the title comes from its title query parameter, or the fixed text
		// if that is missing. Without a URI customTitle stays null and setCustomTitle hides the
		// title view.
		if (uri != null) {

			String param_title = uri
					.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_TITLE);
			if (param_title == null) {
				customTitle = "EULAR 2012";
			} else {
				customTitle = param_title;
			}
		}

		this.dataLoadTask = null;

		startBroadcastReceiver();

		/* no dialog shown yet */
		currentDialogId = -1;

		/* check SDCard availability */
		SDCard.INSTANCE.getState();
		// When the card is not fully accessible, initializeUI is never called and only
		// SDCARD_DIALOG is shown.
		if (!SDCard.INSTANCE.isFullyAccessible()) {
			showDialog(SDCARD_DIALOG);
		} else {
			try {
				initializeUI(savedInstance);
				setCustomTitle(customTitle);
			} catch (Exception ex) {
				Logger.log("initializeUI failed", ex);
				// The error dialog's only button finishes this activity.
				errorLoad(ex);
			}

			/* clean up */
			currentDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissCurrentDialog();
		getApplicationContext().unregisterReceiver(receiver);
		if (!(this instanceof HomeActivity)
				&& !(this instanceof StartActivity)) {
			EyeGuideCFApp.i().popActivityFromStack();
		}
	}

	private void setCustomTitle(String customTitle) {

		TextView view = (TextView) this
				.findViewById(R.id.custom_activity_title);

		// Layouts without custom_activity_title are left unchanged.
		if (view != null) {
			if (customTitle != null) {
				view.setText(customTitle);
				view.setBackgroundColor(FeatureUtils.CUSTOM_TITLE_BACK_COLOR);
				view.setTextColor(FeatureUtils.CUSTOM_TITLE_TEXT_COLOR);
				view.setTextAppearance(this,
						FeatureUtils.CUSTOM_TITLE_TEXTAPPEARANCE);

			} else {
				view.setVisibility(android.view.View.GONE);
			}

		}

	}

	/**
	 * Activity.onCreateOptionsMenu
	 */
	@Override
	final public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the default menu items
		super.onCreateOptionsMenu(menu);

		MenuInflater menuInflater = new MenuInflater(this.getApplication());

		menuInflater.inflate(R.layout.default_menu, menu);

		if (this instanceof HomeActivity) {
			menu.findItem(R.id.default_menu_home).setVisible(false);
			menu.findItem(R.id.default_menu_settings).setVisible(true);
		} else {
			menu.findItem(R.id.default_menu_home).setVisible(true);
			menu.findItem(R.id.default_menu_settings).setVisible(false);
		}

		if (this instanceof FavoritesActivity) {
			menu.findItem(R.id.default_menu_favorites).setVisible(false);
			menu.findItem(R.id.default_menu_send_fav_mail).setVisible(true);
			menu.findItem(R.id.default_menu_export).setVisible(true);
			menu.findItem(R.id.default_menu_favsync_in).setVisible(true);
			menu.findItem(R.id.default_menu_favsync_out).setVisible(false);
		} else {
			menu.findItem(R.id.default_menu_favorites).setVisible(true);
			menu.findItem(R.id.default_menu_favsync_in).setVisible(false);
			menu.findItem(R.id.default_menu_favsync_out).setVisible(false);
			menu.findItem(R.id.default_menu_send_fav_mail).setVisible(false);
		}

		if (this instanceof FavoriteHomeActivity) {
			menu.findItem(R.id.default_menu_favorites).setVisible(false);
			menu.findItem(R.id.default_menu_export).setVisible(true);
			menu.findItem(R.id.default_menu_favsync_in).setVisible(true);
			menu.findItem(R.id.default_menu_favsync_out).setVisible(false);
		} else if (!(this instanceof FavoritesActivity)) {
			menu.findItem(R.id.default_menu_favorites).setVisible(true);
			menu.findItem(R.id.default_menu_favsync_in).setVisible(false);
			menu.findItem(R.id.default_menu_favsync_out).setVisible(false);
			menu.findItem(R.id.default_menu_send_fav_mail).setVisible(false);
		}

		menu.findItem(R.id.default_menu_manual_loc).setVisible(false);
		menu.findItem(R.id.default_menu_tagging).setVisible(false);

		// Runs last so subclasses can override any visibility set above.
		prepareCustomMenuItems(menu);

		return true;
	}
	
	/**
	 * Default Menu item handling
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// get item selected and deal with it

		Intent i = null;

		switch (menuItem.getItemId()) {
		case R.id.default_menu_settings:
			i = new Intent(getApplicationContext(), SettingsActivity.class);
			break;
		case R.id.default_menu_favorites:
			startEyeGuideCFActivity(UriTools
					.getFavoritesHomeUri(
							EyeGuideCFApp.i().URI_PARAM_TITLE,
							getString(R.string.favorites_text)));
			return true;
		case R.id.default_menu_home:
			i = new Intent(getApplicationContext(), HomeActivity.class);
			// Same extras as the home button in onClick; keep both in sync.
			i.putExtra("bannerId","0");
			i.putExtra("bannerDestination","egcf-eular2012://dbf?persistentId=61");
			i.putExtra("bgImage","bgb.png");
			break;
		case R.id.default_menu_manual_loc:
			final View layout = this.getLayoutInflater().inflate(
					R.layout.location_selection_dialog, null);
			final Spinner standSpinner = (Spinner) layout
					.findViewById(R.id.location_select_stand);
			standSpinner.setEnabled(false);
			Spinner hallSpinner = (Spinner) layout
					.findViewById(R.id.location_select_hall);

			int[] to = new int[] { R.id.spinner_list_item_text };
			String[] from = new String[] { "HALLE" };
			final SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.spinner_simple_list_item,
					PublicDbDAO.INSTANCE.getHalls(), from, to);

			hallSpinner.setAdapter(adapter);
			hallSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// Moves the adapter's shared cursor to the selected row before reading HALLE
					// from it.
					Cursor crs = adapter.getCursor();
					crs.moveToPosition(arg2);

					selectedHallName = CommonTools.getString(crs, "HALLE");

					int[] to = new int[] { R.id.spinner_list_item_text };
					String[] from = new String[] { "NAME" };
					// A new stand adapter is built for every hall selection. The OK handler reads
					// from whichever adapter is current.
					EyeGuideCFActivity.this.standAdapter = new SimpleCursorAdapter(
							EyeGuideCFActivity.this,
							R.layout.spinner_simple_list_item, PublicDbDAO.INSTANCE
									.getStandsByHall(selectedHallName), from,
							to);
					standSpinner.setAdapter(EyeGuideCFActivity.this.standAdapter);
					standSpinner.setEnabled(true);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					// nothing to do here
				}

			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_location_text)
					.setView(layout)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// OK does nothing until a hall has been selected.
									// selectedHallName is a field, so it keeps its value when the
									// dialog is opened again.
									if (!TextUtils.isEmpty(selectedHallName)) {
										String standId = CommonTools
												.getString((Cursor) standSpinner.getSelectedItem(),
														"_id");
										MapEntity map = PublicDbDAO.INSTANCE
												.getMapEntityByStandId(standId);
										startEyeGuideCFActivity(UriTools
												.getMapUri(map.getId(), standId,
														map.getHallName(),
														"true"));
									}
								}
							})
					.setNegativeButton(R.string.cancel_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int id) {
									dlg.dismiss();
								}
							});
			builder.create().show();
			return true;
		case R.id.default_menu_search:
			/* opens the search **/
			onSearchRequested();
			break;
		case R.id.default_menu_tagging:
			i = new Intent("android.intent.action.VIEW", UriTools.getTagUri());
			break;
		default:
			// Items not handled here go to the subclass, and its return value is reported as
			// whether the item was handled.
			return this.handleCustomMenuAction(menuItem);
		}

		if (i != null) {
			this.startActivity(i);
		}

		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is recorded before building. It is reset to -1 below when nothing was built, so
		// dismissCurrentDialog never removes an id it does not own.
		this.currentDialogId = id;

		switch (id) {
		case LOAD_DIALOG:
			/* loading data dialog */
			currentDialog = ProgressDialog.show(this, "",
					getString(R.string.loading_text), true);
			break;
		case ERROR_DIALOG:
			/* err quit dialog */
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			ErrorDlgListener errListener = new ErrorDlgListener(this);
			alertBuilder
					.setMessage(getString(R.string.error_message_text))
					.setPositiveButton(getString(R.string.quit_text),
							errListener).setCancelable(false);

			currentDialog = alertBuilder.create();
			break;
		case SDCARD_DIALOG:
			AlertDialog.Builder alertBuilderSD = new AlertDialog.Builder(this);
			SDCardDlgListener sdListener = new SDCardDlgListener(this);
			alertBuilderSD
					.setMessage(getString(R.string.sdcard_error_text))
					.setPositiveButton(getString(R.string.quit_text),
							sdListener).setCancelable(false);

			currentDialog = alertBuilderSD.create();
			break;
		default:
			/* either delegate to subclass or ignore */
			currentDialog = getCustomDialog(id);
		}

		if (currentDialog == null) {
			currentDialogId = -1;
		}

		return currentDialog;
	}

	/**
	 * Throws for URIs that IntentTools cannot turn into an intent. startEyeGuideCFActivity logs
	 * that failure and starts nothing.
	 */
	protected final Intent getStartIntent(Context appContext, Uri dataUri)
			throws Exception {
		Log.d("eyeGuideCF", "EyeGuideCFActivity getStartIntent "
				+ dataUri.toString());
		return IntentTools.getStartIntent(appContext, dataUri);
	}

	/**
	 * 
	 * start an activity similar to startActivity but with exception handling in
	 * case malformed uris occur
	 * 
	 * @param dataUri
	 */
	protected final void startEyeGuideCFActivity(Uri dataUri) {
		Intent i = null;

		Log.d("eyeGuideCF", "EyeGuideCFActivity startEyeGuide "
				+ dataUri.toString());

		try {
			i = getStartIntent(getApplicationContext(), dataUri);
		} catch (Exception ex) {
			Logger.log(EyeGuideCFActivity.class, ex);
		}

		if (i != null) {
			this.startActivity(i);
		}
	}

	private void quitActivity() {
		this.finish();
	}

	/**
	 * Generic handler for quit dialog
	 */
	private final class ErrorDlgListener implements DialogInterface.OnClickListener {
		final EyeGuideCFActivity owner;

		public ErrorDlgListener(EyeGuideCFActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dlg, int button) {
			quitActivity();
		}
	}

	/**
	 * Runs preLoadData in the background and reports the result
	 */
	private final class DataLoadTask extends AsyncTask<Object, Object, Exception> {

		public DataLoadTask() {
		}

		@Override
		protected Exception doInBackground(Object... params) {
			// Adds 1000 ms before every preload, on every resume. An interrupt from cancel(true)
			// ends the sleep early, and preLoadData is still called afterwards.
			try {
				// give some time to show start boot screen
				Thread.sleep(1000l);
			} catch (Exception ignore) {
			}

			try {
				preLoadData();
			} catch (Exception ex) {
				// The exception is returned rather than thrown so it reaches the UI thread through
				// onPostExecute; a null result means success.
				return ex;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			if (result != null) {
				errorLoad(result);
			} else {
				finishLoad();
			}
		}
	}

	/**
	 * Interface for dialog buttons for methods created by
	 * {@link #createBasicItemPickDialog(String, String[], int, BasicDialogActionListener)} or
	 * {@link #createBasicValueEditDialog(String, String, boolean, BasicDialogActionListener)}.
	 */
	protected static interface BasicDialogActionListener {
		void positiveClicked(Object value);

		void negativeClicked(Object value);
	}

	/**
	 * Create a dialog that submits a value and runs an action when it closes.
	 * 
	 * @param asPassword
	 *            if the value should be treated as a password (e.g. hidden)
	 */
	protected final Dialog createBasicValueEditDialog(String title,
			String initialValue, boolean asPassword,
			final BasicDialogActionListener buttonListener) {
		final EditText tx = new EditText(this);
		tx.setText(initialValue);

		if (asPassword) {
			tx.setTransformationMethod(new PasswordTransformationMethod());
		}

		return new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(tx)
				.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int buttonId) {
								// Both buttons pass the current text, so the negative action also
								// sees what was typed.
								buttonListener
										.positiveClicked(tx.getText()
												.toString());
							}
						})
				.setNegativeButton(getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int buttonId) {
								buttonListener
										.negativeClicked(tx.getText()
												.toString());
							}
						}).create();
	}

	/**
	 * Create a dialog that lets the user choose from a list of items and runs
	 * an action when the items is clicked. {@link BasicDialogActionListener
	 * #positiveClicked(Object)} gets the selected index as an
	 * {@link Integer} object in this case.
	 */
	protected final Dialog createBasicItemPickDialog(String title,
			String[] items, int defaultIndex,
			final BasicDialogActionListener pickListener) {
		return new AlertDialog.Builder(this)
				.setTitle(title)
				.setSingleChoiceItems(items, defaultIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								// The index is boxed to an Integer. It fires on every tap, and
								// this code does not close the dialog.
								pickListener.positiveClicked(item);
							}
						}).create();
	}

	@Override
	public void onClick(View view) {

		Intent i = null;
		// common handler for home button
		if (view.equals(view.findViewById(R.id.home_button))) {
			i = new Intent(getApplicationContext(), HomeActivity.class);
			i.putExtra("bannerId","0");
			i.putExtra("bannerDestination","egcf-eular2012://dbf?persistentId=61");
			i.putExtra("bgImage","bgb.png");
		}

		if (i != null) {
			try {
				this.startActivity(i);
			} catch (Exception ex) {
				Logger.log(this.getClass(), ex);
				Toast.makeText(this, this.getString(R.string.not_supported_fature_text),
						1000).show();
			}
		}

	}

	private final IntentFilter intentFilter = new IntentFilter();

	/**
	 * These four actions must match the ones checked in SDCardReceiver.onReceive.
	 */
	private void initIntentFilter() {
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry the volume as a file: URI and match only a filter with that scheme.
		intentFilter.addDataScheme("file");
	}

	private BroadcastReceiver receiver;

	private void startBroadcastReceiver() {
		initIntentFilter();
		receiver = new SDCardReceiver();
		// Registered on the application context rather than on this activity, and unregistered in
		// onDestroy.
		this.getApplicationContext().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Generic handler for sdcard quit dialog
	 */
	private final class SDCardDlgListener implements DialogInterface.OnClickListener {
		final EyeGuideCFActivity owner;

		public SDCardDlgListener(EyeGuideCFActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dlg, int button) {
			// Ends the whole app process, not just this activity.
			int myPid = android.os.Process.myPid();
			android.os.Process.killProcess(myPid);
		}
	}

	/**
	 * SDCard checking
	 */
	private class SDCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intentAction)
					|| Intent.ACTION_MEDIA_REMOVED.equals(intentAction)
					|| Intent.ACTION_MEDIA_SHARED.equals(intentAction)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(intentAction)) {

				// A receiver registered without a Handler runs onReceive on the main thread, so
				// showDialog is called from the UI thread.
				showDialog(SDCARD_DIALOG);

			}
		}
	}

}
