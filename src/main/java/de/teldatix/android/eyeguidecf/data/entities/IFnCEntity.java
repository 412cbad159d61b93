/*
 * Declares the shared identity contract: id, display title, persistent id, and conversion to an
 * EyeGuideEntity JSON object.
 */
package de.teldatix.android.eyeguidecf.data.entities;

import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import org.json.JSONException;

public interface IFnCEntity {

	public abstract String getId();

	public abstract String getTitle();
	
	public abstract String getPersistentId();
	
	public abstract EyeGuideEntity asEyeGuideEntity() throws JSONException;
	
}
