/*
 * Position entered by hand. It keeps the given latitude, longitude and altitude, and stamps its
 * receive time with the current clock when constructed.
 */
package de.teldatix.android.eyeguidecf.localization;

import java.util.Date;

public final class ManualPosition implements Position {

    private double alt;
    private double lon;
    private double lat;
    private long tm;

    private ManualPosition() {
        super();
        alt = 0.0;
        lon = 0.0;
        lat = 0.0;
        tm = 0l;
    }

    public ManualPosition(final double lat, final double lon, final double alt) {
        this();
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
        // Milliseconds since the epoch at construction.
        tm = (new Date()).getTime();
    }

    @Override
    public double getAlt() {
        return alt;
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLong() {
        return lon;
    }

    @Override
    public int getPrecision() {
        // Fixed at 20 for every manual position, whatever coordinates were given.
        return 20;
    }

    @Override
    public long getReceiveTime() {
        return tm;
    }

}
