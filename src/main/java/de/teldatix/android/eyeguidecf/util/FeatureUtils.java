/*
 * Launches system and in-app screens from the app's data objects and connects banner images to
 * their tap targets. The contact and calendar helpers fill an insert or edit intent from a Company
 * or Talk. They report through a boolean whether an activity started, and they log any failure
 * instead of throwing. One banner helper decodes a banner file and routes its tap through
 * IntentTools.getStartIntent; the other looks up a theme's bundled drawable and opens the theme's
 * link. The commercial helpers start SplashActivity with a four-digit id, and the last helpers
 * fill a preference summary and check for a GPS provider.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.CommonValues;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.activities.EyeGuideCFActivity;
import de.teldatix.android.eyeguidecf.activities.SplashActivity;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.data.entities.Theme;
import de.teldatix.android.eyeguidecf.eular2012.R;

import java.io.File;
import java.text.DecimalFormat;

public final class FeatureUtils {

    public static int CUSTOM_TITLE_TEXTAPPEARANCE = android.R.style.TextAppearance_Large;

    public static int CUSTOM_TITLE_BACK_COLOR = 0xFFFF780A;

    public static int CUSTOM_TITLE_TEXT_COLOR = 0xFFFFFFFF;

    private final static String CONTACT_URI = "content://contacts/people";
    /**
     * Extra keys for the contact insert intent, assigned once in the static block below when the
     * class loads, before any method can use them.
     */
    private static String NAME_EXTRA;
    private static String PHONE_EXTRA;
    private static String EMAIL_EXTRA;

    private static String ADDRESS_EXTRA;
    private static String COMPANY_EXTRA;
    static {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {

            COMPANY_EXTRA = "company";
            NAME_EXTRA = "name";
            PHONE_EXTRA = "phone";
            EMAIL_EXTRA = "email";
            ADDRESS_EXTRA = "postal";

        } else {

            COMPANY_EXTRA = "company";
            NAME_EXTRA = "name";
            PHONE_EXTRA = "phone";
            EMAIL_EXTRA = "email";
            ADDRESS_EXTRA = "postal";
        }
    }

    /**
     * MIME type and extra keys for the calendar event intent; begin and end are passed as
     * milliseconds from Date.getTime().
     */
    private final static String CALENDAR_TYPE = "vnd.android.cursor.item/event";
    private final static String TITLE_EXTRA = "title";
    private final static String DESCRIPTION_EXTRA = "description";
    private final static String BEGINTIME_EXTRA = "beginTime";
    private final static String ENDTIME_EXTRA = "endTime";

    /**
     * The company title fills both the name and company extras. Email, phone and address are added
     * only when non-empty, so an empty string leaves that extra out of the intent.
     */
    public static boolean launchContactActivity(final Context _context, final Company company) {

        boolean launched = true;

        final Intent intent = new Intent(Intent.ACTION_INSERT, Uri.parse(CONTACT_URI));

        intent.putExtra(NAME_EXTRA, company.getTitle());
        intent.putExtra(COMPANY_EXTRA, company.getTitle());

        if (company.getEmail().length() != 0) {
            intent.putExtra(EMAIL_EXTRA, company.getEmail());
        }
        if (company.getPhone().length() != 0) {
            intent.putExtra(PHONE_EXTRA, company.getPhone());
        }
        if (company.getAddress().length() != 0) {
            intent.putExtra(ADDRESS_EXTRA, company.getAddress());
        }

        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // insert action; the catch logs it and turns it into a false result.
            _context.startActivity(intent);
        } catch (Exception e) {
            Logger.log(FeatureUtils.class, e);
            launched = false;
        }
        return launched;
    }

    public static boolean launchCalendarActivity(final Context _context, final Talk talk) {

        boolean launched = true;

        final Intent intent = new Intent(Intent.ACTION_EDIT);
        // Building the intent sits inside the try as well, so a null begin or end date also ends
        // in false instead of an uncaught exception.
        try {

            intent.setType(CALENDAR_TYPE);
            intent.putExtra(TITLE_EXTRA, talk.getTitle());
            intent.putExtra(DESCRIPTION_EXTRA, talk.getInfoText());
            intent.putExtra(BEGINTIME_EXTRA, talk.getBeginDate().getTime());
            intent.putExtra(ENDTIME_EXTRA, talk.getEndDate().getTime());

            _context.startActivity(intent);

        } catch (Exception e) {
            Logger.log(FeatureUtils.class, e);
            launched = false;
        }
        return launched;
    }

    /**
     * Shows the home screen's banner (id 0 at the screen width) and opens its target on a tap, as
     * HomeActivity does. A missing banner file hides the view.
     */
    public static void setDefaultBanner(final ImageView imageView, Context context) {

        // The banner id is a string constant parsed to int, so a non-numeric value throws
        // NumberFormatException here; the screen width in pixels is passed along with it.
        File bannerFile = CommonTools.getBannerFile(Integer.parseInt(CommonValues.HOMESCREEN_BANNER_ID),
                context.getResources().getDisplayMetrics().widthPixels);
        // decodeFile returns null when the file is absent or cannot be decoded, and that case
        // hides the view.
        Bitmap banner = BitmapFactory.decodeFile(bannerFile.getAbsolutePath());
        if (banner == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setImageBitmap(banner);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                try {
                    // getStartIntent throws for an unknown scheme or host; the catch logs it, so a
                    // bad destination makes the tap do nothing.
                    context.startActivity(IntentTools.getStartIntent(context.getApplicationContext(),
                            Uri.parse(CommonValues.HOMESCREEN_BANNER_DEST)));
                } catch (Exception e) {
                    Logger.log(FeatureUtils.class, e);
                }
            }
        });
    }

    public static void setDefaultBanner(EyeGuideCFActivity activity) {

        final ImageView imageView = (ImageView) activity.findViewById(R.id.image_banner_view);
    }

    /**
     * A themeId of "-1" and a banner_id of -1 both mean no banner, and in those cases the view
     * keeps whatever image and listener it already had. Otherwise the drawable name is "banner_"
     * plus the id padded to four digits (id 7 gives "banner_0007"), resolved in the app's package.
     */
    public static void setBanner(ImageView imageView, final String themeId, final Resources resources, final Context context) {

        if (!"-1".equals(themeId)) {
            final Theme theme = PublicDbDAO.INSTANCE.getThemeByPersistentId(themeId);
            final DecimalFormat df = new DecimalFormat("0000");

            if (theme.getBanner_id() != -1) {
                imageView.setImageDrawable(resources.getDrawable(resources.getIdentifier("banner_"
                        + df.format(theme.getBanner_id()), "drawable", EyeGuideCFApp.i().APP_PACKAGE_NAME)));

                // tapping the banner opens the theme's banner link
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {

                        // The banner URL is read from the theme and parsed again on each tap.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(theme.getBanner_url()));
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    public static void showCommercial(final Theme theme, final Context context) {

        // A splash_id of -1 means no commercial. Any other id is padded to four digits, for
        // example 12 becomes "0012", and passed as the "id" extra.
        if (theme.getSplash_id() != -1) {
            final DecimalFormat df = new DecimalFormat("0000");
            Intent intent = new Intent(context, SplashActivity.class);
            intent.putExtra("id", df.format(theme.getSplash_id()));
            context.startActivity(intent);
        }
    }

    public static void showCommercial(final String splashId, final Context context) {
        // A null or empty id starts nothing. Otherwise the id is padded the same way as the Theme
        // variant ("5" becomes "0005"), and a non-numeric id throws NumberFormatException.
        if (!TextUtils.isEmpty(splashId)) {
            final Intent intent = new Intent(context, SplashActivity.class);
            intent.putExtra("id", String.format("%04d", Integer.parseInt(splashId)));
            context.startActivity(intent);
        }
    }

    public static void setFavSyncUsername(EditTextPreference favSynchUsername) {

        // Shows the stored username as the preference's summary text.
        favSynchUsername.setSummary(favSynchUsername.getText());
    }

    public static boolean isLocationProviderAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean locationProvider = false;

        if (locationManager != null) {
            // Only the presence of the GPS provider is tested, not whether it is switched on; the
            // result is false when the system returns no LocationManager.
            LocationProvider gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            locationProvider = gpsProvider != null;
        }
        return locationProvider;

    }
}
