package de.teldatix.android.eyeguidecf.activities.threading;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;

/**
 * This task is needed to set up the Text Notes after they where loaded.
 */
public abstract class TextNotesTvValidationTask extends AsyncTask<INotesEntity, Void, String> {
    
    public abstract TextView getTextView();
    public abstract void dataChanged();
    
    private final String localizedNoteString;
    
    /**
     * The heading placed on its own line above the note text.
     */
    public TextNotesTvValidationTask(String localizedNoteString){
        this.localizedNoteString = localizedNoteString;
    }
    
    @Override
    protected String doInBackground(INotesEntity... params) {
        
        String textNote = null;
        
        // retrieve only if a text note exists
        if (PrivateDbDAO.INSTANCE.hasTextNote(params[0])){
            textNote = PrivateDbDAO.INSTANCE.getTextNote(params[0]);
        }
        
        return textNote;
    }
    
    /**
     * If getTextView returns null, nothing changes and dataChanged is not called.
     */
    protected void onPostExecute(String txtNote){
        
        // only update if a text view is present
        if (this.getTextView() != null){

            if (txtNote != null){
                this.getTextView().setVisibility(View.VISIBLE);
                // e.g. heading "Notes" and note "abc" display as "Notes\nabc".
                this.getTextView().setText(localizedNoteString + "\n" + txtNote);
            } else {
                // The old text is cleared, so a later VISIBLE does not briefly show a stale note.
                this.getTextView().setText("");
                this.getTextView().setVisibility(View.GONE);
            }

            // the data changed note or no notes, anyhow, the visibility of elements
            // above us most likely has changed
            this.dataChanged();
        }
    }
}
