/*
 * Shows a list of themes, or, for one theme named in the intent URI, its sub-themes, companies and
 * talks in separate sections, and opens a detail screen for each tapped row. initializeUI reads
 * the theme id and background image from the URI, may start a splash screen for a result and sets
 * up a banner. preLoadData then builds the cursor and separator arrays that the inner adapter
 * takes in notifyPreLoadFinish. releaseData frees the adapter unless the splash is open, and
 * onActivityResult decides through preloadData whether the next resume loads the data again. The
 * map menu item and the hall dialog use themeId to assign a tour and open hall plans.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.adapters.ComboListAdapter;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.MapEntity;
import de.teldatix.android.eyeguidecf.data.entities.Theme;
import de.teldatix.android.eyeguidecf.data.entities.Tour;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.localization.GlobalPositionManager;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.UriTools;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class ThemesActivity extends EyeGuideCFActivity implements
	AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Id that getCustomDialog recognises; for any other id it returns null.
	 */
	private static final int HALL_LIST_DIALOG = 13;

	private ListView themesList;

	private Theme theme;
	/**
	 * Filled by handleCustomMenuAction with the map names of the theme. The hall dialog uses it as
	 * its items and indexes it by the tapped position, so it must be set before that dialog is
	 * built.
	 */
	private String[] hallNames;

	private Cursor themesCursor;
	private Cursor exhibitorCursor;
	private Cursor talkCursor;
	/**
	 * Cursor that onItemClick reads. notifyPreLoadFinish replaces it with the adapter's cursor, so
	 * clicks are resolved against what the adapter exposes.
	 */
	private Cursor listCursor;

	private String themeId;

	private ThemesAdapter adapter = null;

	private LinearLayout ll;

	/**
	 * True while the splash started in initializeUI is open. releaseData then keeps the adapter so
	 * the list is not rebuilt on return.
	 */
	private boolean isShowingCommercial;

	private long numTalks = 0;
	private long numCompanies = 0;
	private long numThemes = 0;

	private Button homeButton;
	private MenuItem showMapItem;
	private Cursor[] adapterCursors;
	private String[] adapterSeparators;
	/**
	 * Returned by preloadsData. onActivityResult clears it after a finished splash so the kept
	 * adapter is reused, and releaseData sets it again whenever it drops the adapter.
	 */
	private boolean preloadData = true;
	/**
	 * -1 means no saved position. releaseData stores the first visible row and notifyPreLoadFinish
	 * scrolls back to it.
	 */
	private int scrollPosition;

	@Override
	protected void notifyPreLoadError(Exception error) {

	}

	@Override
	protected boolean preloadsData() {
		return preloadData;
	}

	@Override
	protected boolean usesLoadDialog() {
		return true;
	}

	/**
	 * Gets all informations about the stands under this Theme and in the given
	 * Hall.
	 *
	 * @param mapName
	 * @return a String[] with all informations about the stands under this
	 *         Theme in the given Hall.
	 */
	private String[] getStandsInfo(final String mapName) {
		MapEntity map = null;
		String[] r = null;

		map = PublicDbDAO.INSTANCE.getMapByName(mapName);

		if(map != null) {
			List<String> stands = PublicDbDAO.INSTANCE.getStandIdsByMapIdAndThemeId(map.getId(), themeId);

			// An unknown map or an empty stand list leaves r null, so callers get null rather than
			// an empty array.
			if(!stands.isEmpty()) {
				r = new String[stands.size()];
				int i = 0;
				// Copies the ids in list order, with i advancing together with the iterator.
				for(ListIterator<String> iter = stands.listIterator(); iter.hasNext(); i++) {
					r[i] = iter.next();
				}
			}
		}
		return r;
	}

	@Override
	protected boolean handleCustomMenuAction(MenuItem item) {
		boolean handled = true;
		if (item.equals(showMapItem)) {
			// Save Themes' map names
			hallNames = PublicDbDAO.INSTANCE.getMapNamesByThemeId(themeId);

			// Save Tour
			Tour tour = PublicDbDAO.INSTANCE.getTourByThemeId(themeId);

			// Both map names and a tour are required; otherwise only a toast is shown and nothing
			// is opened.
			if (hallNames == null || tour == null) {
				String text = this.getString(R.string.no_info_text);
				Toast.makeText(this, text, 1000).show();
			} else {
				// The tour is handed to GlobalPositionManager before the hall plan is started.
				GlobalPositionManager.assignTour(tour);
				startEyeGuideCFActivity(UriTools.getHallPlanUri());
			}

		} else {
			// Any other item is reported as not handled, leaving it to the caller.
			handled = false;
		}
		return handled;
	}

	@Override
	protected Dialog getCustomDialog(int id) {
		Dialog dialog = null;
		switch (id) {
				case HALL_LIST_DIALOG:
					final AlertDialog.Builder hallBuilder = new AlertDialog.Builder(this);
					hallBuilder.setTitle(this.getString(R.string.halls_text));
					hallBuilder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dismissCurrentDialog();
							}
						});
					hallBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							dismissCurrentDialog();
						}
					});
					// The tapped index maps straight into hallNames, which must still hold the
					// names the dialog was built with.
					hallBuilder.setItems(hallNames,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								dismissCurrentDialog();

								// The tour is looked up again at click time. The hall link, the
								// stand ids (possibly null) and the tour id together form the hall
								// stands URI.
								Tour tour = PublicDbDAO.INSTANCE.getTourByThemeId(themeId);

								startEyeGuideCFActivity(
									UriTools.getHallStandsTourUri(
										PublicDbDAO.INSTANCE.getMapHallLinkByMapName(hallNames[item]),
										getStandsInfo(hallNames[item]),
										tour.getId()
									)
								);

							}
						});
					dialog = hallBuilder.create();
					break;
		}
		return dialog;
	}

	@Override
	protected void prepareCustomMenuItems(Menu menu) {
		// The map item is added only for an illustratable theme loaded by id; otherwise
		// showMapItem stays null and handleCustomMenuAction never matches it.
		if(themeId != null && theme != null && theme.isIllustratable()) {
			showMapItem = menu.add(R.string.view_on_map_text);

			showMapItem.setIcon(R.integer.button_location_image);
		}
	}

	@Override
	protected void initializeUI(final Bundle savedInstanceState)
		throws Exception {
		// *** registration and information of views (stati)
		setContentView(R.layout.themes);

		themesList = (ListView) findViewById(R.id.themes_list);
		themesList.setOnItemClickListener(this);

		themesList.setPadding(1, 1, 1, 1);
		themesList.setDivider(new ColorDrawable(Color.BLACK));
		themesList.setDividerHeight(2);

		// disable fast scrolling
		themesList.setFastScrollEnabled(false);

		homeButton = (Button) findViewById(R.id.home_button);
		homeButton.setOnClickListener(this);
		// get info for content to display
		Uri uri = getIntent().getData();
		Log.d("eyeGuideCF", "ThemesActivity URI " + uri);
		// Without a URI, themeId stays null and preLoadData lists the top-level themes.
		if (uri != null) {
			themeId = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PERSISTENT_ID);
		} else {
			themeId = null;
		}
		String bgImageName = uri != null ? uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_BGIMAGE) : null;
		setBgImage(bgImageName);

		if (themeId != null) {
			this.theme = PublicDbDAO.INSTANCE.getThemeByPersistentId(themeId);
			if (this.theme != null) {
				// A splash id of -1 or less means there is none. Otherwise the id is zero-padded
				// to four digits (42 becomes "0042") and SplashActivity is started with request
				// code 5, which onActivityResult checks.
				if (theme.getSplash_id() > -1) {
					DecimalFormat df = new DecimalFormat("0000");
					Intent i = new Intent(this, de.teldatix.android.eyeguidecf.activities.SplashActivity.class);
					i.putExtra("id", df.format(theme.getSplash_id()));
					this.startActivityForResult(i, 5);
					this.isShowingCommercial = true;
				}

				if (theme.getBanner_id() > -1) {
					// view banner
					final ImageView bannerView = (ImageView) this.findViewById(R.id.image_banner_view);

					final BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inInputShareable = true;
					opts.inPurgeable = true;
					opts.inDither = false;

					final DisplayMetrics metrics = new DisplayMetrics();
					this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

					// The banner file is chosen by banner id and by the screen width in pixels.
					final File bannerFile = CommonTools.getBannerFile(theme.getBanner_id(), metrics.widthPixels);
					bannerView.setImageBitmap(BitmapFactory.decodeFile(bannerFile.getAbsolutePath(), opts));

					bannerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(theme.getBanner_url())) {
								final Uri bannerDestination = Uri.parse(theme.getBanner_url());

								// If banner has a global URL scheme, open it in EyeGuideCFActivity
								if(EyeGuideCFApp.i().URI_GLOBAL_SCHEME.equals(bannerDestination.getScheme())) {
									startEyeGuideCFActivity(bannerDestination);
								} else {
									// else, open a GENERIC uri in default browser
									final Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(!theme.getBanner_url().startsWith("http://") && !theme.getBanner_url().startsWith("https://") ? "http://" + theme.getBanner_url() : theme.getBanner_url()));
									startActivity(intent);
								}
							}
						}
					});
				}
			}
		}

		// Reset here, so a freshly built list starts at the top unless releaseData later saves a
		// position.
		scrollPosition = -1;
	}

	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// The row kind is found by which id column the cursor has. A company row opens by
		// COMPANY_ID, a talk row by PERSISTENTE_ID, and a theme row by THEME_ID plus its title. A
		// row with none of these columns opens nothing.
		listCursor.moveToPosition(pos);

		if ((listCursor.getColumnIndex("COMPANY_ID")) != -1) {
			Uri uri = UriTools.getFirmaUri(listCursor.getString(listCursor
					.getColumnIndex("COMPANY_ID")));
			startEyeGuideCFActivity(uri);

		} else if ((listCursor.getColumnIndex("TALK_ID")) != -1) {
			Uri uri = UriTools.getTalkDetailTitleUri(listCursor.getString(listCursor
				.getColumnIndex("PERSISTENTE_ID")));

			startEyeGuideCFActivity(uri);

		} else if ((listCursor.getColumnIndex("THEME_ID")) != -1) {

			final Uri uri = UriTools.getThemeUri(listCursor
					.getString(listCursor.getColumnIndex("THEME_ID")), listCursor
					.getString(listCursor.getColumnIndex("TITEL")));
			startEyeGuideCFActivity(uri);
		}

	}

	@Override
	protected void preLoadData() throws Exception {
		// Runs only while no adapter exists, so a kept adapter is reused without querying again.
		if (this.adapter == null) {
			if (themeId == null) {
				// Without a theme id there is a single section: the themes whose parent id is
				// "-1".
				listCursor = PublicDbDAO.INSTANCE.getAllThemesByParentId("-1");
				adapterCursors = new Cursor[] { listCursor };
				adapterSeparators = new String[] { this.getString(R.string.themes_text) };
			} else {

				final List<Cursor> vc = new ArrayList<Cursor>();
				final List<String> titles = new ArrayList<String>();
				// Each group is added only when its count is positive, so cursors and titles stay
				// aligned index by index and empty groups get no separator. For example, 0 themes,
				// 3 companies and 2 talks give two sections: companies, then talks.
				numThemes = PublicDbDAO.INSTANCE.getCountAllThemesByParentId(themeId);
				if (numThemes > 0) {
					vc.add(PublicDbDAO.INSTANCE.getAllThemesByParentId(themeId));
					titles.add(this.getString(R.string.themes_text));
				}
				numCompanies = PublicDbDAO.INSTANCE.getCountCompaniesByTheme(themeId);
				if (numCompanies > 0) {
					vc.add(PublicDbDAO.INSTANCE.getCompaniesByTheme(themeId, this));
					titles.add(this.getString(R.string.companies_text));
				}
				numTalks = PublicDbDAO.INSTANCE.getCountTalksByTheme(themeId);
				if (numTalks > 0) {
					vc.add(PublicDbDAO.INSTANCE.getTalksByTheme(themeId));
					titles.add(this.getString(R.string.talks_text));
				}

				adapterCursors = new Cursor[vc.size()];
				vc.toArray(adapterCursors);

				adapterSeparators = new String[titles.size()];
				titles.toArray(adapterSeparators);
			}
		}

	}

	@Override
	protected void notifyPreLoadFinish() throws Exception {
		if (this.adapter == null) {
			// Builds the adapter from the arrays set in preLoadData, so preLoadData must have run
			// first.
			this.adapter = new ThemesAdapter(this);
			themesList.setAdapter(this.adapter);
			listCursor = this.adapter.getCursor();

			if (theme != null && theme.isIllustratable()) {
				Toast.makeText(this, R.string.map_info_available_text, 1000).show();
			}

			if (scrollPosition != -1) {
				themesList.setSelectionFromTop(scrollPosition, 0);
			}
		}
	}

	@Override
	protected void releaseData() throws Exception {
		// The scroll position is saved on every release, even when the adapter is kept.
		scrollPosition = themesList.getFirstVisiblePosition();
		// While the splash is showing, the adapter survives, so the list is still there when the
		// splash returns.
		if (this.adapter != null && !isShowingCommercial) {
			this.adapter.releaseData();
			this.adapter = null;
			// released data is loaded again on the next resume
			this.preloadData = true;
		}

		if (themesCursor != null) {
			themesCursor.close();
		}
		if (exhibitorCursor != null) {
			exhibitorCursor.close();
		}
		if (talkCursor != null) {
			talkCursor.close();
		}

		// A kept adapter stays on the list.
		if (themesList != null && this.adapter == null) {
			themesList.setAdapter(null);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// commercial has been finished
		if (5 == requestCode && RESULT_OK == resultCode) {
			// The splash reports its outcome in the "status" extra, which defaults to -1; only a
			// status of 7 clears isShowingCommercial.
			int status = data.getIntExtra("status", -1);
			// normal flow
			if (7 == status) {
				// Preloading is switched off only when an adapter survived; without one, the data
				// is loaded again as usual.
				if (this.adapter != null) {
					this.preloadData = false;
				}
				this.isShowingCommercial = false;
			}
		}
	}

	/**
	 * A name such as "bg.png" gets the screen width inserted, so at 480 px it becomes
	 * "bg_480.png", which is looked up in the backgrounds directory. Only the first two
	 * dot-separated parts are used.
	 */
	private void setBgImage(String bgImageName) {
		if(ll == null) {
			ll = (LinearLayout) findViewById(R.id.themes_layout);
		}
		if(!TextUtils.isEmpty(bgImageName)) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			String[] bgImageParts = bgImageName.split("\\.");
			bgImageName = bgImageParts[0] + "_" + metrics.widthPixels + "." + bgImageParts[1];

			File bgFile = new File(SDCard.INSTANCE.getBackgroundsDir(), bgImageName);
			if(bgFile.exists()) {
				// A transparent cache hint lets the list show the image behind it; a missing file
				// falls back to white.
				themesList.setCacheColorHint(Color.TRANSPARENT);
				ll.setBackgroundDrawable(Drawable.createFromPath(bgFile.getAbsolutePath()));
			} else {
				ll.setBackgroundColor(Color.WHITE);
				themesList.setCacheColorHint(Color.WHITE);
			}
		} else {
			ll.setBackgroundColor(Color.WHITE);
			themesList.setBackgroundColor(Color.WHITE);
			themesList.setCacheColorHint(Color.WHITE);
		}
	}

	/**
	 * Passes the activity's adapterCursors and adapterSeparators to ComboListAdapter, so it can be
	 * built only after preLoadData. Rows are told apart by their id column, as in onItemClick.
	 */
	private final class ThemesAdapter extends ComboListAdapter {

		public ThemesAdapter(final Context ctx) throws Exception {
			super(ctx, adapterCursors, adapterSeparators);
		}

		@Override
		protected int getLeftIconId(final Cursor c) {
			return -1;
		}

		@Override
		protected int getRightIconId(final Cursor c) {
			// Only theme rows get the "next" arrow; -1 means no icon.
			return c.getColumnIndex("THEME_ID") != -1 ? R.drawable.next : -1;
		}

		@Override
		protected boolean isCheckBoxVisible(final Cursor c) {
			return false;
		}

		@Override
		protected String getItemText(final Cursor c) {
			// Each "|" in a title becomes a line break, and talk titles get an extra trailing
			// newline. A row with none of the id columns yields null.
			if (c.getColumnIndex("COMPANY_ID") != -1) {
				return CommonTools.getString(c, "TITEL").replaceAll("\\|", "\n");
			} else if (c.getColumnIndex("TALK_ID") != -1) {
				return CommonTools.getString(c, "TITEL").replaceAll("\\|", "\n") + "\n";
			} else if (c.getColumnIndex("THEME_ID") != -1) {
				return CommonTools.getString(c, "TITEL").replaceAll("\\|", "\n");
			}
			return null;
		}

		@Override
		protected String getItemInfoText(final Cursor c) {
			String infoText = "";
			// Company and talk rows show hall and stand. Talk rows add the formatted start time,
			// separated by two spaces when the hall and stand text is non-empty.
			if (c.getColumnIndex("COMPANY_ID") != -1
					|| c.getColumnIndex("TALK_ID") != -1) {
				infoText = CommonTools.getHallStandString(
						CommonTools.getString(c, "HALLE"),
						CommonTools.getString(c, "STAND"));
				if (c.getColumnIndex("TALK_ID") != -1) {
					if (infoText.length() != 0) {
						infoText = infoText
								+ "  "
								+ CommonTools.formatDbDate(CommonTools
										.getString(c, "BEGINN"));
					} else {
						infoText = CommonTools.formatDbDate(CommonTools
								.getString(c, "BEGINN"));
					}
				}
			}
			return infoText;
		}
	}

}
