/*
 * Shows a map image in a WebView, draws the selected map polygons over it with a pin on each, and
 * turns taps into actions for the map element hit. Before drawing and tap handling work, a caller
 * sets the scale bounds (setMinMaxScaleFactor), the image size (setImageHeightWidth), the paint
 * and the path lists. onDraw recomputes the vertical offset on each pass, and onSingleTapConfirmed
 * subtracts that last offset to map a tap back into polygon coordinates. A hit element either
 * opens a map screen directly or is resolved through its stands into talks, a company choice or a
 * message.
 */
package de.teldatix.android.eyeguidecf.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.provider.BaseColumns;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.activities.EyeGuideCFActivity;
import de.teldatix.android.eyeguidecf.activities.TalksActivity;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.MapEntity;
import de.teldatix.android.eyeguidecf.data.entities.Stand;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.IntentTools;
import de.teldatix.android.eyeguidecf.util.MathUtils;
import de.teldatix.android.eyeguidecf.util.UriTools;

import java.util.List;

public class EyeGuideZoomView extends WebView {

	/** the paths to render */
	private List<EyeGuidePath> selectedPaths;
	/**
	 * Polygons used for hit-testing in onSingleTapConfirmed; each carries an id, a type, a
	 * bounding box and a polygon in unscaled map coordinates.
	 */
	private List<EyeGuidePath> mapPaths;
	private float minScaleFactor;
	private float maxScaleFactor;
	private GestureDetector gestureDetector;
	/**
	 * Direction of the next double tap; onDoubleTap flips it after each full zoom run.
	 */
	private boolean zoomingIn = true;
	private Paint pathPaint;
	private Bitmap pin;
	private Path scaledPath;
	private Path tempPath;
	private float oldScale = 9999;
	private RectF rect;
	/**
	 * Vertical shift in screen pixels between polygon coordinates and the rendered map, written by
	 * onDraw and read when a tap is converted.
	 */
	private float offset = 0;
	private int height = 0;
	/**
	 * Reciprocal of the minimum scale once setMinMaxScaleFactor runs; it sizes the viewport height
	 * in map units for the offset.
	 */
	private float invScaleFactor = 0.3995F;

	/**
	 * Natural image size from setImageHeightWidth; only the height enters the offset.
	 */
	private int imageHeight = 0;
	private int imageWidth = 0;

	public EyeGuideZoomView(final Context context) {
		super(context);
		this.gestureDetector = new GestureDetector(context,
				new MyGestureListener(this));
	}

	public EyeGuideZoomView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.gestureDetector = new GestureDetector(context,
				new MyGestureListener(this));
		this.pin = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.pin_75);
	}

	public EyeGuideZoomView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.gestureDetector = new GestureDetector(context,
				new MyGestureListener(this));
	}

	public void setZoomingIn(boolean zi) {
		this.zoomingIn = zi;
	}

	@Override
	public boolean zoomIn() {
		// The boolean from WebView tells whether a step was taken; onDoubleTap loops on it.
		boolean ret = super.zoomIn();
		Log.d("eyeGuideCF", "EyeGuideZoomView zoomIn scale " + super.getScale());

		return ret;
	}

	@Override
	public boolean zoomOut() {
		boolean ret = super.zoomOut();
		Log.d("eyeGuideCF", "EyeGuideZoomView zoomOut scale " + super.getScale());

		return ret;
	}

	/**
	 * Ignores the event and takes a single zoom-in step.
	 */
	public boolean superTouch(MotionEvent ev) {
		return this.zoomIn();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the gesture detector inspect all events first.
		boolean result = this.gestureDetector.onTouchEvent(ev);

		// Only events the gesture detector did not consume reach WebView scrolling and zooming; a
		// NullPointerException there is logged and the event counts as unhandled.
		if (!result) {
			try {
				result = super.onTouchEvent(ev);
			} catch (NullPointerException e) {
				Log.e("eyeGuideCF",
						"EyeGuideZoomView onTouchEvent " + e.getMessage());
			}
		}
		return result;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		Paint p = new Paint();
		p.setColor(0xFF00FFFF);
		p.setStrokeWidth(1);
		p.setStyle(Paint.Style.STROKE);

		final int height = this.getHeight();

		super.onDraw(canvas);

		final float scale = super.getScale();

		// Offset is half the visible height in map units minus half the image height, times the
		// scale. Example: minScF 0.5 gives invScaleFactor 2; height 800, imageHeight 1000, scale 1
		// gives (2*800*0.5 - 500)*1 = 300.
		offset = (invScaleFactor * height * 0.5F - imageHeight * 0.5F) * getScale();

		if (this.selectedPaths != null && !this.selectedPaths.isEmpty()) {
			for (final EyeGuidePath path : this.selectedPaths) {

				// Copying the path keeps the stored polygon unscaled, so the next draw scales from
				// the original rather than compounding.
				this.scaledPath = new Path(path);
				final Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postTranslate(0, offset);
				this.scaledPath.transform(matrix);
				oldScale = scale;
				this.rect = new RectF();
				rect.setEmpty();
				// keep the pin size between half and full bitmap size
				float pmin = 0.5F;
				// Example: scale 0.3 clamps to 0.5 and scale 2 clamps to 1, so a 40 px wide pin is
				// drawn 20 or 40 px wide.
				float pscale = Math.max(pmin, scale);
				pscale = Math.min(1, pscale);
				rect.set(0, 0, pscale * pin.getWidth(), pscale * pin.getHeight());
				final Float[] pathArr = path.getPolygon();
				final float[] poly = new float[pathArr.length];
				for (int cnt = 0; cnt < pathArr.length; cnt++) {
					poly[cnt] = pathArr[cnt].floatValue();
				}
				// The centroid comes from the unscaled polygon and is then scaled and shifted the
				// same way as the path matrix.
				final float[] centroid = MathUtils.getPolygonCentroid(poly,
						poly.length);

				centroid[0] *= scale;
				centroid[1] *= scale;
				centroid[1] += offset;

				// pin tip points at the centroid
				rect.offsetTo(centroid[0] - rect.width() * 0.5F, centroid[1]
						- rect.height());

				// Drawing the path needs a paint set through setPathPaint beforehand.
				canvas.drawPath(this.scaledPath, pathPaint);
				canvas.drawBitmap(pin, null, rect, null);
			}
		}

		if (this.mapPaths != null && !this.mapPaths.isEmpty()) {
			for (final Path path : this.mapPaths) {

				this.tempPath = new Path(path);
				final Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postTranslate(0, offset);
				this.tempPath.transform(matrix);
				oldScale = scale;
			}
		}

	}

	/**
	 * The list is held by reference, not copied; it is drawn on the next onDraw.
	 */
	public void setPaths(final List<EyeGuidePath> paths) {
		this.selectedPaths = paths;

	}

	/**
	 * @return the pathPaint
	 */
	public Paint getPathPaint() {
		return pathPaint;
	}

	/**
	 * @param pathPaint
	 *            the pathPaint to set
	 */
	public void setPathPaint(final Paint pathPaint) {
		this.pathPaint = pathPaint;
	}

	/**
	 * @return the mapPaths
	 */
	public List<EyeGuidePath> getMapPaths() {
		return mapPaths;
	}

	/**
	 * @param mapPaths
	 *            the mapPaths to set
	 */
	public void setMapPaths(final List<EyeGuidePath> mapPaths) {
		this.mapPaths = mapPaths;
	}

	/**
	 * triggers action for a clicked map element with id "mapId" and type "type"
	 * 
	 * @param mapId
	 * @param type
	 * 
	 */
	public void onMapObjectClicked(final String mapId, final String type) {
		Log.d("eyeGuideCF", "EyeGuideZoomView onMapObjectClicked mapElementId "
				+ mapId);
		Log.d("eyeGuideCF", "EyeGuideZoomView onMapObjectClicked type " + type);
		// Type "3" names a map entity and opens its map URI; every other type treats mapId as an
		// integer stand key, so Integer.parseInt throws on a non-numeric id.
		if ("3".equals(type)) {
			final MapEntity myMapEntity = PublicDbDAO.INSTANCE
					.getMapEntityByMapElementId(mapId);

			Intent intent = null;
			try {
				intent = IntentTools.getStartIntent(getContext(),
						UriTools.getMapUri(myMapEntity.getId(), "",
								myMapEntity.getHallName(), ""));
			} catch (final Exception e) {
				Logger.log(EyeGuideCFActivity.class, e);
			}
			if (intent != null) {
				getContext().startActivity(intent);
			}
		} else {
			final List<Stand> selectedStands = PublicDbDAO.INSTANCE
					.getStandsByMapElementId(Integer.parseInt(mapId));
			// No stand gives a short toast, one stand opens at once, and several are offered by
			// name under the first stand's hall.
			if (selectedStands.isEmpty()) {
				Toast.makeText(getContext(), R.string.no_info_text,
						Toast.LENGTH_SHORT).show();
			} else if (1 == selectedStands.size()) {
				onStandClicked(selectedStands.get(0));
			} else {
				final int n = selectedStands.size();
				final String[] items = new String[n];
				for (int i = 0; i < n; i++) {
					items[i] = selectedStands.get(i).getName();
				}
				// The names are offered as a choice; the chosen stand opens as a single stand does.
				AlertDialog.Builder standsBuilder = new AlertDialog.Builder(getContext());
				standsBuilder.setTitle(selectedStands.get(0).getHall());
				standsBuilder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int item) {
						dialog.dismiss();
						// The index from the dialog equals the position in selectedStands, since
						// items was filled in the same order.
						onStandClicked(selectedStands.get(item));
					}
				});
				standsBuilder.show();
			}
		}
	}

	/** Opens what one stand holds: its talks, a choice of its companies, or a message. */
	private void onStandClicked(final Stand selectedStand) {
		Intent intent = null;
		// Talks take precedence over companies; only a stand with neither gets the plain message
		// dialog.
		if (selectedStand.hasTalks()) {
			try {
				intent = new Intent(getContext(), TalksActivity.class);
				intent.setData(UriTools.getTalksByStandUri(
						selectedStand.getId().toString(),
						selectedStand.getHall()));
			} catch (final Exception e) {
				Logger.log(EyeGuideCFActivity.class, e);
			}
		} else if (selectedStand.hasCompanies()) {
			getTalkCompanySelectionDLG(selectedStand);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getContext());
			alertDialogBuilder.setTitle(selectedStand.getHall());
			alertDialogBuilder
					.setMessage("There are no sessions available")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
								}
							});
			alertDialogBuilder.show();
		}

		// The talks intent is started only if building its URI did not throw.
		if (intent != null) {
			getContext().startActivity(intent);
		}
	}

	private void getTalkCompanySelectionDLG(final Stand selectedStand) {
		collectCompanyStandData(selectedStand);
	}

	/**
	 * Returns true when the company cursor had rows and a selectable list was shown, false when
	 * the fallback message was shown or the stand is null.
	 */
	private boolean collectCompanyStandData(final Stand selectedStand) {
		boolean ret = false;
		if (selectedStand == null) {
			return ret;
		}
		final String standName = selectedStand.getName();
		final Cursor c = PublicDbDAO.INSTANCE
				.getCompaniesByStandId(selectedStand.getId().toString());

		// moveToFirst comes before the loop so each iteration reads the current row and then
		// advances; the loop runs getCount times.
		c.moveToFirst();
		final int size = c.getCount();
		if (size > 0) {
			// Ids and names are copied into arrays so the click listener can still use them after
			// the cursor is closed below.
			final String[] exhIds = new String[size];
			final String[] exhNames = new String[exhIds.length];

			for (int i = 0; i < exhIds.length; i++) {
				exhIds[i] = CommonTools.getString(c, BaseColumns._ID);
				exhNames[i] = CommonTools.getString(c, "NAME");
				c.moveToNext();
			}

			final AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());

			if (standName == null) {
				alert.setTitle(this.getContext().getString(
						R.string.companies_text));
			} else {
				alert.setTitle(standName);
			}

			alert.setItems(exhNames, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int item) {
					dialog.dismiss();
					Intent intent = null;
					try {
						intent = IntentTools.getStartIntent(getContext(),
								UriTools.getFirmaUri(exhIds[item]));
					} catch (final Exception e) {
						Logger.log(EyeGuideCFActivity.class, e);
					}

					if (intent != null) {
						getContext().startActivity(intent);
					}
				}
			});
			alert.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface arg0,
								final int arg1) {
							arg0.dismiss();
						}
					});
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface arg0) {
					arg0.dismiss();
				}
			});
			alert.create().show();
			ret = true;
		} else {
			// With no rows, companies are looked up by stand name and listed one per line as a
			// plain message.
			final List<Company> notPaidCompanies = PublicDbDAO.INSTANCE
					.getCompanyByStandName(selectedStand.getName());
			final StringBuilder companiesSB = new StringBuilder();
			for (final Company npc : notPaidCompanies) {
				companiesSB.append(npc.getTitle());
				companiesSB.append('\n');
			}

			final AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());

			if (standName == null) {
				alert.setTitle(this.getContext().getString(
						R.string.companies_text));
			} else {
				alert.setTitle(standName);
			}

			alert.setMessage(companiesSB.toString());
			alert.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface arg0,
								final int arg1) {
							arg0.dismiss();

						}
					});
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface arg0) {
					arg0.dismiss();
				}
			});
			alert.create().show();
			ret = false;
		}
		// The cursor is closed only after both dialog branches have been built; each dialog uses
		// copies, not the cursor.
		c.close();
		return ret;
	}

	public void setImageHeightWidth(final int h, final int w) {
		imageHeight = h;
		imageWidth = w;
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private EyeGuideZoomView zoomview;

		public MyGestureListener(EyeGuideZoomView zoomv) {
			this.zoomview = zoomv;
		}

		/**
		 * Double tap toggles between the two bounds by repeating single zoom steps until the bound
		 * is passed or the view takes no further step.
		 */
		public boolean onDoubleTap(final MotionEvent e) {
			Log.d("eyeGuideCF", "EyeGuideZoomView onDoubleTap");
			if (this.zoomview.zoomingIn) {
				// Steps continue until the scale reaches the bound or WebView declines a step,
				// which guards against an endless loop at a limit it will not pass.
				while (this.zoomview.getScale() < maxScaleFactor && this.zoomview.zoomIn()) {
				}
				this.zoomview.setZoomingIn(false);
			} else {
				while (this.zoomview.getScale() > minScaleFactor && this.zoomview.zoomOut()) {
				}
				this.zoomview.setZoomingIn(true);
			}
			return true;
		}

		public boolean onSingleTapConfirmed(final MotionEvent e) {
			Log.d("eyeGuideCF", "EyeGuideZoomView onSingleTap");
			final float[] touchPoint = new float[2];
			final float scale = EyeGuideZoomView.this.getScale();
			touchPoint[0] = e.getX();
			touchPoint[1] = e.getY();

			// convert the touch point to unscaled map coordinates
			touchPoint[0] = (e.getX() + EyeGuideZoomView.this.getScrollX())
					/ scale;
			touchPoint[1] = (e.getY() + EyeGuideZoomView.this.getScrollY() - EyeGuideZoomView.this.offset)
					/ scale;

			for (final EyeGuidePath path : EyeGuideZoomView.this.mapPaths) {
				// The cheap bounding-box test runs first; only inside it is the exact polygon test
				// made, and the first hit wins.
				if (MathUtils.isPointInRect(path.getBoundingBox(), touchPoint)) {
					if (MathUtils.isPointInPolygon(path.getPolygon(),
							path.getPolygon().length, touchPoint)) {
						final String mapElementId = path.getId();
						EyeGuideZoomView.this.onMapObjectClicked(mapElementId,
								path.getType());
						break;
					}
				}
			}
			return true;
		}
	}

	/**
	 * @param minScF
	 *            the minimum scale factor
	 * @param maxScF
	 *            the maximum scale factor, cut to two decimals
	 */
	public void setMinMaxScaleFactor(final float minScF, final float maxScF) {
		// invScaleFactor feeds the offset in onDraw; a zero minScF would make it infinite.
		this.invScaleFactor = 1.0F / minScF;
		this.minScaleFactor = minScF;
		// Example: maxScF 2.345 becomes floor(234.5)/100 = 2.34, so the double-tap loop stops at
		// or just past that value.
		this.maxScaleFactor = (float) (Math.floor(maxScF * 100.0f) / 100.0f);
		Log.d("eyeGuideCF", "EyeGuideZoomView setScaleFactor minScaleFactor "
				+ minScaleFactor);
		Log.d("eyeGuideCF", "EyeGuideZoomView setScaleFactor maxScaleFactor "
				+ maxScaleFactor);
	}
}
