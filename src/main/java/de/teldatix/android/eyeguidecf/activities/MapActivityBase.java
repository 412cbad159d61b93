/*
 * Shows a hall map for a stand by loading its vector objects and four raster zoom bitmaps, and
 * wires zoom buttons and an auto-navigation checkbox to a MapView. Loading runs in two phases.
 * First, preLoadData looks up the map entity for the first stand id and decodes the bitmaps. Then
 * notifyPreLoadFinish builds the Map, hands the map and rasters to the view, and applies the
 * current localization mode. releaseData recycles the bitmaps and turns off position updates,
 * while subclasses supply the layout, the map name, the stand ids and a hook run after map setup.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ZoomButton;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.MapEntity;
import de.teldatix.android.eyeguidecf.data.graphics.GeoBounds;
import de.teldatix.android.eyeguidecf.data.graphics.Map;
import de.teldatix.android.eyeguidecf.data.graphics.MapObject;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.localization.GlobalPositionManager;
import de.teldatix.android.eyeguidecf.localization.Position;
import de.teldatix.android.eyeguidecf.views.MapView;
import de.teldatix.android.eyeguidecf.views.RasterMapView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Abstract base class for EyeGuideCF activities displaying maps.
 * 
 */
public abstract class MapActivityBase extends EyeGuideCFActivity implements
        MapView.MapViewActionListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Dialog code passed to showDialog when GPS needs manual activation; getCustomDialog maps it
     * back to the GPS prompt.
     */
    protected static final int ACTIVATE_GPS_DLG = 13;

    /**
     * Only the first entry is read, by preLoadData, which parses it as an integer stand id, so
     * subclasses must fill it before loading starts.
     */
    protected String[] standIds;
    protected MapView mapView;
    protected ZoomButton zoomIn;
    protected ZoomButton zoomOut;
    protected CheckBox autoNavCheck;
    protected MapEntity mapEntity;
    /**
     * False after initializeUI, and set true once releaseData has freed the bitmaps.
     */
    protected boolean realResume;

    /**
     * Four slots, one per zoom step, filled by loadRasterBitmaps; a slot is null when its image
     * could not be found or decoded.
     */
    private Bitmap[] bitmaps;
    /**
     * Parallel to bitmaps; a slot holds the SD card file only if that file already existed before
     * loading, otherwise null.
     */
    private File[] bmpFiles;
    protected Map map;
    private MenuItem resetZoomItem;

    @Override
    protected boolean preloadsData() {
        return true;
    }

    @Override
    protected boolean usesLoadDialog() {
        return true;
    }

    @Override
    protected void prepareCustomMenuItems(Menu menu) {
        // Kept so handleCustomMenuAction can recognise the item by identity.
        resetZoomItem = menu.add(R.string.reset_zoom_text);

        resetZoomItem.setIcon(R.integer.menu_resetzoom_image);
    }

    @Override
    protected boolean handleCustomMenuAction(MenuItem item) {
        if (item == resetZoomItem) {
            mapView.resetZoom();
        }
        // Returns false even when the reset item was handled.
        return false;
    }

    /**
     * Creates and prepares all UI elements.
     */
    @Override
    protected void initializeUI(Bundle savedInstanceState) throws Exception {
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(getLayoutId());

        mapView = (MapView) findViewById(R.id.map_zoomview);
        mapView.setActionListener(this);

        zoomIn = (ZoomButton) findViewById(R.id.map_plus_button);
        zoomIn.setOnClickListener(this);

        zoomOut = (ZoomButton) findViewById(R.id.map_minus_button);
        zoomOut.setOnClickListener(this);

        autoNavCheck = (CheckBox) findViewById(R.id.map_autonav_check);
        // Hidden from the start but still listened to, so notifyPreLoadFinish and releaseData can
        // drive localization by checking or unchecking it.
        autoNavCheck.setVisibility(View.GONE);
        autoNavCheck.setOnCheckedChangeListener(this);

        realResume = false;
    }

    protected abstract int getLayoutId();

    /**
     * Generates a Map and associates it with a MapView.
     */
    private void generateMap() {
        List<MapObject> mapObjs = PublicDbDAO.INSTANCE
                .getDrawableMapObjsByMap(mapEntity.getId());
        // Two-slot output array that getMapBounds fills; slots 0 and 1 go to Map.generate in that
        // order and stay 0 if not written.
        float[] mapBounds = { 0.0f, 0.0f };
        PublicDbDAO.INSTANCE.getMapBounds(mapEntity.getId(), mapBounds);
        GeoBounds geoBounds = mapEntity.getGeoBounds();
        map = new Map();
        map.generate(mapObjs, mapBounds[0], mapBounds[1]);
        // Geographic bounds are optional; without them the map keeps only the bounds passed to
        // generate.
        if (geoBounds != null) {
            map.assignGeographicBounds(geoBounds);
        }
        mapView.assignMap(map);
    }

    protected abstract void postInitializeMap();

    protected abstract String getMapName();

    protected String getHallBitmapName(int zoomLevel) {
        // Derives the raster name from the map name, e.g. map "Hall.A" at zoom 500 gives
        // "hall_a-500".
        StringBuilder builder = new StringBuilder(getMapName().replace(".",
                "_").toLowerCase());
        builder.append("-");
        builder.append(Integer.toString(zoomLevel));
        return builder.toString();
    }

    /**
     * Loads all required raster bitmaps.
     */
    private void loadRasterBitmaps() {
        bitmaps = new Bitmap[4];
        bmpFiles = new File[4];

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int begin;
        
        // Low-density screens start at 125, giving levels 125, 250, 500 and 1000; others get 250,
        // 500, 1000 and 2000.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) { // ldpi
            begin = 125;
        } else {
            begin = 250; // mdpi and hdpi
        }

        BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
        bmpOpts.inJustDecodeBounds = false;

        // i indexes the four slots while j doubles the zoom value on each step.
        for (int i = 0, j = begin; i < bitmaps.length; i++, j *= 2) {
            String bitmapName = getHallBitmapName(j);
            File bmpFile = SDCard.INSTANCE.getMapFile(bitmapName + "."
                    + "png");

            // A missing file is first copied onto the SD card from the bundled drawable resource
            // of the same name.
            if (!bmpFile.exists()) {
                bmpFiles[i] = null;
                // getIdentifier gives 0 when no such drawable exists, and openRawResource then
                // throws, which the catch below logs.
                int resId = getResources().getIdentifier(bitmapName, "drawable",
                        EyeGuideCFApp.i().APP_PACKAGE_NAME);

                try {
                    InputStream bmpStream = getResources().openRawResource(
                            resId);

                    try {
                        // copy NCMap-Dateien 2 SDCard
                        SDCard.INSTANCE.writeFile(bmpFile, bmpStream);
                    } finally {
                        // Closed in finally so the resource stream is released even when the copy
                        // fails.
                        bmpStream.close();
                    }
                } catch (Exception ex) {
                    Logger.log(this.getClass(), ex);
                    bitmaps[i] = null;
                }
            } else {
                bmpFiles[i] = bmpFile;
            }

            // Checked again because the copy above may have just created the file; decodeFile
            // yields null if the image cannot be decoded.
            if (bmpFile.exists()) {
                bitmaps[i] = BitmapFactory.decodeFile(
                        bmpFile.getAbsolutePath(), bmpOpts);
            } else {
                bitmaps[i] = null;
            }
        }
    }

    @Override
    protected void notifyPreLoadFinish() {
        // A stand without a map (preLoadData allows it) leaves nothing to show.
        if (mapEntity == null) {
            return;
        }
        // Order matters: the map is assigned before the raster data and the zoom reset, so
        // postInitializeMap sees a fully prepared view; the cast on the next line needs the
        // layout's map view to be a RasterMapView.
        generateMap();
        ((RasterMapView) mapView).assignRasterData(bitmaps, bmpFiles);
        mapView.resetZoom();
        postInitializeMap();

        // In manual mode a stored position, if any, is shown at once; in automatic mode, checking
        // the box starts the position listener through onCheckedChanged unless GPS still needs
        // manual activation.
        if (GlobalPositionManager.getMode() == GlobalPositionManager.LocalizationMode.MANUAL) {
            Position pos = GlobalPositionManager.getPosition();
            if (pos != null) {
                mapView.positionReceived(pos);
            }
        } else if (GlobalPositionManager.getMode() == GlobalPositionManager.LocalizationMode.AUTOMATIC) {
            if (!GlobalPositionManager.requiresManualActivation()) {
                autoNavCheck.setChecked(true);
            }
        }
    }

    @Override
    protected void preLoadData() {
        // parseInt throws NumberFormatException for a non-numeric id, and a null result leaves the
        // bitmaps unloaded.
        mapEntity = PublicDbDAO.INSTANCE.getMapByStandId(Integer
                .parseInt(standIds[0]));

        if (mapEntity != null) {
            loadRasterBitmaps();
        }
    }

    @Override
    protected void releaseData() throws Exception {
        // bitmaps is null when no map was found or after an earlier release, so the raster cleanup
        // is skipped in those cases.
        if (bitmaps != null) {
            ((RasterMapView) mapView).discardRasterData();
            // bmpFiles leben noch

            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null) {
                    // The view's raster data was discarded above before recycling, so the view no
                    // longer holds these bitmaps when their pixel memory is freed.
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
            }
            bitmaps = null;

            realResume = true;

            if (GlobalPositionManager.isLocalizationActive()) {
                GlobalPositionManager.deactivatePositionListener();
                // Unchecking also fires onCheckedChanged with false, which calls
                // deactivatePositionListener a second time.
                autoNavCheck.setChecked(false);
            }
        }
        mapView.discardHighlightedObjects();
        mapView.discardSelection();
    }

    @Override
    public void onClick(View caller) {
        if (caller.equals(zoomIn)) {
            mapView.stepZoom(true);
        } else if (caller.equals(zoomOut)) {
            // Zooming out at the farthest level resets the zoom instead of stepping further.
            if (mapView.getCurrentZoomLevel() == MapView.ZoomLevel.FARTHEST) {
                mapView.resetZoom();
            } else {
                mapView.stepZoom(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (GlobalPositionManager.requiresManualActivation()) {
                showDialog(ACTIVATE_GPS_DLG);
                // Unchecking re-enters this method with isChecked false, so the listener is
                // deactivated until the user activates GPS.
                buttonView.setChecked(false);
            } else {
                // The map view is registered as listener before activation starts the updates.
                GlobalPositionManager
                        .assignPositionListener(mapView);
                GlobalPositionManager.activatePositionListener();
            }
        } else {
            GlobalPositionManager.deactivatePositionListener();
        }
    }

    private Dialog createGPSDialog(AlertDialog.Builder builder) {
        builder.setTitle(R.string.activate_gps_text);
        builder.setMessage(R.string.check_gps_text);
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Every way out of the dialog (yes, no or cancel) dismisses it; yes then
                        // also calls showActivationUI.
                        dismissCurrentDialog();
                        GlobalPositionManager.showActivationUI();
                    }
                });
        builder.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissCurrentDialog();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissCurrentDialog();
            }
        });

        return builder.create();
    }

    @Override
    protected Dialog getCustomDialog(int code) {
        if (code == ACTIVATE_GPS_DLG) {
            return createGPSDialog(new AlertDialog.Builder(this));
        } else {
            // Other codes return null and are not handled here.
            return null;
        }
    }
}
