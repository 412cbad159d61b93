/*
 * Fetches update packages and favourites over HTTP and parses the responses. executeHttpGET and
 * executeHttpPOST pass credentials either through the process-wide default Authenticator or as
 * email and password query parameters. getVersionAndSize parses a text list into UpdateInfo
 * objects, getUpdateData returns the raw bytes of a zip package, and getFavoritesPID turns a JSON
 * reply into persistent-id lists for each entity type. Non-OK replies surface as IOException, and
 * the public download methods turn that into an empty list or null.
 */
package de.teldatix.android.eyeguidecf.data;

import android.util.Log;

import de.teldatix.android.eyeguidecf.CommonValues;
import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class EyeHTTPClient {

	/** The message old Android gave for a 401, which the callers look for. */
	private static final String AUTH_REFUSED = "Received authentication challenge is null";

	/**
	 * Reads the whole body into memory and returns it only for status 200. Any other status
	 * throws, with AUTH_REFUSED for 401 and "HTTP " plus the code otherwise.
	 */
	private static byte[] executeHttpGET(String httpString, final String email,
			final String pass, boolean breakUserPass) throws IOException {

		BufferedInputStream bis = null;
		InputStream is = null;
		ByteArrayOutputStream outStream = null;
		HttpURLConnection conn = null;
		byte[] httpInput = new byte[0];

		String urlUP = httpString;
		if (breakUserPass) {
			// Authenticator.setDefault replaces the JVM-wide authenticator, so these credentials
			// stay in force for later connections in the process.
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(email, pass
							.toCharArray());
				}
			});
		} else {
			// Parameters are appended with no separator, so httpString must already end with "?"
			// or "&". Only the URL without credentials is logged.
			urlUP = httpString + "email=" + URLEncoder.encode(email, "UTF-8") + "&password="
					+ URLEncoder.encode(pass, "UTF-8");
			Log.d("eyeGuideCF", "EyeHTTPClient executeHttpGET " + httpString);
		}
		URL url = new URL(urlUP);
		conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");

		// getResponseCode sends the request; the body is read only after it returns 200.
		int responseCode = conn.getResponseCode();
		if (HttpURLConnection.HTTP_OK == responseCode) {
			// ...besorge dir einen InputStream...
			is = conn.getInputStream();

			bis = new BufferedInputStream(is);

			// ...und lese Zeichen um Zeichen...
			outStream = new ByteArrayOutputStream();
			int ch = 0;
			while ((ch = bis.read()) != -1) {
				outStream.write(ch);
			}
			is.close();
			httpInput = outStream.toByteArray();
			outStream.close();
		} else {
			// A refused request has no JSON to read: report it as the IOException the callers
			// handle.
			conn.disconnect();
			throw new IOException(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
					? AUTH_REFUSED : "HTTP " + responseCode);
		}
		conn.disconnect();

		return httpInput;
	}

	/**
	 *
	 * @return the list of available DATA, PICS or HTML packages for this app
	 */
	public static List<UpdateInfo> getVersionAndSize() {
		String httpString;
		List<UpdateInfo> infos = new ArrayList<UpdateInfo>();
		StringBuilder sb = new StringBuilder();
		try {
			byte[] packageVersionSize = new byte[0];
			httpString = "http://updates.example/eccpack/packageVersions.php?name=aeular12";
			packageVersionSize = executeHttpGET(httpString, "<update-user>", "<update-password>", true);
			// Each byte becomes one char, so only single-byte text arrives intact.
			for (int i = 0; i < packageVersionSize.length; i++) {
				sb.append((char) packageVersionSize[i]);
			}
			String serverResponse = sb.toString();
			// A reply containing "error:" yields an empty list.
			if (serverResponse.contains("error:"))
				return infos;
			else {
				// "data;5;2048#pics;3;900" splits into two records and gives a DATA and a PICS
				// entry. Records without exactly three fields are skipped.
				String[] updateInfoTypes = serverResponse.split("#");
				for (String updateInfoType : updateInfoTypes) {
					String[] updateInfo = updateInfoType.split(";");
					if (updateInfo.length == 3) {
						infos.add(new UpdateInfo(updateInfo[0], updateInfo[1], updateInfo[2]));
					}
				}
				return infos;
			}
		} catch (IOException ex) {
			System.err.println("de.teldatix. getVersionAndSize Ex "
					+ ex.getMessage());
			Logger.log(EyeHTTPClient.class.getName(), ex);
		}
		// Reached after a failed download; the caller receives whatever was collected, here an
		// empty list.
		return infos;
	}

	public static byte[] getUpdateData(String packageURI) {
		// packageURI is spliced into the file name, so "data" requests aeular12_data.zip. The
		// result is null on any IOException.
		String httpString = "http://updates.example/eccpack/packagedata/aeular12_" + packageURI + ".zip";
		byte[] packageData = null;
		try {
			packageData = executeHttpGET(httpString, "<update-user>", "<update-password>",
					true);
		} catch (IOException ex) {
			Logger.log(EyeHTTPClient.class.getName(), ex);
		}
		return packageData;
	}


	/**
	 * Get favorites from eyeGuide JSON interface
	 * returns a Map with PID lists for every entity type
	 * @param email
	 * @param pass
	 * @return
	 * @throws IOException
	 */
	public static Map<String, List<String>> getFavoritesPID(String email,
			String pass) throws IOException {

		Map<String, List<String>> favs = new HashMap<String, List<String>>();
		String httpString = CommonValues.HTTP_FAV_DOWNLOAD_URL;

		StringBuilder sb = new StringBuilder();
		// Unlike the update calls, this one sends credentials as URL parameters and decodes the
		// body as UTF-8. A failed GET propagates its IOException.
		byte[] packageData = executeHttpGET(httpString, email, pass, false);
		sb.append(new String(packageData, "UTF-8"));
		String s = sb.toString();
		System.err.println("de.teldatix JSON Download -> " + s);
		try {
			JSONObject json = new JSONObject(s);
			// Each of the three keys is always put, with an empty list when the JSON lacks that
			// entity type.
			favs.put("FIRMEN", getPIDAsList(
					json, "FIRMEN"));
			favs.put("VORTRAEGE", getPIDAsList(
					json, "VORTRAEGE"));
			favs.put("PRODUKTE", getPIDAsList(
					json, "PRODUKTE"));

		} catch (JSONException ex) {
			java.util.logging.Logger.getLogger(EyeHTTPClient.class.getName()).log(Level.SEVERE,
					"No JSON", ex);
			// An error page is no list of favourites: the callers report it as a failed download.
			throw new IOException("No JSON", ex);
		}

		return favs;
	}

	/**
	 * Get the persistent id's from the given entity name in the given json
	 * @param json
	 * @param entityName
	 * @return
	 */
	private static List<String> getPIDAsList(JSONObject json,
			String entityName) {
		List<String> result = new ArrayList<String>();
		// A missing key yields an empty list. A value that is not an array is logged and also
		// leaves the list empty.
		if (json.has(entityName)) {
			JSONArray entities = new JSONArray();
			try {
				entities = json.getJSONArray(entityName);
			} catch (JSONException ex) {
				java.util.logging.Logger.getLogger(EyeHTTPClient.class.getName()).
					log(Level.SEVERE, "No " + entityName + " in JSON", ex);
			}

			int entitiesSize = entities.length();
			for (int i = 0; i < entitiesSize; i++) {
				try {
					// An element that raises JSONException, here or in EyeGuideEntity, is logged
					// and skipped, so the list can be shorter than the array.
					JSONObject entity = (JSONObject) entities.get(i);
					EyeGuideEntity egEntity = new EyeGuideEntity(entity);
					result.add(egEntity.getPersistentId());
				} catch (JSONException ex) {
					java.util.logging.Logger.getLogger(EyeHTTPClient.class.getName()).log(
							Level.SEVERE, "No " + entityName + " at pos " + i,
							ex);
				}

			}
		}
		return result;
	}

	public static boolean uploadFavorites(List<String> data) {
		return false;
	}

	/**
	 * Generic HTTP POST Method for Basic Auth (if necessary) or credentials as parameters in the URL :email & :pass
	 * @param httpString
	 * @param email
	 * @param pass
	 * @param breakUserPass
	 * @param jsonData
	 * @return
	 * @throws IOException
	 */
	public static boolean executeHttpPOST(String httpString,
			final String email, final String pass, boolean breakUserPass, String jsonData) throws IOException {

		String urlUP = httpString;
		if (breakUserPass) {
			// Same process-wide authenticator as in executeHttpGET.
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(email, pass
							.toCharArray());
				}
			});
		} else {
			urlUP = httpString + "email=" + URLEncoder.encode(email, "UTF-8") + "&password="
					+ URLEncoder.encode(pass, "UTF-8");
			Log.d("eyeGuideCF", "EyeHTTPClient executeHttpPOST " + httpString);
		}

		URL url = new URL(urlUP);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setDoInput(true);
		conn.setDoOutput(true);

		// The body must be written and the writer closed before getResponseCode, which completes
		// the request.
		OutputStream outputStream = conn.getOutputStream();
	    OutputStreamWriter osw = new OutputStreamWriter(outputStream, "UTF-8");

	    System.err.println("de.teldatix String to server -> " + jsonData);
        osw.write(jsonData);
        osw.close();

		int responseCode = conn.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new IOException(AUTH_REFUSED);
		}

		// HttpURLConnection throws IOException here for other error statuses, and it propagates to
		// the caller.
		InputStream is = conn.getInputStream();

		BufferedInputStream bis = new BufferedInputStream(is);
		StringBuilder sb = new StringBuilder();
		int ch = 0;
		while ((ch = bis.read()) != -1) {
			sb.append((char) ch);
		}

		bis.close();

		System.err
				.println("de.teldatix server response data  -> " + sb.toString());
		System.err.println("de.teldatix server response -> " + responseCode);

		// True only for 200; any other successful status gives false after its body has been read
		// and logged.
		return responseCode == HttpURLConnection.HTTP_OK;
	}
}
