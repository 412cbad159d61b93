/*
 * Record with title, company-ID and logo-ID fields under the keys TITEL, FIRMA_ID and LOGO_ID,
 * built on the shared JSON wrapper. Getters log a missing key and return an empty string; setters
 * may throw JSONException.
 */
package de.teldatix.eyeguide.json.entities;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Produkt extends EyeGuideEntity {
	public Produkt() {
	}

	public Produkt(JSONObject json) {
		super(json);
	}

	public String getTitle() {
		String result = "";
		try {
			result = json.getString("TITEL");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}
		return result;
	}

	public void setTitle(String title) throws JSONException {
		json.put("TITEL", title);
	}

	public String getCompanyId() {
		String result = "";
		try {
			// Returns the FIRMA_ID value as stored; nothing here looks up a matching Firma, so a
			// dangling ID passes through unchanged.
			result = json.getString("FIRMA_ID");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}
		return result;
	}

	public void setCompanyId(String companyId) throws JSONException {
		json.put("FIRMA_ID", companyId);
	}

	public String getLogoId() {
		String result = "";
		try {
			result = json.getString("LOGO_ID");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}
		return result;
	}

	public void setLogoId(String logoId) throws JSONException {
		json.put("LOGO_ID", logoId);
	}

}
