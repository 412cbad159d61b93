/*
 * Wraps an Android location fix as a Position. Every getter falls back to zero when the wrapped
 * location is null, which is what the provider passes in when the location manager has no last
 * known fix.
 */
package de.teldatix.android.eyeguidecf.localization;

public final class AndroidPosition implements Position {
    private android.location.Location loc;

    private AndroidPosition() {
        loc = null;
    }

    protected AndroidPosition(android.location.Location location) {
        loc = location;
    }

    @Override
    public double getAlt() {
        if (loc != null) {
            return loc.getAltitude();
        }
        return 0.0;
    }

    @Override
    public double getLat() {
        if (loc != null) {
            return loc.getLatitude();
        }
        return 0.0;
    }

    @Override
    public double getLong() {
        if (loc != null) {
            return loc.getLongitude();
        }
        return 0.0;
    }

    @Override
    public int getPrecision() {
        if (loc != null) {
            // The float accuracy is rounded half up to an int, so 12.5 becomes 13.
            return Math.round(loc.getAccuracy());
        }
        return 0;
    }

    @Override
    public long getReceiveTime() {
        if (loc != null) {
            return loc.getTime();
        }
        return 0l;
    }
}
