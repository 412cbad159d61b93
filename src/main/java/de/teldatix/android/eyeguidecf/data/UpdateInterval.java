/*
 * Offers update intervals in milliseconds, decides whether an update is due, and holds display
 * names indexed by ordinal.
 */
package de.teldatix.android.eyeguidecf.data;

import java.util.Date;

public enum UpdateInterval {
	NEVER(Long.MAX_VALUE),
	ON_START(0),
	DAILY(1000 * 60 * 60 * 24);

	private final long interval;

	UpdateInterval(long updateInterval) {
		this.interval = updateInterval;
	}

	public long getIntervalInMillis() {
		return interval;
	}

	public boolean isDue(long lastUpdate) {
		long now = new Date().getTime();
		// DAILY is due 25 hours later, since 90,000,000 exceeds 86,400,000. ON_START is due after
		// any elapsed millisecond. NEVER stays false for any lastUpdate not after now.
		return now - lastUpdate > getIntervalInMillis();
	}

	private static String[] viewNames = null;

	public String getViewName() {
		// Needs three names in declaration order; until then the result is empty.
		return viewNames != null ? viewNames[ordinal()] : "";
	}

	public static String[] getViewNames() {
		return viewNames;
	}

	public static void assignViewNames(String[] viewNames) {
		UpdateInterval.viewNames = viewNames;
	}
}
