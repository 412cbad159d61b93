/*
 * Record with name, address, city, postcode, country, phone, fax, e-mail, web and parent-ID
 * fields, built on the shared JSON wrapper. Each getter reads one upper-case key; like the base
 * class, it logs a missing key and returns an empty string. Each setter puts its value under that
 * same key and passes on any JSONException. Fields stay absent until they are set or supplied in a
 * wrapped object.
 */
package de.teldatix.eyeguide.json.entities;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Firma extends EyeGuideEntity {
	/**
	 * Runs the base no-argument constructor, which creates an empty JSONObject, so every getter
	 * returns an empty string until its setter is called.
	 */
	public Firma(){

	}
	
	/**
	 * Wraps the given object itself, so updates through the setters appear in the caller's
	 * JSONObject.
	 */
	public Firma(JSONObject json) {
		super(json);
	}

	public String getName() {
		String result = "";

		try {
			result = json.getString("NAME");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setName(String name) throws JSONException {
		json.put("NAME", name);
	}

	public String getAddress() {
		String result = "";
		try {
			result = json.getString("ADRESSE");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setAddress(String address) throws JSONException {
		json.put("ADRESSE", address);
	}

	public String getCity() {
		String result = "";

		try {
			// Reads the ORT key, the same key Vortrag reads as its location.
			result = json.getString("ORT");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setCity(String city) throws JSONException {
		json.put("ORT", city);
	}

	public String getZipCode() {
		String result = "";

		try {
			// The setter stores the postcode as a String, so a value such as 0123 keeps its
			// leading zero when read back.
			result = json.getString("PLZ");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setZipCode(String zipCode) throws JSONException {
		json.put("PLZ", zipCode);
	}

	public String getCountry() {
		String result = "";

		try {
			result = json.getString("LAND");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setCountry(String country) throws JSONException {
		json.put("LAND", country);
	}

	public String getPhone() {
		String result = "";

		try {
			result = json.getString("TELEFON");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setPhone(String phoneNumber) throws JSONException {
		json.put("TELEFON", phoneNumber);
	}

	public String getFax() {
		String result = "";

		try {
			result = json.getString("FAX");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setFax(String faxNumber) throws JSONException {
		json.put("FAX", faxNumber);
	}

	public String geteMail() {
		String result = "";

		try {
			result = json.getString("EMAIL");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void seteMail(String mailAddress) throws JSONException {
		json.put("EMAIL", mailAddress);
	}

	public String getWebAddress() {
		String result = "";

		try {
			result = json.getString("WEB");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setWebAddress(String webAddress) throws JSONException {
		json.put("WEB", webAddress);
	}

	public String getParentId() {
		String result = "";

		try {
			// Returns the stored PARENT_ID as is; nothing here resolves it to another record, and
			// an absent link reads as an empty string.
			result = json.getString("PARENT_ID");
		} catch (JSONException ex) {
			Logger.getLogger(Firma.class.getName()).log(Level.SEVERE, null, ex);
		}

		return result;
	}

	public void setParentId(String parentId) throws JSONException {
		json.put("PARENT_ID", parentId);
	}

}
