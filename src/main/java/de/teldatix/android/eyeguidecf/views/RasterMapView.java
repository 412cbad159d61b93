package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import de.teldatix.android.eyeguidecf.data.graphics.Map;
import de.teldatix.android.eyeguidecf.localization.GlobalPositionManager;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.MathUtils;

import java.io.File;

/**
 * an android View to display maps stored in form of pre-rendered bitmaps.
 * To simulate a zooming effect, pre-rendered bitmaps are used.
 * Each step in the zooming level has its "own" bitmap to be scaled up or down.
 * Generally: the higher the zoom level, the more zoomed-in is the bitmap.
 *
 */
public final class RasterMapView extends VectorMapView {

	/**
	 * bitmaps[i] and bmpFiles[i] belong to zoom step i, and each step doubles the scale of the one
	 * before. The bitmaps array is used only as a presence flag and for the size of bitmaps[0].
	 * The pixels are decoded from bmpFiles.
	 */
	private Bitmap[] bitmaps;
	private File[] bmpFiles;
	private final Matrix imageMatrix;
	private int currentBitmap, curRenderBitmap;
	private float currentRasterZoom;
	private final float[] transPoint;
	private boolean bitmapsDiscarded;
	private Paint fillPaint, outlinepaint, highLightPaint;
	private boolean outlineSelection;
	/**
	 * create new instance of {@link RasterMapView}.
	 * @param context see superclass constructor
	 * @param attrs see superclass constructor
	 */
	public RasterMapView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.bitmaps = null;
		this.imageMatrix = new Matrix();
		this.currentBitmap = 0;
		this.curRenderBitmap = 0;
		this.currentRasterZoom = 1;
		this.transPoint = new float[] {0,0};
		this.bitmapsDiscarded = false;
		this.outlinepaint = CommonTools.createPaint(Style.STROKE, true, Color.RED);
		this.outlinepaint.setStrokeWidth(2f);
		this.fillPaint = CommonTools.createPaint(Style.FILL, true, Color.GREEN);
		this.fillPaint.setAlpha(128);
		this.highLightPaint = null;
		this.outlineSelection = true;
	}

	@Override
	public void assignMap(Map map) {
		// The superclass layout is deferred here. initializeMapData runs once both the map and the
		// raster data are assigned, in either order.
		this.map = map;
		if( this.bitmaps != null) {
			this.initializeMapData();
		}
	}

	/**
	 * assigns raster data to this instance. Bitmap array is kept in memory as well as the underlying file objects.
	 * the bitmaps drawn are decoded from these files.
	 *
	 * @param bitmaps the bitmaps to assign
	 * @param files the files object associated to each bitmap in bitmaps[]
	 */
	public void assignRasterData(final Bitmap[] bitmaps, final File[] files) {
		this.bitmaps = bitmaps;
		this.bmpFiles = files;
		if( this.map != null) {
			this.initializeMapData();
			this.bitmapsDiscarded = false;
		}
	}

	/**
	 * this method scales the map to the size of the first bitmap and centers
	 * that bitmap in this View.
	 */
	protected void initializeMapData() {
		super.assignMap(this.map);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int w = this.getWidth();
		if( w == 0) {
			w = metrics.widthPixels;
		}
		int h = this.getHeight();
		if( h == 0) {
			h = metrics.heightPixels;
		}

		// Scales the map around its top-left so that it matches the size of bitmaps[0].
		float initScale = MathUtils.getAspectRatioScaleFactor(this.map.getHeight(), this.map.getWidth(), this.bitmaps[0].getHeight(), this.bitmaps[0].getWidth());
		this.imageMatrix.setScale(initScale, initScale, this.map.getTopLeft().x, this.map.getTopLeft().y);
		this.map.scale(this.imageMatrix);
		// Centres bitmap 0 in the view. For example, a 1080 px view and an 800 px bitmap give offX
		// = 140.
		float offX = w/2f - this.bitmaps[0].getWidth()/2f;
		float offY = h/2f - this.bitmaps[0].getHeight()/2f;
		// setTranslate replaces the scale set above. From here on imageMatrix holds only the
		// offset, which is mirrored in transPoint.
		this.imageMatrix.setTranslate(offX,offY);
		this.transPoint[0]=offX;
		this.transPoint[1]=offY;

		this.bitmapsDiscarded = false;
		this.invalidate();
	}

	public void discardRasterData() {
		this.bitmaps = null;
		this.bitmapsDiscarded = true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if( this.bitmaps != null) {
			// currentRasterZoom differs from 1 only when calcCurBitmap substituted a lower bitmap.
			// Its scale must be re-applied on each draw, because setTranslate elsewhere resets it.
			if( 1f != this.currentRasterZoom) {
				// set scaling params for matrix
				float[] v = new float[9];
				this.imageMatrix.getValues(v);
				v[Matrix.MSCALE_X] = this.currentRasterZoom;
				v[Matrix.MSCALE_Y] = this.currentRasterZoom;
				this.imageMatrix.setValues(v);
			}
			BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
			bmpOpts.inPurgeable = true;
		    bmpOpts.inInputShareable = true;

		    // This entry can still be null when calcCurBitmap found no lower file. In that case
		    // neither the bitmap nor the overlays are drawn.
		    if( this.bmpFiles[this.curRenderBitmap] == null) {
		    // no bitmap file to render, so nothing is drawn
		    	return;
		    }
			// Decoded from file on every draw.
			Bitmap bmp = BitmapFactory.decodeFile(this.bmpFiles[this.curRenderBitmap].getAbsolutePath(), bmpOpts);
			canvas.drawBitmap(bmp, this.imageMatrix, null);

			Path p;
			if( this.selection != null && this.outlineSelection) {
				p = this.selection.getPath();
				if( p != null) {
					canvas.drawPath(p, this.fillPaint);
					canvas.drawPath(p, this.outlinepaint);
				}
			}
			if( this.highlightedObjects != null) {
				for( int i=0;i<this.highlightedObjects.length;i++) {
					if( this.highlightedObjects[i] != null) {
						p = this.highlightedObjects[i].getPath();
						if( p != null) {
							canvas.drawPath(p, this.highLightPaint != null ? this.highLightPaint : this.fillPaint);
							canvas.drawPath(p, this.outlinepaint);
						}
					}
				}
			}

			if( GlobalPositionManager.isLocalizationActive()) {
				this.drawLocation(canvas);
				this.drawNextLocationInfo(canvas);
				this.drawDirection(canvas);
			}
		}
	}

    /**
     * This method is meant to step (jump) to the next higher or lower zoom level, depending on
     * the value of <code>zoomIn</code> supplied.<br/>
     * The zoom is applied around the center of this View.
     * @param zoomIn IN: <code>true</code> means the bitmap for the next higher zoom level
     * 		will be applied, otherwise the bitmap for the next lower zoom level.
     */
	@Override
	public void stepZoom(final boolean zoomIn) {
		if( this.bitmaps != null) {
			// The vector layer is scaled without a redraw, then the raster offset is doubled
			// around the view centre. For example, centre (540, 960) and offset (140, 0) become
			// (-260, -960).
			if( zoomIn == true && this.currentBitmap+1 < this.bitmaps.length) {
				super.stepZoomIn(false);
				this.calcCurBitmap(this.currentBitmap+1);
				this.imageMatrix.setScale(2,2, this.getWidth()/2, this.getHeight()/2);
				this.imageMatrix.mapPoints(this.transPoint);
				this.imageMatrix.setTranslate(this.transPoint[0], this.transPoint[1]);
				this.invalidate();
			} else if( zoomIn == false && this.currentBitmap-1 >= 0) {
				this.calcCurBitmap(this.currentBitmap-1);
				// Returning to step 0 re-centres bitmap 0 instead of halving the offset.
				if( this.currentBitmap == 0) {
					this.resetZoom();
				} else {
					super.stepZoomOut(false);
					this.imageMatrix.setScale(0.5f,0.5f, this.getWidth()/2, this.getHeight()/2);
					this.imageMatrix.mapPoints(this.transPoint);
					this.imageMatrix.setTranslate(this.transPoint[0], this.transPoint[1]);
					this.invalidate();
				}
			}
		}
	}

	@Override
	public void resetZoom() {
		super.resetZoom(false);
		if( this.bitmaps != null) {
			// Integer division here, so odd sizes round toward zero.
			int offX = this.getWidth()/2 - this.bitmaps[0].getWidth()/2;
			int offY = this.getHeight()/2 - this.bitmaps[0].getHeight()/2;
			this.imageMatrix.setTranslate(offX,offY);
			this.transPoint[0] = offX;
			this.transPoint[1] = offY;
			this.calcCurBitmap(0);
			this.invalidate();
		}
	}

	@Override
	public void move(final float dx, final float dy) {
		// The offset accumulates across moves. super.move shifts the vector map by the same
		// amount.
		this.transPoint[0]+=dx;
		this.transPoint[1]+=dy;
		this.imageMatrix.setTranslate(this.transPoint[0], this.transPoint[1]);
		super.move(dx, dy);
	}

	@Override
	public void centerOnPoint(final float x, final float y) {
		super.centerOnPoint(x, y, false);
		// The raster is aligned to the map's top-left after the superclass has centred the map.
		this.transPoint[0] = this.map.getBounds().left;
		this.transPoint[1] = this.map.getBounds().top;
		this.imageMatrix.setTranslate(this.transPoint[0], this.transPoint[1]);
		this.invalidate();
		if( this.actionListener != null) {
			this.actionListener.onMapTransformed();
		}
	}

	public void setSelectionOutlining(boolean enable) {
		this.outlineSelection = enable;
	}

	public void highlightObjects(final int[] indices, final int highlightColor) {
		// A colour of 0 selects the default fill paint, so fully transparent black cannot be
		// chosen as a highlight.
		if( highlightColor != 0) {
			this.highLightPaint = new Paint();
			this.highLightPaint.setStyle(Style.FILL);
			this.highLightPaint.setColor(highlightColor);
		} else {
			this.highLightPaint = null;
		}
		super.highlightObjects(indices);
	}

	/* (non-Javadoc)
	 * highlights the given objects using the default fill paint.
	 */
	@Override
	public void highlightObjects(final int[] indices) {
		this.highlightObjects(indices, 0);
	}

	/**
	 * For example, if files 3 and 2 are null, step 3 renders file 1 at a zoom of 4. If every file
	 * down to 0 is null, the null entry is kept and onDraw draws nothing.
	 */
	private void calcCurBitmap(final int newCurBmp) {
		// missing bitmaps are skipped: the next lower available bitmap is used instead
		// and scaled up by a factor of 2 for each skipped level.
		this.currentRasterZoom=1;
		if( this.bmpFiles[newCurBmp] == null) {
			int c = newCurBmp;
			while (c>-1 && this.bmpFiles[c] == null) {
				c--;
				this.currentRasterZoom*=2;
			}
			if( c > -1) {
				this.curRenderBitmap = c;
			} else {
				this.curRenderBitmap = newCurBmp;
			}
		} else {
			this.curRenderBitmap = newCurBmp;
		}
		this.currentBitmap = newCurBmp;
	}
}
