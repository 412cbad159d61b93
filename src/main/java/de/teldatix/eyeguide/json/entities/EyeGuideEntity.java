/*
 * Wraps a JSONObject and reads or writes the shared ID, info, hall, stand and persistent-ID fields
 * under fixed upper-case keys. Getters never throw a JSONException. A missing key is logged at
 * SEVERE and read as an empty string, so callers cannot tell an absent field from an empty one.
 * Setters write straight into the wrapped object, and toJSON returns that same instance.
 */
package de.teldatix.eyeguide.json.entities;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EyeGuideEntity {
	protected JSONObject json;
	
	public EyeGuideEntity(){
		json = new JSONObject();
	}
	
	/**
	 * Keeps the caller's object without copying it, so setter calls change it too. A null argument
	 * makes every accessor throw NullPointerException, because only JSONException is caught.
	 */
	public EyeGuideEntity(JSONObject json){
		this.json = json;
	}

	public String getId() {
		String result = "";

		try {
			result = json.getString("ID");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	/**
	 * Putting null removes the key, after which getId reads an empty string again.
	 */
	public void setId(String id) throws JSONException {
		json.put("ID", id);
	}

	public String getInfoText() {
		String result = "";

		try {
			result = json.getString("INFO");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setInfoText(String infoText) throws JSONException {
		json.put("INFO", infoText);
	}

	public String getHallName() {
		String result = "";

		try {
			result = json.getString("HALLE");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setHallName(String hallName) throws JSONException {
		json.put("HALLE", hallName);
	}

	public String getStandName() {
		String result = "";

		try {
			result = json.getString("STAND");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setStandName(String standName) throws JSONException {
		json.put("STAND", standName);
	}

	public String getPersistentId() {
		String result = "";

		try {
			result = json.getString("PERSISTENTE_ID");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setPersistentId(String persistentId) throws JSONException {
		json.put("PERSISTENTE_ID", persistentId);
	}
	
	public void setJson(JSONObject json) {
		this.json = json;
	}
	
	public JSONObject toJSON(){
		return json;
	}
}
