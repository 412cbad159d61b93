/*
 * Shows one talk, looked up by the persistent id in the launching uri, with its title, HTML info,
 * a location button, a time button, a favorite toggle and the user's text and picture notes.
 * initializeUI binds views and listeners once, and onStart refreshes the favorite state, note text
 * and picture gallery through background validation tasks. Any change in the gallery's data
 * triggers a share-button check. onClick dispatches the buttons: locations open a hall map or a
 * stand picker dialog, and the camera writes to the path kept in lastFile, which onActivityResult
 * turns into a picture note. Sharing gathers the notes in sendNotes, optionally after a reminder
 * dialog whose checkbox choice is stored in preferences.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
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
import de.teldatix.android.eyeguidecf.data.entities.IFavoritable;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;
import de.teldatix.android.eyeguidecf.data.entities.Stand;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.FeatureUtils;
import de.teldatix.android.eyeguidecf.util.UriTools;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.helper.EyeGuideWebViewClient;
import de.teldatix.android.eyeguidecf.views.helper.ImageGalleryOnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This Class handles the talk Details
 */
public final class TalkDetailActivity extends EyeGuideCFActivity implements View.OnClickListener {

	/**
	 * Preference file holding the share-reminder flag; it is read in initializeUI and written only
	 * by the reminder dialog's OK path.
	 */
	private static final String PREF_NAME = "TalkDetailsPrefs";
	
	//TitleButtons
	private Button favButton, homeButton;
	
	//Data
	private Talk talk;
	private TextView title;
	private Button hallBt;
	/**
	 * Dialog id for the stand selection list; must differ from SAVE_SETTINGS_DIALOG, the share reminder.
	 */
	protected static final int STAND_LIST_DIALOG = 13;
	private Button dateBtn;
	
	//pictures, notes etc. 
	private EyeGuideCFGallery imageNotesGallery;
	private Button picNoteBtn;
	private Button textNoteBtn;
	private TextView textNotesTv;
	private Button notesShareBtn;
	/**
	 * Key of the stored flag; when the key is missing the read defaults to true, so the reminder
	 * shows until the user ticks its checkbox.
	 */
	private final String  remindShareKey = "remindShare";
	/**
	 * While true, the share button opens SAVE_SETTINGS_DIALOG instead of sharing at once.
	 */
	private boolean remindShare = true;
	/**
	 * The talk is read synchronously in initializeUI, so the base class's preload step and its
	 * load dialog are switched off.
	 */
	@Override	protected boolean preloadsData() 	 { return false; }
	@Override	protected boolean usesLoadDialog() 	 { return false; }
	@Override  protected void prepareCustomMenuItems(Menu menu) { }
	@Override  protected boolean handleCustomMenuAction(MenuItem item) {  return false; }
	
	
	@Override
	protected void initializeUI(Bundle savedInstanceState) throws Exception {
		setContentView(R.layout.talk_details); 
		Log.d("TalkDetailActivity","initializeUI");
		Uri uri = getIntent().getData();
		// Without a data uri there is no id to look up; the exception goes to the caller and the
		// rest of setup is skipped.
		if(uri == null) throw new Exception("Invalid uri");
		
		String talkId = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PERSISTENT_ID);
		if(talkId == null) throw new Exception("Talk id missing in uri");
		// The talk is the state every later handler reads and changes: favorite flag, locations,
		// notes and times.
		talk = PublicDbDAO.INSTANCE.getTalkByPersistentId(talkId);
		
		//favorite button and title
		favButton = (Button)findViewById(R.id.talk_details_fav_bt);
		favButton.setOnClickListener(this);

		title = (TextView) findViewById(R.id.talk_details_title_new);
		title.setText(talk.getTitle());

		//home button
		homeButton = (Button) findViewById(R.id.home_button);
		homeButton.setOnClickListener(this);
		
		//WebView for the Talk Info
		WebView infoWV = (WebView) findViewById(R.id.talk_details_info);
		infoWV.getSettings().setDefaultFontSize(20);
		// Routes links clicked inside the info HTML into this activity's own launcher instead of a
		// browser.
		infoWV.setWebViewClient(new EyeGuideWebViewClient(){
			@Override public void startEyeGuideCfActivity(Uri uri) { startEyeGuideCFActivity(uri); }
			@Override
			public void processUri(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Only relative links are rewritten here; this override does nothing for absolute
				// ones.
				if (uri.isRelative()) {
					// relative links open as scheme://<abstracts host>?<path param>=/<relative path>
					String scheme = EyeGuideCFApp.i().URI_GLOBAL_SCHEME;
					String host = EyeGuideCFApp.i().URI_HOST_ABSTRACTS;
					String param = EyeGuideCFApp.i().URI_PARAM_PATH;
					// For example, a relative link "abstracts/a.html" yields the path parameter
					// "/abstracts/a.html" on the abstracts host.
					Uri abstractsUri = Uri.parse(scheme+"://"+host+"?"+param+"=/"+uri.getPath());
					Log.d("eyeGuideCF","TalkDetailActivity abstractsUri "+ abstractsUri.toString());
					startEyeGuideCFActivity(abstractsUri);
				}
			}
		
		});
		// The info text is loaded as an inline HTML string in UTF-8, so link clicks reach the
		// client set above.
		infoWV.loadDataWithBaseURL(null, talk.getInfoText(), "text/html", "UTF-8", null);

		hallBt = (Button) findViewById(R.id.talk_details_halbt);
		List<Stand> slist = talk.getLocations();
		// The location count picks the mode. With none the button is hidden. With several it shows
		// a generic label and opens STAND_LIST_DIALOG. With exactly one it shows that stand and
		// leads straight to its map in onClick.
		if (slist.isEmpty()) {
			hallBt.setVisibility(View.GONE);
		}
		else if (slist.size() > 1) {
			hallBt.setText(getString(R.string.multiple_stands_text));
			hallBt.setOnClickListener(this);
		}
		else {
		hallBt.setText(slist.get(0).toString());
		hallBt.setOnClickListener(this);
		}
		
		dateBtn = (Button) findViewById(R.id.talk_details_begin);
		// The label comes from getTalkTime; tapping it opens a calendar entry for the talk through
		// FeatureUtils.
		dateBtn.setText(getTalkTime());
		dateBtn.setOnClickListener(this);
	
		textNoteBtn = (Button) findViewById(R.id.talk_details_note_bt);
		textNoteBtn.setVisibility(android.view.View.VISIBLE);
		textNoteBtn.setOnClickListener(this);
		picNoteBtn = (Button) findViewById(R.id.talk_details_take_pic_bt);
		picNoteBtn.setVisibility(android.view.View.VISIBLE);
		picNoteBtn.setOnClickListener(this);
		
		imageNotesGallery = (EyeGuideCFGallery) findViewById(R.id.talk_details_gallery);
		imageNotesGallery.setLongClickable(true);
		imageNotesGallery.setOnItemClickListener(new ImageGalleryOnClickListener());
		// Each time the gallery's data changes, the share button is re-evaluated through
		// validateShareBtn.
		imageNotesGallery.setOnDataChangedListener(new EyeGuideCFGallery.OnDataChangedListener() {
			@Override
			public void onDataChanged() {
				validateShareBtn();
			}
		});

		textNotesTv = (TextView) findViewById(R.id.talk_details_note_tv);
		// Tapping the note text opens the same notes screen as textNoteBtn.
		textNotesTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = UriTools.getNotesUri(talk.getId(), EyeGuideCFApp.i().URI_HOST_TALKS);
				startEyeGuideCFActivity(uri);
			}
		});
		notesShareBtn = (Button) findViewById(R.id.talk_details_note_share_bt);
		notesShareBtn.setOnClickListener(this);
		
		// Restores the reminder choice saved by the share dialog; a missing key defaults to true.
		remindShare = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(remindShareKey, true);

	}

	
	@Override
	public void onStart() {
		super.onStart();
		// A talk that was not found binds nothing, so there is nothing to refresh.
		if (null != talk) {
			// Sets the icon from the in-memory flag at once; validateFavoriteStatus then checks in
			// the background and may reset it through checkTitleButton.
			checkFavButton(talk.isFavorite());
			validateFavoriteStatus();
			validateNoteTV();
			validatePictureGallery();
		}
	}
	

	@Override
	public void onClick(View v) {
		boolean handled = false;
		Intent intent = null;

		if (v.equals(favButton)) {
			// The new state comes from the talk, not the icon, and is applied to both the icon and
			// the entity.
			boolean favStatus = !talk.isFavorite();
			checkFavButton(favStatus);
			talk.setFavorite(favStatus);
		} 
		else if (v.equals(hallBt)) {
			List<Stand> stands = talk.getLocations();
			int standsSize = stands.size();
			if (standsSize == 1) {
				// A null map id means the stand has no map and a toast is shown. The literal
				// "overview", in any letter case, opens the hall plan for the stand; any other
				// value is used as the map id of a stand uri. The stand dialog repeats the same
				// rule.
				String hallLnk = PublicDbDAO.INSTANCE.getMapIdByStandId(stands.get(0).getId());
				if (hallLnk != null) {
					if (hallLnk.compareToIgnoreCase("overview") == 0) {
						startEyeGuideCFActivity(UriTools.getHallPlanHallUri(stands.get(0).getId().toString()));
					}
					else {
						startEyeGuideCFActivity(UriTools.getHallStandUri(hallLnk, stands.get(0).getId().toString()));
					}
				}
				else {
					Toast.makeText(this, R.string.no_stands_text, 1000).show();
				}
			} 
			else if (standsSize > 1) {
				showDialog(STAND_LIST_DIALOG);
			}
			else { //no stands for talk
				Toast.makeText(this, R.string.hall_no_info, Toast.LENGTH_SHORT);
			}	
		} 
		else if (v.equals(textNoteBtn)) {
			Uri uri = UriTools.getNotesUri(talk.getId(), EyeGuideCFApp.i().URI_HOST_TALKS);
			startEyeGuideCFActivity(uri);
		} 
		else if (v.equals(picNoteBtn)) {
			// Building the output file touches storage, so it runs in the background; the camera
			// is started on the UI thread in onPostExecute.
			new AsyncTask<String, Void, Intent>() {
				@Override
				protected Intent doInBackground(String... persIds) {
					Intent pictureIntent = null;
					try {
						pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The file name is "dbv_" + persistent id + "_" + timestamp + ".jpg"; for
						// persistent id 7 that is dbv_7_<timestamp>.jpg.
						pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(SDCard.INSTANCE.getMediaFile("dbv_" + persIds[0] + "_" + CommonTools.getTimeStamp() + ".jpg", false)));
					} catch (IOException e) {
						// On failure the intent is null and no camera is started.
						Logger.log(e);
						pictureIntent = null;
					}
					return pictureIntent;
				}

				protected void onPostExecute(Intent pictureIntent) {
					if (pictureIntent != null) {
						Uri outputUri = (Uri) pictureIntent.getExtras().get(MediaStore.EXTRA_OUTPUT);
						// lastFile keeps the target path while the camera activity runs, so
						// onActivityResult can find or fill the picture.
						lastFile = outputUri.getPath();
						// REQUEST_IMAGE_CAPTURE must match the check in onActivityResult.
						startActivityForResult(pictureIntent, REQUEST_IMAGE_CAPTURE);
					}
				}
			}.execute(talk.getPersistentId());
			return;
		} 
		else if(v.equals(dateBtn)) {
			FeatureUtils.launchCalendarActivity(this, talk);		
			return;
		}
		else if(v.equals(notesShareBtn)) {
			if(remindShare) {
				// While remindShare is true, sharing goes through SAVE_SETTINGS_DIALOG, which calls
				// sendNotes after OK.
				showDialog(SAVE_SETTINGS_DIALOG);
			}
			else {
				sendNotes();
			}
			return;
		}
		// The favorite, location and text-note branches reach this point with handled still false,
		// so super.onClick also receives those clicks. Views not matched above, such as
		// homeButton, are left entirely to super.onClick.
		if (handled) {
			startActivity(intent);
		} else {
			super.onClick(v);
		}

	}
	
	private void checkFavButton(boolean favStatus) {
		// Picks the checked icon when favStatus is true and the plain one otherwise.
		int iconId = favStatus ? R.integer.menu_favorite_checked_image : R.integer.menu_favorite_image;
		// The background is cleared first to make sure
		// the new image is applied
		favButton.setBackgroundResource(0);
		favButton.setBackgroundResource(iconId);
	}

	/**
	 * Creates the share reminder dialog and the dialog to display stands for talk
	 */
	@Override
	protected Dialog getCustomDialog(int id) {
		Dialog dialog = null;
		// The activity is captured because inside the anonymous listeners and tasks, "this" refers
		// to those objects.
		final TalkDetailActivity activity = this;
		switch (id) {
		case SAVE_SETTINGS_DIALOG: {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.save_settings_dialog_layout, null);
			// Declared final so the background task started from OK can read the checkbox state.
			final CheckBox cb = (CheckBox)layout.findViewById(R.id.save_settings_checkbox);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   new AsyncTask<Void, Void, Void>() {

		   				@Override
		   				protected void onPreExecute() {
		   					super.onPreExecute();
		   					// LOAD_DIALOG covers the preference write; it is dismissed in
		   					// onPostExecute right before sharing.
		   					showDialog(LOAD_DIALOG);
		   				}
		   				
		   				
		   				@Override
		   				protected Void doInBackground(Void... arg0) {
		   					SharedPreferences.Editor prefEditor = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		   					// Ticking the box stores false, so later taps on the share button go
		   					// straight to sendNotes.
		   					remindShare = !cb.isChecked();
		   					prefEditor.putBoolean(remindShareKey, remindShare);
		   					// commit writes synchronously, which is why this runs off the UI
		   					// thread.
		   					prefEditor.commit();
		   					return null;
		   				}

		   				@Override
		   				protected void onPostExecute(Void result) {
		   					super.onPostExecute(result);
		   					dismissDialog(LOAD_DIALOG);
		   					// Sharing starts only after the preference is written and the load
		   					// dialog is gone.
		   					sendNotes();
		   				}

		   			}.execute();
		        	   
		           }
		       }).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		           }
		       });
			dialog = builder.create();
			break;
		}
		case STAND_LIST_DIALOG: {
			// Labels are "<hall> <name>" in location order, so the tapped index maps back to
			// talk.getLocations().get(item).
			String[] standSTRList = new String[talk.getLocations().size()];
			int i = 0;
			for (Stand stand : talk.getLocations()) {
				standSTRList[i] = stand.getHall() + " " + stand.getName();
				i++;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_hall_text));
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
           	});

			builder.setItems(standSTRList, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							String hallLnk = PublicDbDAO.INSTANCE.getMapIdByStandId(talk.getLocations().get(item).getId());
							if (hallLnk != null) {
								if(hallLnk.compareToIgnoreCase("overview") == 0) {
									startEyeGuideCFActivity(UriTools.getHallPlanHallUri(talk.getLocations().get(item).getId().toString()));
								}
								else {
									startEyeGuideCFActivity(UriTools.getHallStandUri(hallLnk, talk.getLocations().get(item).getId().toString()));	
								}
								
							}
							else {
								Toast.makeText(activity, R.string.no_stands_text, 1000).show();
							}
							// Closes the stand list after either launching the map or showing the
							// toast.
							dismissCurrentDialog();
						}

					});

			dialog = builder.create();
			break;
		}
		}
		return dialog;
	}

	/**
	 * Splits each formatted date on a space into a day part and a time part. On the same day, a
	 * begin time ending in 00:00 with an end ending in 00:00 or 23:59 gives "<day> " plus the
	 * all-day text. Equal begin and end times give the starts-from text, for example
	 * "<starts-from>: <day> 09:00". A span such as 09:00 to 10:30 gives "<day> 09:00 - 10:30".
	 * Different days give all four parts joined by spaces.
	 */
	private String getTalkTime() {
		final String ALL_DAY = getString(R.string.talk_details_allday);
		String talkTime = "";

		String begin[] = CommonTools.formatDbDate(talk.getBegin()).split(" ");
		String end[] = CommonTools.formatDbDate(talk.getEnd()).split(" ");

		if (begin[0].equals(end[0])) {
			if (begin[1].endsWith("00:00") && (end[1].endsWith("00:00") || end[1].endsWith("23:59"))) {
				talkTime = begin[0] + " " + ALL_DAY;
			} else {
				if (begin[1].equals(end[1])) {
					talkTime = getString(R.string.talk_details_starttsfrom) + ": " + begin[0] + " " + begin[1];
				}
				else {
					talkTime = begin[0] + " " + begin[1] + " - " + end[1];
				}
			}
		} else {
			talkTime = begin[0] + " " + begin[1] + " " + end[0] + " " + end[1];
		}

		return talkTime;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {

		// Only camera results with RESULT_OK and a remembered target path are handled; all other
		// results are ignored.
		if(requestCode == REQUEST_IMAGE_CAPTURE) {
			if(resultCode == RESULT_OK) {
				if(lastFile != null) {
					final File file = new File(lastFile);
					if(!file.exists()){
						// the camera stored the picture elsewhere, copy it from the media store
						new AsyncTask<Uri, Void, Void>(){
							@Override
							protected Void doInBackground(Uri... data) {
								Uri mediaStoreUri = data[0];
								// Without a result uri nothing is copied, and onPostExecute records
								// no picture note.
								if(mediaStoreUri != null) {
									String[] proj = { MediaStore.Images.ImageColumns.DATA };
									// Asks the media store for the DATA column, which holds the
									// file path of the captured image behind the returned uri.
									Cursor cursor = managedQuery(mediaStoreUri, proj,  null, null, null);
									int c = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
									  if (c != -1 && cursor.moveToFirst()) {
										  File tmpFile = new File(cursor.getString(c));
										  if(tmpFile.exists()) {
											  // The image is copied to lastFile so the note always
											  // refers to the path chosen before capture.
											  SDCard.INSTANCE.copy(tmpFile, file);
										  }
									  }
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// The file is checked again after the copy attempt; the note is
								// added only if the file now exists, but the gallery is refreshed
								// either way.
								if (file.exists()) {
									PrivateDbDAO.INSTANCE.addPictureNote(lastFile, talk);
								}
								validatePictureGallery();
							}
						}.execute(intent == null ? null : intent.getData());
					}
					else {
						PrivateDbDAO.INSTANCE.addPictureNote(lastFile, talk);
						validatePictureGallery();
					}
				}
			}
		}
	}
	
	private void validatePictureGallery() {
		
		// The task loads the talk's picture notes into the gallery returned by getGallery.
		new GalleryValidationTask() {
			
			@Override
			public EyeGuideCFGallery getGallery() {
				return imageNotesGallery;
			}
		}.execute(talk);
	}
	
	private void validateNoteTV() {

			// The string resource is passed to the task as a label; dataChanged re-evaluates the
			// share button after the note text is refreshed.
			new TextNotesTvValidationTask(getString(R.string.exhibitor_details_note)) {
				@Override
				public TextView getTextView() {
					return textNotesTv;
				}
					@Override
				public void dataChanged() {
					validateShareBtn();
				}
			}.execute(talk);
	}
	private void validateShareBtn() {
		new ShareBtnValidationTask() {
			@Override
			protected Button getShareBtn() {
				return notesShareBtn;
			}
		}.execute(talk);
	}
	
	private void validateFavoriteStatus() {
		// The task checks the talk's favorite state in the background and reports it back through
		// checkTitleButton to update the icon.
		new FavoriteStatusValidationTask() {
			@Override
			public IFavoritable getEntity() {
				return talk;
			}

			@Override
			public void checkTitleButton(boolean favStatus) {
				checkFavButton(favStatus);
			}
		}.execute(talk);
	}

	private void sendNotes() {

		// An indeterminate progress dialog covers the note lookup and is dismissed only after the
		// share intent has been started.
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
				
				entity = entities[0];
				ArrayList<Uri> uris = new ArrayList<Uri>();
				// Each stored picture-note path becomes a file uri in the EXTRA_STREAM list.
				String[] pics = PrivateDbDAO.INSTANCE.getPictureNotes(entity);
				for (String f : pics) {
					File pic = new File(f);
					uris.add(Uri.fromFile(pic));
				}
				if(entity != null) {
					textNote = PrivateDbDAO.INSTANCE.getTextNote(entity);
				}
				return uris;
				
			}
			
			@Override
			protected void onPostExecute(ArrayList<Uri> result) {
				
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, result);
				if(entity != null) {
					// The subject is app name, notes title and talk title separated by spaces; the
					// text extra is added only when the text note is non-empty.
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.notes_edit_title) + " " +entity.getTitle());
					if(!TextUtils.isEmpty(textNote)) {
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textNote);
					}
				}
				// The type is image/jpg even when the share holds only text.
				shareIntent.setType("image/jpg");
				startActivity(shareIntent);	
				waitDialog.dismiss();
			}
		}.execute(talk);

	}
}
