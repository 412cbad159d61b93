/*
 * Adds updates from an ECC package server to a package manager. checkForUpdate and doUpdateContent
 * store the observer, then run an AsyncTask that talks to ECCPackManager off the main thread and
 * reports the result back on it. The version check compares the server's version with the stored
 * current version. The update downloads the zip into a fresh timestamp folder and passes it to
 * processDownloadedUpdate, which subclasses implement. Both tasks share the single observer field,
 * so a later call replaces the observer that an earlier task will report to.
 */
package de.teldatix.android.eyeguidecf.content;

import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.ECCPackManager;

import java.io.File;
import java.io.IOException;

public abstract class ECCPackBasedManager extends PackageManagerBase {

    private final String eccpackName;

    public ECCPackBasedManager(String independentName) {
        super(independentName);
        // The server-side name is the resource value followed by "_" and the manager's name, for
        // example ending in "_db" for a manager named "db".
        eccpackName = EyeGuideCFApp.i().getString(R.string.app_eccpack_name) + "_" + independentName;
    }

    @Override
    public final void checkForUpdate(PackageManagerObserver observer) throws Exception {

        if (observer == null) {
            throw new Exception("observer can't be null");
        }

        this.observer = observer;

        new VersionCheck().execute();
    }

    @Override
    public final void doUpdateContent(PackageManagerObserver observer) throws Exception {

        if (observer == null)
            throw new Exception("observer can't be null");

        File token, zipFile;

        this.observer = observer;

        token = new File(SDCard.INSTANCE.getLocaleIndependentUpdateDir(), CommonTools.getTimeStamp());

        // mkdir also returns false when the folder already exists, so a clash with an existing
        // timestamp folder fails here before anything is downloaded.
        if (token.mkdir() == false) {
            throw new IOException("Couldn't create requiered folder");
        }

        // The zip sits inside the token folder. processDownloadedUpdate unpacks beside it and
        // later deletes that parent folder as a whole.
        zipFile = new File(token, CommonTools.getTimeStamp() + ".zip");

        new UpdateDownload().execute(zipFile);
    }

    protected abstract void processDownloadedUpdate(File file, long version) throws Exception;

    /**
     * Returns null on success or the caught exception, so onPostExecute can tell the two apart.
     */
    private final class UpdateDownload extends AsyncTask<File, Integer, Object> {
        @Override
        protected Object doInBackground(File... file) {
            Object o = null;

            try {
                ECCPackManager.PackageInfo info = ECCPackManager.instance().getPackageInfo(eccpackName);
                ECCPackManager.instance().downloadPackage(info, file[0]);

                // A version string that is not a number throws here after the download, and the
                // update is reported as failed.
                processDownloadedUpdate(file[0], Long.parseLong(info.getVersion()));
            } catch (Exception ex) {
                o = ex;
            }

            return o;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result == null && observer != null) {
                observer.onUpdateFinished(self);
            } else if (result instanceof Exception && observer != null) {
                observer.onUpdateFailed(self, (Exception) result);
            }
        }
    }

    private final class VersionCheck extends AsyncTask<Object, Integer, Object> {

        @Override
        protected Object doInBackground(Object... args) {

            try {
                ECCPackManager.PackageInfo packageInfo = ECCPackManager.instance().getPackageInfo(eccpackName);
                long curVer = getCurrentVersion();
                long ver = Long.parseLong(packageInfo.getVersion());

                // Only a strictly newer version counts: server 13 against current 12 returns the
                // package info, while 12 against 12 returns null.
                if (ver <= curVer) {
                    packageInfo = null;
                }

                return packageInfo;
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result == null) {
                // no newer package available
                observer.onUpdateCheckFinished(self, -1L);
            } else if (result instanceof Exception && observer != null) {
                observer.onUpdateCheckFailed(self, (Exception) result);
            } else if (result instanceof ECCPackManager.PackageInfo && observer != null) {
                // Reports the size of the newer package; the -1 above signals that no newer
                // package exists.
                observer.onUpdateCheckFinished(self, ((ECCPackManager.PackageInfo)result).getPackageSize());
            }
        }
    }
}
