/*
 * Read-only fix: latitude, longitude, altitude, precision and receiving time.
 */
package de.teldatix.android.eyeguidecf.localization;

public interface Location {
    double getLat();

    double getLong();

    double getAlt();

    int getPrecision();

    long getReceivingTime();
}
