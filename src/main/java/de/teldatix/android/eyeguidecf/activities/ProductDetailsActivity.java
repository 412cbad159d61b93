/*
 * Shows one product's details, chosen by a persistent id taken from the intent URI's query
 * parameter or from an "id" extra. initializeUI binds the views and click handlers, and
 * notifyPreLoadFinish fills them from the product and its company. onStart re-runs background
 * validation tasks so that the favorite icon, notes text, picture gallery and share button reflect
 * the stored state. The camera button records a target path in lastFile, which onActivityResult
 * then registers as a picture note. The share button goes through an optional reminder dialog,
 * whose choice is kept in shared preferences, before sendNotes sends the picture and text notes
 * with a multi-item send intent.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.activities.threading.FavoriteStatusValidationTask;
import de.teldatix.android.eyeguidecf.activities.threading.GalleryValidationTask;
import de.teldatix.android.eyeguidecf.activities.threading.ShareBtnValidationTask;
import de.teldatix.android.eyeguidecf.activities.threading.TextNotesTvValidationTask;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.IFavoritable;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.data.entities.Stand;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.UriTools;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.helper.ImageGalleryOnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The details screen for products.
 * 
 */
public class ProductDetailsActivity extends EyeGuideCFActivity {

	/**
	 * Name of the private preference file that holds remindShare under remindShareKey;
	 * initializeUI reads it and the OK path of the share dialog writes it.
	 */
	private static final String PREF_NAME = "TalkDetailsPrefs";

	/**
	 * Gallery of the product's picture notes; GalleryValidationTask fills it, and its data-change
	 * listener re-runs the share button check.
	 */
	private EyeGuideCFGallery imageNotes;

	private TextView notes_tv;

	private Button noteButton;

	private Button notesShareBtn;

	private Button takePictureButton;

	private final String remindShareKey = "remindShare";

	/**
	 * Starts true, so a share click first shows SAVE_SETTINGS_DIALOG. The OK button of that dialog sets it to
	 * the negation of its checkbox.
	 */
	private boolean remindShare = true;

	/**
	 * Persistent id resolved in initializeUI; it stays "" only until the empty check there throws.
	 */
	private String productId = "";

	/**
	 * Looked up once in initializeUI; onStart treats null as a product that was not found, while
	 * the click handlers read it when they fire.
	 */
	private Product product = null;

	private Button hallBtn = null;

	private Button webBtn = null;

	private Button companyBtn = null;

	private Button titleBtn = null;

	private WebView info = null;

	private ImageView logoView = null;

	private ImageView productPictureView = null;

	/**
	 * Ctor.
	 */
	public ProductDetailsActivity() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.teldatix.android.eyeguidecf.activities.EyeGuideCFActivity#
	 * usesLoadDialog()
	 */
	@Override
	protected boolean usesLoadDialog() {
		return true;
	}

	/**
	 * Resolves the id, loads the product and wires the views; data-dependent content is left to
	 * notifyPreLoadFinish. A URI on the intent takes precedence over the "id" extra, and when
	 * neither yields a non-empty id the exception aborts setup.
	 */
	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		// show the appropriate view
		setContentView(R.layout.products_details);

		// parse the uri and get the id
		final Intent intent = getIntent();
		final Uri uri = intent.getData();

		if (uri != null) {
			// getQueryParameter returns null when the parameter is absent, which the
			// TextUtils.isEmpty check below also rejects.
			this.productId =
					uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PERSISTENT_ID);
		} else if (intent.hasExtra("id")) {
			this.productId = intent.getStringExtra("id");
		} else {
			this.productId = "";
		}

		if (TextUtils.isEmpty(this.productId)) {
			throw new Exception("Missing exhibitor id");
		}

		this.product = PublicDbDAO.INSTANCE.getProductByPersistentId(this.productId);

		this.hallBtn = (Button) findViewById(R.id.product_details_halbt);
		// The hall, web and company buttons start hidden; notifyPreLoadFinish sets the web and
		// company buttons to visible or gone depending on the data.
		this.hallBtn.setVisibility(View.GONE);

		this.webBtn = (Button) findViewById(R.id.product_details_webbt);
		this.webBtn.setVisibility(View.GONE);

		this.companyBtn = (Button) findViewById(R.id.product_details_companybt);
		this.companyBtn.setVisibility(View.GONE);

		this.info = (WebView) findViewById(R.id.product_details_productinfo);

		this.logoView = (ImageView) findViewById(R.id.product_details_logo_iv);
		
		this.productPictureView = (ImageView) findViewById(R.id.product_details_productpicture_iv);

		this.titleBtn = (Button) findViewById(R.id.product_details_titlebt);

		// add the notes buttons
		this.noteButton = ((Button) findViewById(R.id.product_details_note_bt));
		// This button and notes_tv open the same notes screen, keyed by the product's id (not its
		// persistent id) and the products URI host.
		this.noteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startEyeGuideCFActivity(UriTools.getNotesUri(
						product.getId(),
						EyeGuideCFApp.i().URI_HOST_PRODUCTS));
			}
		});
		this.noteButton.setVisibility(View.VISIBLE);

		this.takePictureButton =
				(Button) findViewById(R.id.product_details_take_pic_bt);
		this.takePictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Builds the capture intent off the UI thread because getMediaFile works with
				// storage. The file name is "dbp_" + persistent id + "_" + timestamp + ".jpg", so
				// persistent id "P7" gives "dbp_P7_<timestamp>.jpg".
				new AsyncTask<String, Void, Intent>() {
					@Override
					protected Intent doInBackground(String... persId) {
						Intent intent = null;
						try {
							intent =
									new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(SDCard.INSTANCE.getMediaFile(
											"dbp_" + persId[0] + "_"
													+ CommonTools.getTimeStamp()
													+ ".jpg",
											false)));
						} catch (IOException e) {
							// On failure the task returns null, and onPostExecute then does
							// nothing, so the click only leaves a log entry.
							Logger.log(e);
							intent = null;
						}
						return intent;
					}

					@Override
					protected void onPostExecute(Intent result) {
						if (result != null) {
							// Reads the target file URI back from the extra that doInBackground
							// put on the intent.
							final Uri uri =
									(Uri) result.getExtras().get(
											MediaStore.EXTRA_OUTPUT);
							// The target path is kept so that onActivityResult can register the
							// picture. REQUEST_IMAGE_CAPTURE must match the check there.
							lastFile = uri.getPath();
							startActivityForResult(
									result,
									REQUEST_IMAGE_CAPTURE);
						}
					}
				}.execute(product.getPersistentId());
			}
		});
		this.takePictureButton.setVisibility(View.VISIBLE);
		
		this.notes_tv = (TextView) findViewById(R.id.product_details_note_tv);
		this.notes_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startEyeGuideCFActivity(UriTools.getNotesUri(
						product.getId(),
						EyeGuideCFApp.i().URI_HOST_PRODUCTS));
			}
		});

		this.imageNotes =
				(EyeGuideCFGallery) findViewById(R.id.product_details_gallery);
		this.imageNotes.setLongClickable(true);
		this.imageNotes.setOnItemClickListener(new ImageGalleryOnClickListener());
		// Whenever the gallery's data changes, the share button is validated again.
		this.imageNotes.setOnDataChangedListener(new EyeGuideCFGallery.OnDataChangedListener() {
			@Override
			public void onDataChanged() {
				validateShareBtn();
			}
		});

		this.notesShareBtn =
				(Button) findViewById(R.id.product_details_note_share_bt);
		this.notesShareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// SAVE_SETTINGS_DIALOG is built in getCustomDialog, and its OK path also ends in sendNotes.
				if (remindShare) {
					showDialog(SAVE_SETTINGS_DIALOG);
				} else {
					sendNotes();
				}
			}
		});
		// Restores the saved reminder choice; true when nothing has been stored yet.
		remindShare = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(remindShareKey, true);
	}

	@Override
	protected boolean preloadsData() {
		return true;
	}

	/**
	 * Nothing to preload, since the product was already fetched in initializeUI.
	 */
	@Override
	protected void preLoadData() throws Exception {
	}

	/**
	 * Fills the screen from the product and its company, which is looked up by the product's
	 * company id. A null company hides both the company logo and the company button.
	 */
	@Override
	protected void notifyPreLoadFinish() throws Exception {
		final Company company =
				PublicDbDAO.INSTANCE.getCompanyById(this.product.getCompanyId());

		// An empty logo name hides the view; otherwise the file is loaded from the logos
		// directory, and createFromPath yields null for an unreadable file, which leaves the view
		// empty.
		if (company == null || "".equals(company.getLogo())) {
			this.logoView.setVisibility(View.GONE);
		} else {
			final File logosDir = SDCard.INSTANCE.getLogosDir();
			final File logo = new File(logosDir, company.getLogo());
			final Drawable d =
					Drawable.createFromPath(logo.getAbsolutePath());
			this.logoView.setImageDrawable(d);
		}
		
		if ("".equals(this.product.getLogo())) {
			this.productPictureView.setVisibility(View.GONE);
		} else {
			final File logosDir = SDCard.INSTANCE.getLogosDir();
			final File logo = new File(logosDir, this.product.getLogo());
			final Drawable d =
					Drawable.createFromPath(logo.getAbsolutePath());
			this.productPictureView.setImageDrawable(d);
		}
		
		final List<Stand> stands = this.product.getLocations();

		// Joins the stands as "hall / name" separated by commas; stands (A, 12) and (B, 3) give "A
		// / 12,B / 3".
		if (!stands.isEmpty()) {
			final StringBuilder sb = new StringBuilder();
			final ListIterator<Stand> iter = stands.listIterator();
			while (iter.hasNext()) {
				final Stand stand = iter.next();
				sb.append(stand.getHall());
				sb.append(" / ");
				sb.append(stand.getName());
				if (iter.hasNext()) {
					sb.append(",");
				}
			}
			this.hallBtn.setText(sb.toString());
			final ProductDetailsActivity activity = this;
			this.hallBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the first stand is used to find the hall map; without a map id a toast
					// is shown instead of navigating.
					final String mapId =
							PublicDbDAO.INSTANCE.getMapIdByStandId(stands.get(0)
									.getId());
					if (mapId != null) {
						startEyeGuideCFActivity(UriTools.getHallStandUri(
								mapId,
								stands.get(0).getId().toString()));
					} else {
						Toast.makeText(
								activity,
								R.string.no_stands_text,
								1000)
								.show();
					}
				}
			});
		} else {
			this.hallBtn.setVisibility(View.GONE);
		}

		final String web = this.product.getWeb();
		if (!"".equals(web)) {
			this.webBtn.setVisibility(View.VISIBLE);
			this.webBtn.setText(web);
			this.webBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent intent =
							new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(new StringBuilder()
											.append(web.startsWith("http://") || web.startsWith("https://") ? ""
													: "http://")
											.append(web)
											.toString()));

					startActivity(intent);
				}
			});
		} else {
			this.webBtn.setVisibility(View.GONE);
		}

		if (company == null) {
			this.companyBtn.setVisibility(View.GONE);
		} else {
			this.companyBtn.setVisibility(View.VISIBLE);
			this.companyBtn.setText(company.getTitle());
			this.companyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startEyeGuideCFActivity(
							UriTools.getFirmaUri(company.getPersistentId()));
				}
			});
		}

		// Renders the product info as HTML with UTF-8 encoding and no base URL.
		this.info.loadDataWithBaseURL(null,
				this.product.getInfo(),
				"text/html",
				"UTF-8",
				null);

		// Sets the initial icon, then the click inverts product.isFavorite, updating the icon
		// before storing the new state through setFavorite.
		checkTitleButton(this.product.isFavorite());
		this.titleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean favorite;
				if (product.isFavorite()) {
					favorite = false;
				} else {
					favorite = true;
				}
				checkTitleButton(favorite);
				product.setFavorite(favorite);
			}
		});
	}

	/**
	 * Chooses the checked or unchecked favorite icon and resets the button text to the product
	 * title on every call.
	 */
	private void checkTitleButton(boolean check) {
		final int icon;
		if (check) {
			icon = R.integer.menu_favorite_checked_image;
		} else {
			icon = R.integer.menu_favorite_image;
		}
		this.titleBtn.setCompoundDrawablesWithIntrinsicBounds(icon,
				0,
				0,
				0);
		this.titleBtn.setText(this.product.getTitle());
	}

	/** Validates the notes text view. */
	private void validateNoteTV() {
		// Runs the notes-text validation on the product with the note label string; its
		// dataChanged callback does nothing here.
		new TextNotesTvValidationTask(
				getString(R.string.exhibitor_details_note)) {
			@Override
			public TextView getTextView() {
				return notes_tv;
			}

			@Override
			public void dataChanged() {

			}
		}.execute(this.product);
	}

	/** Validates the picture gallery. */
	private void validatePictureGallery() {
		// Reloads the picture notes into imageNotes through GalleryValidationTask.
		new GalleryValidationTask() {
			@Override
			public EyeGuideCFGallery getGallery() {
				return imageNotes;
			}
		}.execute(this.product);
	}

	/** Validates the share button. */
	private void validateShareBtn() {
		// Validates notesShareBtn for the current product.
		new ShareBtnValidationTask() {
			@Override
			protected Button getShareBtn() {
				return notesShareBtn;
			}
		}.execute(this.product);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Runs on every return to the screen, so notes or pictures added in other screens appear
		// without recreating the activity.
		super.onStart();
		// A product that was not found binds nothing, so there is nothing to refresh.
		if (null != this.product) {
			validateFavoriteStatus();
			validateNoteTV();
			validatePictureGallery();
			validateShareBtn();
		}
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		// Only handles the capture started with REQUEST_IMAGE_CAPTURE, and only when a target path was
		// recorded.
		if (requestCode == REQUEST_IMAGE_CAPTURE
				&& resultCode == RESULT_OK && lastFile != null) {
			// When the camera did not write to the target path, the picture is located through the
			// returned content URI's MediaStore DATA column and copied to lastFile.
			final File file = new File(lastFile);
			if (!file.exists()) {
				new AsyncTask<Uri, Void, Void>() {
					@Override
					protected Void doInBackground(Uri... params) {
						final Uri uri = params[0];
						// With no returned data the URI is null, nothing is copied, and only the
						// gallery refresh in onPostExecute runs.
						if (uri != null) {
							final String[] proj = { MediaStore.Images.Media.DATA };
							final Cursor cursor = managedQuery(
									uri,
									proj,
									null,
									null,
									null);
							final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							if (column_index != -1 && cursor.moveToFirst()) {
								final File source =
										new File(cursor.getString(column_index));
								if (source.exists()) {
									SDCard.INSTANCE.copy(source, file);
								}
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Checks again after the copy, so a picture note is added only when the
						// target file now exists.
						if (file.exists()) {
							PrivateDbDAO.INSTANCE.addPictureNote(lastFile,
									product);
						}
						validatePictureGallery();
					}
				}.execute(data == null ? null : data.getData());
			} else {
				// The camera wrote the target file directly, so it is registered at once.
				PrivateDbDAO.INSTANCE.addPictureNote(lastFile, this.product);
				validatePictureGallery();
			}
		}
	}

	/**
	 * Sends the notes.
	 */
	private void sendNotes() {
		// Shows an indeterminate wait dialog, gathers the notes in the background, then starts the
		// send intent and dismisses the dialog afterwards.
		final ProgressDialog waitDialog = new ProgressDialog(this);
		new AsyncTask<INotesEntity, Void, ArrayList<Uri>>() {
			private String textNote = "";
			private INotesEntity entity = null;

			@Override
			protected void onPreExecute() {
				waitDialog.setIndeterminate(true);
				waitDialog.setMessage(getString(R.string.loading_data_general));
				waitDialog.show();
			}

			@Override
			protected ArrayList<Uri> doInBackground(INotesEntity... entities) {
				this.entity = entities[0];
				final ArrayList<Uri> uris = new ArrayList<Uri>();
				final String[] pics =
						PrivateDbDAO.INSTANCE.getPictureNotes(entity);
				// Each stored picture path becomes a file URI in the EXTRA_STREAM list.
				for (final String path : pics) {
					final File pic = new File(path);
					uris.add(Uri.fromFile(pic));
				}

				if (entity != null) {
					this.textNote = PrivateDbDAO.INSTANCE.getTextNote(entity);
				}
				return uris;
			}

			@Override
			protected void onPostExecute(ArrayList<Uri> result) {
				// The subject is the app name, the notes title and the entity title joined by
				// single spaces.
				final Intent intent =
						new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(
						Intent.EXTRA_STREAM,
						result);

				if (this.entity != null) {
					intent.putExtra(Intent.EXTRA_SUBJECT,
							new StringBuilder()
									.append(getString(R.string.app_name))
									.append(" ")
									.append(
											getString(R.string.notes_edit_title))
									.append(" ")
									.append(entity.getTitle()).toString());

					// The text extra is added only when a non-empty text note exists.
					if (!TextUtils.isEmpty(this.textNote)) {
						intent.putExtra(Intent.EXTRA_TEXT, this.textNote);
					}
				}
				// The MIME type is "image/jpg" even when the list holds no pictures.
				intent.setType("image/jpg");
				startActivity(intent);
				waitDialog.dismiss();
			}
		}.execute(this.product);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.teldatix.android.eyeguidecf.activities.EyeGuideCFActivity#getCustomDialog
	 * (int)
	 */
	@Override
	protected Dialog getCustomDialog(int id) {
		// SAVE_SETTINGS_DIALOG asks before sharing. Confirming with the checkbox ticked stores remindShare
		// false, so later clicks go straight to sendNotes.
		switch (id) {
		case SAVE_SETTINGS_DIALOG:
			final LayoutInflater inflater = getLayoutInflater();
			final View view = inflater.inflate(R.layout.save_settings_dialog_layout,
							null);
			// The listener keeps the checkbox reference and reads its state when OK is pressed.
			final CheckBox cb =
					(CheckBox) view.findViewById(R.id.save_settings_checkbox);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view)
					.setPositiveButton("OK", // TODO Resource-File?
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									new AsyncTask<Void, Void, Void>() {
										protected void onPreExecute() {
											super.onPreExecute();
											// LOAD_DIALOG is shown while the preference is written,
											// and it is dismissed before sending.
											showDialog(LOAD_DIALOG);
										}

										protected Void doInBackground(
												Void... params) {
											final SharedPreferences.Editor prefEditor =
													getSharedPreferences(PREF_NAME,
															Context.MODE_PRIVATE)
															.edit();
											// Ticked means "don't remind me", so the stored flag
											// is the negation; leaving the box unticked keeps true
											// and shows the dialog again next time.
											remindShare = !cb.isChecked();
											prefEditor.putBoolean(
													remindShareKey,
													remindShare);
											prefEditor.commit();
											return null;
										}

										protected void onPostExecute(
												Void result) {
											super.onPostExecute(result);
											dismissDialog(LOAD_DIALOG);
											sendNotes();
										}
									}.execute();
								}
							})
					.setNegativeButton(R.string.cancel_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			// Only SAVE_SETTINGS_DIALOG is built here; any other id returns null.
			return builder.create();
		default:
			break;
		}
		return null;
	}

	private void validateFavoriteStatus() {
		// The task gets the product through getEntity and reports the stored favorite state
		// through checkTitleButton, which updates the icon and title.
		new FavoriteStatusValidationTask() {
			@Override
			public IFavoritable getEntity() {
				return product;
			}

			@Override
			public void checkTitleButton(boolean favorite) {
				ProductDetailsActivity.this.checkTitleButton(favorite);
			}
		}.execute(this.product);
	}

}
