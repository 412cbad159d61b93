package de.teldatix.android.eyeguidecf.activities.threading;

import android.os.AsyncTask;
import android.view.View;

import de.teldatix.android.eyeguidecf.adapters.ImageNotesGalleryAdapter;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

/**
 * This task is needed to set up the gallery after the (picture) notes where loaded.
 */
public abstract class GalleryValidationTask extends AsyncTask<INotesEntity, Void, String[]> {

    public abstract EyeGuideCFGallery getGallery();

    
    @Override
    protected String[] doInBackground(INotesEntity... params) {
        
        String[] picturePathes = null;
        
        // retrieve only if images exist (and synchronize them)
        PrivateDbDAO.INSTANCE.synchPictureNotesSDCard(params[0]);
        
        if (PrivateDbDAO.INSTANCE.hasPictureNotes(params[0])){
            picturePathes = PrivateDbDAO.INSTANCE.getPictureNotes(params[0]);
        }
        return picturePathes;
    }
    
    /**
     * Null hides the gallery with GONE, so it takes no layout space. Otherwise a new adapter
     * replaces the previous list.
     */
    protected void onPostExecute(String[] picturePathes){
        
        // show the gallery only if there are pictures
        if (picturePathes != null){
            this.getGallery().setAdapter(new ImageNotesGalleryAdapter(picturePathes));
            this.getGallery().setVisibility(View.VISIBLE);
        } else {
            this.getGallery().setVisibility(View.GONE);
        }
    }
}
