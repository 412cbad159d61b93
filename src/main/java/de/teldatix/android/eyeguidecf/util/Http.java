package de.teldatix.android.eyeguidecf.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP GET requests with optional Basic authentication.
 */
public final class Http {

	private Http() {
	}

	/**
	 * GETs the url and appends the response body, decoded as UTF-8, to body. The body of an error
	 * response is appended as well.
	 * 
	 * @param params
	 *            the query parameters, URL-encoded and appended to the url; may be null
	 * @param user
	 *            the Basic auth user; null sends no credentials
	 * @return the HTTP status code
	 * @throws IOException
	 *             if the request fails
	 */
	public static int getWithStatus(String url, List<NameValuePair> params, StringBuffer body,
			String user, String pass) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final int status = getWithStatus(url, params, out, user, pass);
		body.append(out.toString("UTF-8"));
		return status;
	}

	/**
	 * GETs the url and writes the response body, also that of an error response, to out.
	 * 
	 * @see #getWithStatus(String, List, StringBuffer, String, String)
	 */
	public static int getWithStatus(String url, List<NameValuePair> params, OutputStream out,
			String user, String pass) throws IOException {
		final StringBuilder query = new StringBuilder(url);
		if (params != null) {
			// The first parameter starts the query, or extends one the url already has.
			char separator = url.indexOf('?') == -1 ? '?' : '&';
			for (NameValuePair param : params) {
				query.append(separator).append(URLEncoder.encode(param.getName(), "UTF-8"));
				if (param.getValue() != null) {
					query.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
				separator = '&';
			}
		}
		final HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
		try {
			conn.setUseCaches(false);
			if (user != null) {
				final String credentials = user + ":" + (pass == null ? "" : pass);
				conn.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			final int status = conn.getResponseCode();
			final InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream()
					: conn.getErrorStream();
			if (in != null) {
				try {
					final byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
			}
			return status;
		} finally {
			conn.disconnect();
		}
	}
}
