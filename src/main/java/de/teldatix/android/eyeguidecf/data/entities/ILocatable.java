package de.teldatix.android.eyeguidecf.data.entities;

import java.util.List;

/**
 * May return an empty list, as Product does.
 */
public interface ILocatable {
	/**
	 * Returns the physical locations of an object (company, product or talk).
	 * 
	 * @return list of stands
	 */
	public List<Stand> getLocations();
}
