/*
 * Base type for shapes on a Map: subclasses supply raw coordinate strings, and after Map.generate
 * calls assignMapData the object reads its points, bounding box and center straight from the map's
 * shared array. Reads hit the live array, so they reflect any matrix the map has applied;
 * getPoints returns a copy, while getPath refills one Path owned by the object. The bounding box
 * and center methods need assignMapData to have run first.
 */
package de.teldatix.android.eyeguidecf.data.graphics;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import de.teldatix.android.eyeguidecf.util.MathUtils;

public abstract class MapObject {

	protected int mapPointsIndex = 0;	// index into point list
	protected int mapPointsLength = 0;	// number of values in points array
	protected int mapBBoxIndex = 0;		// index to bounding box (4 floats)
	protected int centerIndex = 0;		// index to center (2 floats)
	
	protected Map map = null;
	protected int id = 0;
	protected String text = null;
	protected RectF textBounds = null;
	protected boolean primitive = true;
	protected int backColor;
	protected int borderColor;
	protected final Path path = new Path();
	
	private MapObject() { }
	
	public MapObject(int backColor, int borderColor, boolean primitive) {
		this();
		this.backColor = backColor;
		this.borderColor = borderColor;
		this.primitive = primitive;
	}

	/**
	 * Layout is points, then four box values, then two center values, so both indexes follow from
	 * start and length: start 12 and length 8 give box 20 and center 24.
	 */
	protected void assignMapData(Map mapData, int pointsIndex, int pointsLength) {
		this.map = mapData;
		this.mapPointsIndex = pointsIndex;
		this.mapPointsLength = pointsLength;
		this.mapBBoxIndex = pointsIndex + pointsLength;
		this.centerIndex = this.mapBBoxIndex + 4;		
	}
		
	
	
	public float[] getPoints() {
		if (this.map != null && mapPointsLength != 0) {
			
			float[] r = new float[mapPointsLength];
			
			for (int i = 0; i < mapPointsLength; ++i)
				r[i] = this.map.getPoints()[mapPointsIndex + i];
			
			return r;
		}
		
		return null;
	}
		
	public RectF getBoundingBox() {
		return new RectF(
			this.map.getPoints()[mapBBoxIndex],
			this.map.getPoints()[mapBBoxIndex + 1],
			this.map.getPoints()[mapBBoxIndex + 2],
			this.map.getPoints()[mapBBoxIndex + 3]
		);
	}
	
	public void getBoundingBox(float[] out) {
		out[0] = this.map.getPoints()[mapBBoxIndex];
		out[1] = this.map.getPoints()[mapBBoxIndex + 1];
		out[2] = this.map.getPoints()[mapBBoxIndex + 2];
		out[3] = this.map.getPoints()[mapBBoxIndex + 3];
	}
	
	public android.graphics.PointF getCenter() {
		return new PointF(this.map.getPoints()[centerIndex], this.map.getPoints()[centerIndex + 1]);
	}
	
	public float getBoundingWidth() {
		return MathUtils.getRectWidth(this.map.getPoints(), mapBBoxIndex);
	}
	
	public float getBoundingHeight() {
		return MathUtils.getRectHeight(this.map.getPoints(), mapBBoxIndex);
	}
	
	public int getBackColor() {
		return backColor;
	}
	
	public int getBorderColor() {
		return borderColor;
	}
	
	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getText() {
		return this.text;
	}
	
	/**
	 * Clears cached text bounds, so computeTextBounds must run again before getTextBounds is
	 * meaningful.
	 */
	public void setText(String text) {
		this.text = text;
		this.textBounds = null;
	}
	
	/**
	 * Bounds are relative to the text origin: width from measureText, height from the font's
	 * bottom metric, top and left zero.
	 */
	public RectF computeTextBounds(Paint paint) {
		if (this.text == null)
			return null;
		this.textBounds = new RectF();
		this.textBounds.top = this.textBounds.left = 0;
		this.textBounds.right = paint.measureText(this.text);
		this.textBounds.bottom = paint.getFontMetrics().bottom;
		return this.textBounds;
	}
	
	public RectF getTextBounds() {
		return this.textBounds;
	}
	
	public boolean isPrimitive() {
		return primitive;
	}

	/**
	 * The same Path instance is rewound and returned each call, so a held reference changes on the
	 * next call; null before map data is assigned.
	 */
	public Path getPath() {
		path.rewind();
		
		if (this.map != null && mapPointsLength != 0) {
			float[] pt = this.map.getPoints();
			
	        path.moveTo(pt[mapPointsIndex], pt[mapPointsIndex + 1]); // used for first point
	        
	        // Steps by 2 because points alternate x and y.
	        for (int i = 2; i < mapPointsLength; i += 2)
	        	this.path.lineTo(pt[mapPointsIndex + i], pt[mapPointsIndex + i + 1]);
	        
	        path.close();
	        
	        return path;
		}
		
		return null;
	}
	
	/**
	 * Reads the raw strings without a Map; null strings or mismatched counts give an empty RectF.
	 */
	public RectF computeRawBounds() {
		String xr = getRawXCoords();
		String yr = getRawYCoords();
		
		RectF r = new RectF();
		
		if (xr != null && yr != null) {
			String[] x = xr.replace('|', ',').split(",");
			String[] y = yr.replace('|', ',').split(",");
			
			if (x.length == y.length) {
				r.left = r.right = Float.parseFloat(x[0]);
				r.top = r.bottom = Float.parseFloat(y[0]);
						
				for (int i = 1; i < x.length; ++i) {
					float cx = Float.parseFloat(x[i]);
					float cy = Float.parseFloat(y[i]);
					
					r.left = MathUtils.minFloat(r.left, cx);
					r.right = MathUtils.maxFloat(r.right, cx);
					r.top = MathUtils.minFloat(r.top, cy);
					r.bottom = MathUtils.maxFloat(r.bottom, cy);
				}
			}
		}
		
		return r;
	}
	
	protected abstract String getRawXCoords();
	protected abstract String getRawYCoords();
	
}
