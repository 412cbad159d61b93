/*
 * Read-only position fix: coordinates, altitude, precision and receive time.
 */
package de.teldatix.android.eyeguidecf.localization;

public interface Position {


        double getLat();

        double getLong();

        double getAlt();

        int getPrecision();

        long getReceiveTime();


}
