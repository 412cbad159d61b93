/*
 * Builds the app's internal navigation URIs for companies, talks, themes, products, halls, stands,
 * notes, pictures and favorites. Each getter passes one global scheme, a host for the target
 * screen, and either one parameter/value pair or matching name and value arrays to
 * CommonTools.createUri. The scheme, host and parameter names are fields reached through i().
 * createMultiVal packs several stand ids into a single parameter value for the hall stand URIs.
 */
package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;

import static de.teldatix.android.eyeguidecf.EyeGuideCFApp.i;

/**
 * Class for reuse of standard URI
 * 
 */
public final class UriTools {

	/**
	 * The private constructor stops the class from being instantiated, so every member is used
	 * statically.
	 */
	private UriTools() {
	}

	/**
	 * Creates from a array of Strings a string, which is separated by a ";"
	 * 
	 * @param in
	 *            Array of Strings
	 * @return separated String
	 */
	public static String createMultiVal(String[] in) {
		// The result joins the elements in array order, with ";" only between neighbours. For
		// example, {"A12","B3","C7"} gives "A12;B3;C7", {"A12"} gives "A12", and an empty array
		// gives "". A null array throws at in.length, and a null element is appended as "null".
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < in.length; i++) {
			sb.append(in[i]);
			// This check leaves out the separator after the last element, so there is no trailing
			// ";".
			if (i != in.length - 1) {
				sb.append(";");
			}
		}

		return sb.toString();
	}

	/**
	 * Identifies a company by its persistent id under the companies host, using the single pair
	 * overload.
	 */
	public static Uri getFirmaUri(String persId) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_COMPANIES,
			i().URI_PARAM_PERSISTENT_ID,
			persId
		);
	}

	public static Uri getTalkDetailUri(String persId) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_TALKS,
			i().URI_PARAM_PERSISTENT_ID,
			persId
		);
	}

	/**
	 * Same talks host and id parameter as getTalkDetailUri, plus a title parameter set to a fixed
	 * literal rather than a caller value.
	 */
	public static Uri getTalkDetailTitleUri(String persId) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_TALKS,
			new String[] {
				i().URI_PARAM_PERSISTENT_ID,
				i().URI_PARAM_TITLE
			},
			new String[] {
				persId,
				"EULAR 2012"
			}
		);
	}

	/**
	 * The name array and the value array must stay in the same order, so location pairs with the
	 * stand parameter and title with the title parameter.
	 */
	public static Uri getTalksByStandUri(final String location, final String title) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_TALKS,
			new String[] { i().URI_PARAM_STAND, i().URI_PARAM_TITLE },
			new String[] { location, title }
		);
	}

	@SuppressWarnings("unused")
	public static Uri getTalksByThemeUri(final String themeId, final String title) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_TALKS,
			new String[] { i().URI_PARAM_THEMEID, i().URI_PARAM_TITLE },
			new String[] { themeId, title }
		);
	}

	public static Uri getExhibitorsByHallUri(String nr) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_COMPANIES,
			i().URI_PARAM_HALL,
			nr
		);
	}

	/**
	 * Overload of the hall lookup that also carries a display title, taking the array form instead
	 * of the single pair.
	 */
	public static Uri getExhibitorsByHallUri(String nr, String title) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_COMPANIES,
			new String[] { i().URI_PARAM_HALL, i().URI_PARAM_TITLE },
			new String[] { nr, title }
		);
	}

	public static Uri getExhibitorsByThemeUri(String nr){
		return  CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_COMPANIES,
			i().URI_PARAM_THEMEID,
			nr
		);
	}

	public static Uri getExhibitorsByStandUri(final String location, final String title) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_COMPANIES,
			new String[] { i().URI_PARAM_STAND, i().URI_PARAM_TITLE },
			new String[] { location, title }
		);
	}

	/**
	 * The four names and four values line up by position: the id and stand id select the stand,
	 * and title and description travel with it.
	 */
	public static Uri getMapUri(String platformId, String platformStandId, String title, String description) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_HALL,
			new String[] {
				i().URI_PARAM_ID,
				i().URI_PARAM_STAND_ID,
				i().URI_PARAM_TITLE,
				i().URI_PARAM_LOCATION_STAND
			},
			new String[] {
				platformId,
				platformStandId,
				title,
				description
			}
		);
	}

	public static Uri getHallStandUri(String platformId, String standId) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_HALL,
			new String[] {
				i().URI_PARAM_ID,
				i().URI_PARAM_STAND_ID
			},
			new String[] {
				platformId,
				standId
			}
		);
	}

	public static Uri getHallLocationStandUri(String location) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_HALL,
			i().URI_PARAM_STAND,
			location
		);
	}

	/**
	 * The platform id goes under the hall parameter, not the id parameter. All stand ids become
	 * one ";" joined value, so {"S1","S2"} is sent as "S1;S2".
	 */
	public static Uri getHallStandsUri(String platformId, String[] standIds) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_HALL,
			new String[] {
				i().URI_PARAM_HALL,
				i().URI_PARAM_STAND
			},
			new String[] {
				platformId,
				createMultiVal(standIds)
			}
		);
	}

	@SuppressWarnings("unused")
	public static Uri getHallStandsTourUri(String platformId, String[] standIds, String tourId) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_HALL,
			new String[] {
				i().URI_PARAM_HALL,
				i().URI_PARAM_STAND,
				i().URI_PARAM_TOUR
			},
			new String[] {
				platformId,
				createMultiVal(standIds),
				tourId
			}
		);
	}

	/**
	 * The arrays list the title before the persistent id. Any edit must keep both arrays in that
	 * same order.
	 */
	public static Uri getThemeUri(String id, String title) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_THEMES,
			new String[] {
				i().URI_PARAM_TITLE,
				i().URI_PARAM_PERSISTENT_ID
			},
			new String[] {
				title,
				id
			}
		);
	}

	@SuppressWarnings("unused")
	public static Uri getThemeUri(String id) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_THEMES,
			i().URI_PARAM_PERSISTENT_ID,
			id
		);
	}

	/**
	 * The parameter name "favorites" and the title value are literals here, not fields reached
	 * through i(). The caller's favourites string is the value placed under that name.
	 */
	public static Uri getProductUri(final String persistentId, final String favourites) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_PRODUCTS,
			new String[] {
				i().URI_PARAM_PERSISTENT_ID,
				"favorites",
				i().URI_PARAM_TITLE
			},
			new String[] {
				persistentId,
				favourites,
				"Produkte"
			}
		);
	}

	public static Uri getProductDetailsUri(String id) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_PRODUCTS,
			new String[] {
				i().URI_PARAM_PERSISTENT_ID
			},
			new String[] {
				id
			}
		);
	}

	public static Uri getStandListUri(String platformId) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_STANDLIST,
			i().URI_PARAM_HALL,
			platformId
		);
	}

	@SuppressWarnings("unused")
	public static Uri getHallPlanUri() {
		return CommonTools.createUri(i().URI_GLOBAL_SCHEME, i().URI_HOST_HALLPLAN);
	}

	public static Uri getHallPlanHallUri(String platform) {
		return CommonTools.createUri(
			i().URI_GLOBAL_SCHEME,
			i().URI_HOST_HALLPLAN,
			i().URI_PARAM_HALL,
			platform
		);
	}

	/**
	 * Carries the id together with its entity type, so the notes target can tell which kind of
	 * entity the id refers to.
	 */
	public static Uri getNotesUri(final String entityId, final String entityType) {
		String[] params = { i().URI_PARAM_ID, i().URI_PARAM_ENTITY_TYPE };
		String[] values = { entityId, entityType };
		return CommonTools.createUri(i().URI_GLOBAL_SCHEME, i().URI_HOST_NOTES, params, values);
	}

	public static Uri getPictureViewerUri(String path) {
		return CommonTools.createUri(i().URI_GLOBAL_SCHEME, i().URI_HOST_PICTURE_VIEWER, i().URI_PARAM_PATH, path);
	}

	/**
	 * The caller supplies the parameter name as well as its value, unlike the getters that use
	 * fixed names.
	 */
	public static Uri getFavoritesUri(String param, String value) {
		return CommonTools.createUri(i().URI_GLOBAL_SCHEME, i().URI_HOST_FAVORITES, param, value);
	}

	public static Uri getFavoritesHomeUri(String param, String value) {
		return CommonTools.createUri(i().URI_GLOBAL_SCHEME, i().URI_HOST_FAVORITES_HOME, param, value);
	}

	/**
	 * The host is the literal "tag", and no parameters are added.
	 */
	@SuppressWarnings("unused")
	public static Uri getTagUri() {
		return CommonTools.createUri(i().URI_GLOBAL_SCHEME, "tag");
	}

	public static String[] decode(Uri uri) {
		String scheme = uri.getScheme();
		String host = uri.getHost();
		String query = uri.getQuery();

		return null;
	}

}
