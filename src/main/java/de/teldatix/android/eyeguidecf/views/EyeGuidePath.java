package de.teldatix.android.eyeguidecf.views;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * Extends the Path class by keeping the polygon coordinates as alternating
 * x and y values.
 * 
 * 
 */
public class EyeGuidePath extends Path {

	private Float[] polygonArray;
	private Float[] boundingBox;

	private String id;

	private String type;

	private ArrayList<Float> polygon;

	/**
	 * Constructor for the EyeGuidePath
	 */
	public EyeGuidePath() {
		polygon = new ArrayList<Float>();
	}

	/**
	 * The point list starts empty, so points from src are not in getPolygon.
	 */
	public EyeGuidePath(Path src) {
		super(src);
		polygon = new ArrayList<Float>();
	}

	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x, y);
		// Every moveTo and lineTo appends x then y, e.g. moveTo(1,2), lineTo(3,4) gives [1,2,3,4].
		polygon.add(x);
		polygon.add(y);
	}

	@Override
	public void lineTo(float x, float y) {
		super.lineTo(x, y);
		polygon.add(x);
		polygon.add(y);
	}

	@Override
	public void close() {
		super.close();
		// getPolygon returns null until close and then a snapshot. Points added afterwards appear
		// only after the next close.
		polygonArray = new Float[polygon.size()];
		polygon.toArray(polygonArray);
	}

	/**
	 * Returns the polygoncoordinates
	 * @return polygon
	 */
	public Float[] getPolygon() {
		return polygonArray;
	}

	/**
	 * Returns the boundingbox of the polygon
	 * @return boundingbox
	 */
	public Float[] getBoundingBox() {
		return boundingBox;
	}

	/**
	 * Set the boundingbox of the polygon
	 * @param bBox
	 */
	public void setBoundingBox(Float[] bBox) {
		// The box is stored as given and never computed from the points.
		boundingBox = bBox;
	}

	/**
	 * Set the id of the polygon
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the id of the polygon
	 * 
	 * @return id
	 */
	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
