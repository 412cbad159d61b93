/*
 * Holds bounding-box and polygon float arrays; the constructor takes an element id.
 */
package de.teldatix.android.eyeguidecf.data.graphics;

public class Kartenelement {

	private float[] boundingBox;
	private float[] polygon;

	public Kartenelement (String kartenelementId) {
	}
	
}
