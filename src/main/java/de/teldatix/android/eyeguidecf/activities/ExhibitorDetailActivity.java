/*
 * Shows the detail screen for one exhibitor company and lets the user open its contacts, stands,
 * parent company, material groups and products, and keep favourite state, text notes and picture
 * notes for it. initializeUI resolves the company from the intent and wires the views, then
 * onStart fills them from the company and starts background tasks that refresh the favourite icon,
 * note text, picture gallery and share button. onClick dispatches on the tapped view, either
 * starting an intent or opening a dialog built in getCustomDialog. A camera capture stores its
 * target path in lastFile, which onActivityResult reads to add a picture note. Sharing may first
 * pass a reminder dialog whose choice is kept in shared preferences; sendNotes then sends all
 * notes at once.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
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
import de.teldatix.android.eyeguidecf.data.entities.MapEntity;
import de.teldatix.android.eyeguidecf.data.entities.Stand;
import de.teldatix.android.eyeguidecf.data.entities.Theme;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.FeatureUtils;
import de.teldatix.android.eyeguidecf.util.UriTools;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.helper.ImageGalleryOnClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The activity is its own click listener, so onClick tells buttons apart by comparing the tapped
 * view with these fields; each field must hold the exact view that was registered.
 */
public final class ExhibitorDetailActivity extends EyeGuideCFActivity implements
		View.OnClickListener {

	/**
	 * BUTTONS
	 */
	private Button mailButton, webButton, noteButton, takePictureButton, hallButton, homeButton, faxButton,
			phoneButton, favButton, parentButton, addressButton, productsBtn,
			notesShareBtn, materialGroupButton;
	/**
	 * TEXTVIEW
	 */
	private TextView exhibitorTitle;
	/**
	 * Shows the company's text note; tapping it opens the notes editor for this company, the same
	 * target the note button uses.
	 */
	private TextView notes_tv;
	/**
	 * WEBVIEW (INFO TEXT)
	 */
	private WebView infoView;
	/**
	 * MENU
	 */
	private MenuItem contactItem;
	/**
	 * COMPANY
	 */
	private Company company = null;
	/**
	 * LOGO
	 */
	private ImageView logoView;
	/**
	 * MATERIAL GROUPS
	 */
	private List<Theme> themes;
	/**
	 * IMAGEGALERY
	 */
	private EyeGuideCFGallery imageNotes;

	/**
	 * Key of the share-reminder flag inside the PREF_NAME preferences file.
	 */
	private final String remindShareKey = "remindShare";

	/**
	 * While true, tapping the share button shows SAVE_SETTINGS_DIALOG first; initializeUI reloads
	 * it from preferences, defaulting to true when the key is absent.
	 */
	private boolean remindShare = true;

	/**
	 * Name of the private shared-preferences file that holds remindShare.
	 */
	private static final String PREF_NAME = "TalkDetailsPrefs";

	/** Maximal possible note length. */
	protected static final int MAX_NOTE = 500;

	/** Dialog to choose the stand of the company. */
	protected static final int STAND_LIST_DIALOG = 13;

	/** Initialize the ui stuff. */
	protected void initializeUI(Bundle savedInstanceState)
			throws Exception {
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.exhibitor_details);
		Uri uri = getIntent().getData();
		String exhibitorId = null;
		// A persistent id in the data URI takes precedence; with no URI, or no such parameter, the
		// plain "id" extra is used and looked up by ordinary id. The parent button takes the extra
		// path, since it sends only an "id" extra and no data.
		if (null != uri) {
			exhibitorId = uri
					.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PERSISTENT_ID);
		}

		if (null == exhibitorId) {
			exhibitorId = getIntent().getStringExtra("id");
			company = PublicDbDAO.INSTANCE.getCompanyById(exhibitorId);

		} else {
			company = PublicDbDAO.INSTANCE
					.getCompanyByPersistentId(exhibitorId);
		}

		// When no company is found, no view field is assigned; onStart checks the same condition,
		// so it never touches the unassigned fields.
		if (null != this.company) {
			/**
			 * INFORMATION IN WEBVIEW FESTELEGEN
			 */
			infoView = (WebView) findViewById(R.id.exhibitor_details_companyinfo);

			hallButton = (Button) findViewById(R.id.exhibitor_details_halbt);

			homeButton = (Button) findViewById(R.id.home_button);
			homeButton.setOnClickListener(this);

			exhibitorTitle = (TextView) findViewById(R.id.exhibitor_details_title);
			exhibitorTitle.setText(this.company.getTitle());

			// Each contact button is hidden when its value is empty and otherwise labelled with
			// the value and given this listener, so hidden buttons never receive clicks.
			webButton = validateInfoButton(this.company.getWebAddress(),
					R.id.exhibitor_details_webbt);
			mailButton = validateInfoButton(this.company.getEmail(),
					R.id.exhibitor_details_emailbt);
			addressButton = validateInfoButton(this.company.getAddress(),
					R.id.exhibitor_details_mapbt);
			phoneButton = validateInfoButton(this.company.getPhone(),
					R.id.exhibitor_details_phonebt);
			faxButton = validateInfoButton(this.company.getFax(),
					R.id.exhibitor_details_faxbt);
			// The favourite button gets its listener here; the hall, parent, material group and
			// products listeners are set in onStart, where their visibility is decided from the
			// data.
			favButton = (Button) findViewById(R.id.exhibitor_details_fav_bt);
			favButton.setOnClickListener(this);

			parentButton = (Button) findViewById(R.id.exhibitor_details_parentbt);
			materialGroupButton = (Button) findViewById(R.id.exhibitor_details_matgroupbt);
			productsBtn = (Button) findViewById(R.id.exhibitor_details_productsbt);

			logoView = (ImageView) findViewById(R.id.exhibitor_details_logo_iv);
			logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			noteButton = (Button) findViewById(R.id.exhibitor_details_note_bt);
			noteButton.setOnClickListener(this);
			noteButton.setVisibility(View.VISIBLE);

			takePictureButton = (Button) findViewById(R.id.exhibitor_details_take_pic_bt);
			takePictureButton.setOnClickListener(this);
			takePictureButton.setVisibility(View.VISIBLE);

			notes_tv = (TextView) findViewById(R.id.exhibitor_details_note_tv);
			notes_tv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					startEyeGuideCFActivity(UriTools.getNotesUri(
							company.getId(),
							EyeGuideCFApp.i().URI_HOST_COMPANIES));
				}
			});

			// Gallery of the company's picture notes; a click on an item goes to
			// ImageGalleryOnClickListener.
			imageNotes = (EyeGuideCFGallery) findViewById(R.id.exhibitor_details_gallery);
			imageNotes.setLongClickable(true);
			imageNotes.setOnItemClickListener(new ImageGalleryOnClickListener());
			// Whenever the gallery's data changes, the share button is re-checked, so adding or
			// removing pictures keeps its state current.
			imageNotes
					.setOnDataChangedListener(new EyeGuideCFGallery.OnDataChangedListener() {

						public void onDataChanged() {
							validateShareBtn();
						}
					});
			notesShareBtn = (Button) findViewById(R.id.exhibitor_details_note_share_bt);
			notesShareBtn.setOnClickListener(this);
			// Read once here; only the OK button of SAVE_SETTINGS_DIALOG changes it afterwards.
			remindShare = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(remindShareKey, true);

		}

	}

	@Override
	protected void prepareCustomMenuItems(Menu menu) {
		// The item reference is kept so handleCustomMenuAction can recognise it by equality.
		contactItem = menu.add(R.string.add_contact_text);
		contactItem.setIcon(R.integer.add_contact_image);
	}

	@Override
	protected boolean handleCustomMenuAction(MenuItem item) {

		// Returns true only for the contact item, and false for every other item so it can be
		// handled elsewhere; when the contact screen cannot be launched, a "not supported" toast
		// is shown.
		boolean handledTheItem = true;

		if (item.equals(contactItem)) {
			if (!FeatureUtils.launchContactActivity(this, company)) {
				Toast.makeText(this,
						getString(R.string.not_supported_fature_text), 1000)
						.show();
			}
		} else {
			handledTheItem = false;
		}
		return handledTheItem;
	}

	/** Init data when the activity started. */
	@Override
	protected void onStart() {
		// onStart runs every time the screen becomes visible again, so the content, notes and
		// gallery are refreshed after returning from the notes editor or the camera.
		super.onStart();

		if (null != this.company) {
			// The info text is treated as HTML and loaded with no base URL.
			infoView.loadDataWithBaseURL(null, this.company.getInfoText(),
					"text/html", "UTF-8", null);

			// With no stands the hall button is hidden; otherwise it shows the company's hall and
			// stand names, and onClick later decides between the map and a stand list.
			List<Stand> slist = this.company.getLocations();
			if (slist.isEmpty()) {
				hallButton.setVisibility(View.GONE);
			} else {
				hallButton.setText(CommonTools.getHallStandString(
						this.company.getHallName(), this.company.getStandName()));
				hallButton.setOnClickListener(this);
			}

			parentButton.setOnClickListener(this);

			materialGroupButton.setOnClickListener(this);
			// Hidden by default; only the "-1" branch below can make it visible again.
			materialGroupButton.setVisibility(View.GONE);

			/**
			 * VALIDIERE PARENT LEVEL
			 */
			if ("-1".equals(this.company.getParentId())) {
				// A parent id of "-1" hides the parent button and loads the company's material
				// groups, an empty parent id only hides the button, and any other value leaves it
				// visible to open the parent company.
				parentButton.setVisibility(View.GONE);
				// themes is only set on this branch, and the material group button is only shown
				// here, so MATERIAL_GROUP_DIALOG is only reachable when themes is filled.
				themes = PublicDbDAO.INSTANCE
						.getMaterialGroupEntriesById(this.company.getId());

				if (!themes.isEmpty()) {
					materialGroupButton.setVisibility(View.VISIBLE);
				}
			} else if ("".equals(this.company.getParentId())) {
				parentButton.setVisibility(View.GONE);
			}

			// Sets the icon at once from the company's flag; validateFavoriteStatus below
			// re-checks it in the background and may change it.
			checkFavButton(this.company.isFavorite());

			// The cursor is used only for its row count and is closed right away; with zero
			// products the button is hidden and gets no listener.
			Cursor cursor = PublicDbDAO.INSTANCE
					.getProductsByCompanyId(this.company.getId());
			int ct = cursor.getCount();
			cursor.close();

			if (ct < 1) {
				productsBtn.setVisibility(View.GONE);
			} else {
				productsBtn.setOnClickListener(this);
			}

			// An empty logo name hides the logo; any other name is read from the logos directory
			// on the SD card.
			if ("".equals(this.company.getLogo())) {
				logoView.setVisibility(View.GONE);

			} else {
				File logosDir = SDCard.INSTANCE.getLogosDir();
				File logo = new File(logosDir, this.company.getLogo());
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Purgeable, input-shareable decoding lets the system reclaim the bitmap's pixel
				// memory; dithering is off.
				options.inInputShareable = true;
				options.inPurgeable = true;
				options.inDither = false;

				try {
					// A read failure is logged and the logo view keeps whatever its layout shows.
					InputStream logoStream = logo.toURI().toURL().openStream();
					logoView.setImageBitmap(BitmapFactory.decodeStream(logoStream, null, options));
					logoStream.close();
				} catch (IOException ex) {
					Logger.getLogger(ExhibitorDetailActivity.class.getName())
							.log(Level.SEVERE, null, ex);
				}
			}
			// These four tasks run asynchronously and may finish in any order; each one updates
			// only its own view.
			validateFavoriteStatus();
			validateNoteTV();
			validatePictureGallery();
			validateShareBtn();

		}
	}

	/**
	 * Check if the activity uses the default loading dialog.
	 * 
	 * @return True, if the default loading dialtog should be used.
	 */
	protected boolean usesLoadDialog() {
		// Returns false, so the default loading dialog is not shown for this screen.
		return false;
	}

	/** Init stuff to initialize data in background. */
	protected boolean preloadsData() {
		// Returns true; preLoadData below does nothing, so all loading happens in initializeUI and
		// onStart.
		return true;
	}

	protected void preLoadData() throws Exception {

	}

	/**
	 * VALIDIERE INFO BUTTONS; BLENDE BUTTONS AUS, WENN KEIN INFOTEXT VORHANDEN
	 * IST.
	 */
	private Button validateInfoButton(String target, int buttonId) {
		// target must not be null, since length() is called on it; an empty string hides the
		// button and leaves it without a listener.
		Button btn = (Button) findViewById(buttonId);
		if (target.length() != 0) {
			btn.setText(target);
			btn.setOnClickListener(this);
		} else {
			btn.setVisibility(View.GONE);
		}
		return btn;
	}

	/** Listen for button clicks, if your activity isn't a listener. */
	public void onClick(View theView) {
		// Branches that build an intent fall through to the try block, which starts it; branches
		// that act themselves leave intent null, so the view also goes to super.onClick. Only the
		// camera and share branches return early.
		Intent intent = null;
		if (theView.equals(webButton)) {
			String webAddress = this.company.getWebAddress();
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse((webAddress.startsWith("http://") || webAddress.startsWith("https://") ? ""
							: "http://") + webAddress));
		} else if (theView.equals(mailButton)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"
					+ this.company.getEmail()));
		} else if (theView.equals(addressButton)) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:0,0?q=" + this.company.getAddress()));

		} else if (theView.equals(phoneButton)) {
			// Every literal "(0)" is removed, so "+49 (0)30 1234" dials "+49 30 1234".
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
					+ this.company.getPhone().replaceAll("\\(0\\)", "")));

		} else if (theView.equals(hallButton)) {
			List<Stand> stands = this.company.getLocations();
			int standsSize = stands.size();

			// One stand opens its map directly, or shows a toast when the stand has no map entity
			// id; more than one stand opens STAND_LIST_DIALOG.
			if (standsSize == 1) {
				/*
				 * If there is only one place to show, show it.
				 */

				MapEntity mapEntity = PublicDbDAO.INSTANCE
						.getMapEntityByStandId(stands.get(0).getId().toString());
				if (!TextUtils.isEmpty(mapEntity.getId())) { //the map exists
					startEyeGuideCFActivity(UriTools.getMapUri(mapEntity.getId(), stands.get(0).getId().toString(), mapEntity.getHallName(), "")		
										);
				} else {
					Toast.makeText(this, R.string.no_stands_text, 1000).show(); 
				}
				
			} else if (standsSize > 1) {
                showDialog(ExhibitorDetailActivity.STAND_LIST_DIALOG);
			} else if (stands.isEmpty()) {
				Toast.makeText(this, R.string.hall_no_info, Toast.LENGTH_SHORT);

			}
		} else if (theView.equals(favButton)) {
			// Toggles the favourite flag, updating the icon before the company.
			boolean act = !this.company.isFavorite();
			checkFavButton(act);
			this.company.setFavorite(act);

		} else if (theView.equals(parentButton)) {
			// Opens another instance of this screen for the parent; it arrives with only an "id"
			// extra, so initializeUI looks the parent up by plain id.
			intent = new Intent(this, ExhibitorDetailActivity.class);
			intent.putExtra("id",
					this.company.getParentId());

		} else if (theView.equals(materialGroupButton)) {
			showDialog(MATERIAL_GROUP_DIALOG);
		} else if (theView.equals(productsBtn)) {
			intent = new Intent(this, ProductsActivity.class);
			intent.putExtra("companyId",
					this.company.getId());
			// The products screen gets the company id as an extra and a URI that carries its title
			// parameter.
			Uri uri = CommonTools.createUri(EyeGuideCFApp.i().URI_GLOBAL_SCHEME,
					EyeGuideCFApp.i().URI_HOST_PRODUCTS,
					new String[] { EyeGuideCFApp.i().URI_PARAM_TITLE },
					new String[] { "Produkte" });
			intent.setData(uri);

		} else if (theView.equals(faxButton)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fax:"
					+ this.company.getFax().replaceAll("\\(0\\)", "")));
		} else if (theView.equals(noteButton)) {
			startEyeGuideCFActivity(UriTools.getNotesUri(this.company.getId(),
					EyeGuideCFApp.i().URI_HOST_COMPANIES));
		} else if (theView.equals(takePictureButton)) {
			// The target file is created in the background as "dbf_<persistent
			// id>_<timestamp>.jpg"; on IOException the task returns null and no camera is started.
			AsyncTask<String, Void, Intent> task = new AsyncTask<String, Void, Intent>() {

				@Override
				protected Intent doInBackground(String... persIds) {
					Intent captureIntent = null;
					try {
						captureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(SDCard.INSTANCE.getMediaFile(
										"dbf_" + persIds[0] + "_"
												+ CommonTools.getTimeStamp()
												+ ".jpg", false)));
					} catch (IOException ex) {
						de.teldatix.android.eyeguidecf.Logger.log(ex);
						captureIntent = null;
					}
					return captureIntent;
				}

				@Override
				protected void onPostExecute(Intent result) {

					if (result != null) {
						Uri url = (Uri) result.getExtras().get(
								MediaStore.EXTRA_OUTPUT);
						// The target path is kept in lastFile before the camera starts;
						// onActivityResult with REQUEST_IMAGE_CAPTURE reads it back.
						ExhibitorDetailActivity.this.lastFile = url.getPath();
						startActivityForResult(result, REQUEST_IMAGE_CAPTURE);
					}
				}

			};
			// Returns at once, because the task itself starts the camera for a result; nothing is
			// left for the code below.
			task.execute(this.company.getPersistentId());
			return;
		}  else if (theView.equals(notesShareBtn)) {
			// While remindShare is true, SAVE_SETTINGS_DIALOG comes first; once the user ticks
			// its checkbox, later taps share at once.
			if (remindShare) {
				showDialog(SAVE_SETTINGS_DIALOG);
			} else {
				sendNotes();
			}
			return;
		} 
        // Any exception while starting, for example when no app handles a fax: URI, is logged and
        // reported with a "not supported" toast.
        try {
            if (intent != null) {
                startActivity(intent);
            } else {
                super.onClick(theView);
            }
        } catch (Exception ex) {
            de.teldatix.android.eyeguidecf.Logger.log(ExhibitorDetailActivity.class, ex);
            Toast.makeText(this, getString(R.string.not_supported_fature_text),
                            1000).show();
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only delegates; nothing here reloads the company from the new intent.
		super.onNewIntent(intent);
	}

	@Override
    protected Dialog getCustomDialog(int id) {

		// Builds the dialogs this screen asks for by id; unknown ids give null.
		AlertDialog.Builder dialogBuilder = null;
		switch (id) {
		case MATERIAL_GROUP_DIALOG:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.mat_group_bt);
			int themesSize = themes.size();
			final String[] materialGroups = new String[themesSize];
			// Titles follow the order of themes, so the index of the chosen item maps back to
			// themes.get(item). Choosing one opens a new detail screen for the company found by
			// that theme id, passed as a data URI.
			for (int i = 0; i < themesSize; i++) {
				materialGroups[i] = themes.get(i).getTitle();
			}
			dialogBuilder.setItems(materialGroups,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							Intent intent = new Intent(
									ExhibitorDetailActivity.this,
									ExhibitorDetailActivity.class);
							intent.setData(UriTools
									.getFirmaUri(PublicDbDAO.INSTANCE
											.getCompanyPersistentIdByThemeId(
													company.getId(),
													themes.get(item).getId())));

							dialog.dismiss();
							startActivity(intent);
						}
					});

			dialogBuilder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			return dialogBuilder.create();
		case SAVE_SETTINGS_DIALOG:
			// The dialog's checkbox decides remindShare. OK saves "not checked" in the background
			// behind LOAD_DIALOG and then shares, so a ticked box makes later taps share at once.
			// Cancel neither shares nor changes the setting.
			LayoutInflater inflater = getLayoutInflater();
			final View v = inflater.inflate(
					R.layout.save_settings_dialog_layout, null);
			final CheckBox checkBox = (CheckBox) v
					.findViewById(R.id.save_settings_checkbox);

			return new AlertDialog.Builder(this)
					.setView(v)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();

									new AsyncTask<Void, Void, Void>() {

										@Override
										protected void onPreExecute() {
											super.onPreExecute();
											showDialog(LOAD_DIALOG);

										}

										@Override
										protected Void doInBackground(
												Void... voids) {

											Context context = ExhibitorDetailActivity.this;

											SharedPreferences.Editor editor = context
													.getSharedPreferences(
															PREF_NAME,
															Context.MODE_PRIVATE)
													.edit();
											remindShare = !checkBox
													.isChecked();
											editor.putBoolean(remindShareKey,
													remindShare);
											editor.commit();
											return null;

										}

										@Override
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
									// User cancelled the dialog
								}
							}).create();
		case STAND_LIST_DIALOG:
			// Each label is the hall and stand name, in the order of getLocations, so the chosen
			// index picks the same stand again in the click handler.
			String[] stands = new String[company.getLocations().size()];
			int standNumber = 0;
			for (Stand stand : company.getLocations()) {
				stands[standNumber] = stand.getHall() + " " + stand.getName();
				standNumber++;
			}
			AlertDialog.Builder standsBuilder = new AlertDialog.Builder(
					ExhibitorDetailActivity.this);
			standsBuilder.setTitle(getString(R.string.select_hall_text));
			standsBuilder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			standsBuilder.setItems(stands,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String mapId = PublicDbDAO.INSTANCE
									.getMapIdByStandId(company.getLocations()
											.get(item).getId());
							if (mapId != null) {
								// A map id of "overview", in any case, opens the hall plan for the
								// stand; any other id opens the stand's map only when its map
								// entity has a non-empty id, and a null map id shows a toast.
								if (mapId.compareToIgnoreCase("overview") == 0) {

									startEyeGuideCFActivity(UriTools
											.getHallPlanHallUri(company
													.getLocations().get(item)
													.getId().toString()));

								} else {

									MapEntity mapEntity = PublicDbDAO.INSTANCE
											.getMapEntityByStandId(company
													.getLocations().get(item)
													.getId().toString());
									if (!TextUtils.isEmpty(mapEntity.getId())) {
										startEyeGuideCFActivity(UriTools
												.getMapUri(
														mapEntity.getId(),
														company.getLocations()
																.get(item)
																.getId()
																.toString(),
														mapEntity.getHallName(),
														"")					
														);
									}
								}
							} else {
								
								Toast.makeText(
										ExhibitorDetailActivity.this,
										R.string.no_stands_text,
										1000).show();
							}
						}
					});
			return standsBuilder.create();
		default:
			return null;
		}

	}

	private AsyncTask setLogo() {
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... os) {
				File logosDir = SDCard.INSTANCE.getLogosDir();
				File logo = new File(logosDir, ExhibitorDetailActivity.this.company
						.getLogo());
				logoView.setImageURI(Uri.fromFile(logo));
				return null;
			}
        };
		return task;
	}

	/**
	 * Chooses the checked or unchecked favourite icon and sets it as the button background.
	 */
	private void checkFavButton(boolean act) {
		int res = act ? R.integer.menu_favorite_checked_image
				: R.integer.menu_favorite_image;
		favButton.setBackgroundResource(res);
	}

	/**
	 * The task receives the label text and the note text view; dataChanged is left empty, so
	 * nothing else reacts to changes.
	 */
	private void validateNoteTV() {
		new TextNotesTvValidationTask(
				getString(R.string.exhibitor_details_note)) {

			@Override
			public TextView getTextView() {
				return notes_tv;
			}

			@Override
			public void dataChanged() {

			}

		}.execute(this.company);
	}

	/**
	 * Reloads the gallery's picture notes for the company in the background; also called after
	 * each photo is captured.
	 */
	private void validatePictureGallery() {
		new GalleryValidationTask() {

			@Override
			public EyeGuideCFGallery getGallery() {
				return imageNotes;
			}
		}.execute(this.company);

	}

	/**
	 * Lets the share button task decide the button's state from the company's notes.
	 */
	private void validateShareBtn() {
		new ShareBtnValidationTask() {

			@Override
			protected Button getShareBtn() {
				return notesShareBtn;
			}
		}.execute(this.company);

	}

	@Override
	protected void releaseData() throws Exception {
		// Removes all gallery item views when an adapter is set, then asks the VM for garbage
		// collection.
		if (imageNotes.getAdapter() != null) {
			int countItems = imageNotes.getAdapter().getCount();
			imageNotes.removeViews(0, countItems);
		}
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only handles REQUEST_IMAGE_CAPTURE after a successful capture with a known target
		// path.
		if (requestCode == REQUEST_IMAGE_CAPTURE
				&& resultCode == RESULT_OK && lastFile != null) {
			// If the camera wrote to the target file, the note is added at once; otherwise the
			// image is looked up through the URI the camera returned and copied to the target path
			// in the background.
			final File file = new File(lastFile);
			if (!file.exists()) {
				new AsyncTask<Uri, Void, Void>() {

					@Override
					protected Void doInBackground(Uri... uris) {
						Uri uri = uris[0];
						// A missing data URI skips the copy; onPostExecute then adds no note.
						if (uri != null) {
							String[] projection = { MediaStore.Images.Media.DATA };
							Cursor cursor = managedQuery(uri, projection, null,
									null, null);
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							// The copy happens only when the media store row exists and the file
							// it names exists; otherwise the target file stays missing.
							if (column_index != -1) {// else there is no file
														// to load
								if (cursor.moveToFirst()) {
									File orgfile = new File(cursor
											.getString(column_index));
									if (orgfile.exists()) {
										SDCard.INSTANCE.copy(orgfile, file);
									}
								}
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						// A picture note is added only when the copy produced the file; the
						// gallery is refreshed in both cases.
						if (file.exists()) {
							PrivateDbDAO.INSTANCE.addPictureNote(lastFile, company);
						}
						validatePictureGallery();

					}

				}.execute(data == null ? null : data.getData());
			} else {
				// Here the camera already saved to the target path, so the note is added on the
				// main thread without copying.
				PrivateDbDAO.INSTANCE.addPictureNote(lastFile, company);
				validatePictureGallery();
			}
		}
	}

	private void validateFavoriteStatus() {
		// The task reports the company's favourite state back through checkTitleButton, which sets
		// the favourite icon.
		new FavoriteStatusValidationTask() {

			@Override
			public IFavoritable getEntity() {
				return company;
			}

			@Override
			public void checkTitleButton(boolean favoriteVisible) {
				checkFavButton(favoriteVisible);
			}

		}.execute(company);
	}

	/**
	 * Gathers every picture note as a file URI, and the text note, in the background, then sends
	 * them with one multiple-send intent while a progress dialog is shown.
	 */
	private void sendNotes() {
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
			protected ArrayList<Uri> doInBackground(INotesEntity... ents) {
				entity = ents[0];
				ArrayList<Uri> uris = new ArrayList<Uri>();
				String[] pics = PrivateDbDAO.INSTANCE.getPictureNotes(entity);
				for (String path : pics) {
					File pic = new File(path);
					uris.add(Uri.fromFile(pic));
				}
				if (entity != null) {
					// The text note is read only for a non-null entity; otherwise it stays empty
					// and the intent below gets no subject or text.
					textNote = PrivateDbDAO.INSTANCE.getTextNote(entity);
				}
				return uris;
			}

			@Override
			protected void onPostExecute(ArrayList<Uri> result) {

				Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
				i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, result);
				if (entity != null) {
					// The subject is the app name, the notes title and the company title separated
					// by spaces; an empty text note adds no text extra.
					i.putExtra(
							Intent.EXTRA_SUBJECT,
							getString(R.string.app_name)
									+ " "
									+ getString(R.string.notes_edit_title)
									+ " " + entity.getTitle());
					if (!TextUtils.isEmpty(textNote)) {
						i.putExtra(Intent.EXTRA_TEXT, textNote);
					}
				}
				// The type is set as image/jpg even when only text is sent; the wait dialog is
				// dismissed after the share activity is started.
				i.setType("image/jpg");
				startActivity(i);
				waitDialog.dismiss();
			}

		}.execute(this.company);
	}
}
