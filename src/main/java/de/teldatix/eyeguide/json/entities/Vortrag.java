/*
 * Record with title, begin, end and location fields under the keys TITEL, BEGINN, ENDE and ORT,
 * built on the shared JSON wrapper. Begin and end are stored and returned as plain strings, so no
 * time parsing or order check happens here. Missing keys are logged at SEVERE and read as empty
 * strings.
 */
package de.teldatix.eyeguide.json.entities;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Vortrag extends EyeGuideEntity {
	public Vortrag() {
	}

	public Vortrag(JSONObject json) {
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

	public String getBegin() {
		String result = "";
		try {
			// A record without BEGINN yields an empty string, so callers that parse or sort on
			// this value must handle that case.
			result = json.getString("BEGINN");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}
		return result;
	}

	public void setBegin(String begin) throws JSONException {
		json.put("BEGINN", begin);
	}

	public String getEnd() {
		String result = "";
		try {
			result = json.getString("ENDE");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}
		return result;
	}

	public void setEnd(String end) throws JSONException {
		json.put("ENDE", end);
	}

	public String getLocation() {
		String result = "";
		try {
			// Uses the ORT key that Firma reads as its city.
			result = json.getString("ORT");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}
		return result;
	}

	public void setLocation(String location) throws JSONException {
		json.put("ORT", location);
	}

}
