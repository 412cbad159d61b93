/*
 * Asks a server for the version and size of a named package and downloads that package's archive
 * into a local file. One lazily created instance reuses a single response buffer and a single
 * request-parameter list, which is why both request methods are synchronized. getPackageInfo
 * checks and parses the reply into a PackageInfo. downloadPackage then builds the remote file name
 * "<name>_<version>.zip" from that PackageInfo and streams the body into the destination.
 */
package de.teldatix.android.eyeguidecf.util;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ECCPackManager {

    private static ECCPackManager instance = null;

    private final static String ECC_PRAFIX = "**ECC**";
    /**
     * Shared response buffer for getPackageInfo; it is emptied before each request so text from an
     * earlier reply cannot leak into the parse.
     */
    private final StringBuffer workingBuf = new StringBuffer();
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    private ECCPackManager() {
    }

    public static ECCPackManager instance() {
        if (instance == null) {
            instance = new ECCPackManager();
        }
        return instance;
    }

    /**
     * 
     * @param name
     *            the package name
     * @throws java.lang.Exception
     *             if the request failed or the server response is invalid
     */
    public synchronized PackageInfo getPackageInfo(final String name) throws Exception {
        // Cleared first because the list is a field; otherwise the package name from an earlier
        // call would be sent again.
        params.clear();
        params.add(new BasicNameValuePair(EyeGuideCFApp.i().HTTP_PARAM_NAME, name));
        if (workingBuf.length() != 0) {
            workingBuf.delete(0, workingBuf.length());
        }
        if (Http.getWithStatus(EyeGuideCFApp.i().HTTP_URL_VERSION_AND_SIZE, params, workingBuf, 
                EyeGuideCFApp.i().HTTP_USER, EyeGuideCFApp.i().HTTP_PASS) != HttpStatus.SC_OK) {

            throw new Exception("Version check request failed, response: " + workingBuf.toString());
        }
        // Drops one trailing newline so the size field stays numeric, e.g. "**ECC**1.2;34567\n"
        // yields version "1.2" and size 34567.
        if (workingBuf.charAt(workingBuf.length() - 1) == '\n') {
            workingBuf.deleteCharAt(workingBuf.length() - 1);
        }

        String response = workingBuf.toString();

        // Checked before the prefix, so any reply containing "error:" anywhere fails with the
        // error message, even one that carries the prefix.
        if (response.contains("error:")) {
            throw new Exception("Request failed, server returned error: " + response);
        } else if (!response.startsWith(ECC_PRAFIX)) {
            throw new Exception("Request failed, server returned wrong prafix: " + response);
        }

        // strip prafix
        response = response.substring(ECC_PRAFIX.length());

        String[] split = response.split(";");
        // Exactly two fields are required; a non-numeric size makes Long.valueOf throw
        // NumberFormatException, which also reaches the caller.
        if (split.length != 2) {
            throw new Exception("Request failed, server returned wrong format: " + response);
        }

        return new PackageInfo(split[0], Long.valueOf(split[1]),name);
    }

    /**
     * 
     * @param pi
     *            the package to download
     * @param destination
     *            the file the package is written to
     * @throws java.lang.Exception
     *             if the download failed
     */
    public synchronized void downloadPackage(final PackageInfo pi, final File destination) throws Exception {
        // For name "guide_de" and version "1.2" the request asks for "guide_de_1.2.zip" under the
        // download URL.
        final String fileName = pi.getName() + "_" + pi.getVersion() + ".zip";
        // The stream is opened before the request, so the destination file is created or truncated
        // even when the download then fails.
        final FileOutputStream outFile = new FileOutputStream(destination);
        try {
            if (Http.getWithStatus(EyeGuideCFApp.i().HTTP_URL_DOWNLOAD + fileName, null, outFile, 
                    EyeGuideCFApp.i().HTTP_USER, EyeGuideCFApp.i().HTTP_PASS) != HttpStatus.SC_OK) {

                throw new Exception("New package download failed");
            }

            outFile.flush();
        } finally {
            // Closing in finally releases the file handle on both the failure exception and any
            // exception from the request.
            outFile.close();
        }
    }

    public final class PackageInfo {

        protected String version = null;
        protected Long size = null;
        protected String name = null;

        private PackageInfo() {
        }

        protected PackageInfo(String version, Long size, String name) {
            this.version = version;
            this.size = size;
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public Long getPackageSize() {
            return size;
        }

        public String getName() {
            return name;
        }

        public String getPackageType() {
            // Returns the text after the last underscore: "guide_de" gives "de", while "guide_"
            // and "guide" both give "".
            final int lastSeparator = name.lastIndexOf("_");
            if(lastSeparator != -1 && lastSeparator != name.length()-1)
            {
                return name.substring(lastSeparator+1);
            }
            return "";
        }
    }
}
