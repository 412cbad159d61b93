/*
 * Turns MapObjects with raw coordinate strings into one flat float array that every object indexes
 * into, then transforms and queries it. generate lays out each object's x/y pairs, four
 * bounding-box values and two center values, appends the map bounds as the last four values, and
 * tells each object its offsets through assignMapData. translate and scale run an Android Matrix
 * over the array in place, so later reads of bounds, centers and paths see transformed
 * coordinates. With GeoBounds assigned, the project methods convert between latitude/longitude and
 * map coordinates.
 */
package de.teldatix.android.eyeguidecf.data.graphics;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import de.teldatix.android.eyeguidecf.util.MathUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public final class Map {

	private float[] points;	// points in map space
	/**
	 * Map bounds from generate (left, top, right, bottom), untouched by later matrix transforms.
	 */
	private float[] originalBounds;
	private Vector<MapObject> mapObjects;
	private Matrix matrix;		// geometric transformation
	private final ObjectComparator objectComparator = new ObjectComparator();
	GeoBounds geoBounds;
	
	public Map() {
		this.points = null;
		this.originalBounds = null;
		this.mapObjects = null;
		this.matrix = new Matrix();
		this.geoBounds = null;
	}
	
	protected float[] getPoints() {
		return points;
	}
	
	public void generate(List<MapObject> objects) {
		generate(objects, 0, 0);
	}
	
	/**
	 * Coordinate values may be separated by '|' or ','; each object needs non-null strings, and a
	 * non-float token throws NumberFormatException. Objects whose x and y counts differ are
	 * skipped and not kept. A null list leaves the map unchanged.
	 */
	public void generate(List<MapObject> objects, float width, float height) {
		if (objects != null) {
			this.mapObjects = new Vector<MapObject>();
			RectF cbound = new RectF(); // current bounds
			RectF bounds = new RectF();
			Vector<Float> tpoints = new Vector<Float>();
			
			for (int i = 0; i < objects.size(); ++i) {
				MapObject cObject = objects.get(i);
				String[] curX = cObject.getRawXCoords().replace('|', ',').split(",");
				String[] curY = cObject.getRawYCoords().replace('|', ',').split(",");
				
				if (curX.length == curY.length) {
					// initial map bounds: given size or first point of the first object
					if (i == 0) {
						// Nonzero width and height start the bounds at (0,0,width,height),
						// otherwise at the first point; this runs only if object 0 passes the
						// count check, else bounds start at zero.
						if (Float.compare(0, width) != 0 && Float.compare(0, height) != 0) {
							bounds.top = bounds.left = 0;
							bounds.right = width;
							bounds.bottom = height;
						} else {
							bounds.left = bounds.right = Float.parseFloat(curX[0]);
							bounds.top = bounds.bottom = Float.parseFloat(curY[0]);
						}
					}
					
					for (int f = 0; f < curX.length; ++f) {
						float cX = Float.parseFloat(curX[f]);
						float cY = Float.parseFloat(curY[f]);
						
						if (f == 0) {
							cbound.left = cbound.right = cX;
							cbound.top = cbound.bottom = cY;
						} else {
							cbound.top = MathUtils.minFloat(cY, cbound.top);
							cbound.bottom = MathUtils.maxFloat(cY, cbound.bottom);
							cbound.left = MathUtils.minFloat(cX, cbound.left);
							cbound.right = MathUtils.maxFloat(cX, cbound.right);
						}
						
						bounds.top = MathUtils.minFloat(cY, bounds.top);
						bounds.bottom = MathUtils.maxFloat(cY, bounds.bottom);
						bounds.left = MathUtils.minFloat(cX, bounds.left);
						bounds.right = MathUtils.maxFloat(cX, bounds.right);
						
						tpoints.add(cX);
						tpoints.add(cY);
						
						// after the last point: object bounding box and placeholder for its center
						if (f == curX.length - 1) {
							tpoints.add(new Float(cbound.left));
							tpoints.add(new Float(cbound.top));
							tpoints.add(new Float(cbound.right));
							tpoints.add(new Float(cbound.bottom));
							tpoints.add(new Float(0));
							tpoints.add(new Float(0));
						}
					}
					
					// Start index is the current size minus this object's coordinates and six
					// trailing values: a first object of 3 points leaves 12 values, giving index
					// 12 - 6 - 6 = 0, length 6; a following 4-point object starts at 26 - 8 - 6 =
					// 12.
					cObject.assignMapData(this, tpoints.size() - (curX.length + curY.length) - 6, curX.length + curY.length);
					this.mapObjects.add(cObject);
				}
			}

			this.originalBounds = new float[] {bounds.left, bounds.top, bounds.right, bounds.bottom};			
			
			// append bounds to list of points
			tpoints.add(new Float(bounds.left));
			tpoints.add(new Float(bounds.top));
			tpoints.add(new Float(bounds.right));
			tpoints.add(new Float(bounds.bottom));
			
			this.points = new float[tpoints.size()];
			for (int i = 0; i < this.points.length; ++i)
				this.points[i] = tpoints.elementAt(i);
			
			// compute center points of all objects
			for (int i = 0; i < this.mapObjects.size(); ++i) {
				MapObject cMObject = this.mapObjects.elementAt(i);
				
				// Centroids need the finished array, so they fill the reserved center slots in a
				// second pass.
				float[] t = MathUtils.getPolygonCentroid(this.points, cMObject.mapPointsLength, cMObject.mapPointsIndex);
				
				this.points[cMObject.centerIndex] = t[0];
				this.points[cMObject.centerIndex + 1] = t[1];
			}
		}
	}
	
	/**
	 * Replaces the stored matrix and maps every value pair in points in place, boxes, centers and
	 * map bounds included; repeated calls compound, and mapPoint later uses this matrix.
	 */
	public void translate(android.graphics.Matrix matrix) {
		this.matrix = matrix;
		this.matrix.mapPoints(this.points);
	}
	
	/**
	 * Same effect as translate.
	 */
	public void scale(android.graphics.Matrix matrix) {
		this.matrix = matrix;
		this.matrix.mapPoints(this.points);
	}
	
	public void mapPoint(float[] point) {
		this.matrix.mapPoints(point);
	}
	
	public RectF getBounds() {
		return this.points != null ?
			new RectF(
				this.points[this.points.length - 4],
				this.points[this.points.length - 3],
				this.points[this.points.length - 2],
				this.points[this.points.length - 1]) 
			: null;
	}
	
	public PointF getTopLeft() {
		return this.points != null ? new PointF(this.points[this.points.length - 4], this.points[this.points.length - 3]) : null;
	}
	
	public PointF getBottomRight() {
		return this.points != null ? new PointF(this.points[this.points.length - 2], this.points[this.points.length - 1]) : null;
	}
	
	public RectF getOriginalBounds() {
		return this.originalBounds != null 
			? new RectF(this.originalBounds[0], this.originalBounds[1], this.originalBounds[2], this.originalBounds[3]) 
			: null;
	}
	
	/**
	 * abs keeps the size positive if a matrix swapped the corners.
	 */
	public float getWidth() {
		return this.points == null ? 0 : Math.abs(this.points[this.points.length - 2] - this.points[this.points.length - 4]);
	}
	
	public float getHeight() {
		return this.points == null ? 0 : Math.abs(this.points[this.points.length - 1] - this.points[this.points.length - 3]);
	}
	
	public MapObject findObjectByPoint(float[] point) {
		List<MapObject> objects = new ArrayList<MapObject>();
		
		return !objects.isEmpty() ? objects.get(0) : null;
	}
	
	private MapObject refineObjectSearch(final float[] point, List<MapObject> objects) {
		for (MapObject mapObject : objects) {
		}
		
		return null;
	}
	
	public MapObject getMapObject(int position) {
		return (this.mapObjects != null && position >= 0 && position < this.mapObjects.size()) 
			? this.mapObjects.elementAt(position) : null;
	}
	
	/**
	 * Checks ids from both ends toward the middle: with 3 objects it checks 0 and 2, stops at i =
	 * f = 1, then checks 1; with 4 it checks 0,3 and 1,2, then rechecks 2.
	 */
	public MapObject findMapObject(int ID) {
		if (mapObjects != null && !mapObjects.isEmpty()) {
			int i = 0, f = mapObjects.size() - 1;
			MapObject n, p;
			
			// search from both ends towards the middle
			for ( ; i < f; ++i, --f) {
				n = mapObjects.elementAt(i);
				p = mapObjects.elementAt(f);
				if (n.getId() == ID) return n;
				if (p.getId() == ID) return p;				
			}
			
			n = mapObjects.elementAt(i);
			if (n != null && n.getId() == ID) return n;
		}
		
		return null;
	}
	
	public int getMapObjectsCount() {
		// -1 means generate has not built the list, unlike 0 for an empty one.
		return this.mapObjects == null ? - 1 : this.mapObjects.size();
	}
	
	public void assignGeographicBounds(GeoBounds geoBounds) {
		this.geoBounds = geoBounds;
	}
	
	private final class ObjectComparator implements Comparator {
		
		@Override
		public int compare(Object left, Object right) 
		{			
			return (left instanceof MapObject && right instanceof MapObject) 
				? MathUtils.comparePoints(points, ((MapObject)left).mapBBoxIndex, points, ((MapObject)right).mapBBoxIndex) 
				: 0;
		}
		
	}
	
	public boolean hasGeoBoundary() {
		return this.geoBounds != null && this.geoBounds.isValid();
	}
	
	public GeoBounds getGeoBounds() {
		return this.geoBounds;
	}

	/**
	 * Converts within the map's current width and height, then shifts by its top-left; needs
	 * points filled. Returns false and leaves mappoint unchanged without valid geo bounds.
	 */
	public boolean projectGeoPoint(double latitude, double longitude, float[] mappoint) {
		boolean projected = hasGeoBoundary();
		
		if (projected) {
			MathUtils.convertGeoToRasterPoint(latitude, longitude, mappoint, getWidth(), getHeight(), this.geoBounds);
			PointF p = getTopLeft();
			mappoint[0] += p.x;
			mappoint[1] += p.y;
		}
			
		return projected;
	}
	
	/**
	 * Inverse of projectGeoPoint: the top-left offset is removed before converting back into
	 * geopoint.
	 */
	public boolean projectRasterPoint(float x, float y, double[] geopoint) {
		boolean projected = hasGeoBoundary();
		
		if (projected) {
			PointF p = getTopLeft();
			MathUtils.convertRasterToGeoPoint(x - p.x, y - p.y, geopoint, getWidth(), getHeight(), this.geoBounds);
		}
		
		return projected;
	}
		
}
