/*
 * Callbacks through which a package manager reports the outcome of initialization, update checks
 * and updates, passing itself as the first argument. A successful check carries the package size,
 * or -1 when nothing newer exists.
 */
package de.teldatix.android.eyeguidecf.content;

/**
 * observer interface for package managers
 */
public interface PackageManagerObserver {
    void onUpdateFailed(PackageManager packageManager, Exception ex);

    void onUpdateFinished(PackageManager packageManager);

    void onInitializationFailed(PackageManager packageManager, Exception ex);

    void onInitializationFinished(PackageManager packageManager);

    void onUpdateCheckFailed(PackageManager packageManager, Exception ex);

    void onUpdateCheckFinished(PackageManager packageManager, long size);

    void onProgress(PackageManager packageManager, int progress);
}
