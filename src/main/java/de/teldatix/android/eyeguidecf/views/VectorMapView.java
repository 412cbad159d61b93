/*
 * Renders a Map by filling and outlining each MapObject's path, along with optional polygon and
 * polyline primitive paths, and labels objects whose text fits inside them. It also provides
 * location, direction and nearest-hall overlays that subclasses can draw. No cumulative view
 * transform is kept: each zoom, move or centre call loads one incremental step into transMatrix.
 * applyTransformation then applies that step to the primitives, passes it to map.scale and maps
 * locPoint, so drawing uses the stored coordinates as they are. Zoom steps are a factor of 2 about
 * the view centre and are tracked in currentZoomLevel. assignMap must run first, since it fits the
 * map to the view and starts at FARTHEST.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import de.teldatix.android.eyeguidecf.data.graphics.Map;
import de.teldatix.android.eyeguidecf.data.graphics.MapObject;
import de.teldatix.android.eyeguidecf.localization.GlobalPositionManager;
import de.teldatix.android.eyeguidecf.localization.Position;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.MathUtils;

/**
 * this class implements the VectorMapView, a view that is capable of simple rendering
 * of map data from:
 * <ul>
 * <li>polygons</li>
 * <li>lines</li>
 * <li>map object paths</li>
 * </ul>
 */
public class VectorMapView extends MapView {

	/**
	 * Holds only the latest single step; every setScale or setTranslate replaces it rather than
	 * concatenating.
	 */
	private final Matrix transMatrix;
	private Path polygonPrimitives, polylinePrimitives;
	private final Paint fillPaint, strokePaint, textPaint, redPaint, locFillPaint, locOutlinePaint, infoTitlePaint;
	private final WindowManager windowManager;

	/**
	 * creates an instance of class VectorMapView.
	 *
	 * @param context a valid context of the application that will display the VectorMapView
	 * @param attrs attribute set
	 */
	public VectorMapView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		this.transMatrix = new Matrix();

		this.polygonPrimitives = null;
		this.polylinePrimitives = null;

		this.fillPaint = CommonTools.createPaint(Style.FILL, true, Color.GRAY);
		this.strokePaint = CommonTools.createPaint(Style.STROKE, true, Color.BLACK);
		this.textPaint = CommonTools.createPaint(Style.FILL, true, Color.BLACK);
		this.redPaint = CommonTools.createPaint(Style.FILL, true, Color.RED);
		this.locFillPaint = CommonTools.createPaint(Style.FILL, true, 0x80FF9B55);
		this.locOutlinePaint = CommonTools.createPaint(Style.STROKE, true, 0xFFD75500);
		this.locOutlinePaint.setStrokeWidth(2f);
		this.infoTitlePaint = CommonTools.createPaint(Style.FILL, true, 0x80808080);

		this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void assignMap(Map map) {
		this.map = map;

		DisplayMetrics metrics = new DisplayMetrics();

		this.windowManager.getDefaultDisplay().getMetrics(metrics);
		// Before layout the view reports 0 width and height, so the display size stands in for
		// fitting.
		int w = this.getWidth();
		if( w == 0) {
			w = metrics.widthPixels;
		}
		int h = this.getHeight();
		if( h == 0) {
			h = metrics.heightPixels;
		}
		// The map is scaled about the origin, then shifted so its bounds centre meets the view
		// centre. For example, a 1080x1920 view with a bounds centre of (300,500) gives an offset
		// of (240,460).
		float initScale = MathUtils.getAspectRatioScaleFactor(map.getHeight(), map.getWidth(), h, w);
		this.transMatrix.setScale(initScale, initScale, 0, 0);
		map.scale(this.transMatrix);
		float offX = (float)w/2 - map.getBounds().centerX();
		float offY = (float)h/2 - map.getBounds().centerY();
		this.transMatrix.setTranslate(offX,offY);
		map.translate(this.transMatrix);

		// This needs the map to hold at least one object; its colors are used for every object
		// drawn.
		this.fillPaint.setColor(map.getMapObject(0).getBackColor());		// first map object defines the map's colors

		this.strokePaint.setColor(map.getMapObject(0).getBorderColor());
		this.textPaint.setColor(Color.RED);

		// a newly assigned map starts at the farthest zoom level
		this.currentZoomLevel = ZoomLevel.FARTHEST;

		this.invalidate();
	}

	/**
	 * The triangle's tip is at (cx,cy) and its 30 px wide base lies 50 px above. It is turned by
	 * the compass matrix, and nothing is drawn when that matrix is null.
	 */
	final protected void drawCompass(final Canvas canvas, final float cx, final float cy) {

		Matrix m = this.getCompassMatrix(cx, cy);

		if( m != null) {
			Path p = new Path();
			p.moveTo(cx,cy);
			p.lineTo(cx+15, cy-50);
			p.lineTo(cx-15, cy-50);
			p.close();

			p.transform(this.getCompassMatrix(cx, cy));

			canvas.drawPath(p, this.fillPaint);
		}
	}
	
	final protected void drawLocation(Canvas canvas) {
		// The location circle is drawn only when its centre falls inside the view.
		if( MathUtils.isPointInRect(0, 0, this.getWidth(), this.getHeight(), this.locPoint[0], this.locPoint[1])) { 
			canvas.drawCircle(this.locPoint[0], this.locPoint[1], this.locRadius, this.locFillPaint);
			canvas.drawCircle(this.locPoint[0], this.locPoint[1], this.locRadius, this.locOutlinePaint);
		}
	}
	
	final protected void drawNextLocationInfo(Canvas canvas) {
		String hall = GlobalPositionManager.getNearestTourHall();
		String stand = GlobalPositionManager.getNearestTourStand();
		
		//abort if there is no information text
		if( (hall==null)&&(stand==null)) {
			return;
		}

		// The banner is 10% of the view height, e.g. 192 px on a 1920 px view. When only a stand
		// is known, the banner is drawn without text.
		float rh = (float)this.getHeight()/100f*10f;
		
		canvas.drawRect(0, 0, this.getWidth(), rh, this.infoTitlePaint);

		// only the hall is drawn as text
		if(hall != null){
			float halfw = (float)this.getWidth()/2 - this.textPaint.measureText(hall)/2;
			float halfh = rh/2 - this.textPaint.getTextSize()/2;
		
			// The baseline at textSize + (rh/2 - textSize/2) equals rh/2 + textSize/2, which
			// centres the text height in the banner.
			canvas.drawText(hall, halfw, this.textPaint.getTextSize() + halfh, this.textPaint);
		}
	}
	
	final protected void drawDirection(Canvas canvas) {
		double[] dest = GlobalPositionManager.getNearestTourPos();
		Position pos = GlobalPositionManager.getPosition();	
		double[] or=null;
		
		if( pos!=null) {
			or = new double[] {pos.getLat(), pos.getLong()};
		}
		
		if( (or==null)||(dest==null)) {
			return;
		}
		
		double[] da = {0,0};
		// Only da[1] is used below, as the rotation angle in degrees about the location point.
		MathUtils.calcDistanceAndAzimuth(or, dest, da);
		
		Path p = new Path();
		// At angle 0 the triangle points towards the top of the screen, half a radius from the
		// centre.
		p.moveTo(this.locPoint[0], this.locPoint[1] - this.locRadius/2);
		p.lineTo(this.locPoint[0] - this.locRadius/4, this.locPoint[1] + this.locRadius/2);
		p.lineTo(this.locPoint[0] + this.locRadius/4, this.locPoint[1] + this.locRadius/2);
		p.close();
		
		Matrix m = new Matrix();
		m.setRotate((float)da[1], this.locPoint[0], this.locPoint[1]);		
		
		p.transform(m);
		
		canvas.drawPath(p, this.redPaint);
	}
	
	final protected void drawMap(final Canvas canvas, final boolean applyTransformation) {
		if( applyTransformation) {
			canvas.drawColor(Color.WHITE);
		}

		if( this.map == null) {
			// dont draw anything if we have no map assigned
			return;
		}

		// draw map primitives if any
		if( this.polygonPrimitives!=null) {
			canvas.drawPath(this.polygonPrimitives, this.fillPaint);
			canvas.drawPath(this.polygonPrimitives, this.strokePaint);
		}

		if( this.polylinePrimitives!=null) {
			canvas.drawPath(this.polylinePrimitives, this.strokePaint);
		}

		// draw map objects
		MapObject obj;
		for( int i=0;i<this.map.getMapObjectsCount();i++) {
			obj = this.map.getMapObject(i);

			// Objects are culled by their centre only, so an object that is partly visible but has
			// an off-screen centre is not drawn.
			if( MathUtils.isPointInRect(0, 0, this.getWidth(), this.getHeight(), obj.getCenter().x, obj.getCenter().y)) {
				// draw only those objects in viewable area
				Path p = obj.getPath();
				canvas.drawPath(p, this.fillPaint);
				canvas.drawPath(p, this.strokePaint);
			}

			if( obj.getText() != null) {
				RectF tBounds = obj.getTextBounds();
				// Text bounds are computed once with textPaint and then reused from the object.
				if( tBounds == null) {
					tBounds = obj.computeTextBounds(this.textPaint);
				}

				// A label is drawn only when the object is strictly wider and taller than the
				// text.
				if( Float.compare(obj.getBoundingWidth(), tBounds.width()) > 0 && Float.compare(obj.getBoundingHeight(), tBounds.height()) > 0) {
					// draw text only if it fits into the object
					// since the user could have moved the visible region, we have to check
					// if the object itself is within the boundaries of the display
					if( obj.getCenter().x >= 0 && obj.getCenter().y >=0 && obj.getCenter().x <= this.getWidth() && obj.getCenter().y <= this.getHeight()) {
						canvas.drawText(obj.getText(),obj.getCenter().x - tBounds.width()/2, obj.getCenter().y + tBounds.height()/2, this.textPaint);
					}
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.drawMap(canvas, true);
	}

	/**
	 * Nothing happens without a map. The listener is notified only together with a redraw.
	 */
	private void applyTransformation(final boolean invalidate) {
		if( this.map != null) {
			if( this.polygonPrimitives != null) {
				this.polygonPrimitives.transform(this.transMatrix);
			}
			if( this.polylinePrimitives != null) {
				this.polylinePrimitives.transform(this.transMatrix);
			}
			this.map.scale(this.transMatrix);
			this.transMatrix.mapPoints(this.locPoint);
			if( invalidate) {
				this.invalidate();
				if( this.actionListener != null) {
					this.actionListener.onMapTransformed();
				}
			}
		}
	}

	protected final void stepZoomIn(final boolean invalidate) {
		if( this.currentZoomLevel != ZoomLevel.NEAREST) {
			this.transMatrix.setScale(2,2, this.getWidth()/2, this.getHeight()/2);
			this.currentZoomLevel = this.currentZoomLevel.nextLevel();
			this.applyTransformation(invalidate);
		}
	}

	protected final void stepZoomOut(final boolean invalidate) {
		if( this.currentZoomLevel != ZoomLevel.FARTHEST) {
			// Stepping down to FARTHEST goes through resetZoom, which also recentres the map.
			if( this.currentZoomLevel.prevLevel() == ZoomLevel.FARTHEST) {
				this.resetZoom();
			} else {
				this.transMatrix.setScale(0.5f,0.5f, this.getWidth()/2, this.getHeight()/2);
				this.currentZoomLevel = this.currentZoomLevel.prevLevel();
				this.applyTransformation(invalidate);
			}
		}
	}

	@Override
	public void stepZoom(final boolean zoomIn) {
		if( zoomIn) {
			this.stepZoomIn(true);
		} else {
			this.stepZoomOut(true);
		}
	}

	@Override
	public void resetZoom() {
		this.resetZoom(true);
	}

	protected final void resetZoom(final boolean invalidate) {
		// Each earlier zoom-in is undone by halving about the view centre without a redraw. For
		// example, two levels above FARTHEST give a total factor of 1/4, after which the map
		// bounds are recentred.
		while(this.currentZoomLevel != ZoomLevel.FARTHEST) {
			this.transMatrix.setScale(0.5f,0.5f, this.getWidth()/2,this.getHeight()/2);
			this.applyTransformation(false);
			this.currentZoomLevel = this.currentZoomLevel.prevLevel();
		}
		float offX = (float)this.getWidth()/2 - this.map.getBounds().centerX();
		float offY = (float)this.getHeight()/2 - this.map.getBounds().centerY();
		this.transMatrix.setTranslate(offX,offY);
		this.applyTransformation(invalidate);
	}

	@Override
	public void move(final float dx, final float dy) {
		this.move(dx,dy,true);
	}

	protected final void move(final float dx, final float dy, final boolean invalidate) {
		// Translates by the delta only, because the coordinates already carry all earlier moves.
		this.transMatrix.setTranslate(dx,dy);
		this.applyTransformation(invalidate);
	}

	@Override
	public void setZoomLevel(final ZoomLevel z) {
		this.setZoomLevel(z,true);
	}

	protected final void setZoomLevel(final ZoomLevel z, final boolean invalidate) {
		// INVALID is ignored. When z equals the current level the loop does not run, so the
		// direction flag does not matter.
		if( z!=ZoomLevel.INVALID) {
			boolean fwd;
			if( z.getLevelValue() > this.currentZoomLevel.getLevelValue()) {
				fwd = true;
			} else {
				fwd = false;
			}
			while( this.currentZoomLevel != z) {
				if( fwd) {
					this.transMatrix.setScale(2,2, this.getWidth()/2, this.getHeight()/2);
					this.currentZoomLevel = this.currentZoomLevel.nextLevel();
					// Redraw and listener notification happen only on the final step, when the
					// target level is reached.
					this.applyTransformation(this.currentZoomLevel == z && invalidate);
				} else {
					this.transMatrix.setScale(0.5f,0.5f, this.getWidth()/2, this.getHeight()/2);
					this.currentZoomLevel = this.currentZoomLevel.prevLevel();
					this.applyTransformation(this.currentZoomLevel == z && invalidate);
				}
			}
		}
	}

	@Override
	public void centerOnPoint(final float x, final float y) {
		this.centerOnPoint(x,y,true);
	}

	protected final void centerOnPoint(final float x, final float y, final boolean invalidate) {
		// This brings (x,y) to the view centre. For example, on a 1080x1920 view the point
		// (700,1200) gives a translation of (-160,-240).
		this.transMatrix.setTranslate((float)this.getWidth()/2 - x, (float)this.getHeight()/2 - y);
		this.applyTransformation(invalidate);
	}
}
