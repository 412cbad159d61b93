/*
 * Applies a downloaded zip package to the file system. processDownloadedUpdate calls
 * prepareForUpdate and unpacks the zip into a "data" folder beside it. It then copies each
 * top-level entry whose type fits the binding type and whose name starts with the source prefix to
 * the target name under the data directory. Next, onUpdatePartFinished acts on the copy and the
 * package version is recorded as a preference. The temporary folder is removed and finishUpdate
 * runs even when one of these steps fails. isLocaleDependent decides whether the target sits in a
 * per-language subfolder.
 */
package de.teldatix.android.eyeguidecf.content;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public abstract class FileSystemECCManager extends ECCPackBasedManager {

    /**
     * Whether the package supplies one file or a whole directory for the target.
     */
    protected enum FSBindingType {
        FS_BINDIND_SINGLE_FILE,
        FS_BINDIND_DIRECTORY
    }

    private final String sourceECCPrafix;
    private final String targetFSName;
    private final FSBindingType bindingType;

    public FileSystemECCManager(String independentName,
                                FSBindingType bindingType,
                                String sourceECCPrafix,
                                String targetFSName) {

        super(independentName);

        this.sourceECCPrafix = sourceECCPrafix;
        this.targetFSName = targetFSName;
        this.bindingType = bindingType;
    }

    private boolean isSuitableDownloadFile(File file) {

        // For example, with a single-file binding and prefix "eyec", a file named "eyec_db.db"
        // qualifies but a directory of that name does not.
        return ((file.isDirectory() && bindingType == FSBindingType.FS_BINDIND_DIRECTORY) ||
                (file.isFile() && bindingType == FSBindingType.FS_BINDIND_SINGLE_FILE)) &&
                file.getName().startsWith(sourceECCPrafix);
    }

    @Override
    protected final void processDownloadedUpdate(File file, long version) throws Exception {

        File dataDir, updateToken;
        File[] files;

        // This is called before the try, so if it throws, finishUpdate does not run and the
        // temporary files are left in place.
        prepareForUpdate();

        try {
            updateToken = new File(file.getParentFile(), "data");

            if (updateToken.mkdir() == false) {
                throw new IOException("Couldn't create requiered directory");
            }

            // The zip's parent is the timestamp folder created by doUpdateContent, so the unpacked
            // files land next to the zip.
            SDCard.INSTANCE.unzipResource(file, updateToken);

            dataDir = SDCard.INSTANCE.getLocaleIndependentDataDir();
            files = updateToken.listFiles();
            String localeName = null;

            for (int i = 0; i < files.length; ++i) {

                if (isSuitableDownloadFile(files[i])) {

                    File _dataDir, targetFS;

                    if (isLocaleDependent()) {
                        // Only the language is used, so "de" covers every German region and the
                        // target becomes the data directory, then "de", then the target name.
                        localeName = Locale.getDefault().getLanguage();
                        _dataDir = new File(dataDir, localeName);

                        if (_dataDir.exists() == false && _dataDir.mkdirs() == false)
                            throw new IOException("Couldn't create requiered directory");
                    } else {
                        _dataDir = dataDir;
                    }

                    targetFS = new File(_dataDir, targetFSName);

                    if (bindingType == FSBindingType.FS_BINDIND_DIRECTORY) {
                        if (targetFS.exists() == false && targetFS.mkdirs() == false)
                            throw new IOException("Couldn't create requiered directory");

                        SDCard.INSTANCE.copyDirectory(files[i], targetFS);
                    } else if (bindingType == FSBindingType.FS_BINDIND_SINGLE_FILE) {
                        SDCard.INSTANCE.copyFile(files[i], targetFS);
                    }

                    onUpdatePartFinished(targetFS, version);

                    if (localeName != null) {
                        // The key joins name and language, for example "db_de", which matches what
                        // getName returns in the same locale, so getCurrentVersion reads this
                        // value back.
                        EyeGuideCFApp.i().putStringPref(getLocaleIndependentName() + "_" + localeName, Long.toString(version));
                    } else {
                        EyeGuideCFApp.i().putStringPref(getLocaleIndependentName(), Long.toString(version));
                    }

                }
            }
        } finally {
            // Deletes the whole timestamp folder, including the zip and the unpacked data.
            SDCard.INSTANCE.cleanRecursive(file.getParentFile());

            // Runs also when a step above threw, so the subclass gets back what prepareForUpdate
            // released; the exception still reports the update as failed.
            finishUpdate();
        }
    }

    protected abstract void onUpdatePartFinished(File targetPart, long version) throws Exception;

    protected abstract void prepareForUpdate();

    protected abstract void finishUpdate();
}
