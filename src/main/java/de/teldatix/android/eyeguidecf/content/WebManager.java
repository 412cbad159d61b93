/*
 * Manages the web content as a directory named ".web", placed in a per-language folder because
 * isLocaleDependent returns true. doInitialize unpacks the bundled web zip into the data directory
 * when the home HTML file is missing or the bundled version is newer than the stored one. It then
 * stores the bundled version under the language-specific name. Its update hooks are empty.
 */
package de.teldatix.android.eyeguidecf.content;

import de.teldatix.android.eyeguidecf.CommonValues;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.eular2012.R;

import java.io.File;

public final class WebManager extends FileSystemECCManager {

    private static final String WEB_PRAFIX = "web";

    public WebManager() {

        super(
            WEB_PRAFIX,
            FSBindingType.FS_BINDIND_DIRECTORY,
            WEB_PRAFIX,
            ".web");
    }

    @Override
    protected void prepareForUpdate() { }

    @Override
    protected void finishUpdate() { }

    @Override
    protected void onUpdatePartFinished(File targetPart, long version) throws Exception { }

    @Override
    protected void doInitialize() throws Exception {
        boolean forceExtract = getInitialVersion() > getCurrentVersion();

        if (!SDCard.INSTANCE.fileExists(CommonValues.FILE_HTML_HOME) || forceExtract) {

            EyeGuideCFApp.i().unzipRawResourceToDataDir(R.raw.web, false);

            String name = getName();

            // Stores the resource string without parsing it. getInitialVersion has already parsed
            // the same string earlier in this method, so it is numeric by the time it is stored
            // here.
            EyeGuideCFApp.i().putStringPref(name, EyeGuideCFApp.i().getString(R.string.app_initial_web_ver));
        }
    }

    @Override
    public long getInitialVersion() {
        return Long.parseLong(EyeGuideCFApp.i().getString(R.string.app_initial_web_ver));
    }

    @Override
    public boolean isLocaleDependent() {
        return true;
    }
}
