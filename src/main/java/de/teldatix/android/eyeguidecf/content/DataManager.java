/*
 * Passes its name, binding type, source prefix and target name straight to FileSystemECCManager
 * and adds no behavior of its own. Every overridden hook, including getInitialVersion and
 * isLocaleDependent, throws UnsupportedOperationException. Because getName calls
 * isLocaleDependent, even reading the current version through this class ends in that exception.
 */
package de.teldatix.android.eyeguidecf.content;

import java.io.File;

public class DataManager extends FileSystemECCManager {

    public DataManager(
            String independentName,
            FSBindingType bindingType,
            String sourceECCPrafix,
            String targetFSName) {

        super(
            independentName,
            bindingType,
            sourceECCPrafix,
            targetFSName);
    }

    @Override
    protected void prepareForUpdate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void finishUpdate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void onUpdatePartFinished(File targetPart, long version) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void doInitialize() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public long getInitialVersion() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isLocaleDependent() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
