/*
 * A MapObject whose raw coordinates are the strings given at construction.
 */
package de.teldatix.android.eyeguidecf.data.graphics;

public class MapPolygon extends MapObject {

	protected String rawY = null;
	protected String rawX = null;
	
	private MapPolygon(int backColor, int borderColor, boolean primitive) {
		super(backColor, borderColor, primitive);
	}
	
	public MapPolygon(String rawX, String rawY, int backColor, int borderColor, boolean primitive) {
		this(backColor, borderColor, primitive);
		this.rawX = rawX;
		this.rawY = rawY;
	}
	
	/**
	 * Builds a rectangle from corners (x0,y0), (x0+width,y0), (x0+width,y0+height),
	 * (x0,y0+height): x0 10, y0 20, width 5, height 3 give x "10|15|15|10" and y "20|20|23|23".
	 */
	public MapPolygon(int x0, int y0, int width, int height, int backColor, int borderColor, boolean primitive) {
		
		this(
			Integer.toString(x0) + "|" + Integer.toString(x0 + width) + "|" + Integer.toString(x0 + width) + "|" + Integer.toString(x0),
			Integer.toString(y0) + "|" + Integer.toString(y0) + "|" + Integer.toString(y0 + height) + "|" + Integer.toString(y0 + height),
			backColor,
			borderColor,
			primitive
  		);
	}

	@Override
	protected String getRawYCoords() {
		return this.rawY;
	}

	@Override
	protected String getRawXCoords() {
		return this.rawX;
	}
	
}
