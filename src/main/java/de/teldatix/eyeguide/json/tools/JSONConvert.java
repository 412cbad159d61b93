/*
 * Sorts entities by runtime type into three JSON arrays and returns them in one object under the
 * keys FIRMEN, VORTRAEGE and PRODUKTE. Entities that are not a Firma, Vortrag or Produkt are
 * dropped, and each kept entity contributes whatever its own toJSON returns.
 */
package de.teldatix.eyeguide.json.tools;

import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import de.teldatix.eyeguide.json.entities.Firma;
import de.teldatix.eyeguide.json.entities.Produkt;
import de.teldatix.eyeguide.json.entities.Vortrag;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JSONConvert {
    
    public static JSONObject getEyeConCatJSON(List<EyeGuideEntity> entities) {
        JSONObject eyeJSON = new JSONObject();
        
        JSONArray firmen = new JSONArray(), vortraege = new JSONArray(), produkte = new JSONArray();
        // Each array keeps the input list's order. An empty list yields three empty arrays, and a
        // null list throws NullPointerException here.
        for ( EyeGuideEntity entity : entities ) {
            if ( entity instanceof Firma ) {
                firmen.put(entity.toJSON());
            } else if ( entity instanceof Vortrag ) {
                vortraege.put(entity.toJSON());
            } else if ( entity instanceof Produkt ) {
                produkte.put(entity.toJSON());
            }
        }
        
        try {
            // Each key is always present. An empty category gets an empty JSONArray.
            if ( firmen.length() > 0 ) eyeJSON.put("FIRMEN", firmen);
            else eyeJSON.put("FIRMEN", new JSONArray());
            
            if ( vortraege.length() > 0 ) eyeJSON.put("VORTRAEGE", vortraege);
            else eyeJSON.put("VORTRAEGE", new JSONArray());
            
            if ( produkte.length() > 0 ) eyeJSON.put("PRODUKTE", produkte);
            else eyeJSON.put("PRODUKTE", new JSONArray());
            
            
        } catch (JSONException ex) {
            // A failed put is only logged, so the caller still gets the object, possibly with keys
            // missing.
            Logger.getLogger(JSONConvert.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return eyeJSON;
    }
    
    
    
}
