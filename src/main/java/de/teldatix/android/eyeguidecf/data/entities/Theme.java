/*
 * Builds immutable theme records from one database cursor row and exposes them through IFnCEntity
 * getters. getTheme reads named columns through CommonTools and hands the raw strings and integers
 * to the private constructor. The constructor turns the text yes/no columns into booleans and
 * splits the FLAGS number into two display switches. Nothing changes after construction.
 */
package de.teldatix.android.eyeguidecf.data.entities;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import org.json.JSONException;

public class Theme implements IFnCEntity {
	
    final private String id;
    final private String title;
    final private String s_order;
    final private String parent_id;
    final private boolean hat_firmen;
    final private boolean hat_vortraege;
    final private boolean hat_produkte;
    final private Integer splash_id;
    final private Integer banner_id;
    final private String banner_url;
    final private boolean isIllustratable;
    final private boolean hasBGDrawable;
    final private String tour_id;

    /**
     * Each has-flag is true only for the text "1" or "t"; any other value, null included, gives
     * false.
     */
    private Theme(String id, String title, String s_order, String parent_id, String hat_firmen, String hat_vortraege, String hat_produkte, Integer splash_id, Integer banner_id, String banner_url, String tour_id, int flag) {
        this.id = id;
        this.title = title;
        this.s_order = s_order;
        this.parent_id = parent_id;
        this.hat_firmen = "1".equals(hat_firmen) || "t".equals(hat_firmen);
        this.hat_vortraege = "1".equals(hat_vortraege) || "t".equals(hat_vortraege);
        this.hat_produkte = "1".equals(hat_produkte) || "t".equals(hat_produkte);
        this.splash_id = splash_id;
        this.banner_id = banner_id;
        this.banner_url = banner_url;
		// FLAGS acts as two bits: 1 sets only the illustratable switch, 2 only the background
		// drawable, 3 both, and any other value such as 0 or 4 clears both; flag 3 gives
		// isIllustratable and hasBGDrawable both true.
		if (1 == flag) {
			this.isIllustratable = true;
			this.hasBGDrawable = false;
		} else if (2 == flag) {
			this.hasBGDrawable = true;
			this.isIllustratable = false;
		} else if (3 == flag) {
			this.hasBGDrawable = true;
			this.isIllustratable = true;
		} else {
			this.isIllustratable = false;
			this.hasBGDrawable = false;
		}
		this.tour_id = tour_id;
    }

    /**
     * The banner URL has every "DB_F" replaced with "Firma" before storing; FLAGS is unboxed into
     * the int parameter, so a null from getInteger there throws a NullPointerException.
     */
    public static Theme getTheme(Cursor c) {
        return new Theme(
            CommonTools.getString(c, "ID"),
            CommonTools.getString(c, "TITEL"),
            CommonTools.getString(c, "S_ORDER"),
            CommonTools.getString(c, "PARENT_ID"),
            CommonTools.getString(c, "HAT_FIRMEN"),
            CommonTools.getString(c, "HAT_VORTRAEGE"),
            CommonTools.getString(c, "HAT_PRODUKTE"),
            CommonTools.getInteger(c, "SPLASH_ID"),
            CommonTools.getInteger(c, "BANNER_ID"),
            CommonTools.getString(c, "BANNER_URL").replaceAll("DB_F", "Firma"),
            CommonTools.getString(c, "TOUR_ID"),
            CommonTools.getInteger(c, "FLAGS")
    	);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getS_order() {
        return s_order;
    }

    public String getParent_id() {
        return parent_id;
    }

    public boolean containsCompanies() {
        return hat_firmen;
    }

    public boolean containsEvents() {
        return hat_vortraege;
    }

    public boolean containsProducts() {
        return hat_produkte;
    }

    public Integer getSplash_id() {
        return splash_id;
    }

    public Integer getBanner_id() {
        return banner_id;
    }

    /**
     * The row id doubles as the persistent id, so it equals getId.
     */
    @Override
    public String getPersistentId() {
        return id;
    }

    @Override
    public EyeGuideEntity asEyeGuideEntity() throws JSONException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

	public String getBanner_url() {
		return banner_url;
	}

	public boolean isIllustratable() {
		return isIllustratable;
	}

	public String getTourId() {
		return this.tour_id;
	}

	public boolean hasBackgroundDrawable() {
		return hasBGDrawable;
	}
}
