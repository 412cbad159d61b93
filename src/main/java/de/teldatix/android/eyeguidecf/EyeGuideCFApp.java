/*
 * Application subclass that serves as the process-wide access point for shared state, reached
 * through the static i(). onCreate runs before activities, services and receivers are created. It
 * fills the public URI and HTTP strings from string resources, builds the ordered list of content
 * package managers, opens the app's private SharedPreferences and creates an activity stack; until
 * it has run, i() returns null. The other methods read and write preferences, look up package
 * managers by index or class, unpack zipped raw resources onto the SD card and track open
 * activities. Most are synchronized on the application object.
 */
package de.teldatix.android.eyeguidecf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import de.teldatix.android.eyeguidecf.activities.EyeGuideCFActivity;
import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.content.DBManager;
import de.teldatix.android.eyeguidecf.content.PackageManager;
import de.teldatix.android.eyeguidecf.content.PicsManager;
import de.teldatix.android.eyeguidecf.content.WebManager;
import de.teldatix.android.eyeguidecf.eular2012.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class EyeGuideCFApp extends Application {
	/**
	 * Set once by the first onCreate and never cleared.
	 */
	private static EyeGuideCFApp					instance			= null;

	private SharedPreferences prefs;
	private List<PackageManager> packageManagers;
		
	/**
	 * Selector values for the int overload of unzipRawResourceToDir: 0 picks the SD card data
	 * directory, 1 the locale independent data directory.
	 */
	private final int	DATA_DIR = 0;
	private final int LOCALE_INDEPENDENT_DIR = 1;
	
	// Long parameter name of elements
	public String URI_GLOBAL_SCHEME;
	public String URI_HOST_COMPANIES;
	public String URI_HOST_THEMES;
	public String URI_HOST_THEMES_TALKS;
	public String URI_HOST_THEMES_PRODUCTS;
	public String URI_HOST_TALKS;
	public String URI_HOST_HALL;
	public String URI_HOST_PRODUCTS;
	public String URI_HOST_ABSTRACTS;
	public String URI_HOST_DB_SEARCH;
	public String URI_HOST_HALLPLAN;
	public String URI_HOST_STANDLIST;
	public String URI_HOST_NOTES;
	public String URI_HOST_WEBVIEW;
	public String URI_HOST_FAVORITES;
	public String URI_HOST_FAVORITES_HOME;
	public String URI_HOST_PICTURE_VIEWER;
	
	public String URI_PARAM_PRODUCTID;
	public String URI_PARAM_THEMEID;
	public String URI_PARAM_THEMENAME;
	public String URI_PARAM_HALL;
	public String URI_PARAM_STAND;
	public String URI_PARAM_TITLE;
	public String URI_PARAM_PERSISTENT_ID;
	public String URI_PARAM_HTML_PAGE;
	public String URI_PARAM_LOCATION_STAND;
	public String URI_PARAM_TOUR;
	public String URI_PARAM_PATH;
	public String URI_PARAM_ID;
	public String URI_PARAM_ENTITY_TYPE;
	public String URI_PARAM_DB_SEARCH;
	public String URI_PARAM_STAND_ID;
	public String URI_PARAM_BANNER_ID;
	public String URI_PARAM_BANNER_DEST;
	public String URI_PARAM_BANNER_DEFAULT;
	public String URI_PARAM_BGIMAGE;
	public String URI_PARAM_SPLASH_ID;
	public String URI_PARAM_SPLASH_DEST;
	public String	HTTP_URL_HOST;	
	public String	HTTP_URL_DOWNLOAD;
	public String HTTP_URL_VERSION_AND_SIZE;
	public String HTTP_PARAM_NAME = "name"; 
	public String HTTP_USER;
	public String HTTP_PASS;
	public String APP_PACKAGE_NAME;
	public String APP_SHORT_NAME;
	
	public String PARAM_SEP = ";";
	
	/**
	 * Soft references let the garbage collector clear activities under memory pressure; a cleared
	 * entry stays on the stack with get() returning null, and cleanUpActivityStack stops when it
	 * reaches one.
	 */
	private Stack<SoftReference<EyeGuideCFActivity>> activityDeque;
	
	/**
	 * Static synchronized, so this locks the class object, not the instance that the other methods
	 * lock.
	 */
	public static synchronized EyeGuideCFApp i() {		
		return instance;
	}
	
	@Override
	public void onCreate() {				
		// The null check makes setup run only for the first instance; a later call leaves all
		// fields as they are.
		if (instance == null) {
			instance = this;
			
			Context c = getApplicationContext();
			
			URI_GLOBAL_SCHEME = c.getString(R.string.uri_schema);
			URI_HOST_COMPANIES = c.getString(R.string.uri_host_companies);
			URI_HOST_THEMES = c.getString(R.string.uri_host_themes);			
			URI_HOST_THEMES_TALKS = c.getString(R.string.uri_host_themes_talks);
			URI_HOST_THEMES_PRODUCTS = c.getString(R.string.uri_host_themes_products);
			URI_HOST_TALKS = c.getString(R.string.uri_host_talks);
			URI_HOST_HALL = c.getString(R.string.uri_host_hall);
			URI_HOST_PRODUCTS = c.getString(R.string.uri_host_products);
			URI_HOST_ABSTRACTS = c.getString(R.string.uri_host_abstracts);
			URI_HOST_DB_SEARCH = c.getString(R.string.uri_host_dbsearch);
			URI_HOST_HALLPLAN = c.getString(R.string.uri_host_hallplan);
			URI_HOST_STANDLIST = c.getString(R.string.uri_host_standlist);
			URI_HOST_NOTES = c.getString(R.string.uri_host_notes);
			URI_HOST_WEBVIEW = c.getString(R.string.uri_host_webview);
			URI_HOST_FAVORITES = c.getString(R.string.uri_host_favorites);
			URI_HOST_FAVORITES_HOME = c.getString(R.string.uri_host_favorites_home);
			
			URI_PARAM_PRODUCTID = c.getString(R.string.uri_param_productid);
			URI_PARAM_THEMEID = c.getString(R.string.uri_param_themeid);
			URI_PARAM_THEMENAME = c.getString(R.string.uri_param_themename);
			URI_PARAM_HALL = c.getString(R.string.uri_param_hall);
			URI_PARAM_STAND = c.getString(R.string.uri_param_stand);
			URI_PARAM_TITLE = c.getString(R.string.uri_param_title);
			URI_PARAM_PERSISTENT_ID = c.getString(R.string.uri_param_persistent_id);
			URI_PARAM_HTML_PAGE = c.getString(R.string.uri_param_html_page);
			URI_PARAM_LOCATION_STAND = c.getString(R.string.uri_param_location_stand);
			URI_PARAM_TOUR = c.getString(R.string.uri_param_tour);
			URI_PARAM_PATH = c.getString(R.string.uri_param_path);
			URI_PARAM_ID = c.getString(R.string.uri_param_id);
			URI_PARAM_ENTITY_TYPE = c.getString(R.string.uri_param_entity_type);
			URI_PARAM_DB_SEARCH = c.getString(R.string.uri_param_search_string);
			URI_PARAM_STAND_ID = c.getString(R.string.uri_param_stand_id);			
			URI_PARAM_BANNER_ID = c.getString(R.string.uri_param_banner_id);
			URI_PARAM_BANNER_DEST = c.getString(R.string.uri_param_banner_dest);
			URI_PARAM_BANNER_DEFAULT = c.getString(R.string.uri_param_banner_default);
			URI_PARAM_BGIMAGE = c.getString(R.string.uri_param_bgimage);
			URI_PARAM_SPLASH_ID = c.getString(R.string.uri_param_splash_id);
			
			HTTP_USER = "HTTP_USER_PLACEHOLDER";
			HTTP_PASS = "HTTP_PASS_PLACEHOLDER";
			
			HTTP_URL_HOST = c.getString(R.string.app_eccpack_url);
			
			// Both URLs are the host string with a script or path resource appended directly,
			// without adding a separator.
			HTTP_URL_VERSION_AND_SIZE = HTTP_URL_HOST + c.getString(R.string.app_eccpack_info_script);
			HTTP_URL_DOWNLOAD = HTTP_URL_HOST + c.getString(R.string.app_eccpack_download);
						
			APP_PACKAGE_NAME = c.getString(R.string.app_package_name);
			APP_SHORT_NAME = c.getString(R.string.app_short_name);
			
			packageManagers = new ArrayList<PackageManager>();
			// The list order is web, database, pictures, which fixes indices 0, 1 and 2 for
			// getPackageManager(int) and sets the search order of getPackageManager(Class,
			// boolean).
			packageManagers.addAll(Arrays.asList(new PackageManager[] {new WebManager(), new DBManager(), new PicsManager()}));
			// The preferences file name is the package name resource followed by _prefs;
			// MODE_PRIVATE limits access to this app.
			prefs = c.getSharedPreferences(c.getString(R.string.app_package_name) + "_prefs", Context.MODE_PRIVATE);
			
			activityDeque = new Stack<SoftReference<EyeGuideCFActivity>>();
		}
		
	}
	
	public synchronized SharedPreferences getPreferences() {
		return prefs;
	}
	
	public synchronized String getStringPref(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
	
	public synchronized String getStringPref(String key) {
		return prefs.getString(key, null);
	}
	
	public synchronized void putStringPref(String key, String value) {
		// commit() writes to storage synchronously before returning, so the value is persisted
		// when this method ends.
		prefs.edit().putString(key, value).commit();
	}
	
	public synchronized int getPackageManagersCount() {
		return packageManagers.size();
	}
	
	public synchronized PackageManager getPackageManager(int i) {
		PackageManager pm = null;
		
		// An index outside 0 to size-1, including any negative one, gives null instead of an
		// exception.
		if (i >= 0 && i < packageManagers.size()) {
			pm = packageManagers.get(i);
		}		
		return pm;
	}
	
	/**
	 * Matches the exact class, or any instance of c when checkInstance is set. Indices are tested
	 * in the order 0, last, 1, last-1, and so on; with 4 managers that is 0, 3, 1, 2. The first
	 * hit in that order wins. An empty list gives lastIndex -1, so the loop never runs and the method
	 * returns null.
	 */
	public synchronized PackageManager getPackageManager(Class<?> c, boolean checkInstance) {
		PackageManager pm = null;
		PackageManager temp;
		final int lastIndex = packageManagers.size() - 1;
		
		/* 
		 * Searches the list from both ends at once. With an odd number
		 * of elements both indices meet at the middle element, so the
		 * check (end != i) keeps it from being tested twice.
		 */
		for (int i = 0, end = lastIndex; i <= end; i++, end--) {
			temp = packageManagers.get(i);
			
			if (temp.getClass() == c || (checkInstance && c.isInstance(temp))) {				
				pm = temp;
				break;
			}
			
			temp = packageManagers.get(end);
			if (end != i) {
				if (temp.getClass() == c || (checkInstance && c.isInstance(temp))) {
					pm = temp;
					break;
				}
			}
		}
		return pm;
	}
	
	/**
	 * Matches the exact class only: an instance of a subclass of c is not found by this overload.
	 */
	public synchronized PackageManager getPackageManager(Class<?> c) {
		return getPackageManager(c, false);
	}
	
	/**
	 * The lock covers only creating the iterator; walking it happens outside the lock, over the
	 * live list.
	 */
	public synchronized Iterator<PackageManager> getPackageManagerIter() {
		return packageManagers.iterator();
	}
	
	/**
	 * Maps DATA_DIR or LOCALE_INDEPENDENT_DIR to an SD card directory and delegates to the File
	 * overload; any other selector throws IOException before the resource is opened.
	 */
	public synchronized void unzipRawResourceToDir(int resID, boolean append, int indexLocationSector) throws IOException {
		switch(indexLocationSector) {
		case DATA_DIR:
			unzipRawResourceToDir(resID, append, SDCard.INSTANCE.getDataDir());
			break;
		case LOCALE_INDEPENDENT_DIR:
			unzipRawResourceToDir(resID, append, SDCard.INSTANCE.getLocaleIndependentDataDir());
			break;
		default:
			throw new IOException("Unknown directory");
		}
	}
	
	/**
	 * Streams the zip stored as a raw resource and recreates its entries under targetDirFile with
	 * lower-cased names, so entry Maps/Hall1.PNG becomes maps/hall1.png. When append is true, each
	 * file's bytes go after its existing contents. If the SD card is not fully accessible, nothing
	 * is written, the raw stream is closed and the method returns normally.
	 */
	public synchronized void unzipRawResourceToDir(int resID, boolean append, File targetDirFile) throws IOException {
		InputStream in_stream = getResources().openRawResource(resID);
		BufferedOutputStream out_stream = null;
		ZipInputStream zip_stream = new ZipInputStream(in_stream);

		SDCard.INSTANCE.getState();
		
		if (SDCard.INSTANCE.isFullyAccessible()) {
			try {
				ZipEntry entry;

				while ((entry = zip_stream.getNextEntry()) != null) {				
					File current;
					if (!entry.isDirectory()) {
						byte buffer[] = new byte[2048];

						int size = 0;

						current = new File(targetDirFile, entry.getName().toLowerCase());
						File parent = current.getParentFile();
						if (parent != null) {
							if (!parent.exists()) {
								// Creates any missing parent directories, so entries nested in
								// folders can be written even when the zip has no directory
								// entries for them.
								parent.mkdirs();
							}
						}

						out_stream = new BufferedOutputStream(new FileOutputStream(current, append),
								buffer.length);

						while ((size = zip_stream.read(buffer, 0, buffer.length)) != -1) {
							out_stream.write(buffer, 0, size);
						}

						out_stream.flush();
						out_stream.close();
						// Clearing the reference after closing keeps the finally block from
						// closing the same stream a second time.
						out_stream = null;
					} else {
						current = new File(targetDirFile, entry.getName().toLowerCase());
						current.mkdir();
					}
					zip_stream.closeEntry();
				}
			} finally {
				// Runs both on success and on an exception in the middle of an entry, closing the
				// resource stream and any output file still open.
				if (in_stream != null) {
					in_stream.close();
				}
				if (out_stream != null) {
					out_stream.flush();
					out_stream.close();
				}
			}
		} else {
			in_stream.close();
		}
	}
	
	/**
	 * Processes the consecutively numbered raw resources resPrafix + n,
	 * starting at startIndex, until no such resource exists.
	 * 
	 * @param toFile
	 * 		If a directory, each resource is unzipped into the locale independent
	 * 		data directory; otherwise the resources are written one after another to this file.
	 * @param resPrafix
	 * 		The resource prefix
	 * @param startIndex
	 * 		The starting number of the resource count
	 */
	public synchronized void extractRawSplitResource(File toFile, String resPrafix, int startIndex) throws Exception {
		// getIdentifier returns 0 for an unknown name, which ends the loop. With prefix part and
		// startIndex 1 it tries part1, part2, part3 and so on, and stops at the first missing
		// number, so a gap ends extraction even if later numbers exist.
		int nextResourceNumber = startIndex;
		int currentResourceId;
		
		//Search for resources hitting the first time not pointing to a defined resource
		while((currentResourceId = getResources().getIdentifier(resPrafix + Integer.toString(nextResourceNumber), "raw", getString(R.string.app_package_name))) > 0) {
			if (toFile.isDirectory()) {
				// Each part is unzipped with append false, so the files it contains replace any
				// earlier copies.
				unzipRawResourceToDir(currentResourceId, false, LOCALE_INDEPENDENT_DIR);
			} else {
				// The first part overwrites the file, later parts are appended
				SDCard.INSTANCE.writeFile(toFile, getResources().openRawResource(currentResourceId), (nextResourceNumber==startIndex)?false:true);
			}
			
			nextResourceNumber++;
		}
	}
	
	/**
	 * This method is not synchronized itself; the lock is taken by the overload it calls.
	 */
	public void unzipRawResourceToDataDir(int resID, boolean append) throws IOException {
		unzipRawResourceToDir(resID, append, DATA_DIR);
	}
	
	public synchronized void shutdownServices() {
	}
	
	public synchronized void reactivateServices() {
	}
	
	public synchronized void pushActivityOnStack(EyeGuideCFActivity cfActivity) {
		// Above 19 entries, index 1, the second oldest, is dropped and the bottom entry is kept.
		// With 20 entries, a push removes one and adds one, so the stack stays at 20. The trim
		// runs even when the HomeActivity check below then skips the push.
		if (activityDeque.size() > 19) {
			activityDeque.remove(1);
		}
		
		// A HomeActivity is pushed only onto an empty stack, so through this method it can only
		// become the bottom entry.
		if (!activityDeque.empty() && cfActivity instanceof HomeActivity) {
			return;
		}
	
		activityDeque.push(new SoftReference<EyeGuideCFActivity>(cfActivity));
	}
	
	public synchronized void popActivityFromStack() {
		// Popping an empty Stack throws EmptyStackException, so an empty stack is left alone.
		if (!activityDeque.empty()) {
			activityDeque.pop();
		}
	}
	
	public synchronized void cleanUpActivityStack(EyeGuideCFActivity cfToSave) {
		EyeGuideCFActivity act = null;
		
		// Pops and finishes activities from the top until the stack is empty, the top is a
		// HomeActivity, or the top entry's referent has been cleared; the HomeActivity or cleared
		// entry stays on the stack.
		while (!activityDeque.isEmpty() && activityDeque.peek().get() != null && !(activityDeque.peek().get() instanceof HomeActivity)) {			
			if ((act = activityDeque.pop().get())!= null) {
				act.finish();
			}
		}
	}
}
