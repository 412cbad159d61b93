/*
 * Compile-time feature switches: each is a static final boolean constant, so javac inlines its
 * value into every class that reads it, and changing one requires those classes to be recompiled.
 */
package de.teldatix.android.eyeguidecf;

public class FeatureConfig {

	public static final boolean COMPASS 				= false;
	public final static boolean FAVSYNC 				= true;	
	public final static boolean NOTES 					= true;	
	public static final boolean MAPS_PIN_BUTTON 		= false;
	public static final boolean MAP_PRIMITIVES 			= false;
	public static final boolean VECTOR_MAPS 			= false;
	public final static boolean HTML_HALL_PLAN 			= false;
	public final static boolean DETAIL_HALL_PLANS 		= true;
	
	public final static boolean HOME_PAGE_NAVIGATION 	= true;
	public final static boolean CUSTOM_ACTIVITY_TITLES 	= true;
	public final static boolean ZOOMLESS_RASTER_MAPS 	= false;
	
	public final static boolean BANNER 					= true;
	
	/**
	 * Logger checks this before creating its SD card logger; while it is false, messages go only
	 * to the Android log.
	 */
	public final static boolean FILE_LOGGING 			= false;
	
	public static final boolean	LOCALIZATION 			= false;
	public static final boolean	LOCALIZATION_LOG		= false;
	public static final boolean	LOCALIZATION_DEBUG		= false;
	public static final boolean	MANUAL_LOCALIZATION		= false;
	
	public final static boolean NEW_VER_DATA_FLUSH		= false;
	
	public final static boolean BINARY_DATABASES		= true;
	
	public final static boolean TAG_SCANNING			= false;
}
