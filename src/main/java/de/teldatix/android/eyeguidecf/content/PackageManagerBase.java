/*
 * Holds the name and stored version that every package manager shares, and runs initialization in
 * the background. initialize stores the observer and starts InitTask, which calls doInitialize off
 * the main thread and reports success or failure to the observer. Versions are read from a string
 * preference keyed by getName, which adds the device language for locale-dependent managers.
 */
package de.teldatix.android.eyeguidecf.content;

import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.util.Locale;

public abstract class PackageManagerBase implements PackageManager {

    private final String packageName;

    /**
     * Lets the inner tasks pass the manager itself to observer callbacks.
     */
    protected final PackageManager self = this;
    protected PackageManagerObserver observer;

    public PackageManagerBase(String independentName) {
        packageName = independentName;
    }

    @Override
    public final void initialize(PackageManagerObserver observer) throws Exception {

        if (observer == null)
            throw new Exception("observer can't be null");

        this.observer = observer;

        new InitTask().execute((Object[]) null);
    }

    @Override
    public final long getCurrentVersion() {
        String v = EyeGuideCFApp.i().getStringPref(getName());
        // A missing preference counts as version 0, so any positive initial version triggers
        // extraction in subclasses that compare the two.
        return v == null ? 0 : Long.parseLong(v);
    }

    @Override
    public final String getName() {
        // For example, "web" becomes "web_en" under an English locale, so each language keeps its
        // own version.
        return isLocaleDependent() ?
                packageName + "_" + Locale.getDefault().getLanguage() :
                        packageName;
    }

    @Override
    public final String getLocaleIndependentName() {
        return packageName;
    }

    protected abstract void doInitialize() throws Exception;

    private final class InitTask extends AsyncTask<Object, Object, Object> {

        public InitTask(){

        }

        @Override
        protected Object doInBackground(Object... params) {
            Exception ex = null;

            try {
                doInitialize();
            } catch (Exception e) {
                ex = e;
            }

            // null means doInitialize completed without an exception.
            return ex;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o == null || o instanceof Exception == false) {
                observer.onInitializationFinished(self);
            } else {
                observer.onInitializationFailed(self, (Exception)o);
            }
        }
    }
}
