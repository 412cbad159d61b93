/*
 * Read-only access layer over an SQLite database of companies (firmen), talks (vortraege),
 * products, themes, stands, tours and hall maps (karten) with their map elements (kartenelemente).
 * The database handle must be handed in through assignDataBase before any query runs, and close()
 * releases it again. Most lookups build SQL by splicing ids into nested IN subqueries over the
 * relation tables. They either return the live Cursor, which the caller must close, or map rows to
 * entity objects through the entities' static factory methods and close the cursor themselves. Map
 * element rows become drawable MapPolygon objects or EyeGuidePath shapes, built from coordinate
 * lists or from X/Y/W/H rectangles. Geographic bounds per hall link are cached in memory after the
 * first load.
 */
package de.teldatix.android.eyeguidecf.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.Log;

import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.IFavoritable;
import de.teldatix.android.eyeguidecf.data.entities.MapEntity;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.data.entities.Stand;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.data.entities.Theme;
import de.teldatix.android.eyeguidecf.data.entities.Tour;
import de.teldatix.android.eyeguidecf.data.graphics.GeoBounds;
import de.teldatix.android.eyeguidecf.data.graphics.MapObject;
import de.teldatix.android.eyeguidecf.data.graphics.MapPolygon;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.views.EyeGuidePath;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A single-constant enum serves as the process-wide singleton, so all state below is shared by
 * every caller of INSTANCE.
 */
public enum PublicDbDAO {

    INSTANCE;

    /**
     * Stays null until assignDataBase is called and is reset to null by close(). Every query
     * method dereferences it, so a call outside that window throws NullPointerException.
     */
    private SQLiteDatabase publicDB = null;
    /**
     * Maps LAGEPLANVERWEIS to bounds. It is filled once by getGeoBoundsByHallLink while empty, and
     * neither close() nor assignDataBase clears it, so bounds loaded from one database stay in
     * place after another is assigned.
     */
    private Hashtable<String, GeoBounds> geoBounds = new Hashtable<String, GeoBounds>();

    PublicDbDAO() {
        Log.d("eyeGuideCF", "PublicDbDAO constructor");
    }

    /**
     * Replaces the reference without closing any previously assigned database. From then on,
     * close() is what closes the handle.
     */
    public void assignDataBase(SQLiteDatabase db) {
        Log.d("eyeGuideCF", "PublicDbDAO assignDataBase");

        publicDB = db;
    }

    /**
     * Yields a cursor with only the _id column and no rows, for callers that need a Cursor object
     * but have nothing to show.
     */
    public Cursor getDummyCursor() {
        return new MatrixCursor(new String[] {"_id"});
    }

    public SQLiteDatabase getDB() {
        return publicDB;
    }

    /**
     * _id is aliased to persistente_id because cursor-backed lists require an _id column, and
     * persistente_id is also returned under its own name. Rows are sorted case-insensitively
     * through lower(s_order). The caller owns and closes the returned cursor.
     */
    public Cursor getCompanies(Context context) {
    	String query = 
    			"select firmen.persistente_id as _id, firmen.name, " +
    					"firmen.s_order, firmen.halle, firmen.stand " +
    					", firmen.persistente_id " +
    					"from firmen order by lower(s_order)";

    	
        return publicDB.rawQuery(query, null);
    }
    
    /**
     * Matches the internal numeric id, not persistente_id. It returns null when no row matches and
     * throws SQLiteConstraintException when more than one row has the id.
     */
    public Company getCompanyById(String id) {
    	Company result = null;
    	String query = "select * from firmen where firmen.id = " + id;
		
		Cursor c = publicDB.rawQuery(query, null);

		if (c.getCount() > 1) {
			throw new SQLiteConstraintException("Duplicate id in companies table (ID: " + id + ")");
		}

		if (c.moveToFirst()) {
			result = Company.getCompany(c);
		}
		
		c.close();

		return result;
    }

    public Cursor getCompaniesByName(String name, Context context) {
        // search text is bound as an argument instead of being spliced into the SQL
        String pattern = "%" + name + "%";
    	// The same pattern fills every placeholder, and the % on both sides turns it into a
    	// substring match. A % or _ typed by the user still acts as a LIKE wildcard. Only
    	// top-level companies (parent_id -1) are searched, on s_order, stadt and info.
    	String query = 
    		"select persistente_id as _id, name, ' ' as loc_info" +
    		", 'firma' as type, halle, stand " +
    		" from firmen " +
    		"WHERE parent_id = -1 and (firmen.s_order LIKE ? "
            + "or firmen.stadt like ? "
            + "or firmen.info like ?)";
        Cursor c = publicDB.rawQuery(query, new String[] {pattern, pattern, pattern});
        
        // Talks are searched on s_order and info and given the same six columns as the company
        // query, so both cursors can be stacked. The literal type column ('firma' or 'vortrag')
        // tells rows apart.
        query =
        	"SELECT persistente_id as _id, titel as name " +
        	",' ' as loc_info, 'vortrag' as type,halle,stand " +
        	"FROM vortraege " +
        	"WHERE vortraege.s_order LIKE ? " +
        	"or vortraege.info LIKE ?"; 
        
        Cursor c1 = publicDB.rawQuery(query, new String[] {pattern, pattern});
        
        // The merged cursor lists all matching companies first, then all talks. Closing it closes
        // both underlying cursors.
        return new MergeCursor(new Cursor[] {c, c1});
    }

	public List<Company> getChildCompaniesById(String id) {
		String query1 =
			"select id from firmen where parent_id = " + id;
		
		Cursor c = publicDB.rawQuery(query1, null);
		
		while (c.moveToNext()) {
		}
		
		c.close();
		
		return null;
	}

	/**
	 * For every child company of parentId, the innermost grouping keeps only the smallest thema_id
	 * that company is linked to. The outer IN then loads those themes once each, ordered by id.
	 * Example: children 5 and 6 linked to themes {12, 30} and {12} give minima 12 and 12, so the
	 * list holds only theme 12.
	 */
	public List<Theme> getMaterialGroupEntriesById(String parentId) {
		List<Theme> result = new ArrayList<Theme>();
			
		String query1 = "(select id from firmen where firmen.parent_id = " + parentId + ")";
		String query2 = "(select min(firmen_themen_rel.thema_id) from firmen_themen_rel where firmen_themen_rel.firma_id in " + query1 + " group by firmen_themen_rel.firma_id)";
		String query = "select * from themen where themen.id in " + query2 + " order by themen.id";
		
		Cursor c = publicDB.rawQuery(query, null);
		
		while(c.moveToNext()) {
			result.add(Theme.getTheme(c));
		}
		
		c.close();
		
		return result;
	}

	/**
	 * Returns every column of the child companies, without an _id alias, so the cursor cannot be
	 * fed directly to an adapter that expects one.
	 */
	public Cursor getCompaniesByParentId(String parentId) {
		String query = "select * from firmen where parent_id = " + parentId;
		
        return publicDB.rawQuery(query, null);
	}

	/**
	 * Links the numeric theme id to a child company of parentId. It returns that child's
	 * persistente_id, or null when there is none. With several matches, the first row SQLite
	 * yields wins, since no order is given.
	 */
	public String getCompanyPersistentIdByThemeId(String parentId, String themeId) {
		String query =
				"(select firma_id from firmen_themen_rel where thema_id = " + themeId + ")";
		String query1 =
				"select firmen.persistente_id from firmen where firmen.parent_id = " + parentId + " and firmen.id in " + query;
		
        Cursor c = publicDB.rawQuery(query1, null);

        String id = c.moveToFirst() ? c.getString(0) : null;
        
        c.close();
        
        return id;
	}

	/**
	 * themeId is a theme persistente_id that the innermost subquery translates to the internal id.
	 * Unlike getCompanies, _id here is the numeric firmen.id, while the persistent id is exposed
	 * as COMPANY_ID and the name as TITEL.
	 */
	public Cursor getCompaniesByTheme(String themeId, Context context) {
        String query3 =
        		"(Select themen.id from themen where themen.persistente_id = " + themeId + ")";
        String query1 =
                "(select firmen_themen_rel.firma_id from firmen_themen_rel where firmen_themen_rel.thema_id IN " + query3 + ")";
        String query2 =
                "select firmen.id as _id, firmen.name AS TITEL,firmen.persistente_id as COMPANY_ID ,firmen.s_order,firmen.halle,firmen.stand " +
                "from firmen " +
                "where firmen.id in " + query1 + " order by lower(firmen.s_order)";

		return publicDB.rawQuery(query2, null);
	}
	
    /**
     * Lists only root themes (parent_id -1) flagged as having companies, with _id set to the
     * numeric theme id.
     */
    public Cursor getCompaniesTopThemes() {
        String query =
        		"SELECT id as _id" +
        				" , titel" +
        				" FROM themen WHERE parent_id = -1 AND hat_firmen = 1";

        
        return publicDB.rawQuery(query, null);
    }

    public Cursor getCompaniesByHall(String hallName, Context context) {
        // replaceAll swaps every underscore for a literal dot before the LIKE match, so "H_1" is
        // looked up as "H.1". Without wildcards, SQLite LIKE compares ASCII letters
        // case-insensitively.
        String query1 =
                "(select staende.id from staende where staende.halle like '" + hallName.replaceAll("_", "\\.") + "')";
        String query2 =
                "(select firmen_staende_rel.firma_id from firmen_staende_rel where firmen_staende_rel.stand_id in" + query1 + ")";
        // loc_info is chosen in CASE order. An empty halle gives ''. A halle containing '|',
        // meaning several stands, gives the localized multiple-stands text. Anything else gives
        // "halle stand", e.g. "A3 12". Only top-level companies are returned.
        String query3 =
                "select id as _id, name " +
                ", halle, stand, persistente_id,firmen.s_order"+
                ",CASE WHEN halle like '' THEN '' WHEN firmen.halle like '%|%' THEN " +  " '" + context.getString(R.string.multiple_stands_text) +"' ELSE firmen.halle || ' ' || firmen.stand END as loc_info " +
                " from firmen where firmen.id in " + query2 + "and firmen.parent_id = -1 order by lower(firmen.s_order)";

        return publicDB.rawQuery(query3, null);
    }

    /**
     * Top-level companies on one stand, with _id set to persistente_id and sorted by lower-cased
     * s_order.
     */
    public Cursor getCompaniesByStandId(String standId) {
        String query2 =
                "(select firmen_staende_rel.firma_id from firmen_staende_rel where firmen_staende_rel.stand_id =" + standId + ")";
        String query3 =
                "select persistente_id as _id, name, persistente_id from firmen where firmen.id in " + query2 + "and firmen.parent_id = -1 "
                        + "order by lower(firmen.s_order)";

        return publicDB.rawQuery(query3, null);
    }

    /**
     * Counts through getCount the same set that getCompaniesByStandId would list, and reports
     * whether it is non-empty.
     */
    public boolean hasCompaniesOnStand(String standId) {
        String query2 =
                "(select firmen_staende_rel.firma_id from firmen_staende_rel where firmen_staende_rel.stand_id =" + standId + ")";
        String query3 = "select count(*) from firmen where firmen.id in " + query2 + "and firmen.parent_id = -1";

        long c = getCount(query3);

        return c != 0;
    }
    
    public Cursor getTalks() {
        // location takes ort when it is non-empty, otherwise "halle stand" when halle is
        // non-empty, otherwise ''. Example: ort '', halle 'A3', stand '12' gives "A3 12". Rows are
        // ordered by start time.
        String query =
            "select id as _id, persistente_id ,titel, beginn,ende," +
            "CASE WHEN ort != '' THEN ort WHEN Halle != '' THEN halle || ' ' || stand ELSE '' END as location, " +
                "halle, stand,ort from vortraege order by beginn";

        return publicDB.rawQuery(query, null);
    }

    /**
     * Walks from a map element to its stands through staende_kartenelemente_rel, then to the talks
     * held on those stands. It returns all talk columns without an _id alias.
     */
    public Cursor getTalksByMapElementId(String mapElementId) {
        String stand =
                "(SELECT stand_id FROM staende_kartenelemente_rel WHERE staende_kartenelemente_rel.KARTENELEMENT_ID = " + mapElementId + ")";
        String vortraege_ids =
                "(SELECT vortrag_id FROM vortraege_staende_rel WHERE vortraege_staende_rel.STAND_ID IN " + stand + ")";
        String query =
                "SELECT * FROM vortraege WHERE vortraege.ID IN " + vortraege_ids;

        return publicDB.rawQuery(query, null);
    }

    /**
     * Closes the cursor before throwing on duplicate persistent ids. It returns null when nothing
     * matches.
     */
    public Talk getTalkByPersistentId(String id) {
    	Talk talk = null;
    	
        String query = "SELECT * FROM vortraege WHERE vortraege.persistente_id = " + id;

        Cursor c = publicDB.rawQuery(query, null);

    	if (c.getCount() > 1) {
    		c.close();
    		throw new SQLiteConstraintException("Duplicate id in talk table (ID: " + id + ")");
    	}

    	if (c.moveToFirst()) {
    		talk = Talk.getTalk(c);
    		c.close();
    	} else {
    		c.close();
    	}

        return talk;
    }

    /**
     * Translates the theme persistente_id to the internal id and yields the same location column
     * as getTalks. _id is the numeric talk id and TALK_ID the persistent one. Rows sort by start
     * time, then s_order, so talks starting at once appear in name order.
     */
    public Cursor getTalksByTheme(String themeId) {
        String query3 =
        		"(Select themen.id from themen where themen.persistente_id = " + themeId + ")";
        String query1 =
                "(select vortraege_themen_rel.vortrag_id from vortraege_themen_rel where vortraege_themen_rel.thema_id IN " + query3 + ")";
        String query2 =
                "select vortraege.id as _id, vortraege.titel, vortraege.persistente_id as TALK_ID,vortraege.persistente_id , " +
                        "vortraege.beginn,vortraege.ende," +
                        "CASE WHEN vortraege.ort != '' THEN vortraege.ort WHEN vortraege.Halle != '' THEN vortraege.halle || ' ' || " +
                        "vortraege.stand ELSE '' END as location, vortraege.halle, vortraege.stand,vortraege.ort from " +
                        "vortraege where vortraege.id in "+ query1 + "order by vortraege.beginn,vortraege.s_order";

        return publicDB.rawQuery(query2, null);
    }

    /**
     * Uses the same selection as getTalksByTheme but with upper-case aliases TITEL, BEGINN and
     * ENDE, which is what readers of this cursor have to ask for.
     */
    public Cursor getTalksByStandId(String standId) {
        Log.d("eyeGuideCF", "PublicDbDAO getTalksByStandId " + standId);

        String query2 =
                "(select vortraege_staende_rel.vortrag_id from vortraege_staende_rel where vortraege_staende_rel.stand_id =" + standId + ")";
        String query =
                "select vortraege.id as _id, vortraege.titel as TITEL, vortraege.persistente_id as TALK_ID,vortraege.persistente_id ," +
                        "vortraege.beginn as BEGINN,vortraege.ende as ENDE," +
                        "CASE WHEN vortraege.ort != '' THEN vortraege.ort WHEN vortraege.Halle != '' THEN vortraege.halle || ' ' || vortraege" +
                        ".stand ELSE '' END as location, vortraege.halle, vortraege.stand,vortraege" +
                        ".ort from vortraege where vortraege.id in " + query2 + "order by vortraege.beginn,vortraege.s_order";

        return publicDB.rawQuery(query, null);
    }

    /**
     * Counts the talks linked to the stand through vortraege_staende_rel and reports whether there
     * is at least one.
     */
    public boolean hasTalksOnStand(String standId) {
        String query2 =
                "(select vortraege_staende_rel.vortrag_id from vortraege_staende_rel where vortraege_staende_rel.stand_id =" + standId + ")";
        String query = "select count(*) from vortraege where vortraege.id in " + query2;

        long c = getCount(query);

        return c != 0;
    }

	/**
	 * simpleQueryForString throws SQLiteDoneException instead of returning null when the numeric
	 * id has no row.
	 */
	public String getCompanyPersistentIdById(String id) {
		return publicDB.compileStatement("SELECT persistente_id FROM firmen where id = " + id).simpleQueryForString();
	}

	/**
	 * Returns the first row for the persistent id, or null, without the duplicate check that
	 * getCompanyById makes. getTypedFavorites relies on the null result to skip stale favorites.
	 */
	public Company getCompanyByPersistentId(String persistentId) {
		Company company = null;
		 
        String query =
                "select * from FIRMEN where PERSISTENTE_ID = " + persistentId;

        Cursor c = publicDB.rawQuery(query, null);

        if (c.moveToFirst()) {
        	company = Company.getCompany(c);
        	c.close();
        } else {
        	c.close();
        }
        
		return company;
	}

	/**
	 * A null or empty query yields null instead of a cursor. Any other text runs as-is, and the
	 * caller closes the result.
	 */
	public Cursor executeQuery(String query) {
		Cursor result = null;
        
        if (!TextUtils.isEmpty(query)) {
        	result = publicDB.rawQuery(query, null);
        }
        
        return result;        
	}

	/**
	 * id is the numeric company id, resolved to stands through firmen_staende_rel. A company
	 * without stands gives an empty list.
	 */
	public List<Stand> getStandsByCompanyID(String id) {
        String query1 = "(SELECT stand_id FROM firmen_staende_rel WHERE firmen_staende_rel.firma_id = " + id + ")";
        String query = "SELECT * FROM staende WHERE staende.id IN " + query1;
        
        List<Stand> stands = new ArrayList<Stand>();

        Cursor c = publicDB.rawQuery(query, null);

        while (c.moveToNext()) {
            stands.add(Stand.getStand(c));
        }

        c.close();

        return stands;
    }

	/**
	 * Builds a Stand from the first row returned for the numeric stand id.
	 */
	public Stand getStandById(String standId) {
		String query = "SELECT * FROM staende WHERE staende.id = " + standId;
		Cursor c = publicDB.rawQuery(query, null);
		c.moveToFirst();
		Stand r = Stand.getStand(c);
		c.close();
		return r;
	}

	/**
	 * The Integer is concatenated as text, so a null id produces "= null", which matches no row
	 * and yields an empty list.
	 */
	public List<Stand> getStandsByTalkID(Integer id) {
        String query1 = "(SELECT stand_id FROM vortraege_staende_rel WHERE vortraege_staende_rel.vortrag_id = " + id + ")";
        String query = "SELECT * FROM staende WHERE staende.id IN " + query1;
        
        List<Stand> stands = new ArrayList<Stand>();

        Cursor c = publicDB.rawQuery(query, null);

        while (c.moveToNext()) {
            stands.add(Stand.getStand(c));
        }
        
        c.close();

        return stands;
    }

    /**
     * Each map element linked to the stand goes through getIDrawableMapObj. A single element with
     * zero width or height throws and aborts the whole list.
     */
    public List<MapObject> getDrawableMapObjsByStandId(String standId) {
        List<MapObject> result = new ArrayList<MapObject>();
        String query = "SELECT * FROM kartenelemente WHERE kartenelemente.id IN (SELECT kartenelement_id from staende_kartenelemente_rel WHERE staende_kartenelemente_rel.stand_id = " + standId + ")";

        Cursor c = publicDB.rawQuery(query, null);

        while (c.moveToNext()) {
            result.add(getIDrawableMapObj(c));
        }

        c.close();

        return result;
    }
    
    public List<MapObject> getDrawableMapObjsByMap(String mapId) {
        List<MapObject> result = new ArrayList<MapObject>();
        // Returns every element of the map except those with type 50, 17 or 19. Each element still
        // has to pass the non-zero size check in getIDrawableMapObj.
        String query = "SELECT * FROM kartenelemente WHERE kartenelemente.karten_id = " + mapId + " and type <> 50 and type <> 17 and type <> 19";

        Cursor c = publicDB.rawQuery(query, null);

        while (c.moveToNext()) {
            result.add(getIDrawableMapObj(c));
        }

        c.close();

        return result;
    }
    
    /**
     * Collects every element of one type on a map into a single Path, with one subpath per
     * element. Coordinate lists win over the rectangle, and only type 1 closes each subpath.
     * Example: XCOORDS "0|10|10" and YCOORDS "0|0|5" become moveTo(0,0), lineTo(10,0),
     * lineTo(10,5).
     */
    private Path getRawMapGraphics(String mapId, int type) {
    	Path r = new Path();
    	
        String query2 = "SELECT * FROM kartenelemente WHERE kartenelemente.karten_id = " + mapId + " and kartenelemente.type = " + Integer.toString(type);

        Cursor c = publicDB.rawQuery(query2, null);

        while (c.moveToNext()) {
        	int x = CommonTools.getInteger(c, "X");
        	int y = CommonTools.getInteger(c, "Y");
        	int w = CommonTools.getInteger(c, "W");
        	int h = CommonTools.getInteger(c, "H");

        	String rawX = CommonTools.getString(c, "XCOORDS");
            String rawY = CommonTools.getString(c, "YCOORDS");

            if (!rawX.equalsIgnoreCase("") && !rawY.equalsIgnoreCase("")) {
	            // Both '|' and ',' are accepted as separators by turning '|' into ',' before
	            // splitting. YCOORDS must hold at least as many values as XCOORDS, or indexing cY
	            // throws.
	            rawX = rawX.replace('|', ',');
	            rawY = rawY.replace('|', ',');
	
	            String[] cX = rawX.split(",");
	            String[] cY = rawY.split(",");
	
	            if (cX.length > 0) {
	                r.moveTo(Float.parseFloat(cX[0]), Float.parseFloat(cY[0]));
	            }
	
	            for (int i = 1; i < cX.length; i++) {
	                r.lineTo(Float.parseFloat(cX[i]), Float.parseFloat(cY[i]));
	            }
            } else {
            	// Without coordinate lists the element is drawn as its X/Y/W/H rectangle through
            	// four corners. The fourth edge appears only when type 1 closes the subpath.
            	r.moveTo(x, y);
            	r.lineTo(x + w, y);
            	r.lineTo(x + w, y + h);
            	r.lineTo(x, y + h);
            }
            
            if (type == 1) {
            	r.close();
            }
        }

        c.close();

        return r;
    }
    
    public Path getMapPolygonPrimitives(String mapId) {
    	return null;
    }

    public Path getMapPolylinePrimitives(String mapId) {
    	return null;
    }

	/**
	 * LIKE lets the caller pass % or _ wildcards. A plain link matches case-insensitively for
	 * ASCII letters, and every matching map is returned.
	 */
	public List<MapEntity> getMapsByHallLink(String link) {
		List<MapEntity> maps = new ArrayList<MapEntity>();
		
		String query = "select * from karten where karten.lageplanverweis " +
				"like '" + link + "'";
		
		Cursor c = publicDB.rawQuery(query, null);
		
		while(c.moveToNext()) {
			maps.add(MapEntity.getMap(c));
		}
		
		c.close();
		
		return maps;
	}

	/**
	 * Returns the map's LAGEPLANVERWEIS, not its NAME column, and null when the id is unknown.
	 */
	public String getMapNameByMapId(String mapId) {
		String query = "select karten.LAGEPLANVERWEIS from KARTEN where karten.id = '" + mapId + "'";

		Cursor c = publicDB.rawQuery(query, null);
		String r = null;

		if (c.moveToFirst()) {
			r = CommonTools.getString(c, "LAGEPLANVERWEIS");
		}

		c.close();
		
		return r;
	}
	
	/**
	 * Unlike getMapNameByMapId, this reads the NAME column and falls back to an empty string
	 * rather than null.
	 */
	public String getMapNameById(String id) {
		String query = "select karten.NAME from KARTEN where karten.id = '" + id + "'";
		
		Cursor c = publicDB.rawQuery(query, null);
		String r = "";

		if (c.moveToFirst()) {
			r = CommonTools.getString(c, "NAME");
		}

		c.close();
		
		return r;
	}
	
	public String getMapNameByStandId(String standId) {
		// Walks from the stand to its map elements and then to their maps, binding standId as an
		// argument. If the stand spans several maps, the first row's link is returned, and "" when
		// it has none.
		String query = "SELECT LAGEPLANVERWEIS FROM KARTEN WHERE ID IN (SELECT KARTEN_ID FROM KARTENELEMENTE WHERE ID IN " +
			   "(SELECT KARTENELEMENT_ID FROM STAENDE_KARTENELEMENTE_REL WHERE STAND_ID = ?))";
		
		Cursor c = publicDB.rawQuery(query, new String[] {standId});

		String r = "";

		if (c.moveToFirst()) {
			r = CommonTools.getString(c, "LAGEPLANVERWEIS");
		}

		c.close();
		
		return r;
	}

	/**
	 * Exact = comparison, unlike the LIKE in getMapsByHallLink. It throws when several maps share
	 * the link and returns null when none does.
	 */
	public MapEntity getMapByHallLink(String name) {
    	MapEntity result = null;
		
    	String query = "SELECT * FROM karten WHERE karten.lageplanverweis = '" + name + "'";

		Cursor c = publicDB.rawQuery(query, null);

		if (c.getCount() > 1) {
    		throw new SQLiteConstraintException("Duplicate lageplanverweis in karten table (ID: " + name + ")");
    	}

		if (c.moveToFirst()) {
			result = MapEntity.getMap(c);
		}
    	
    	c.close();
    	
    	return result;
	}

	/**
	 * Reverse lookup from NAME to LAGEPLANVERWEIS. It throws on duplicate names and returns null
	 * on a miss.
	 */
	public String getMapHallLinkByMapName(String mapName) {
		String query =
				"SELECT LAGEPLANVERWEIS FROM karten WHERE karten.NAME = '" + mapName + "'";

		Cursor c = publicDB.rawQuery(query, null);

		String r = null;
		
		if (c.getCount() > 1) {
    		throw new SQLiteConstraintException("Duplicate lageplanverweis in karten table (NAME: " + mapName + ")");
    	}

		if (c.moveToFirst()) {
			r = CommonTools.getString(c, "LAGEPLANVERWEIS");
		}
		
		c.close();

		return r;
	}

	public MapEntity getMapByName(String name) {
    	MapEntity result = null;
		
    	// The name is compared against LAGEPLANVERWEIS rather than NAME, so this behaves exactly
    	// like getMapByHallLink.
    	String query = "SELECT * FROM karten WHERE karten.lageplanverweis = '" + name + "'";

		Cursor c = publicDB.rawQuery(query, null);

		if (c.getCount() > 1) {
    		throw new SQLiteConstraintException("Duplicate lageplanverweis in karten table (ID: " + name + ")");
    	}

		if (c.moveToFirst()) {
			result = MapEntity.getMap(c);
		}
    	
    	c.close();
    	
    	return result;


	}

	/**
	 * Resolves stand, then map elements, then the map, and returns the first map id as text, or
	 * null when the stand has no element.
	 */
	public String getMapIdByStandId(int standId) {
		String query =
				"select id from karten where id in (select karten_id from kartenelemente where kartenelemente.id in (select kartenelement_id from staende_kartenelemente_rel where stand_id = " + Integer.toString(standId) + " ))"; 

        Cursor c = publicDB.rawQuery(query, null);
        String r = null;
        
        if (c.moveToFirst()) {
        	r = CommonTools.getString(c, "ID");
        }

        c.close();
        
        return r;
	}

	/**
	 * Takes the same path as getMapIdByStandId but returns the whole map. It throws when the
	 * stand's elements lie on more than one map.
	 */
	public MapEntity getMapByStandId(int standId) {
		String query =
				"select * from karten where id in (select karten_id from kartenelemente where kartenelemente.id in (select kartenelement_id from staende_kartenelemente_rel where stand_id = " + Integer.toString(standId) + " ))"; 

		MapEntity result = null;
		Cursor c = publicDB.rawQuery(query, null);
    	
		if (c.getCount() > 1) {
    		throw new SQLiteConstraintException("Duplicate lageplanverweis in karten table (ID: " + Integer.toString(standId) + ")");
    	}

		if (c.moveToFirst()) {
			result = MapEntity.getMap(c);
		}
    	
    	c.close();
    	
    	return result;
	}
	
    /**
     * Any failure while reading or parsing the color text is logged and replaced by Color.BLACK,
     * so one malformed color does not stop a whole map from being built.
     */
    private int getColor(Cursor c, String colName) {
        int r = 0;
        
        try {
        	r = CommonTools.getColor(CommonTools.getString(c, colName));
        } catch (Exception ex) {
        	Logger.log(PublicDbDAO.class, ex);
			r = Color.BLACK;
		}
    	
        return r;
    }
    
    /**
     * Builds a rectangle polygon from X/Y/W/H. The final flag is true for every type except 0 and
     * 3, e.g. type 1 gives true and type 3 gives false. When the cursor has no TYPE column, type
     * stays 0 and the flag is false.
     */
    private MapObject getMapAreaObj(Cursor c) {
        int xOffset = c.getInt(c.getColumnIndex("X"));
        int yOffset = c.getInt(c.getColumnIndex("Y"));
        int width = c.getInt(c.getColumnIndex("W"));
        int height = c.getInt(c.getColumnIndex("H"));
        int bgColor = getColor(c, "BGCOLOR");
        int vgColor = getColor(c, "VGCOLOR");
        int type = 0;

        if (c.getColumnIndex("TYPE") != -1) {
            type = CommonTools.getInteger(c, "TYPE");
        }

        return new MapPolygon(xOffset, yOffset, width, height, bgColor, vgColor, type != 0 && type != 3);
    }

    /**
     * Same color and flag rules as getMapAreaObj, but the outline comes from the raw
     * XCOORDS/YCOORDS strings.
     */
    private MapObject getMapPolygonObj(Cursor c) {
        int bgColor = getColor(c, "BGCOLOR");
        int vgColor = getColor(c, "VGCOLOR");
        int type = 0;

        if (c.getColumnIndex("TYPE") != -1) {
            type = CommonTools.getInteger(c, "TYPE");
        }

        return new MapPolygon(CommonTools.getString(c, "XCOORDS"), CommonTools.getString(c, "YCOORDS"), bgColor, vgColor, type != 0 && type != 3);
    }

    /**
     * Rejects elements with zero W or H even when they carry a coordinate list. If either
     * coordinate string is empty, the rectangle form is used. The label is the linked stand's
     * name, or null, and fetching it costs one extra query per element.
     */
    private MapObject getIDrawableMapObj(Cursor c) {
        MapObject r;

        if (CommonTools.getInteger(c, "W") == 0 || CommonTools.getInteger(c, "H") == 0) {
            throw new IllegalArgumentException("Kartenelement ID " + CommonTools.getInteger(c, "ID") + ": width or height equals 0");
        }

        if ("".equals(CommonTools.getString(c, "XCOORDS")) || "".equals(CommonTools.getString(c, "YCOORDS"))) {
            r = getMapAreaObj(c);
        } else {
            r = getMapPolygonObj(c);
        }

        r.setId(CommonTools.getInteger(c, "ID"));
        r.setText(getStandNameByMapElementId(r.getId()));

        return r;
    }

    /**
     * parentId is a numeric theme id here, and both _id and THEME_ID carry that numeric id. Only
     * children flagged as having companies are listed.
     */
    public Cursor getCompanyThemesByParentId(String parentId) {
        String query =
        		"SELECT id as _id , TITEL," +
                        "ID AS THEME_ID " +
                        "FROM themen WHERE parent_id = " + parentId + " AND hat_firmen = 1 ";

        return publicDB.rawQuery(query, null);
    }

    /**
     * Same shape as getCompanyThemesByParentId, filtered on the talks flag.
     */
    public Cursor getTalkThemesByParentId(String parentId) {
    	String query =
    		"SELECT id as _id , TITEL," +
    		"ID AS THEME_ID " +
    		"FROM themen WHERE parent_id = " + parentId + " AND hat_vortraege = 1 ";

        return publicDB.rawQuery(query, null);
    }

    /**
     * Same shape again, filtered on the products flag.
     */
    public Cursor getProductThemesByParentId(String parentId) {
        String query =
        		"SELECT id as _id , TITEL," +
                        "ID AS THEME_ID " +
                        "FROM themen WHERE parent_id = " + parentId + " AND hat_produkte = 1 ";

        return publicDB.rawQuery(query, null);
    }

	/**
	 * Looks up the product by its numeric id and builds it from the first row.
	 */
	public Product getProductById(String id) {

		String query =
				"select * from produkte where id = " + id;

		Cursor c = publicDB.rawQuery(query, null);
		
		c.moveToFirst();
		
		Product result =  Product.getProduct(c);
		
		c.close();

		return result;
	}

    /**
     * Unlike the three methods above, the parent is given as a persistente_id, and THEME_ID
     * returns each child's persistente_id. A child is kept when any of the three content flags is
     * set, so returned ids can be passed straight back in to descend a level.
     */
    public Cursor getAllThemesByParentId(String parentId) {
    	String query1 =
    	        "(SELECT id from themen where persistente_id = " + parentId +  ")";
        String query =
                "SELECT id as _id , TITEL," +
                        "PERSISTENTE_ID AS THEME_ID " +
                        "FROM themen " +
                        "WHERE parent_id IN " + query1 + " AND (hat_firmen = 1 OR hat_vortraege = 1 OR hat_produkte = 1)";

        return publicDB.rawQuery(query, null);
    }

    public long getCountAllThemesByParentId(String parentId) {
        String query1 = "(Select id from themen where persistente_id = " + parentId + ")";

        // Uses the same parent translation and flag filter as getAllThemesByParentId, so the count
        // equals that cursor's row count.
        String query = "SELECT count(*) FROM themen WHERE parent_id IN " + query1 + " AND (hat_firmen = 1 OR hat_vortraege = 1 OR hat_produkte = 1)";

        return getCount(query);
    }

    /**
     * Companies come first, then talks, both selected by theme persistente_id. Column names and
     * order differ between the two parts, and each position reads the columns of whichever cursor
     * it falls in.
     */
    public Cursor getAllEntitiesByTheme(String themeId, Context context) {
        return new MergeCursor(new Cursor[]{getCompaniesByTheme(themeId, context), getTalksByTheme(themeId)});
    }

    /**
     * Counts the same companies that getCompaniesByTheme lists, including child companies, since
     * no parent_id filter is applied.
     */
    public long getCountCompaniesByTheme(String themeId) {
        String query3 = "(Select themen.id from themen where themen.persistente_id = " + themeId + ")";

        String query1 = "(select firmen_themen_rel.firma_id from firmen_themen_rel where firmen_themen_rel.thema_id IN " + query3 + ")";
        String query2 = "select count(*) from firmen where firmen.id in " + query1;

        return getCount(query2);
    }

    /**
     * Counts the same talks that getTalksByTheme lists.
     */
    public long getCountTalksByTheme(String themeId) {
        String query3 = "(Select themen.id from themen where themen.persistente_id = " + themeId + ")";

        String query1 = "(select vortraege_themen_rel.vortrag_id from vortraege_themen_rel where vortraege_themen_rel.thema_id IN " + query3 + ")";
        String query2 = "select count(*) from vortraege where vortraege.id in " + query1;

        return getCount(query2);
    }

    /**
     * The query must yield one row with one numeric column, as count(*) does. The statement is
     * closed before the value is returned.
     */
    private long getCount(String query) {
        SQLiteStatement stmt = publicDB.compileStatement(query);
        long result = stmt.simpleQueryForLong();
        stmt.close();
        
        return result;
	}

	/**
	 * Unlike getCountCompaniesByTheme and getCountTalksByTheme, themeId is compared directly with
	 * the numeric thema_id, with no persistente_id translation. The sum covers companies plus
	 * talks, and products are not counted.
	 */
	public long getCountAllEntitiesByTheme(String themeId) {
        long result = 0;

        //COMPANY
        String query1 =
                "(select firmen_themen_rel.firma_id from firmen_themen_rel where firmen_themen_rel.thema_id = " + themeId + ")";
        String query2 = "select count(*) from firmen where firmen.id in " + query1;

        result += getCount(query2);

        //VORTRAEGE
        query1 =
                "(select vortraege_themen_rel.vortrag_id from vortraege_themen_rel where vortraege_themen_rel.thema_id = " + themeId + ")";
        String query = "select count(*) from vortraege where vortraege.id in " + query1;

        result += getCount(query);

        return result;
    }
    
    /**
     * Returns the first linked stand's NAME, or null when the element belongs to no stand.
     */
    public String getStandNameByMapElementId(int mapElId) {
    	String r = null;
    	
    	String query1 = "SELECT name FROM staende WHERE staende.id IN";
    	String query2 = 
    			query1 + "(SELECT staende_kartenelemente_rel.stand_id " +
    					"from staende_kartenelemente_rel where kartenelement_id = " + Integer.toString(mapElId) + ")";

    	Cursor c = publicDB.rawQuery(query2, null);
    	
    	if (c.moveToFirst()) {
    		r = CommonTools.getString(c, "NAME");
    	}
    	
    	c.close();
    	
    	return r;
    }

	/**
	 * Builds the Stand from ID, HALLE and NAME through its constructor rather than Stand.getStand.
	 * Only the first linked stand is used, and null comes back when there is none.
	 */
	public Stand getStandByMapElementId(int mapElId) {
		Stand r = null;
		
		String query1 = "SELECT * FROM staende WHERE staende.id IN";
    	String query2 = 
    			query1 + "(SELECT staende_kartenelemente_rel.stand_id " +
    					"from staende_kartenelemente_rel where kartenelement_id = " + Integer.toString(mapElId) + ")";

    	Cursor c = publicDB.rawQuery(query2, null);
    	
    	if (c.moveToFirst()) {
    		r = new Stand(CommonTools.getInteger(c, "ID"), CommonTools.getString(c, "HALLE"), CommonTools.getString(c, "NAME"));
    	}
    	
    	c.close();
    	
    	return r;
	}

    /**
     * Same query as getStandByMapElementId, but it collects every linked stand, giving an empty
     * list when there is none.
     */
    public List<Stand> getStandsByMapElementId(int mapElId) {
    	List<Stand> result = new ArrayList<Stand>();
    	
    	String query1 = "SELECT * FROM staende WHERE staende.id IN";
    	String query2 = 
    			query1 + "(SELECT staende_kartenelemente_rel.stand_id " +
    					"from staende_kartenelemente_rel where kartenelement_id = " + Integer.toString(mapElId) + ")";

    	Cursor c = publicDB.rawQuery(query2, null);
    	
        while (c.moveToNext()) {
            result.add(new Stand(CommonTools.getInteger(c, "ID"), CommonTools.getString(c, "HALLE"), CommonTools.getString(c, "NAME")));
        }
        
    	c.close();
        
        return result;
    }

    /**
     * Collects the themes of the company's children (rows whose PARENT_ID is companyId), not of
     * the company row itself. IN returns each theme once even when several children share it.
     */
    public Cursor getThemesByCompany(String companyId) {
    	String allDepts = "(select ID from FIRMEN where PARENT_ID = " + companyId + " )";
    	String allThemeId = "select FIRMEN_THEMEN_REL.THEMA_ID from FIRMEN_THEMEN_REL WHERE FIRMEN_THEMEN_REL.FIRMA_ID IN " + allDepts; 
    	String allThemes = "Select * from Themen where THEMEN.ID IN " + allThemeId;
    	
    	return publicDB.rawQuery(allThemes, null);
    }

	/**
	 * A theme whose content flags are all unset is treated as absent and yields null.
	 */
	public Theme getThemeByPersistentId(String themeId) {
        String query =
        		"Select * from THEMEN where THEMEN.PERSISTENTE_ID = " + themeId
        		+ " AND (THEMEN.HAT_FIRMEN = 1 OR HAT_VORTRAEGE = 1 OR HAT_PRODUKTE = 1)";

        Cursor c  = publicDB.rawQuery(query, null);
        
        Theme theme = null;
        
        if (c.moveToFirst()) {
        	theme = Theme.getTheme(c);
        	c.close();
        } else {
        	c.close();
        }
        
        return theme;
	}

	/**
	 * Plain lookup by numeric FIRMEN.ID, returning null when nothing matches.
	 */
	public Company getParentCompany(String parentId) {
		String query =
        		"select * from FIRMEN where FIRMEN.ID = " + parentId;

        Cursor c  = publicDB.rawQuery(query, null);
        
        Company company = c.moveToFirst() ? Company.getCompany(c) : null;
        
        c.close();
        
        return company;
	}

	/**
	 * Returns the first product with the persistent id, or null.
	 */
	public Product getProductByPersistentId(String persistentId) {
		String query =
        		"select * from PRODUKTE where PERSISTENTE_ID = " + persistentId;

        Cursor c  = publicDB.rawQuery(query, null);
        
        Product product = null;
        
        if (c.moveToFirst()) {
        	product = Product.getProduct(c);
        	c.close();
        } else {
        	c.close();
        }
        
        return product;
	}

	/**
	 * The map must hold all three keys FIRMEN, VORTRAEGE and PRODUKTE. A missing key hands null to
	 * the for-each loop and throws NullPointerException. The result lists companies, then talks,
	 * then products.
	 */
	public List<IFavoritable> getAllFavoritesTyped(Map<String, List<String>> pids) {
		List<IFavoritable> result = new ArrayList<IFavoritable>();
		
		result.addAll(getTypedFavorites("FIRMEN", pids.get("FIRMEN")));
		result.addAll(getTypedFavorites("VORTRAEGE", pids.get("VORTRAEGE")));
		result.addAll(getTypedFavorites("PRODUKTE", pids.get("PRODUKTE")));
		
		return result;
	}

	/**
	 * Each persistent id is looked up in the table named by type, and ids with no row are dropped
	 * silently. A duplicated talk id makes getTalkByPersistentId throw, which ends the whole call.
	 */
	private List<IFavoritable> getTypedFavorites(String type, List<String> pids) {
		List<IFavoritable> result = new ArrayList<IFavoritable>();
		
		for (String pid : pids) {
			if ("FIRMEN".equals(type)) {
				Company company = getCompanyByPersistentId(pid);
				if (company != null) {
					result.add(company);
					continue;
				}
			}
			
			if ("VORTRAEGE".equals(type)) {
				Talk talk = getTalkByPersistentId(pid);
				if (talk != null) {
					result.add(talk);
					continue;
				}
			}
			
			if ("PRODUKTE".equals(type)) {
				Product product = getProductByPersistentId(pid);
				if (product != null) {
					result.add(product);
				}
			}
		}
		
		return result;
	}

	/**
	 * Lists all of the company's products, with _id aliased to persistente_id and every column
	 * following it.
	 */
	public Cursor getProductsByCompanyId(String companyId) {

		String query =
				"select persistente_id as _id ,* from Produkte where firma_id = " + companyId;

		return publicDB.rawQuery(query, null);
	}

	/**
	 * Reads ID from the first product row with that persistent id.
	 */
	public String getProductIdByPersistentId(String persistentID) {
		String query =
				"select id from Produkte where persistente_id = " + persistentID;

		Cursor c = publicDB.rawQuery(query, null);
		c.moveToFirst();
		
		String result = CommonTools.getString(c, "ID");
		
		c.close();

		return result;
	}

	/**
	 * Throws SQLiteDoneException when the numeric id has no product row.
	 */
	public String getProductPersistentIdById(String id) {
		return publicDB.compileStatement("SELECT persistente_id FROM produkte where id = " + id).simpleQueryForString();
	}

	public Talk getTalkById(String id) {
		Talk result = null;

		Log.d("getTalkById", "" + id);

        String query =
                "select * from Vortraege where id = " + id;

        Cursor c = publicDB.rawQuery(query, null);
        
        if (c.moveToFirst()) {
        	result = Talk.getTalk(c);
        }
        
        c.close();

        return result;
	}

	/**
	 * Throws SQLiteDoneException when the numeric id has no talk row.
	 */
	public String getTalkPersistentIdById(String id) {
		return publicDB.compileStatement("SELECT persistente_id FROM vortraege where id = " + id).simpleQueryForString();
	}

	/**
	 * Returns one row per distinct HALLE. For the bare ID column under GROUP BY, SQLite takes the
	 * value from one row of each group.
	 */
	public Cursor getHalls() {
        String query =
                "select ID as _id, HALLE from STAENDE group by HALLE";

        return publicDB.rawQuery(query, null);
	}

	/**
	 * Lists the maps placed under a parent element, ordered by LAGEPLANVERWEIS descending.
	 */
	public Cursor getHallsByParentElementId(String parentElementId) {
        String query =
                "select * from KARTEN where PARENT_ELEMENT_ID = " + parentElementId + " ORDER BY LAGEPLANVERWEIS DESC";

        return publicDB.rawQuery(query, null);
	}

	/**
	 * Exact match on HALLE, with _id as the numeric stand id.
	 */
	public Cursor getStandsByHall(String hallName) {
        String query =
                "select ID as _id, NAME from STAENDE where HALLE = '" + hallName + "' order by HALLE";

        return publicDB.rawQuery(query, null);
	}

	/**
	 * Writes width into retBounds[0] and height into retBounds[1], so the caller must pass an
	 * array of at least two floats.
	 */
	public void getMapBounds(String mapId, float[] retBounds) {
        String query =
                "select W, H from KARTEN where KARTEN.ID = " + mapId;

        Cursor c = publicDB.rawQuery(query, null);
        c.moveToFirst();

		if (c.getColumnIndex("W") != -1 && c.getColumnIndex("H") != -1) {
			retBounds[0] = CommonTools.getInteger(c, "W");
			retBounds[1] = CommonTools.getInteger(c, "H");
        } else {
			retBounds[0] = 0f;
			retBounds[1] = 0f;
        }
        
        c.close();
	}

	/**
	 * Builds the tour from the first row for the numeric id.
	 */
	public Tour getTourById(String id) {
		String query = "select * from TOUREN where ID = " + id;

        Cursor c = publicDB.rawQuery(query, null);
        c.moveToFirst();
		Tour result =  Tour.getTour(c);
		c.close();

        return result;
	}
	
	/**
	 * Follows the theme's tour_id column to its tour and returns null when the theme has none.
	 */
	public Tour getTourByThemeId(String themeId) {
		String query = "select * from touren where id in (select tour_id from themen where id = " + themeId + ")";
		
        Cursor c = publicDB.rawQuery(query, null);
        
        Tour result = null;
        
        if (c.moveToFirst()) {
        	result = Tour.getTour(c);
        }

        c.close();
        
        return result;
	}

    public String[] getMapNamesByThemeId(String themeId) {
        // Chains theme, related companies, their stands, map elements and finally maps, so a map
        // is listed when any company of the theme has a stand on it.
        String query = "SELECT NAME FROM karten where id in (select karten_id from kartenelemente WHERE id IN (SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id IN (SELECT stand_id FROM firmen_staende_rel WHERE firma_id IN (SELECT firma_id FROM firmen_themen_rel WHERE thema_id = " + themeId + "))))";

        Cursor c = publicDB.rawQuery(query, null);

        String[] r = null;

        // The array is sized from getCount and filled in cursor order. No matches yield null
        // rather than an empty array.
        if (c.moveToFirst()) {
            r = new String[c.getCount()];

            int i = 0;
            do {
                r[i] = CommonTools.getString(c, "NAME");
                i++;
            } while (c.moveToNext());
        }
        
        c.close();

        return r;
    }
    
    public int[] getHallMapElementsIdsByTourId(String tourId) {
        // Resolves the tour to its thema_id and then follows the same chain as
        // getMapNamesByThemeId. GROUP BY keeps each PARENT_ELEMENT_ID once, and null is returned
        // when nothing matches.
        String query = "SELECT PARENT_ELEMENT_ID FROM karten where id in (select karten_id from kartenelemente WHERE id IN (SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id IN (SELECT stand_id FROM firmen_staende_rel WHERE firma_id IN (SELECT firma_id FROM firmen_themen_rel WHERE thema_id IN (SELECT thema_id FROM touren where id = " + tourId + "))))) group by parent_element_id";

        Cursor c = publicDB.rawQuery(query, null);

        int[] r = null;

        if (c.moveToFirst()) {
            r = new int[c.getCount()];

            int i = 0;
            do {
                r[i] = CommonTools.getInteger(c, "PARENT_ELEMENT_ID");
                i++;
            } while (c.moveToNext());
        }
        
        c.close();

        return r;
    }
    
    public MapEntity[] getMapEntitiesByTourId(String tourId) {
        // Same chain as getHallMapElementsIdsByTourId without the grouping, so it returns full map
        // rows, or null when there are none.
        String query = "SELECT * FROM karten where id in (select karten_id from kartenelemente WHERE id IN (SELECT kartenelement_id FROM staende_kartenelemente_rel WHERE stand_id IN (SELECT stand_id FROM firmen_staende_rel WHERE firma_id IN (SELECT firma_id FROM firmen_themen_rel WHERE thema_id IN (SELECT thema_id FROM touren where id = " + tourId + ")))))";

        Cursor c = publicDB.rawQuery(query, null);

        MapEntity[] r = null;

        if (c.moveToFirst()) {
            r = new MapEntity[c.getCount()];

            int i = 0;
            do {
                r[i] = MapEntity.getMap(c);               
                i++;
            } while (c.moveToNext());
        }
        
        c.close();

        return r;
    }
    
    public List<String> getStandIdsByMapIdAndTourId(String mapId, String tourId) {
    	// Keeps the stands that satisfy both conditions: they have an element on the given map,
    	// and they belong to a company linked to the tour's theme. No matches give an empty list,
    	// not null.
    	String query = "select id from staende where id in (select stand_id from staende_kartenelemente_rel where kartenelement_id in (select id from kartenelemente where karten_id = " + mapId + ")) and id in (select stand_id from firmen_staende_rel where firma_id in (select firma_id from firmen_themen_rel where thema_id in (SELECT thema_id FROM touren where id = " + tourId + ")))";

    	List<String> r = new ArrayList<String>();

        Cursor c = publicDB.rawQuery(query, null);

        if (c.moveToFirst()) {
            do {
                r.add(CommonTools.getString(c, "ID"));
            } while (c.moveToNext());
        }

        c.close();

        return r;
    }
    
    public List<String> getStandIdsByMapIdAndThemeId(String mapId, String themeId) {
    	// Same intersection as getStandIdsByMapIdAndTourId, with the numeric theme id given
    	// directly.
    	String query = "select id from staende where id in (select stand_id from staende_kartenelemente_rel where kartenelement_id in (select id from kartenelemente where karten_id = " + mapId + ")) and id in (select stand_id from firmen_staende_rel where firma_id in (select firma_id from firmen_themen_rel where thema_id = " + themeId + "))";

    	List<String> r = new ArrayList<String>();

        Cursor c = publicDB.rawQuery(query, null);

        if (c.moveToFirst()) {
            do {
                r.add(CommonTools.getString(c, "ID"));
            } while (c.moveToNext());
        }

        c.close();

        return r;    	
	}

	public GeoBounds getGeoBoundsByHallLink(String hallLink) {
		// The first call while the cache is empty reads NORTH, SOUTH, EAST, WEST and ROTATION from
		// every map row, in the slot order GeoComponent defines. Later calls only read the cache,
		// and an unknown hall link yields null.
		if (geoBounds.size() == 0) {
			Cursor c = publicDB.rawQuery("SELECT LAGEPLANVERWEIS, NORTH, SOUTH, EAST, WEST, ROTATION FROM KARTEN", null);
			
			c.moveToFirst();
			
			double[] v = new double[5];
			
			do {				
				v[GeoBounds.GeoComponent.NORTH.v()]    = CommonTools.getDouble(c, "NORTH");
				v[GeoBounds.GeoComponent.SOUTH.v()]    = CommonTools.getDouble(c, "SOUTH");
				v[GeoBounds.GeoComponent.EAST.v()]     = CommonTools.getDouble(c, "EAST");
				v[GeoBounds.GeoComponent.WEST.v()]     = CommonTools.getDouble(c, "WEST");
				v[GeoBounds.GeoComponent.ROTATION.v()] = CommonTools.getDouble(c, "ROTATION");
			
				geoBounds.put(CommonTools.getString(c, "LAGEPLANVERWEIS"), new GeoBounds(v));
			} while (c.moveToNext());
			
			c.close();
		}
		
		return geoBounds.get(hallLink);
	}

    /**
     * After closing, the reference is nulled so later queries fail until a database is assigned
     * again. A second call just logs.
     */
    public void close() {
        if (publicDB != null) {
            publicDB.close();
            publicDB = null;
        }

        Log.d("eyeGuideCF", "PublicDbDAO close()");
    }

	/**
	 * Takes the first theme whose BANNER_ID is 0 and replaces every "DB_F" in its URL with
	 * "Firma". It returns null when no such theme exists.
	 */
	public String getDefaultBannerUrl() {
		String query =
			"select BANNER_URL from Themen where BANNER_ID = 0 limit 1";
		
		Cursor c = publicDB.rawQuery(query, null);
		
		String url = null;
		
		if (c.moveToFirst()) {
			url = CommonTools.getString(c, "BANNER_URL");
		}
		
		c.close();
		
		return url != null ? url.replaceAll("DB_F", "Firma") : null;
	}
	
	/**
	 * A product is returned only when exactly one row has that scan id. Zero or several matches
	 * give null.
	 */
	public Product getProductByScanId(String id) {
		Product result = null;
		
		String query = "select * from produkte where scan_id = " + id;
		
		Cursor c = publicDB.rawQuery(query, null);
		
    	if (c != null && 1 == c.getCount()) {
    		c.moveToFirst();

    		result = Product.getProduct(c);
    		
    		c.close();
    	}
    	
    	return result;
	}

	/**
	 * Builds an IN list from the private favorites store. For ids 7 and 9 the loop emits "(7",
	 * ",", "9", ")", giving "(7,9)", because the closing parenthesis is added only on the last
	 * row. companyId is bound as an argument.
	 */
	public Cursor getFavorizedProducts(String companyId) {
		Cursor c = PrivateDbDAO.INSTANCE.getFavoriteProducts();
		
		StringBuilder sb = new StringBuilder("(");
		
		while (c.moveToNext()) {
			sb.append(CommonTools.getString(c, "product_id"));
			
			if (!c.isLast()) {
				sb.append(",");
			} else {
				sb.append(")");
			}
		}
		
		c.close();
		
		c = null;
		
		// With no favorites, the builder holds just "(" (length 1), no query runs and the method
		// returns null. Callers must handle a null cursor.
		if (sb.length() >= 2) {
			String query =
					"SELECT PERSISTENTE_ID AS _id ,* FROM PRODUKTE WHERE PRODUKTE.PERSISTENTE_ID IN " + sb.toString()
					+ " AND PRODUKTE.FIRMA_ID = ?";
			
			c = publicDB.rawQuery(query, new String[] {companyId});
		}
		
		return c;
	}

	/**
	 * Turns each map element linked to the stand into an outline path.
	 */
	public List<EyeGuidePath> getPathByStandId(String standId) {
		String query = "SELECT * FROM Kartenelemente WHERE Kartenelemente.ID IN (SELECT KARTENELEMENT_ID FROM STAENDE_KARTENELEMENTE_REL WHERE STAND_ID = " + standId + ")";
		
        Cursor c = publicDB.rawQuery(query, null);
        

        List<EyeGuidePath> result = getPaths(c);

        c.close();
        
        return result;
	}
	
	/**
	 * Unlike getDrawableMapObjsByMap, no element type is excluded here.
	 */
	public List<EyeGuidePath> getPathsForMap(String mapId) {
		List<EyeGuidePath> result = new ArrayList<EyeGuidePath>();
		
		String query =
				"select * from KARTENELEMENTE where KARTEN_ID = " + mapId;
		
        Cursor c = publicDB.rawQuery(query, null);
        
        result.addAll(getPaths(c));
		
        c.close();
        
        return result;
	}

	/**
	 * Returns the raw KARTENELEMENTE rows of the map, with no _id alias.
	 */
	public Cursor getStandsByMapId(String mapId) {
		String query =
				"select * from KARTENELEMENTE where KARTEN_ID = " + mapId;
		
        return publicDB.rawQuery(query, null);
	}

	/**
	 * Each row becomes one closed EyeGuidePath. The bounding box is stored as {left, top, right,
	 * bottom}, e.g. X=10, Y=20, W=30, H=5 gives {10, 20, 40, 25}. The numeric columns are parsed
	 * from their text, so a non-numeric value throws NumberFormatException.
	 */
	private List<EyeGuidePath> getPaths(Cursor c) {
		List<EyeGuidePath> paths = new ArrayList<EyeGuidePath>();
		EyeGuidePath path;
		 while (c.moveToNext()) {
         	path = new EyeGuidePath();
         	path.setId(CommonTools.getString(c, "ID"));
         	path.setType(CommonTools.getString(c, "TYPE"));
         	
         	float offsetX = Float.parseFloat(CommonTools.getString(c, "X"));
         	float offsetY = Float.parseFloat(CommonTools.getString(c, "Y"));
         	float width   = Float.parseFloat(CommonTools.getString(c, "W"));
         	float height  = Float.parseFloat(CommonTools.getString(c, "H"));
         	
         	Float[] boundingBox = {
         		offsetX, offsetY,
         		offsetX + width, offsetY + height
         	};
         	
         	path.setBoundingBox(boundingBox);
         	
         	String xcoordString = CommonTools.getString(c, "XCOORDS");
         	
         	if (!TextUtils.isEmpty(xcoordString)) {
         		// The pipe is escaped because split takes a regular expression. Only '|' separates
         		// values here, unlike getRawMapGraphics, which also accepts ','. YCOORDS needs at
         		// least as many entries as XCOORDS.
         		String[] xcoords = xcoordString.split("\\|");
         		String[] ycoords = CommonTools.getString(c, "YCOORDS").split("\\|");

         		path.moveTo(Float.parseFloat(xcoords[0]), Float.parseFloat(ycoords[0]));
         		
         		for (int i = 1; i < xcoords.length; i++) {
         			path.lineTo(Float.parseFloat(xcoords[i]), Float.parseFloat(ycoords[i]));
         		}
         		
         		path.close();
         	} else {
         		// The rectangle fallback returns to the start corner with an explicit lineTo
         		// before close, giving a four-sided closed outline.
         		path.moveTo(offsetX, offsetY);
         		path.lineTo(offsetX + width, offsetY);
         		path.lineTo(offsetX + width, offsetY + height);
         		path.lineTo(offsetX, offsetY + height);
         		path.lineTo(offsetX, offsetY);
         		path.close();
         	}
         	
         	paths.add(path);
         }

		 return paths;
	}
	
	/**
	 * Finds the map whose PARENT_ELEMENT_ID is the given element and reads its ID from the first
	 * row.
	 */
	public String getMapIdByMapElementId(String mapElementId) {
		String query =
				"Select id from Karten where karten.parent_element_id = " + mapElementId;
		
		Cursor c = publicDB.rawQuery(query, null);
		
		c.moveToFirst();
		
		String id = CommonTools.getString(c, "ID");
		
		c.close();
		
		return id;
	}

	/**
	 * Builds the map entity from the first row for the id.
	 */
	public MapEntity getMapEntityById(String mapId) {
		String query =
				"select * from karten where id = " + mapId;
		
        Cursor c  = publicDB.rawQuery(query, null);
        
        c.moveToFirst();
		
		MapEntity entity = MapEntity.getMap(c);
		
		c.close();
		
		return entity;
	}

	/**
	 * Same lookup as getMapIdByMapElementId, returning the whole map entity instead of only its
	 * id.
	 */
	public MapEntity getMapEntityByMapElementId(String mapElementId) {
		String query =
        		"Select * from Karten where karten.parent_element_id = " + mapElementId;

        Cursor c = publicDB.rawQuery(query, null);
        
        c.moveToFirst();
		
		MapEntity entity = MapEntity.getMap(c);
		
		c.close();
		
		return entity;
	}

	/**
	 * Resolves stand, then map elements, then maps. Only the first map found is used when the
	 * stand spans several.
	 */
	public MapEntity getMapEntityByStandId(String standId) {
		String query =
				"select * from karten where id in (select karten_id from kartenelemente where kartenelemente.id in (select kartenelement_id from staende_kartenelemente_rel where stand_id = " + standId + " ))";
		
		Cursor c = publicDB.rawQuery(query, null);
		
        // A stand without a map element gives an entity with an empty id, which the callers
        // read as "no map".
        MapEntity entity = c.moveToFirst() ? MapEntity.getMap(c) : new MapEntity("", "", 0, 0, "", "");
        
        c.close();
        
        return entity;
	}

	/**
	 * Produces one circle per map element linked to the stand.
	 */
	public List<EyeGuidePath> getCircleForStandId(String standId) {
		String query = "SELECT * FROM Kartenelemente WHERE Kartenelemente.ID IN (SELECT KARTENELEMENT_ID FROM STAENDE_KARTENELEMENTE_REL WHERE STAND_ID = " + standId + ")";
		
        Cursor c = publicDB.rawQuery(query, null);

        List<EyeGuidePath> result = getCircles(c);

        c.close();
        
        return result;
	}

	/**
	 * Each circle has a fixed radius of 50 and sits at the center of the element's rectangle, e.g.
	 * X=100, Y=40, W=60, H=20 centers it at (130, 50). addCircle adds its own closed contour after
	 * the moveTo.
	 */
	private List<EyeGuidePath> getCircles(Cursor c) {
		List<EyeGuidePath> paths = new ArrayList<EyeGuidePath>();
		EyeGuidePath path;
		 while (c.moveToNext()) {
         	path = new EyeGuidePath();
         	path.setId(CommonTools.getString(c, "ID"));
         	path.setType(CommonTools.getString(c, "TYPE"));
         	
         	float offsetX = Float.parseFloat(CommonTools.getString(c, "X"));
         	float offsetY = Float.parseFloat(CommonTools.getString(c, "Y"));
         	float width   = Float.parseFloat(CommonTools.getString(c, "W"));
         	float height  = Float.parseFloat(CommonTools.getString(c, "H"));
         	
         	path.moveTo(offsetX + width / 2f, offsetY + height / 2f); 
         	path.addCircle(offsetX + width / 2f, offsetY + height / 2f, 50, Path.Direction.CW);
         	path.close();
         	
         	paths.add(path);
         }

		 return paths;
	}

	public List<Company> getCompanyByStandName(String standname) {
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so the
		// name can be spliced in. The first pattern matches a STAND ending in the name, and the
		// second matches the name followed by '|' in a multi-stand list.
		String nameOuter = DatabaseUtils.sqlEscapeString("%" + standname);
		String nameInner = DatabaseUtils.sqlEscapeString("%" + standname + "|%");
		
		// For name "12", STAND "A|12" matches the first pattern and "12|B7" the second. As a
		// suffix match, "112" matches too. Only top-level companies count, where parent_id is '-1'
		// or empty.
		String query = "SELECT * FROM FIRMEN WHERE (STAND LIKE " + nameOuter + " OR STAND LIKE " + nameInner + ") AND (FIRMEN.parent_id = '-1' or FIRMEN.parent_id = '')";
		
		
		List<Company> result = new ArrayList<Company>();
		
		Cursor c = publicDB.rawQuery(query, null);
		
		while (c.moveToNext()) {
			result.add(Company.getCompany(c));
		}
		
		c.close();
		
		return result;
	}
}
