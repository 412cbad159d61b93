package de.teldatix.android.eyeguidecf.activities;

import android.os.Bundle;

import de.teldatix.android.eyeguidecf.eular2012.R;

public final class HallPlanActivity extends EyeGuideCFActivity {
	private String highlightedHall = "";
	
	@Override
	protected boolean preloadsData() {
		return false;
	}
	
	@Override
    protected boolean usesLoadDialog() {
        return false;
    }
	
	@Override
    protected void initializeUI(Bundle savedInstanceState) throws Exception {
        setContentView(R.layout.hall_plan);
	}
}
