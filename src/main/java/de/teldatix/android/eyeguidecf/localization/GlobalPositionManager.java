/*
 * Process-wide singleton that holds the current position source and the user's navigation target,
 * either a tour or a single stand, and derives the nearest target from them. Manual positions come
 * in through assignPosition. Automatic fixes come from the Android provider, whose listener is
 * wrapped in a PositionRedirector that recomputes the nearest tour hall before forwarding each
 * fix. initialize must run first, since it creates the provider and stores the context used to
 * build the target text. For a tour, cacheTourGeoData must run after assignTour, or the
 * nearest-hall search has nothing to scan. Tour and stand exclude each other: assigning one clears
 * the other.
 */
package de.teldatix.android.eyeguidecf.localization;

import android.content.Context;
import android.graphics.RectF;

import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.MapEntity;
import de.teldatix.android.eyeguidecf.data.entities.Stand;
import de.teldatix.android.eyeguidecf.data.entities.Tour;
import de.teldatix.android.eyeguidecf.data.graphics.GeoBounds;
import de.teldatix.android.eyeguidecf.data.graphics.MapObject;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.MathUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class GlobalPositionManager {

    /**
     * Pairs a hall map id and a stand id with the geo point of the stand's first drawable map
     * object, latitude in index 0 and longitude in index 1.
     */
    private static final class HallStandGeoLink {
        public String hallId;
        public String standId;
        public double[] latLon;

        public HallStandGeoLink() {
            hallId = null;
            standId = null;
            latLon = null;
        }

        public HallStandGeoLink(final String hall, final String stand,
            final double[] latlng) {
            hallId = hall;
            standId = stand;
            latLon = latlng;
        }
    }

    /**
     * Orders links by latitude, then by longitude. Any pair that is not two links compares as
     * equal.
     */
    private static final class HallStandGeoLinkComparator implements
        Comparator<Object> {
        public HallStandGeoLinkComparator() {
        }

        @Override
        public int compare(final Object o1, final Object o2) {
            int c = 0;

            if ((o1 instanceof HallStandGeoLink)
                && (o2 instanceof HallStandGeoLink)) {
                c = Double.compare(((HallStandGeoLink) o1).latLon[0],
                    ((HallStandGeoLink) o2).latLon[0]);

                if (c == 0) {
                    c = Double.compare(((HallStandGeoLink) o1).latLon[1],
                        ((HallStandGeoLink) o2).latLon[1]);
                }
            }

            return c;
        }
    }

    /**
     * Sits between the provider and the caller's listener so that every automatic fix also updates
     * the nearest tour target.
     */
    private static final class PositionRedirector implements
        PositionProvider.PositionListener {
        private PositionProvider.PositionListener target;

        private PositionRedirector() {
            super();
            target = null;
        }

        public PositionRedirector(final PositionProvider.PositionListener target) {
            super();
            this.target = target;
        }

        @Override
        public boolean positionReceived(final Position location) {
            // The recomputation happens only while a tour is set and the fix lies inside the
            // global bounds taken from the overview map.
            if ((GlobalPositionManager.inst.tour != null)
                && GeoBounds.isPointInGlobal(location.getLat(),
                    location.getLong())) {
                GlobalPositionManager.inst.calcNearestTourHall(location);
            }

            // Returns false when no target listener was given.
            return ((target != null) && target.positionReceived(location));
        }

    }

    private Context context;

    /**
     * Created once in the static initializer; every static method reads and changes this instance.
     */
    private final static GlobalPositionManager inst;

    static {
        inst = new GlobalPositionManager();
    }

    private AndroidPositionProvider provider;
    private Position position;

    /**
     * Becomes MANUAL after assignPosition and AUTOMATIC after activatePositionListener;
     * deactivating updates does not reset it.
     */
    private LocalizationMode mode;
    private Tour tour;
    /**
     * Holds display text, not an id: the next-target text, the hall prefix and the hall's map
     * name, separated by spaces.
     */
    private String nearestTourHall;
    private String nearestTourStand;
    private double[] nearestTourPos;

    /**
     * Filled once per tour by cacheTourGeoData. It is emptied only when the tour is removed or
     * replaced by one with a different id.
     */
    private final ArrayList<HallStandGeoLink> tourCache;

    private HallStandGeoLink nearestLink;
    private Stand stand;

    private MapEntity hallPlan;

    private GlobalPositionManager() {
        super();
        provider = null;
        position = null;
        mode = LocalizationMode.MANUAL;
        tour = null;
        tourCache = new ArrayList<HallStandGeoLink>();

        nearestTourHall = null;
        nearestTourStand = null;
        nearestLink = null;

        stand = null;

    }

    public static String getNearestTourHall() {
        return inst.nearestTourHall;
    }

    public static String getNearestTourStand() {
        return inst.nearestTourStand;
    }

    public static double[] getNearestTourPos() {
        return inst.nearestTourPos;
    }

    public static void initialize(final Context context) {
        inst.provider = new AndroidPositionProvider(context);

        // The overview map's geo bounds become the global bounds checked by the redirector. If
        // that map is missing, no bounds are assigned.
        inst.hallPlan = PublicDbDAO.INSTANCE.getMapByName("overview");

        if (inst.hallPlan != null) {
            GeoBounds.assignGlobalBounds(inst.hallPlan.getGeoBounds());
        }

        inst.context = context;
    }

    public static PositionProvider getGlobalProvider() {
        return inst.provider;
    }

    /**
     * Switching to a manual position stops automatic updates first, so later fixes cannot
     * overwrite the stored position.
     */
    public static void assignPosition(final Position position) {
        if ((inst.provider != null) && inst.provider.isPositionListenerActive()) {
            inst.provider.deactivatePositionListener();
        }

        if (inst.tour != null) {
            inst.calcNearestTourHall(position);
        }

        inst.mode = LocalizationMode.MANUAL;
        inst.position = position;
    }

    /**
     * While updates run, this returns the provider's last known GPS fix. Otherwise it returns the
     * last manual position, which is null before the first assignPosition.
     */
    public static Position getPosition() {
        return ((inst.provider != null) && inst.provider
            .isPositionListenerActive()) ? inst.provider.getPosition()
            : inst.position;
    }

    public static void assignPositionListener(
        final PositionProvider.PositionListener listener) {
        if (inst.provider != null) {
            // Even a null listener gets a redirector, so the nearest tour hall is still tracked.
            inst.provider.assignPositionListener(new PositionRedirector(
                listener));
        }
    }

    public static void activatePositionListener() {
        if (inst.provider != null) {
            inst.provider.activatePositionListener();
            // The mode becomes AUTOMATIC whenever a provider exists, whether or not the provider
            // actually registered for updates.
            inst.mode = LocalizationMode.AUTOMATIC;
        }
    }

    public static void deactivatePositionListener() {
        if (inst.provider != null) {
            inst.provider.deactivatePositionListener();
        }
    }

    public static boolean isPositionListenerActive() {
        return (inst.provider != null) && inst.provider.isPositionListenerActive();
    }

    public static boolean requiresManualActivation() {
        return (inst.provider != null)
            && inst.provider.requiresManualActivation();
    }

    public static void showActivationUI() {
        if (inst.provider != null) {
            inst.provider.showActivationUI();
        }
    }

    public static LocalizationMode getMode() {
        return inst.mode;
    }

    public static boolean isLocalizationActive() {
        return false;
    }

    public static Tour getCurrentTour() {
        return inst.tour;
    }

    /**
     * Clears any selected stand first. At most one of tour and stand is set, so the mutual calls
     * between assignTour and assignStand stop after one level.
     */
    public static void assignTour(final Tour tour) {
        if (inst.stand != null) {
            assignStand(null);
        }

        // The cache and target are reset only when going from a tour to none, or to a tour whose
        // id differs ignoring case. Switching from "T1" to "t1" keeps the cache.
        if (((inst.tour != null) && (tour == null))
            || ((inst.tour != null) && (tour != null) && (inst.tour.getId()
                .compareToIgnoreCase(
                    tour.getId()) != 0))) {
            inst.tourCache.clear();
            inst.nearestTourHall = null;
            inst.nearestTourPos = null;
            inst.nearestTourStand = null;
            inst.nearestLink = null;

        }

        inst.tour = tour;
    }

    public static void assignStand(final Stand stand) {
        if (inst.tour != null) {
            assignTour(null);
        }

        // Target fields are reset when the stand is removed or replaced by one with a different
        // id. computeStandGeoData then refills them for a non-null stand.
        if (((inst.stand != null) && (stand == null))
            || ((inst.stand != null) && (stand != null) && (inst.stand
                .getId()
                .compareTo(stand.getId()) != 0))) {
            inst.nearestTourHall = null;
            inst.nearestTourPos = null;
            inst.nearestTourStand = null;
            inst.nearestLink = null;
        }

        inst.stand = stand;
        inst.computeStandGeoData();
    }

    public static Stand getCurrentStand() {
        return inst.stand;
    }

    /**
     * Does its work only when a tour is set and the cache is empty. For each hall map of the tour,
     * each of its stands is placed at the center of its first drawable map object's raw bounds.
     * That raster point is converted to a geo point using the hall's width, height and geo bounds.
     * Stands without drawable objects are skipped.
     */
    public static void cacheTourGeoData() {
        if ((inst.tour != null) && inst.tourCache.isEmpty()) {
            final MapEntity[] entities = inst.tour
                .getCorrespondingMapEntities();

            if (entities != null) {
                for (int i = 0; i < entities.length; i++) {

                    final Iterator<String> standIter = inst.tour
                        .getCorrespondingStands(entities[i].getId())
                        .iterator();

                    while (standIter.hasNext()) {
                        final String standid = standIter.next();
                        final List<MapObject> objectList = PublicDbDAO.INSTANCE
                            .getDrawableMapObjsByStandId(standid);
                        if ((objectList != null) && !objectList.isEmpty()) {
                            final RectF r = objectList.get(0)
                                .computeRawBounds();
                            final HallStandGeoLink link = new HallStandGeoLink(
                                entities[i].getId(),
                                standid,
                                new double[] { 0, 0 });
                            MathUtils.convertRasterToGeoPoint(r.centerX(),
                                r.centerY(),
                                link.latLon,
                                entities[i].getWidth(),
                                entities[i].getHeight(),
                                entities[i].getGeoBounds());

                            inst.tourCache.add(link);
                        }
                    }
                }

                // In manual mode the target is recomputed at once from the stored position. In
                // automatic mode it waits for the next fix.
                if ((inst.mode == LocalizationMode.MANUAL)
                    && (inst.position != null)) {
                    inst.calcNearestTourHall(inst.position);
                }
            }
        }
    }

    /**
     * Linear scan for the cached link with the smallest distance in nautical miles. Does nothing
     * when no tour is set or the cache is empty.
     */
    private void calcNearestTourHall(final Position position) {
        if ((tour != null) && !tourCache.isEmpty()) {
            double minDist = 0;
            int nearestIndex = 0;

            HallStandGeoLink link = tourCache.get(0);
            minDist = MathUtils.calcWGS84Distance(position.getLat(),
                position.getLong(),
                link.latLon[0], link.latLon[1],
                MathUtils.WGS84DistUnits.NM);

            for (int i = 1; i < tourCache.size(); i++) {
                link = tourCache.get(i);

                final double dist = MathUtils.calcWGS84Distance(
                    position.getLat(), position.getLong(), link.latLon[0],
                    link.latLon[1], MathUtils.WGS84DistUnits.NM);
                // Using <= lets later entries win ties. For distances 2, 1, 1 the chosen index is
                // 2.
                if (Double.compare(dist, minDist) <= 0) {
                    nearestIndex = i;
                    minDist = dist;
                }
            }

            link = tourCache.get(nearestIndex);

            nearestLink = link;
            final StringBuilder b = new StringBuilder(
                inst.context.getText(R.string.next_target_text));

            b.append(" ");
            b.append(inst.context.getString(R.string.hall_prafix));
            b.append(" ");
            b.append(PublicDbDAO.INSTANCE.getMapNameById(link.hallId));

            nearestTourHall = b.toString();
            nearestTourStand = link.standId;
            nearestTourPos = link.latLon;
        }
    }

    /**
     * Resolves the stand's hall map and places the target at the center of the stand's first
     * drawable object. When the stand has no map, all target fields are cleared.
     */
    private void computeStandGeoData() {
        if (stand != null) {
            final MapEntity entity = PublicDbDAO.INSTANCE.getMapByStandId(stand
                .getId());

            if (entity != null) {
                final MapObject object = PublicDbDAO.INSTANCE.getDrawableMapObjsByStandId(stand.getId().toString()).get(0);
                final RectF r = object.computeRawBounds();

                nearestLink = new HallStandGeoLink(
                    entity.getId(),
                    stand.getId().toString(),
                    new double[] { 0, 0 });

                MathUtils.convertRasterToGeoPoint(r.centerX(),
                    r.centerY(),
                    nearestLink.latLon,
                    entity.getWidth(),
                    entity.getHeight(),
                    entity.getGeoBounds());

                final StringBuilder b = new StringBuilder(
                    inst.context.getText(R.string.next_target_text));

                b.append(" ");
                b.append(inst.context.getString(R.string.hall_prafix));
                b.append(" ");
                b.append(PublicDbDAO.INSTANCE
                    .getMapNameById(nearestLink.hallId));

                nearestTourHall = b.toString();
                nearestTourStand = nearestLink.standId;
                nearestTourPos = nearestLink.latLon;
            }
            else {
                nearestTourHall = null;
                nearestTourPos = null;
                nearestTourStand = null;
                nearestLink = null;
            }
        }
    }

    /**
     * Localization source, each with a numeric code from v(): 1 for MANUAL, 2 for AUTOMATIC.
     */
    public enum LocalizationMode {
        MANUAL(1),
        AUTOMATIC(2);

        private int v;

        private LocalizationMode(final int v) {
            this.v = v;
        }

        public int v() {
            return v;
        }
    }

}
