package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.data.graphics.GeoBounds;
import de.teldatix.android.eyeguidecf.data.graphics.Map;
import de.teldatix.android.eyeguidecf.data.graphics.MapObject;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.localization.Position;
import de.teldatix.android.eyeguidecf.localization.PositionProvider;

/**
 * Abstract base class for map visualization views.
 *
 */
public abstract class MapView extends View implements PositionProvider.PositionListener {


	// --------------------------------------------------------------------------
	/**
	 * Defines the numeric value for the different zoom levels.
	 */
	public enum ZoomLevel {
		/**
		 * Levels are percentages in steps of 25. INVALID (-1) is returned for anything outside
		 * them.
		 */
		INVALID(-1),
		FARTHEST(0),
		FAR(25),
		MIDDLE(50),
		NEAR(75),
		NEAREST(100);

		private int level = -1;

		ZoomLevel() {

		}

		ZoomLevel(int level) {
			this.level = level;
		}

		public int getLevelValue() {
			return level;
		}

		public ZoomLevel nextLevel() {
			return getNextLevel(this);
		}

		public ZoomLevel prevLevel() {
			return getPrevLevel(this);
		}

		/**
		 * NEAREST and INVALID have no next level and yield INVALID, so callers must check the
		 * result. getPrevLevel does the same for FARTHEST.
		 */
		public static ZoomLevel getNextLevel(ZoomLevel currLevel) {
			ZoomLevel nextLevel;

			switch (currLevel.getLevelValue()) {
				case 0:
					nextLevel = FAR;
					break;
				case 25:
					nextLevel = MIDDLE;
					break;
				case 50:
					nextLevel = NEAR;
					break;
				case 75:
					nextLevel = NEAREST;
					break;
				default:
					nextLevel = INVALID;
			}

			return nextLevel;
		}

		public static ZoomLevel getPrevLevel(ZoomLevel currLevel) {
			ZoomLevel prevLevel;

			switch (currLevel.getLevelValue()) {
				case 25:
					prevLevel = FARTHEST;
					break;
				case 50:
					prevLevel = FAR;
					break;
				case 75:
					prevLevel = MIDDLE;
					break;
				case 100:
					prevLevel = NEAR;
					break;
				default:
					prevLevel = INVALID;
			}

			return prevLevel;
		}

		public static ZoomLevel getLevel(int lvl) {
			ZoomLevel level;

			switch (lvl) {
				case 0:
					level = FARTHEST;
					break;
				case 25:
					level = FAR;
					break;
				case 50:
					level = MIDDLE;
					break;
				case 75:
					level = NEAR;
					break;
				case 100:
					level = NEAREST;
					break;
				default:
					level = ZoomLevel.INVALID;
			}

			return level;
		}

		public static ZoomLevel computeLevel(int percentage) {
			// Integer division truncates toward zero. Examples: 60 gives 50 (MIDDLE), 99 gives 75
			// (NEAR), 130 gives 125 (INVALID), -10 gives 0 (FARTHEST), -30 gives -25 (INVALID).
			int level = (percentage / 25) * 25;

			return getLevel(level);
		}

		/**
		 * Counts the five valid levels and excludes INVALID; keep it in step with the constants.
		 */
		public static int getZoomLevelsCount() {
			return 5;
		}
	}


	// --------------------------------------------------------------------------
	/**
	 * Defines an interface that is used for action notification on the MapView.
	 */
	public interface MapViewActionListener {

		/**
		 * Action notifier that will be triggered if one of the map objects was clicked.
		 * @param mapObject
		 */
		void onMapObjectClicked(MapObject mapObject);

		/**
		 * Notify listener about a map view transformation like translation or zoom level change.
		 */
		void onMapTransformed();

		/**
		 * Notify listener about position update.
		 */
		void onSuccessfulLocalization();
	}


	// --------------------------------------------------------------------------
	/** Listener on compass value updates. */

	private final SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(final SensorEvent event) {
			// The array is stored before the check, so an empty one still replaces the old values;
			// only the redraw is skipped.
			compassValues = event.values;
			if (compassValues == null || compassValues.length == 0) {
				return;
			}

			invalidate();
		}

		public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
			// NoOp
		}
	};



	// --------------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------------
	protected ZoomLevel currentZoomLevel = ZoomLevel.FARTHEST;
	protected MapViewActionListener actionListener = null;
	protected Map map = null;
	/**
	 * Holds the last touch position in view coordinates. During ACTION_MOVE it briefly holds the
	 * delta instead.
	 */
	protected final float[] touchPoint = { 0.0f, 0.0f };
	protected final float[] locPoint = { 0.0f, 0.0f };
	protected float locRadius = 0.0f;
	protected MapObject selection = null;
    protected MapObject[] highlightedObjects = null;
	private final SensorManager sensorManager = null;
	private final Sensor sensor = null;
	private float[] compassValues;
	private final Matrix compassMatrix = null;
	private final Display display = null;
	private boolean invalidPosWarn = true;

	// --------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------

	/**
	 * Construct a new MapView object with the given context.
	 *
	 * @param context
	 *            The Context the view is running in, through which it can access the resources.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public MapView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}


	// --------------------------------------------------------------------------
	// Public interface
	// --------------------------------------------------------------------------

	/**
	 * Retrieve current zoom level.
	 * @return current zoom level.
	 */
	public final ZoomLevel getCurrentZoomLevel() {
		return this.currentZoomLevel;
	}

	/**
	 * Set zoom level.
	 * @param level new zoom level to set.
	 */
	public abstract void setZoomLevel(final ZoomLevel level);

	/**
	 * Perform step zoom in or out.
	 * @param zoomIn flag indicator to zoom in or out.
	 */
	public abstract void stepZoom(final boolean zoomIn);

	/**
	 * Perform reset to default zoom level.
	 */
	public abstract void resetZoom();

	/**
	 * Assign a map to this MapView instance.
	 * @param map Map instance.
	 */
	public abstract void assignMap(final Map map);

    /**
     * Move the MapView object with the given offsets.
     *
     * @param dx
     *            The offset for the x axis.
     * @param dy
     *            The offset for the y axis.
     */
    public abstract void move(final float dx, final float dy);


	// --------------------------------------------------------------------------
	/**
	 * Set a given listener to the map view in order to get some notification about object selection etc.
	 * @param listener
	 */
	public void setActionListener(final MapViewActionListener listener) {
		this.actionListener = listener;
	}


	// --------------------------------------------------------------------------
	/**
	 * Locate map object by given map object id in the view.
	 * @param id Id of the object to locate.
	 */
	public MapObject findObject(final int id) {
		if (this.map != null) {
			return this.map.findMapObject(id);
		}
		return null;
	}


	// --------------------------------------------------------------------------
	/** Retrieve move speed depending on current zoom level. */
	protected float getMoveSpeed() {
		// INVALID gets 0, so moves at that level go nowhere.
		float currentSpeed = 0.0f;

		if (this.currentZoomLevel == ZoomLevel.FARTHEST) {
			currentSpeed = 10.0f;
		} else if(this.currentZoomLevel == ZoomLevel.FAR) {
			currentSpeed = 12.0f;
		} else if(this.currentZoomLevel == ZoomLevel.MIDDLE) {
			currentSpeed = 17.0f;
		} else if(this.currentZoomLevel == ZoomLevel.NEAR) {
			currentSpeed = 20.0f;
		} else if (this.currentZoomLevel == ZoomLevel.NEAREST) {
			currentSpeed = 27.0f;
		}

		return currentSpeed;
	}


	// -----------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		float x = 0.0f;
		float y = 0.0f;
		final float moveSpeed = getMoveSpeed();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				this.touchPoint[0] = event.getX();
				this.touchPoint[1] = event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					final long timeDiff = SystemClock.uptimeMillis() - event.getDownTime();
					// An up event within 200 ms of its down counts as a tap. map must already be
					// assigned here.
					if (timeDiff < 200) {
						// Detect if any map object was touched and select it.
						this.selection = this.map.findObjectByPoint(this.touchPoint);
						if (this.selection != null) {
							// If a valid selection detected. Send notification to listener if any and redraw.
							if (this.actionListener != null) {
								this.actionListener.onMapObjectClicked(this.selection);
							}
							invalidate();
						}
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Delta from the previous event. Anything over 3 px in a direction becomes a fixed
				// step of moveSpeed, whatever the distance. Example at MIDDLE: dx 10 gives x = 17,
				// dx 2 gives 0.
				this.touchPoint[0] = event.getX() - this.touchPoint[0];
				this.touchPoint[1] = event.getY() - this.touchPoint[1];

				if (Float.compare(this.touchPoint[0], 3.0f) > 0) {
					x = moveSpeed;
				} else if (Float.compare(this.touchPoint[0], -3.0f) < 0) {
					x = -moveSpeed;
				}

				if (Float.compare(this.touchPoint[1], 3.0f) > 0) {
					y = moveSpeed;
				} else if (Float.compare(this.touchPoint[1], -3.0f) < 0) {
					y = -moveSpeed;
				}
				move(x, y);

				// Remember the current position so the next move event yields a delta.
				this.touchPoint[0] = event.getX();
				this.touchPoint[1] = event.getY();
				break;

			default:
				break;
		} // switch

		// Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	// -----------------------------------------------------------------------
	/** Centers the view on the object with id {@code id}.
	 * 
	 * If selection flag is set to true the object will be set as current
	 * selection of this view.
	 * 
	 * If {@code notify} flag is set to true as well, MapView will notify
	 * {@link MapViewActionListener} about the selected object.
	 * 
	 * @param id
	 *            - The Id of the object to center on.
	 * @param select
	 *            - A flag to set the object as a current selection.
	 * @param notify
	 *            If TRUE notify assigned listener.
	 */
	public final void centerOnObject(final int id, final boolean select, final boolean notify) {
		// An unknown id or no assigned map leaves view and selection unchanged. Listeners are only
		// notified when select is also true.
		final MapObject object = findObject(id);

		if (object != null) {
			centerOnPoint(object.getCenter().x, object.getCenter().y);

			if (select) {
				this.selection = object;

				// If a valid selection detected. Send notification to listener if any.
				if (notify && this.actionListener != null) {
					this.actionListener.onMapObjectClicked(object);
				}
			}
		}
	}


    // -----------------------------------------------------------------------
    /**
     * Look up the map objects with the given ids and store them as
     * highlighted objects.
     * @param targets An array of the object ids.
     */
    public void highlightObjects(final int[] targets) {
        // Without a map or with null or empty targets, earlier highlights stay. Ids not found
        // leave null entries in the array.
        if (this.map != null && targets != null && targets.length != 0) {
            this.highlightedObjects = new MapObject[targets.length];
            for(int i = 0; i < this.highlightedObjects.length; i++) {
                this.highlightedObjects[i] = this.map.findMapObject(targets[i]);
            }
        }
    }


    // -----------------------------------------------------------------------
    /** Discard previously highlighted objects if any. */
    public void discardHighlightedObjects() {
        this.highlightedObjects = null;
    }


    public void discardSelection() {
        this.selection = null;
    }


	@Override
	public synchronized boolean positionReceived(final Position location) {
		if (this.map != null && this.map.hasGeoBoundary()) {
            if (GeoBounds.isPointInGlobal(location.getLat(), location.getLong())) {
                this.map.projectGeoPoint(location.getLat(), location.getLong(), this.locPoint);
				this.locRadius = location.getPrecision();

				// Notify change.
				invalidate();
            } else if (this.invalidPosWarn) {
				// Warn user once with Toast
				this.invalidPosWarn = false;
				Toast.makeText(getContext(), R.string.invalid_location_text, 1500).show();
			}
		}
		return false;
	}


    /**
     * Returns the live array rather than a copy, so callers see later updates.
     */
    protected float[] getLocationPoint() {
        return this.locPoint;
    }


    // --------------------------------------------------------------------------
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	// --------------------------------------------------------------------------
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}


	// --------------------------------------------------------------------------
	private float getRotationOffset() {
		float rot = 0.0f;

		switch (this.display.getOrientation()) {
			case Surface.ROTATION_90:
				rot = 90.0f;
				break;
			case Surface.ROTATION_180:
				rot = 180.0f;
				break;
			case Surface.ROTATION_270:
				rot = 270.0f;
				break;
			case Surface.ROTATION_0:
			default:
				rot = 0.0f;
		}

		return rot;
	}


	// --------------------------------------------------------------------------
	protected final Matrix getCompassMatrix(final float width, final float height) {
		return null;
	}


	// --------------------------------------------------------------------------
	/** Center map view on point. */
	public abstract void centerOnPoint(final float x, final float y);

}
