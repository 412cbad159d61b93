/*
 * Manages the picture set as a directory that is not split by language, using "pics" as name,
 * source prefix and target folder. doInitialize extracts the bundled pictures when the folder is
 * missing or the bundled version is newer than the stored one, then stores the bundled version.
 * Its update hooks are empty, so nothing is released or reopened around an update.
 */
package de.teldatix.android.eyeguidecf.content;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.eular2012.R;

import java.io.File;

public class PicsManager extends FileSystemECCManager {

    private static final String PREFIX = "pics";

    public PicsManager() {
        super(PREFIX,
                FSBindingType.FS_BINDIND_DIRECTORY,
                PREFIX, PREFIX);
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

        if (!new File(SDCard.INSTANCE.getLocaleIndependentDataDir(), PREFIX).exists() || forceExtract) {
            File target = SDCard.INSTANCE.getPicsDir();

            EyeGuideCFApp.i().extractRawSplitResource(target, PREFIX, 0);
            EyeGuideCFApp.i().putStringPref(getName(), Long.toString(getInitialVersion()));
        }
    }

    @Override
    public long getInitialVersion() {
        return Long.parseLong(EyeGuideCFApp.i().getString(R.string.app_initial_pics_ver));
    }

    @Override
    public boolean isLocaleDependent() {
        return false;
    }
}
