/*
 * Checks off the UI thread whether the first entity passed to execute has picture or text notes,
 * then on the UI thread makes the subclass's button VISIBLE or GONE.
 */
package de.teldatix.android.eyeguidecf.activities.threading;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;

/**
 * This task is needed to show the share button only if Notes are present.
 */
public abstract class ShareBtnValidationTask extends AsyncTask<INotesEntity, Void, Boolean> {

    protected abstract Button getShareBtn();
    
    @Override
    protected Boolean doInBackground(INotesEntity... params) {
        // The && short-circuits: the text note is queried only when the entity has no picture
        // notes.
        if (!PrivateDbDAO.INSTANCE.hasPictureNotes(params[0]) && !PrivateDbDAO.INSTANCE.hasTextNote(params[0])){
            return false;
        } else {
            return true;
        }
    }
    
    protected void onPostExecute(Boolean hasNotes){
        
        if (hasNotes){
            this.getShareBtn().setVisibility(View.VISIBLE);
        } else {
            this.getShareBtn().setVisibility(View.GONE);
        }
    }
}
