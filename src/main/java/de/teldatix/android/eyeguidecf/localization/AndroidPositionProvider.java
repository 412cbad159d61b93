/*
 * Adapts the Android LocationManager to the PositionProvider contract. A listener must be assigned
 * before activation, because activation does nothing without one. Activation registers this object
 * for GPS updates, and for network updates when that provider exists. Each fix is then wrapped in
 * an AndroidPosition and handed to the listener. The listen flag records whether updates are
 * registered. It is cleared by deactivation, or when GPS is disabled while listening.
 */
package de.teldatix.android.eyeguidecf.localization;

import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

public final class AndroidPositionProvider implements PositionProvider,
    LocationListener {

    private Context context = null;
    private LocationManager manager = null;
    private PositionListener posListener = null;

    private boolean listen = false;

    private AndroidPositionProvider() {
    }

    public AndroidPositionProvider(final Context context) {
        this();
        this.context = context;
        manager = (LocationManager) context
            .getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public Position getPosition() {
        // Reads only the last known GPS fix, whether or not updates are active. With no fix the
        // wrapper holds null and reports zeros.
        return new AndroidPosition(
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    @Override
    public void assignPositionListener(final PositionListener posListener) {
        // Replacing a listener while updates run first unregisters from the manager. The new
        // listener therefore starts inactive and needs another activation call.
        if ((this.posListener != null) && isPositionListenerActive()) {
            deactivatePositionListener();
            this.posListener = null;
        }

        this.posListener = posListener;
    }

    @Override
    public synchronized void activatePositionListener() {
        if ((posListener != null) && !isPositionListenerActive()) {
            // Requests updates at most every 3600 ms, with no minimum distance between fixes.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3600l,
                0, this);

            // Network updates are added only on devices that offer that provider.
            if (manager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    3600l, 0, this);
            }

            listen = true;
        }
    }

    @Override
    public synchronized void deactivatePositionListener() {
        if ((posListener != null) && isPositionListenerActive()) {

            // Both registrations use this same listener object, so one removal stops GPS and
            // network updates together.
            manager.removeUpdates(this);

            listen = false;
        }
    }

    @Override
    public boolean isPositionListenerActive() {
        return listen;
    }

    @Override
    public synchronized void onLocationChanged(final android.location.Location location) {
        // Fixes that arrive while no listener is assigned are dropped.
        if (posListener != null) {
            posListener.positionReceived(new AndroidPosition(location));
        }
    }

    @Override
    public void onProviderDisabled(final String prov) {
        // Only GPS being disabled stops updates; loss of the network provider leaves them running.
        if (prov.equals(LocationManager.GPS_PROVIDER) && listen) {
            deactivatePositionListener();
        }
    }

    @Override
    public void onProviderEnabled(final String prov) {
    }

    @Override
    public void onStatusChanged(final String provider, final int status,
        final Bundle extras) {
    }

    @Override
    public synchronized boolean requiresManualActivation() {
        // True while GPS is switched off, meaning the user must enable it in the system settings.
        return !manager
            .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void showActivationUI() {
        final Intent intent = new Intent(
            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // A new task flag is needed when the stored context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
