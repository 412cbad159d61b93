package de.teldatix.android.eyeguidecf.activities;

import android.os.Bundle;

import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Tour;
import de.teldatix.android.eyeguidecf.localization.GlobalPositionManager;
import de.teldatix.android.eyeguidecf.views.EyeGuidePath;

import java.util.ArrayList;
import java.util.List;

/**
 * The overview map, loaded as MapActivity loads a hall, with the halls that hold the current
 * tour's stands outlined. A tap on a hall opens that hall's map.
 */
public final class HallPlanActivity extends MapActivity {
	private String highlightedHall = "";
	
	@Override
    protected void initializeUI(Bundle savedInstanceState) throws Exception {
        super.initializeUI(savedInstanceState);
        hallId = PublicDbDAO.INSTANCE.getMapByName("overview").getId();
	}

	@Override
	protected void preLoadData() throws Exception {
        super.preLoadData();
        // The tour's halls are picked from the overview's elements that MapActivity loaded.
        Tour tour = GlobalPositionManager.getCurrentTour();
        int[] hallElementIds = (tour == null) ? null : tour.getCorrespondingHallMapElementIds();
        List<EyeGuidePath> halls = new ArrayList<EyeGuidePath>();
        for (int i = 0; (hallElementIds != null) && (i < hallElementIds.length); i++) {
            for (EyeGuidePath path : zoomView.getMapPaths()) {
                if (path.getId().equals(Integer.toString(hallElementIds[i]))) {
                    halls.add(path);
                }
            }
        }
        zoomView.setPaths(halls);
	}
}
