/*
 * Maps an app-scheme URI to an explicit intent for one of the app's activities. getStartIntent
 * checks the scheme, then matches the host against host names held by the application object, plus
 * one string resource, and picks the activity class from it. The original URI goes into the intent
 * data, so the target can read query parameters such as the persistent id. Any other scheme or
 * host raises a plain Exception, which callers such as FeatureUtils.setDefaultBanner catch and
 * log.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.ExhibitorDetailActivity;
import de.teldatix.android.eyeguidecf.activities.ExhibitorsActivity;
import de.teldatix.android.eyeguidecf.activities.FavoriteHomeActivity;
import de.teldatix.android.eyeguidecf.activities.FavoritesActivity;
import de.teldatix.android.eyeguidecf.activities.HallPlanActivity;
import de.teldatix.android.eyeguidecf.activities.InfoPageActivity;
import de.teldatix.android.eyeguidecf.activities.MapActivity;
import de.teldatix.android.eyeguidecf.activities.NotesActivity;
import de.teldatix.android.eyeguidecf.activities.ProductDetailsActivity;
import de.teldatix.android.eyeguidecf.activities.ProductsActivity;
import de.teldatix.android.eyeguidecf.activities.SearchableActivity;
import de.teldatix.android.eyeguidecf.activities.StandListActivity;
import de.teldatix.android.eyeguidecf.activities.TalkAbstractsActivity;
import de.teldatix.android.eyeguidecf.activities.TalkDetailActivity;
import de.teldatix.android.eyeguidecf.activities.TalksActivity;
import de.teldatix.android.eyeguidecf.activities.ThemesActivity;
import de.teldatix.android.eyeguidecf.activities.WebViewActivity;
import de.teldatix.android.eyeguidecf.eular2012.R;

public class IntentTools {
    /**
     * The scheme is compared case-insensitively. Hosts from companies through hallplan also ignore
     * case, but from abstracts on they use equals and must match exactly. The first matching
     * branch wins.
     */
    public static Intent getStartIntent(Context appContext, Uri data) throws Exception {
        Intent result = null;
        String pid;
        Class<?> targetClass = null;
        String scheme = data.getScheme();
        if (scheme.equalsIgnoreCase(EyeGuideCFApp.i().URI_GLOBAL_SCHEME)) {
            String host = data.getHost();
            result = new Intent();
            if (host.equalsIgnoreCase(EyeGuideCFApp.i().URI_HOST_COMPANIES)) {
                // The check is only for null, so a URI that carries the persistent-id parameter
                // with an empty value still opens the detail screen; the talks branch below
                // behaves the same way.
                pid = data.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PERSISTENT_ID);
                if (pid != null) {
                    targetClass = ExhibitorDetailActivity.class;
                } else {
                    targetClass = ExhibitorsActivity.class;
                }
            } else if (host.equalsIgnoreCase(EyeGuideCFApp.i().URI_HOST_HALL)) {
                targetClass = MapActivity.class;
            } else if (host.equalsIgnoreCase(EyeGuideCFApp.i().URI_HOST_TALKS)) {
                pid = data.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PERSISTENT_ID);
                if (pid != null) {
                    targetClass = TalkDetailActivity.class;
                } else {
                    targetClass = TalksActivity.class;
                }
            } else if (host.equalsIgnoreCase(EyeGuideCFApp.i().URI_HOST_THEMES)) {
                targetClass = ThemesActivity.class;
            } else if (host.equalsIgnoreCase(EyeGuideCFApp.i().URI_HOST_PRODUCTS)) {
                pid = data.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PERSISTENT_ID);
                // Unlike companies and talks, TextUtils.isEmpty treats an empty value like a
                // missing one, so an empty persistent id opens the product list.
                if (TextUtils.isEmpty(pid)) {
                    targetClass = ProductsActivity.class;
                } else {
                    targetClass = ProductDetailsActivity.class;
                }
            } else if (host.equalsIgnoreCase(EyeGuideCFApp.i().URI_HOST_STANDLIST)) {
                targetClass = StandListActivity.class;
            } else if (host.equalsIgnoreCase(EyeGuideCFApp.i().URI_HOST_HALLPLAN)) {
                targetClass = HallPlanActivity.class;
            } else if (EyeGuideCFApp.i().URI_HOST_ABSTRACTS.equals(host)) {
                targetClass = TalkAbstractsActivity.class;
            } else if (EyeGuideCFApp.i().URI_HOST_NOTES.equals(host)) {
                targetClass = NotesActivity.class;
            } else if (EyeGuideCFApp.i().URI_HOST_DB_SEARCH.equals(host)) {
                targetClass = SearchableActivity.class;
                // Only the search host sets an action, which makes SearchableActivity receive the
                // request as a search.
                result.setAction(Intent.ACTION_SEARCH);
            } else if (EyeGuideCFApp.i().URI_HOST_FAVORITES.equals(host)) {
                targetClass = FavoritesActivity.class;
            } else if (EyeGuideCFApp.i().URI_HOST_FAVORITES_HOME.equals(host)) {
                targetClass = FavoriteHomeActivity.class;
            } else if (EyeGuideCFApp.i().URI_HOST_THEMES_TALKS.equals(host)) {
                // Both the themes host and this host open ThemesActivity; the two cases differ
                // only in the host kept in the URI data.
                targetClass = ThemesActivity.class;
            } else if (EyeGuideCFApp.i().URI_HOST_WEBVIEW.equals(host)) {
                targetClass = WebViewActivity.class;
            } else if (appContext.getString(R.string.uri_host_info).equals(host)) {
                targetClass = InfoPageActivity.class;
            } else {
                throw new Exception("Unknown uri host");
            }

            // setClass makes the intent explicit, and setData passes on the full URI, including
            // its query parameters.
            result.setClass(appContext, targetClass);
            result.setData(data);
        } else {
            throw new Exception("Invalid Uri Scheme");
        }

        return result;
    }
}
