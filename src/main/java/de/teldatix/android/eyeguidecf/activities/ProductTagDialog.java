/*
 * Dialog where a product code is typed or comes from a scan result, then looked up to open the
 * matching product. Only all-digit codes are searched by scan id in the public database. A match
 * opens ProductDetailsActivity with the persistent id as the "id" extra and closes the dialog.
 * Without a match, a scanned URI is opened in a viewer, and typed input without a scan shows a "no
 * results" toast.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.tagging.TaggingIntegrator;
import de.teldatix.android.eyeguidecf.tagging.TaggingIntentResult;

/**
 * Dialog to scan a number.
 */
public class ProductTagDialog extends EyeGuideCFActivity {

	private EditText input;
	/**
	 * Set only from a scan result and never cleared, so it remains the fallback target for later
	 * lookups that find nothing.
	 */
	private Uri scannedUri = null;
	
	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.product_tag_dialog);
		
		this.input = (EditText)findViewById(R.id.product_tag_input);
		
		input.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down Enter event starts a lookup and is consumed; other keys fall
				// through to default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode)
					{
					case KeyEvent.KEYCODE_ENTER:
						getProductByScanId(input.getText().toString()).execute();
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
		
		Button okBtn = (Button)findViewById(R.id.product_tag_input_ok);
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getProductByScanId(input.getText().toString()).execute();
			}
		});
		
		Button bCancel = (Button)findViewById(R.id.product_tag_input_cancel);
		
		bCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Results other than RESULT_OK are ignored and the dialog stays open; an empty scan value
		// closes it.
		if (resultCode == RESULT_OK) {
			final TaggingIntentResult scanResult =
					TaggingIntegrator.parseActivityResult(requestCode,
							resultCode,
							intent);

			final String scanValue = scanResult.getContents();

			if (!TextUtils.isEmpty(scanValue)) {
				this.scannedUri = Uri.parse(scanValue);
				if (this.scannedUri.getPathSegments() != null
						&& !this.scannedUri.getPathSegments().isEmpty()) {
					// The first path segment serves as the code, so a URI whose path is /4711
					// looks up 4711; content without path segments is opened as a URI instead.
					final String tagValue =
							this.scannedUri.getPathSegments().get(0);

					if (!TextUtils.isEmpty(tagValue)) {
						getProductByScanId(tagValue).execute();
					} else {
						this.scannedUri = Uri.parse(scanValue);
						startBrowser(this.scannedUri);
						finish();
					}
				} else {
					this.scannedUri = Uri.parse(scanValue);
					startBrowser(this.scannedUri);
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * Creates a task that looks up a <code>Product</code> by its scan code.
	 *
	 * @param productCode the scan id
	 * @return the task looking up the <code>Product</code>
	 */
	private AsyncTask<Void, Void, Product> getProductByScanId(
			final String productCode) {
		return new AsyncTask<Void, Void, Product>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog(LOAD_DIALOG);
			}

			@Override
			protected Product doInBackground(Void... params) {
				// Codes with any non-digit character, such as "12a", skip the query and count as
				// not found.
				if (productCode.matches("\\d+")) {
					return PublicDbDAO.INSTANCE.getProductByScanId(productCode);
				} else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Product result) {
				super.onPostExecute(result);
				// The input is cleared and the load dialog dismissed whatever the result.
				input.setText("");
				dismissDialog(LOAD_DIALOG);
				if (result != null) {
					final Intent intent =
							new Intent(getApplicationContext(),
									ProductDetailsActivity.class);
					intent.putExtra("id",
							result.getPersistentId());
					startActivity(intent);
					finish();
				} else if (ProductTagDialog.this.scannedUri != null) {
					startBrowser(ProductTagDialog.this.scannedUri);
					finish();
				} else {
					Toast.makeText(
							getApplicationContext(),
							R.string.no_results,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Launches a viewer for the specified <code>Uri</code>.
	 * 
	 * @param uri
	 *            The <code>Uri</code> of the page to visit.
	 */
	private void startBrowser(final Uri uri) {		
		// Failures to start a viewer, for example when no app handles the URI, are logged and
		// reported with a toast.
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (intent != null) {
			try {
				startActivity(intent);
			} catch (Exception ex) {
				Logger.log(getClass(), ex);
				Toast.makeText(
						this,
						getString(R.string.not_supported_fature_text),
						1000).show();
			}
		}
	}

}
