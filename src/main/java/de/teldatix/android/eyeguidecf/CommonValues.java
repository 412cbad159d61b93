/*
 * Collects the app's shared string and int constants in one holder that cannot be instantiated:
 * SharedPreferences keys, directory and file names, database names, web service URLs and
 * credentials, intent action names, line separators and date patterns. Other classes read the
 * fields directly. Nothing here is computed at run time except the HTML paths, which join a
 * directory name and a file name with the platform separator.
 */
package de.teldatix.android.eyeguidecf;

import java.io.File;

public final class CommonValues {
	
	public static final String 	PREFERENCES = "de.teldatix.android.eyeguidecf.eular2012_preferences";
	
	/**
	 * PREF_VERSION_NO and PREF_VERSION below hold the same key, so both read and write one stored
	 * value.
	 */
	public static final String 	PREF_VERSION_NO = "versionNo";
	public static final String 	PREF_VERSION_PIC = "versionPic";
	public static final String 	INITIAL_DB_VERSION = "00000000000000";
	
	public static final String 	PREF_FAV_CREDENTIALS_USERNAME_KEY = "favsynchuser";
	public static final String	PREF_FAV_CREDENTIALS_PASSWORD_KEY = "favsynchpass";
		
	public static final String 	SPLASH_FILE_PREFIX = "splash_";
	public static final String 	SPLASH_FILE_EXTENSION = ".png";
	
	public static final String 	BANNER_FILE_PREFIX = "banner_";
	public static final String 	BANNER_FILE_EXTENSION = ".png";
	/**
	 * The favorites-home and home-screen banner constants carry identical id and destination
	 * values; only the background picture names differ.
	 */
	public static final String 	FAVORITESHOME_BANNER_ID = "0";
	public static final String 	FAVORITESHOME_BANNER_DEST = "egcf-eular2012://dbf?persistentId=61";
	public static final String 	FAVORITESHOME_BACKGROUND_PIC = "bgbt.png";
	
	public static final String 	HOMESCREEN_BANNER_ID = "0";
	public static final String 	HOMESCREEN_BANNER_DEST = "egcf-eular2012://dbf?persistentId=61";
	public static final String 	HOMESCREEN_BACKGROUND_PIC = "bgb.png";
	
	//Resources
	public static final String 	LOGOS_RESOURCE_NAME = "pics";
	
	// Files
	public static final String DIR_ABSTRACTS = ".abstracts";
	public static final String DIR_WEB_PAGES = ".web";
	public static final String DIR_BACKUP = ".backup";
	public static final String DIR_MAPS = "maps";
	public static final String DIR_MEDIA = ".media";
	public static final String DIR_UPDATE = ".update";
	
	/**
	 * Each HTML path is the web pages directory plus a file name, for example .web, then the
	 * separator, then home.html, giving .web/home.html on Android, where the separator is a slash.
	 */
	public static final String FILE_HTML_HOME = DIR_WEB_PAGES + File.separator + "home.html";
	public static final String FILE_HTML_FAV_HOME = DIR_WEB_PAGES + File.separator + "favorites.html";
	public static final String FILE_HTML_INFO = DIR_WEB_PAGES + File.separator + "index.html";
	public static final String FILE_PICS_DIR = "pics";
	public static final String FILE_LOGOS_DIR = "logos";
	public static final String FILE_LOG = "log.txt";
	public static final String FILE_BACKGROUNDS_DIR="bg";
	public static final String FILE_BANNERS_DIR="ads";
	
	public static final String PUBLIC_DATABASE_NAME = "eyec_db";
	public static final String PUBLIC_DATABASE_FILE_EXTENSION = "db";
	
	public static final String PRIVATE_DB_NAME = "eyec_private_db";
	
	public static final String RES_PRIVATE_DATABASE = "eyec_private_db";
	
	// PREFERENCES
	public static final String PARAM_SEP = ";";
	
	public static final String PREF_APP_VERSION = "appVersion";
	public static final String PREF_VERSION = "versionNo";
	public static final String PREF_APP_FIRST_START = "true";
	
	/**
	 * PREF_LAST_UPDATE_CHECK and PREF_UPDATE_CHECK name the same key, so they refer to one
	 * preference.
	 */
	public static final String PREF_LAST_UPDATE_CHECK = "lastUpdateCheck";
	
	public static final String PREF_UPDATE_INTERVAL = "listUpdateInterval";
	public static final String PREF_UPDATE_CHECK = "lastUpdateCheck";

	public static final String PREF_LAST_UPDATE = "lastUpdate";
	
	public static final String PREF_TALK_NOTIFY_INTERVAL = "PREF_TALK_NOTIFY_INTERVAL";
	/**
	 * This is a key prefix, not a complete key: a suffix has to be appended before use.
	 */
	public static final String PREF_LAST_FLUSH_PRAFIX = "last_flush_";
	
	//Requester 
	public static final int SPLASH_REQUEST_CODE = 5;
	public static final int	SPLASH_FINISHED_CODE = 7;
	
	//Defaults
	public static final String BANNER_DEFAULT_DEST = "";
	public static final int BANNER_DEFAULT_ID = 0;
	
	// Webservice
	public static final String HTTP_USER = "HTTP_USER_PLACEHOLDER";
	public static final String HTTP_PASS = "HTTP_PASS_PLACEHOLDER";
	public static final String HTTP_VERSION_URL = "http://packages.example/eccpack/packageVersions.php?name=";
	public static final String HTTP_PACKAGE_URL = "http://packages.example/eccpack/packagedata/";
	public static final String HTTP_PACKAGE_NAME = "aeular12";
	public static final String HTTP_FAV_UPLOAD_URL = "http://favsync.example/service/favourites/?";
	public static final String HTTP_FAV_DOWNLOAD_URL = "http://favsync.example/service/favourites/?";
	
	//Permanent web content version storage key
	public static final String PREF_WEB_CONTENT_VERSION = "PREF_WEB_CONTENT_VERSION";
	
	//Intent Actions
	public static final String	ACTION_NOTIFICATION_SERVICE_STOP		=	"de.teldatix.android.eyeguidecf.data.contentproviders.notificationservice.stop";
	public static final String	ACTION_NOTIFICATION_SERVICE_START	=	"de.teldatix.android.eyeguidecf.data.contentproviders.notificationservice.start";
	public static final String	ACTION_NOTIFICATION_SERVICE_SHUTDOWN	=	"de.teldatix.android.eyeguidecf.data.contentproviders.notificationservice.shutdown";
	public static final String	ACTION_NOTIFICATION_SERVICE_ACTIVATE	=	"de.teldatix.android.eyeguidecf.data.contentproviders.notificationservice.activate";

	public static final String MAP_IMAGE_FORMAT = "png";
	
	/**
	 * CRLF is CR followed by LF; Logger uses it to separate the timestamp, message and exception
	 * lines of each entry.
	 */
	public static final String CR = "\r";
	public static final String LF = "\n";
	public static final String CRLF = "\r\n";
	
	public static final String GLOBAL_ENCODING = "UTF-8";
	
	/**
	 * The database pattern puts year, month and day first, so its strings sort lexically in time
	 * order, and it uses 24-hour HH with minute precision; the view pattern drops the year and
	 * puts day before month.
	 */
	public static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String VIEW_DATE_FORMAT = "dd.MM. HH:mm";
	
	/**
	 * The private constructor keeps the class from being instantiated, so only its static fields
	 * are used.
	 */
	private CommonValues(){}

}
