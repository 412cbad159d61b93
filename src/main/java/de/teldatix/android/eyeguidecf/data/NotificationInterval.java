/*
 * Offers reminder intervals as milliseconds, with display names held in a shared array that
 * getViewName indexes by ordinal; OFF carries zero.
 */
package de.teldatix.android.eyeguidecf.data;

public enum NotificationInterval {
	OFF(0),
	MINUTES_5(1000 * 60 * 5),
	MINUTES_10(1000 * 60 * 10),
	MINUTES_15(1000 * 60 * 15),
	MINUTES_30(1000 * 60 * 30),
	HOURS_1(1000 * 60 * 60),
	HOURS_2(1000 * 60 * 60 * 2);

	private final long interval;

	NotificationInterval(long notificationInterval) {
		this.interval = notificationInterval;
	}

	public long getIntervalInMillis() {
		return interval;
	}

	private static String[] viewNames = null;

	/**
	 * Returns an empty string until assignViewNames has run. The array must list names in
	 * declaration order with at least seven entries.
	 */
	public String getViewName() {
		return viewNames != null ? viewNames[ordinal()] : "";
	}

	public static String[] getViewNames() {
		return viewNames;
	}

	public static void assignViewNames(String[] viewNames) {
		NotificationInterval.viewNames = viewNames;
	}
}
