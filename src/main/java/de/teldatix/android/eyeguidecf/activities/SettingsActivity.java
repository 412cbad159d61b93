/*
 * Settings screen with three buttons: the data update interval, the favorites sync user name and
 * the favorites sync password. A tap calls showDialog with one of three ids, and getCustomDialog
 * builds the matching picker or text dialog. A confirmed dialog writes its value to the app's
 * shared preferences, refreshes the button label where one shows the value, and dismisses the
 * dialog. The interval is stored as an UpdateInterval constant name under "listUpdateInterval",
 * with NEVER as the default.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.NotificationInterval;
import de.teldatix.android.eyeguidecf.data.UpdateInterval;
import de.teldatix.android.eyeguidecf.eular2012.R;

/**
 * Settings view
 */
public final class SettingsActivity extends EyeGuideCFActivity implements View.OnClickListener {

	/**
	 * App-wide preferences, fetched in initializeUI before any button label reads them.
	 */
	private SharedPreferences prefs;

	/**
	 * Dialog ids passed to showDialog and matched in getCustomDialog. Any other id goes to the
	 * base class.
	 */
	private static final int UPDATE_INTERVAL_DIALOG = 13;
	private static final int INPUT_USER_DIALOG = 14;
	private static final int INPUT_PASS_DIALOG = 15;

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
		setContentView(R.layout.settings);

		prefs = EyeGuideCFApp.i().getPreferences();

		// The view names must be assigned before getViewName and getViewNames are used for labels
		// and the picker.
		UpdateInterval.assignViewNames(getResources().getStringArray(R.array.updateIntervalLables));
		NotificationInterval.assignViewNames(getResources().getStringArray(R.array.noficationIntervals));

		validateUpdateButton().setOnClickListener(this);

		validateFavUserButton().setOnClickListener(this);

		// The password button keeps its layout label, because the stored password is never shown.
		findViewById(R.id.settings_favorite_pass_button).setOnClickListener(this);

	}

	private Button validateUpdateButton() {
		String iName = prefs.getString("listUpdateInterval", UpdateInterval.NEVER.name());
		// The stored constant name is turned back into the enum, so the label and the picker start
		// from the saved choice.
		UpdateInterval lastInterval = UpdateInterval.valueOf(iName);
		Button updateFrequency = (Button) findViewById(R.id.settings_data_update_button);
		updateFrequency.setText(getString(R.string.update_interval_text) + " : " + lastInterval.getViewName());
		return updateFrequency;
	}

	private Button validateFavUserButton() {

		Button favButton = (Button) findViewById(R.id.settings_favorite_user_button);
		favButton.setText(getString(R.string.fav_credentials_username_title) + " : " + prefs.getString("favsynchuser", ""));
		return favButton;

	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView.getId() == R.id.settings_data_update_button) {
			showDialog(UPDATE_INTERVAL_DIALOG);
		} else if (clickedView.getId() == R.id.settings_favorite_user_button) {
			showDialog(INPUT_USER_DIALOG);
		} else if (clickedView.getId() == R.id.settings_favorite_pass_button) {
			showDialog(INPUT_PASS_DIALOG);
		}
	}

	@Override
	public Dialog getCustomDialog(int id) {
		Dialog dialog = null;

		if (id == UPDATE_INTERVAL_DIALOG) {
			String iName = prefs.getString("listUpdateInterval", UpdateInterval.NEVER.name());
			UpdateInterval lastInterval = UpdateInterval.valueOf(iName);

			// The picker lists the view names and preselects the saved constant's ordinal. This
			// relies on the view names being in enum declaration order.
			dialog = createBasicItemPickDialog(getString(R.string.update_text), UpdateInterval.getViewNames(), lastInterval.ordinal(), new BasicDialogActionListener() {

				@Override
				public void positiveClicked(Object rlt) {
					// The picked index maps back through values(). For example, index 2 stores
					// UpdateInterval.values()[2].name().
					int intValue = (Integer) rlt;
					prefs
							.edit()
							.putString("listUpdateInterval",
									UpdateInterval.values()[intValue].name()).commit();
					// The label is refreshed after the commit so it shows the new interval.
					validateUpdateButton();
					dismissCurrentDialog();

				}

				@Override
				public void negativeClicked(Object rlt) {
					dismissCurrentDialog();
				}
			});

		} else if (id == INPUT_USER_DIALOG) {

			dialog = createBasicValueEditDialog(getString(R.string.auth_dialog_user_text), prefs.getString("favsynchuser", ""), false, new BasicDialogActionListener() {

				@Override
				public void positiveClicked(Object rlt) {
					prefs.edit().putString("favsynchuser", (String) rlt).commit();
					validateFavUserButton();
					dismissCurrentDialog();
				}

				@Override
				public void negativeClicked(Object rlt) {
					dismissCurrentDialog();
				}
			});
		} else if (id == INPUT_PASS_DIALOG) {

			dialog = createBasicValueEditDialog(getString(R.string.auth_dialog_pass_text), prefs.getString("favsynchpass", ""), true, new BasicDialogActionListener() {

				@Override
				public void positiveClicked(Object rlt) {
					// No label refresh is needed because no button shows the password.
					prefs.edit().putString("favsynchpass", (String) rlt).commit();
					dismissCurrentDialog();
				}

				@Override
				public void negativeClicked(Object rlt) {
					dismissCurrentDialog();
				}
			});

		} else {
			// default
			dialog = super.getCustomDialog(id);
		}

		return dialog;
	}

}
