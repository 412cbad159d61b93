/*
 * Stores a geographic rectangle plus a rotation as five doubles indexed by GeoComponent, and
 * measures and tests points against it. The no-argument constructor fills every slot with 100000
 * and marks the bounds invalid; only the array constructor, given at least five values, marks them
 * valid, and setValue leaves the flag as is. One static instance can be registered for
 * isPointInGlobal.
 */
package de.teldatix.android.eyeguidecf.data.graphics;

import de.teldatix.android.eyeguidecf.util.MathUtils;

public final class GeoBounds {
	
	/**
	 * Each constant's number is its slot in values, so this order fixes the array layout.
	 */
	public enum GeoComponent {
	
		NORTH(0),
		EAST(1),
		SOUTH(2),
		WEST(3),
		ROTATION(4);
		
		private int v;
		
		GeoComponent(int index) {
			this.v = index;
		}
		
		public int v() {
			return this.v;
		}
		
	}

	private double[] values;
	private boolean valid;
	static private GeoBounds globalBounds = null;
	
	public GeoBounds() {
		this.values = new double[5];
		this.values[4] = 100000;
		this.values[3] = 100000;
		this.values[2] = 100000;
		this.values[1] = 100000;
		this.values[0] = 100000;
		this.valid = false;
	}
	
	public GeoBounds(double[] val) {
		this();
		if (val != null && val.length >= 5) {
			this.values[0] = val[0];
			this.values[1] = val[1];
			this.values[2] = val[2];
			this.values[3] = val[3];
			this.values[4] = val[4];
			this.valid = true;
		}
	}
	
	public boolean isValid() {
		return this.valid;
	}

	public double getValue(GeoComponent component) {
		return this.values[component.v()];
	}

	public void setValue(GeoComponent component, double value) {
		this.values[component.v()] = value;
	}
	
	public double north() {
		return getValue(GeoComponent.NORTH);
	}
	
	public double east() {
		return getValue(GeoComponent.EAST);
	}
	
	public double south() {
		return getValue(GeoComponent.SOUTH);
	}
	
	public double west() {
		return getValue(GeoComponent.WEST);
	}
	
	public double rotation() {
		return getValue(GeoComponent.ROTATION);
	}
	
	public double width() {
		// Measured along the north edge from east to west, in nautical miles.
		return MathUtils.calcWGS84Distance(north(), east(), north(), west(), MathUtils.WGS84DistUnits.NM);
	}
	
	public double height() {
		// Measured along the east edge from north to south.
		return MathUtils.calcWGS84Distance(north(), east(), south(), east(), MathUtils.WGS84DistUnits.NM);
	}
	
	public boolean isPointIn(double latitude, double longitude) {
		// The offset narrows the latitude range and widens the longitude range: with north 50.0
		// and south 49.0, latitudes 49.00001 to 49.99999 pass. Assumes south < north and west <
		// east.
		double offset = 1.0E-5;
		double top, bottom, left, right;
		top = north() - offset;
		bottom = south() + offset;
		left = west() - offset;
		right = east() + offset;
		return (Double.compare(latitude, top) <= 0
		     && Double.compare(latitude, bottom) >= 0
		     && Double.compare(longitude, left) >= 0
		     && Double.compare(longitude, right) <= 0);
	}
	
	public double centerLat() {
		return south() + (north() - south()) / 2;
	}
	
	public double centerLon() {
		return west() + (east() - west()) / 2;
	}
	
	public static void assignGlobalBounds(GeoBounds globalBounds) {
		GeoBounds.globalBounds = globalBounds;
	}
	
	public static boolean isPointInGlobal(double latitude, double longitude) {
		// False while no global bounds are assigned.
		return (globalBounds != null) ? globalBounds.isPointIn(latitude, longitude) : false;
	}
	
}
