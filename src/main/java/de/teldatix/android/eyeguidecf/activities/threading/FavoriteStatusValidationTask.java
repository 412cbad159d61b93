package de.teldatix.android.eyeguidecf.activities.threading;

import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.IFavoritable;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;

/**
 * This task marks the entity as favorite when it has text or picture notes.
 */
public abstract class FavoriteStatusValidationTask extends AsyncTask<INotesEntity, Void, Boolean> {

    public abstract IFavoritable getEntity();
    public abstract void checkTitleButton(boolean filledStar);

    
    @Override
    protected Boolean doInBackground(INotesEntity... params) {
        // True if the entity has a text note or picture notes. params[0] must be supplied.
        if (!PrivateDbDAO.INSTANCE.hasTextNote(params[0]) && !PrivateDbDAO.INSTANCE.hasPictureNotes(params[0])){
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Only ever sets the favorite flag, never clears it. When notes exist the star is shown filled
     * in either case.
     */
    protected void onPostExecute(Boolean hasNotes){
        
        // only overwrite on true currently
        // on false, do nothing, than all is as expected
        if (hasNotes){
            boolean isFavorite = getEntity().isFavorite();
            if (!isFavorite){
                getEntity().setFavorite(true);
                checkTitleButton(true);
            } else {
                checkTitleButton(isFavorite);
            }
        }
    }
}
