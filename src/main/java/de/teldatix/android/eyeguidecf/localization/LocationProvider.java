/*
 * Provider contract for Location fixes: callers assign a listener, then activate or deactivate
 * delivery, and can query the current location.
 */
package de.teldatix.android.eyeguidecf.localization;

public interface LocationProvider {
    Location getLocation();

    void deactivateLocationListener();

    void activateLocationListener();

    boolean isLocationListenerActive();

    void assignLocationListener(LocationListener listener);

    public interface LocationListener {
        boolean locationReceived(Location location);
    }

}
