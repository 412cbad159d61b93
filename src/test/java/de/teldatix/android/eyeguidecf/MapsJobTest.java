package de.teldatix.android.eyeguidecf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ZoomButton;

import de.teldatix.android.eyeguidecf.activities.ExhibitorDetailActivity;
import de.teldatix.android.eyeguidecf.activities.MapActivityBase;
import de.teldatix.android.eyeguidecf.activities.HallListActivity;
import de.teldatix.android.eyeguidecf.activities.HallPlanActivity;
import de.teldatix.android.eyeguidecf.activities.HomeActivity;
import de.teldatix.android.eyeguidecf.activities.MapActivity;
import de.teldatix.android.eyeguidecf.activities.StandListActivity;
import de.teldatix.android.eyeguidecf.activities.TalksActivity;
import de.teldatix.android.eyeguidecf.activities.ThemesActivity;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.MapEntity;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.data.graphics.Map;
import de.teldatix.android.eyeguidecf.data.graphics.MapObject;
import de.teldatix.android.eyeguidecf.localization.GlobalPositionManager;
import de.teldatix.android.eyeguidecf.util.CommonTools;
import de.teldatix.android.eyeguidecf.util.MathUtils;
import de.teldatix.android.eyeguidecf.views.EyeGuidePath;
import de.teldatix.android.eyeguidecf.views.EyeGuideZoomView;
import de.teldatix.android.eyeguidecf.views.LocationSelectionDialog;
import de.teldatix.android.eyeguidecf.views.RasterMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** J15: hall maps from hall buttons, taps on map elements, hall list, stand list, hall plan. */
@RunWith(RobolectricTestRunner.class)
public class MapsJobTest {

    private HomeActivity home;

    /** Follows a link of home.html as a tap does and returns the intent the app hands on. */
    private Intent link(String url) {
        if (home == null) {
            home = AppDriver.launchToHome();
        }
        WebView web = home.findViewById(R.id.web_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return AppDriver.nextStarted();
    }

    /**
     * Starts the map screen as the host does. A device's WebView takes its frame from the
     * layout; Robolectric's stub WebView keeps 0 x 0, so the frame is given here (320 wide).
     */
    private static MapActivity startMap(Intent intent) {
        Class<? extends MapActivity> type = intent.getComponent().getClassName()
                .equals(HallPlanActivity.class.getName()) ? HallPlanActivity.class : MapActivity.class;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends MapActivity> c = Robolectric.buildActivity(type, intent).create();
        EyeGuideZoomView zv = c.get().findViewById(R.id.hall_zv);
        zv.setRight(320);
        zv.setBottom(400);
        c.start().postCreate(null).resume().visible();
        AppDriver.runUntil(() -> shadowOf(zv).getLastLoadDataWithBaseURL() != null, 20000);
        return c.get();
    }

    private static EyeGuideZoomView zoom(Activity map) {
        return map.findViewById(R.id.hall_zv);
    }

    /** A single tap on a map element: the view's hit test hands the element to onMapObjectClicked. */
    private static void tap(MapActivity map, String elementId) {
        for (EyeGuidePath p : zoom(map).getMapPaths()) {
            if (p.getId().equals(elementId)) {
                zoom(map).onMapObjectClicked(p.getId(), p.getType());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the map view; returns the canvas's record (outlines and bitmaps drawn). */
    private static ShadowLegacyCanvas draw(MapActivity map) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
        zoom(map).draw(canvas);
        return Shadow.extract(canvas);
    }

    private static void assertMapShowsStand(MapActivity map, String pictureName) {
        String page = shadowOf(zoom(map)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("/pics/maps/" + pictureName + "\""));
        // fitted to the width: the 1000 px picture fills the 320 px view at scale 32 %, so the
        // page is 1000 wide; zoomable up to 1.25^12 times that
        assertTrue(page, page.contains("width: 1000;") && page.contains("minimum-scale = 0.31"));
        assertTrue(zoom(map).getSettings().getBuiltInZoomControls());
        ShadowLegacyCanvas drawn = draw(map);
        assertEquals(1, drawn.getPathPaintHistoryCount());
        assertEquals(0xFFFF0000 & 0xFFFFFF, drawn.getDrawnPathPaint(0).getColor() & 0xFFFFFF);
        assertTrue(drawn.getDescription(), drawn.getDescription().contains("pin_75"));
    }

    private static Uri uri(Intent intent) {
        return intent.getData();
    }

    private static void clickRow(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.generic_list_view);
        AppDriver.runUntil(() -> list.getAdapter() != null, 20000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.database.Cursor row = (android.database.Cursor) list.getAdapter().getItem(i);
            String name = CommonTools.getString(row, "NAME") + CommonTools.getString(row, "HALLE");
            if (name.equals(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void hallButtonsShowTheStandOnItsFittedMap() {
        // exhibitor with one stand: A01 on Hall A
        ExhibitorDetailActivity exhibitor = AppDriver.start(link("egcf-eular2012://dbf?persistentId=61"));
        exhibitor.findViewById(R.id.exhibitor_details_halbt).performClick();
        Intent intent = AppDriver.nextStarted();
        assertEquals("2", uri(intent).getQueryParameter("id"));
        assertEquals("101", uri(intent).getQueryParameter("standid"));
        MapActivity map = startMap(intent);
        assertMapShowsStand(map, "hall_a-1000.png");
        assertEquals("Hall A", ((android.widget.TextView) map.findViewById(R.id.custom_activity_title)).getText().toString());

        // talk on two stands: the choice, then B02 on Hall B
        Activity talk = AppDriver.start(link("egcf-eular2012://dbv?persistentId=3003"));
        talk.findViewById(R.id.talk_details_halbt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        int b02 = Arrays.asList(choice.getItems()).indexOf("Hall B B02");
        choice.clickOnItem(b02);
        intent = AppDriver.nextStarted();
        assertEquals("3", uri(intent).getQueryParameter("id"));
        assertEquals("202", uri(intent).getQueryParameter("standid"));
        assertMapShowsStand(startMap(intent), "hall_b-1000.png");
    }

    @Test
    public void tapsOnMapElementsOpenWhatTheyHold() {
        // overview: a hall outline (type 3) opens its hall map
        MapActivity overview = startMap(link("egcf-eular2012://hall?id=1&title=Overview"));
        assertEquals(0, draw(overview).getPathPaintHistoryCount());
        tap(overview, "11");
        MapActivity hallA = startMap(AppDriver.nextStarted());
        assertEquals("2", uri(hallA.getIntent()).getQueryParameter("id"));

        // stand with talks (A03): its talks
        tap(hallA, "23");
        Intent talks = AppDriver.nextStarted();
        assertEquals(TalksActivity.class.getName(), talks.getComponent().getClassName());
        assertEquals("103", uri(talks).getQueryParameter("stand"));

        // stand with companies (A01): a choice of them that opens the company
        tap(hallA, "21");
        ShadowAlertDialog companies = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("A01", companies.getTitle().toString());
        assertEquals(Arrays.asList("Acme Pharma GmbH"), Arrays.asList(companies.getItems()));
        companies.clickOnItem(0);
        Intent company = AppDriver.nextStarted();
        assertEquals(ExhibitorDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("61", uri(company).getQueryParameter("persistentId"));

        // stand with neither (A04): the "no sessions" message
        tap(hallA, "24");
        assertEquals("There are no sessions available",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // nothing there (catering area): the "no info" toast
        tap(hallA, "25");
        assertEquals(hallA.getString(R.string.no_info_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hallListOpensStandsAndAStandOpensItsMap() {
        home = AppDriver.launchToHome();
        Activity halls = AppDriver.start(new Intent(home, HallListActivity.class));
        clickRow(halls, "Hall A");
        Intent stands = AppDriver.nextStarted();
        assertEquals(StandListActivity.class.getName(), stands.getComponent().getClassName());

        // a stand opens its map with the stand highlighted (mend: the map id and stand id the
        // map reads, not the "stand" parameter that gave the error dialog)
        clickRow(AppDriver.start(stands), "A02");
        Intent intent = AppDriver.nextStarted();
        assertEquals("2", uri(intent).getQueryParameter("id"));
        assertEquals("102", uri(intent).getQueryParameter("standid"));
        assertMapShowsStand(startMap(intent), "hall_a-1000.png");

        // the home page's standlist link
        Activity hallB = AppDriver.start(link("egcf-eular2012://standlist?hall=Hall%20B&title=Stands%20in%20Hall%20B"));
        clickRow(hallB, "B03");
        assertEquals("203", uri(AppDriver.nextStarted()).getQueryParameter("standid"));
    }

    @Test
    public void themeShowOnMapOutlinesTheTourHallsOnTheHallPlan() {
        ThemesActivity theme = AppDriver.start(link("egcf-eular2012://themes?persistentId=11"));
        Menu menu = new RoboMenu(theme);
        theme.onCreateOptionsMenu(menu);
        MenuItem viewOnMap = null;
        for (int i = 0; i < menu.size(); i++) {
            if (theme.getString(R.string.view_on_map_text).equals(menu.getItem(i).getTitle().toString())) {
                viewOnMap = menu.getItem(i);
            }
        }
        theme.onOptionsItemSelected(viewOnMap);
        Intent intent = AppDriver.nextStarted();
        assertEquals(HallPlanActivity.class.getName(), intent.getComponent().getClassName());

        // the overview, with Hall A and Hall B (Biologics' companies stand in both) outlined
        MapActivity plan = startMap(intent);
        String page = shadowOf(zoom(plan)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("/pics/maps/overview-1000.png\""));
        assertEquals(2, draw(plan).getPathPaintHistoryCount());

        // a tap on Hall B's outline opens the Hall B map
        tap(plan, "12");
        assertEquals("3", uri(AppDriver.nextStarted()).getQueryParameter("id"));
    }

    @Test
    public void standWithoutMapGivesTheNoMapToast() {
        // mend: getMapEntityByStandId threw on stand A05, which no map shows
        ExhibitorDetailActivity exhibitor = AppDriver.start(link("egcf-eular2012://dbf?persistentId=65"));
        exhibitor.findViewById(R.id.exhibitor_details_halbt).performClick();
        assertEquals(exhibitor.getString(R.string.no_stands_text), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppDriver.nextStarted());
        // the stand list, opening maps as the exhibitor screen does, gives the same toast
        ShadowToast.reset();
        clickRow(AppDriver.start(link("egcf-eular2012://standlist?hall=Hall%20A")), "A05");
        assertEquals(exhibitor.getString(R.string.no_stands_text), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppDriver.nextStarted());
    }

    @Test
    public void elementWithSeveralStandsOffersThemAndOpensTheChosenOne() {
        // mend: the element of B03 and B04 showed nothing
        MapActivity hallB = startMap(link("egcf-eular2012://hall?id=3&title=Hall%20B"));
        tap(hallB, "33");
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("B03", "B04"), Arrays.asList(choice.getItems()));
        choice.clickOnItem(1);
        assertEquals("There are no sessions available",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Mends (issue 17): a stand's map name, and the maps of a hall link read in full. */
    @Test
    public void mapLookUpsByStandAndHallLink() {
        AppDriver.launchToHome();
        assertEquals("hall.a", PublicDbDAO.INSTANCE.getMapNameByStandId("101"));
        List<MapEntity> maps = PublicDbDAO.INSTANCE.getMapsByHallLink("hall.b");
        assertEquals(1, maps.size());
        assertEquals("3", maps.get(0).getId());
        assertEquals("Hall B", maps.get(0).getHallName());
        assertEquals(1000f, maps.get(0).getWidth(), 0f);
    }

    /**
     * The native raster map base as a subclass uses it. The build has no layout for it, so the
     * views its layout would hold are made here; the stand comes as an extra.
     */
    public static class NativeMap extends MapActivityBase {
        @Override
        public void setContentView(int layoutId) {
            LinearLayout root = new LinearLayout(this);
            View[] views = {new RasterMapView(this, null), new ZoomButton(this), new ZoomButton(this), new CheckBox(this)};
            int[] ids = {R.id.map_zoomview, R.id.map_plus_button, R.id.map_minus_button, R.id.map_autonav_check};
            for (int i = 0; i < views.length; i++) {
                views[i].setId(ids[i]);
                root.addView(views[i]);
            }
            setContentView(root);
        }

        @Override
        protected void initializeUI(Bundle state) throws Exception {
            standIds = new String[] {getIntent().getStringExtra("stand")};
            super.initializeUI(state);
        }

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void postInitializeMap() {
        }

        @Override
        protected String getMapName() {
            return mapEntity.getLageplanverweis();
        }

        @Override
        public void onMapObjectClicked(MapObject mapObject) {
        }

        @Override
        public void onMapTransformed() {
        }

        @Override
        public void onSuccessfulLocalization() {
        }

        boolean autoNavigates() {
            return autoNavCheck.isChecked();
        }
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("eyeguideCF").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void nativeMapFollowsLivePositionsAndLocationPartsWork() {
        home = AppDriver.launchToHome();
        // mend: the map geometry's mapPoint transformed the map again instead of the point
        Map geometry = new Map();
        geometry.generate(PublicDbDAO.INSTANCE.getDrawableMapObjsByMap("2"), 1000, 700);
        Matrix half = new Matrix();
        half.setScale(0.5f, 0.5f);
        geometry.scale(half);
        float[] corner = {1000, 700};
        geometry.mapPoint(corner);
        assertArrayEquals(new float[] {500, 350}, corner, 0.01f);
        assertEquals(new RectF(0, 0, 500, 350), geometry.getBounds());

        // mend: the location dialog's spinners were replaced by the alert's own layout
        LocationSelectionDialog dialog = new LocationSelectionDialog(home);
        dialog.show();
        assertNotNull(dialog.findViewById(R.id.location_select_hall));
        assertNotNull(dialog.findViewById(R.id.location_select_stand));
        dialog.dismiss();

        // the device's part: GPS on; the native map's first raster level is there
        LocationManager gps = home.getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        File maps = SDCard.INSTANCE.getMapsDir();
        try {
            Files.copy(new File(maps, "hall_a-1000.png").toPath(), new File(maps, "hall_a-250.png").toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // live positioning started (mend: initialize never made the provider, so it stayed off)
        GlobalPositionManager.initialize(RuntimeEnvironment.getApplication());
        GlobalPositionManager.assignPositionListener(position -> false);
        GlobalPositionManager.activatePositionListener();
        assertEquals(GlobalPositionManager.LocalizationMode.AUTOMATIC, GlobalPositionManager.getMode());
        try {
            // the map of A01 checks auto-navigation; the box now hands the map the fixes (mend:
            // no listener on the box), and the map has its hall's geo bounds (mend: none given)
            NativeMap map = AppDriver.start(new Intent(home, NativeMap.class).putExtra("stand", "101"));
            AppDriver.runUntil(map::autoNavigates, 20000);
            Location munich = new Location(LocationManager.GPS_PROVIDER);
            munich.setLatitude(48.137);
            munich.setLongitude(11.575);
            shadowOf(gps).simulateLocation(munich);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(map.getString(R.string.invalid_location_text), ShadowToast.getTextOfLatestToast());

            // a stand without a map (A05): the load ends without a failure (mend: generateMap
            // used the missing map)
            AppDriver.start(new Intent(home, NativeMap.class).putExtra("stand", "105"));
            ShadowLog.clear();
            AppDriver.runUntil(() -> logged("load finish"), 20000);
            assertFalse(logged("NullPointerException"));
        } finally {
            GlobalPositionManager.deactivatePositionListener();
        }
    }

    @Test
    public void doubleTapOnTheMapReturns() {
        // mend: the zoom loop ignored that the view took no further step (at its own limit on a
        // device; Robolectric's WebView takes none) and never ended. A watchdog ends a hang.
        EyeGuideZoomView zv = zoom(startMap(link("egcf-eular2012://hall?id=2&title=Hall%20A")));
        boolean[] hung = new boolean[1];
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(10000);
                hung[0] = true;
                zv.setMinMaxScaleFactor(1f, 0f);
            } catch (InterruptedException returned) {
                // the double tap returned in time
            }
        });
        watchdog.start();
        long t = SystemClock.uptimeMillis();
        int[][] taps = {{0, 0, MotionEvent.ACTION_DOWN}, {0, 50, MotionEvent.ACTION_UP},
                {150, 150, MotionEvent.ACTION_DOWN}, {150, 200, MotionEvent.ACTION_UP}};
        for (int[] e : taps) {
            zv.onTouchEvent(MotionEvent.obtain(t + e[0], t + e[1], e[2], 100, 100, 0));
        }
        watchdog.interrupt();
        assertFalse("the double tap hung", hung[0]);
    }

    @Test
    public void distancesMatchReferenceValues() {
        // Vincenty's inverse on the ellipsoid, Flinders Peak to Buninyong: 54972.271 m at
        // 306 deg 52' 05.37" (mend: coefficient B lacked its -128 term, 43 mm off)
        double[] result = new double[2];
        MathUtils.calcDistanceAndAzimuth(new double[] {-(37 + 57 / 60.0 + 3.7203 / 3600), 144 + 25 / 60.0 + 29.5244 / 3600},
                new double[] {-(37 + 39 / 60.0 + 10.1561 / 3600), 143 + 55 / 60.0 + 35.3839 / 3600}, result);
        assertEquals(54972.271, result[0], 0.001);
        assertEquals(306 + 52 / 60.0 + 5.37 / 3600, result[1], 1e-5);
        // the great circle from a point to itself is 0 (mend: rounding gave acos(1 + 2e-16) = NaN)
        assertEquals(0.0, MathUtils.calcWGS84Distance(45.0048, 7.0, 45.0048, 7.0, MathUtils.WGS84DistUnits.KM), 0.0);
    }
}
