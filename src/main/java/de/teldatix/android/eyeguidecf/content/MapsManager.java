package de.teldatix.android.eyeguidecf.content;

import java.io.File;

/**
 * The caller supplies name, binding type, source prefix and target name, with nothing fixed here.
 */
public class MapsManager extends FileSystemECCManager {

    /**
     * Arguments pass unchanged to FileSystemECCManager, which uses them to pick and place update
     * entries.
     */
    public MapsManager(
            String independentName,
            FSBindingType bindingType,
            String sourceECCPrafix,
            String targetFSName){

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
