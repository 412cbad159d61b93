package de.teldatix.android.eyeguidecf.content;

/**
 * Interface for all kinds of package manager which are responsible for handling some specific type of content
 */
public interface PackageManager {
    /**
     * to initialise the package manager
     *
     * @param observer which will be notified of the result
     * @throws Exception if observer is null
     */
    void initialize(PackageManagerObserver observer) throws Exception;

    /**
     * to check for update
     *
     * @param observer which will be notified of the result
     * @throws Exception if observer is null
     */
    void checkForUpdate(PackageManagerObserver observer) throws Exception;

    /**
     * to download and extract package to it appropriate target
     *
     * @param observer which will be notified of the result
     * @throws Exception if observer is null or IO exception occurred
     */
    void doUpdateContent(PackageManagerObserver observer) throws Exception;

    /**
     * returns the name of package manager
     *
     * @return the name of manager
     */

    String getName();
    /**
     * The name without a language suffix; it equals getName() when isLocaleDependent() is false.
     * It stays fixed when the device language changes, so it can build per-language keys such as
     * "db_de".
     */
    String getLocaleIndependentName();

    /**
     * used to get the initial package version
     *
     * @return initial version of managed extracted package
     */
    long getInitialVersion();

    /**
     * returns if version of downloaded package depends on locale
     *
     * @return true if version of downloaded package depends on locale
     */
    boolean isLocaleDependent();

    /**
     * returns the current version of the package that handled by this package manager
     *
     * @return version value
     */
    long getCurrentVersion();
}
