package de.teldatix.android.eyeguidecf.util;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CommonTools {

    /**
     * formatter for dd.MM. HH:mm, parser for yyyy-MM-dd HH:mm e.g. 2011-03-13 13:42
     */
    private static final SimpleDateFormat dbDateFormatter;
    private static final SimpleDateFormat dbDateParser;

    static {
        dbDateFormatter = new SimpleDateFormat("dd.MM. HH:mm");
        dbDateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    private CommonTools() {
    }

    public static String getTimeStamp(String dateSeparator, String timeSeparator) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy" + dateSeparator + "MM" + dateSeparator + "dd HH" + timeSeparator
                + "mm" + timeSeparator + "ss");
        Date currentTime = new Date();

        return formatter.format(currentTime);
    }

    /**
     * Format: yyyyMMddHHmmss
     * 
     * @return the current date
     */
    public static String getTimeStamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date currentTime = new Date();

        return formatter.format(currentTime);
    }

    /**
     * Format yyyyMMddHHmmss
     * 
     * @return the time in millis, 0 if the time stamp can't be parsed
     */
    public static long toTimeInMillis(String timeStamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        long ret = 0;
        try {
            ret = formatter.parse(timeStamp.trim()).getTime();
        } catch (ParseException ex) {

            Logger.log(CommonTools.class.getName(), ex);
        }
        return ret;
    }

    /**
     * @param name
     *            the file name
     * @return file name for a file system (no '-' and no '.' in the name)
     */
    public static String makeFSCompatibleFileName(String name) {
        return name.toLowerCase().replaceAll("-", "_").replaceAll("\\.", "_");
    }

    /**
     * @param params (optional)
     * @param vals (optional)
     * @return null if params.length != vals.length
     */
    public static Uri createUri(String scheme, String host, String[] params, String[] vals) {
        if (params == null || vals == null || params.length == vals.length) {
            StringBuilder sb = new StringBuilder();
            sb.append(scheme);
            sb.append("://");
            sb.append(host);
            if (params != null && vals != null) {
                sb.append("?");
                for (int i = 0; i < params.length; i++) {
                    sb.append(params[i]);
                    sb.append("=");
                    sb.append(vals[i]);
                    if (i != params.length - 1) {
                        sb.append("&");
                    }
                }
            }
            return Uri.parse(sb.toString());
        }
        return null;
    }

    public static Uri createUri(String scheme, String host, String param, String val) {
        String[] p = { param };
        String[] v = { val };
        return createUri(scheme, host, p, v);
    }

    public static Uri createUri(String scheme, String host) {
        return Uri.parse(scheme + "://" + host);
    }

    public static String getString(Cursor cur, String name) {
        int idx = cur.getColumnIndex(name);
        return idx > -1 ? cur.getString(idx) : "";
    }

    public static Integer getInteger(Cursor cur, String name) {
        int idx = cur.getColumnIndex(name);
        return idx > -1 ? new Integer(cur.getInt(idx)) : -1;
    }

    public static Double getDouble(Cursor cur, String name) {
        int idx = cur.getColumnIndex(name);
        return idx > -1 ? new Double(cur.getDouble(idx)) : Double.MAX_VALUE;
    }

    public static Date getDbDate(String dbDate) throws Exception {
        return dbDateParser.parse(dbDate);
    }

    public static String formatDbDate(Date date) {
        return dbDateFormatter.format(date);
    }

    /**
     * Format the date in the String to a more readable way. This Method invokes the
     * {@link #formatDbDate(java.util.Date)}. If the date can't be parsed, the date string will be returned unformated and the
     * exception will be logged on the {@link Logger}
     * 
     * @param dbDate
     *            a date in the form impl. by the {@link #dbDateParser}
     */
    public static String formatDbDate(String dbDate) {
        String ret;
        try {
            Date date = CommonTools.getDbDate(dbDate);
            ret = CommonTools.formatDbDate(date);
        } catch (Exception ex) {
            ret = dbDate;
            Logger.log(CommonTools.class, ex);
            System.err.println("de.teldatix. " + ex.getMessage());
            ex.printStackTrace();
        }
        return ret;
    }

    public static String getHallStandString(String hall, String stand) {
        String[] halls = hall.split("\\|");
        String[] stands = stand.split("\\|");

        StringBuilder sb = new StringBuilder();
        for (int i = 0, halls_length = halls.length; i < halls_length; i++) {
            String string = halls[i];
            sb.append(string);
            sb.append(' ');
            sb.append(stands[i]);
            sb.append(", ");
        }
        sb.delete(sb.length() - 2, sb.length());
        return sb.toString();
    }

    /**
     * the following DB color format can be handled
     * <ul>
     * <li>rgb : (0-255)|(0-255)|(0-255) or (0-255),(0-255),(0-255)</li>
     * </ul>
     * 
     * @param dbColor
     *            the DB Color String
     * @param extraAlpha
     *            the alpha channel used for the color
     * @return the Color int to set the Paint On. 0 if the DB Color String has a wrong format
     */
    public static int getColor(String dbColor, int extraAlpha) {
        String[] split = dbColor.replace("|", ",").split(",");
        return split.length == 3 ? Color.argb(extraAlpha, Integer.parseInt(split[0]), Integer.parseInt(split[1]),
                Integer.parseInt(split[2])) : 0;
    }

    /**
     * invokes {@link #getColor(java.lang.String, int)} with extraAlpha = 255
     */
    public static int getColor(String dbColor) {
        return getColor(dbColor, 255);
    }

    public static Paint createPaint(Paint.Style style, boolean antiAlias, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setStyle(style);
        paint.setColor(color);
        return paint;
    }

    public static INotesEntity getEntity(Cursor cur) {
        return null;
    }

    /**
     * The banner is looked up in {@link SDCard#getBannersDir()}.
     * 
     * @param id
     *            the id of the entity the banner is for
     * @param widthPixels
     *            {@code DisplayMetrics.widthPixels} - used as part of the file name
     */
    public static File getBannerFile(int id, int widthPixels) {
        File dir = SDCard.INSTANCE.getBannersDir();
        String filename = "banner_" + String.format("%04d", id) + "_" + widthPixels + ".png";
        return new File(dir,filename);
    }
    
    /**
     * The splash is looked up in {@link SDCard#getBannersDir()}. If there is no splash for the given width, the 640 pixel
     * version is used.
     * 
     * @param id
     *            the id of the entity the splash is for
     * @param widthPixels
     *            {@code DisplayMetrics.widthPixels} - used as part of the file name
     */
    public static File getSplashFile(int id, int widthPixels) {
        File dir = SDCard.INSTANCE.getBannersDir();
        String filename = "splash_" + String.format("%04d", id) + "_" + widthPixels + ".png";
        File file = new File(dir, filename);
        if(!file.exists())
        {
            filename = "splash_" + String.format("%04d", id) + "_640.png";
            file = new File(dir, filename);
        }
        return file;
    }

    public static Uri getDefaultBannerDest() {
        return Uri.parse("");
    }
}
