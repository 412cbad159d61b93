package de.teldatix.android.eyeguidecf.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;

import de.teldatix.android.eyeguidecf.eular2012.R;

/**
 * Dialog whose content is the location_selection_dialog layout. It holds fields for a hall and a
 * stand spinner.
 */
public class LocationSelectionDialog extends AlertDialog {
	private Spinner hallSpinner = null;
	private Spinner standSpinner = null;

	/**
	 * Creates a new location selection dialog.
	 * 
	 * @param context
	 *            the parent context
	 */
	public LocationSelectionDialog(final Context context) {
		super(context);

		initializeUI();
	}

	/**
	 * Creates a new location selection dialog.
	 * 
	 * @param context
	 *            the parent context
	 * @param theme
	 *            the resource ID of the theme against which to inflate this
	 *            dialog
	 */
	public LocationSelectionDialog(final Context context, final int theme) {
		super(context, theme);

		initializeUI();
	}

	/**
	 * Creates a new location selection dialog.
	 * 
	 * @param context
	 *            the parent context
	 * @param cancelable
	 *            set if the dialog is cancelable or not
	 * @param cancelListener
	 *            the listener that will be called when the dialog is canceled
	 */
	public LocationSelectionDialog(final Context context,
			final boolean cancelable,
			final DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		initializeUI();
	}

	/**
	 * Every constructor routes here, so the layout is applied after the superclass constructor
	 * whatever theme or cancel settings were passed.
	 */
	private void initializeUI() {
		this.setView(getLayoutInflater().inflate(R.layout.location_selection_dialog, null));

	}
}
