package de.teldatix.android.eyeguidecf.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;
import de.teldatix.android.eyeguidecf.eular2012.R;

/**
 * An activity for editing a user-specific text note for a given entity.
 * <p>
 * The activity will receive the entity id and its type from the intent data.
 */
public final class NotesActivity extends EyeGuideCFActivity {

    /** The id of the entity to display its text note */
    private String entityId;
    /** The type of the entity to display its text note */
    private String entityType;
    /** The menu item for deleting the text note */
    private MenuItem deleteItem;
    /** The edit box for writing the text note */
    private EditText textNoteBox;
    /** The title text view that will say what entity the note is for */
    private TextView title;
    /** A simple cache for storing the entity in question */
    private INotesEntity m_entity;

    @Override
    protected boolean preloadsData() {
        return true;
    }

    @Override
    protected boolean usesLoadDialog() {
        return true;
    }

    @Override
    protected void preLoadData() throws Exception {
        // Only these three types set m_entity; any other type leaves it null.
        if (EyeGuideCFApp.i().URI_HOST_COMPANIES.equals(entityType)) {
            m_entity = PublicDbDAO.INSTANCE.getCompanyById(entityId);
        } else if (EyeGuideCFApp.i().URI_HOST_TALKS.equals(entityType)) {
            m_entity = PublicDbDAO.INSTANCE.getTalkById(entityId);
        } else if (EyeGuideCFApp.i().URI_HOST_PRODUCTS.equals(entityType)) {
            m_entity = PublicDbDAO.INSTANCE.getProductById(entityId);
        }
    }

    @Override
    protected void notifyPreLoadFinish() throws Exception {
       
        // initialize text note edit box
        String storedNote = PrivateDbDAO.INSTANCE.getTextNote(m_entity);
        // A note that was never stored is shown as empty text.
        textNoteBox.setText(storedNote != null ? storedNote : "");
        
        // initialize title
        title.setText(getString(R.string.notes_edit_title)+" " 
                + m_entity.getTitle());
    }

    @Override
    protected void releaseData() throws Exception {
        // The box content is written on every release, so an empty box stores an empty note.
        PrivateDbDAO.INSTANCE.setTextNote(textNoteBox.getText().toString(),
                m_entity);
    }

    @Override
    protected void initializeUI(Bundle savedInstanceState) throws Exception {
        setContentView(R.layout.notes);

        // Id and type come from query parameters of the intent's data URI, which must be present.
        entityId = getIntent().getData().getQueryParameter(EyeGuideCFApp.i().URI_PARAM_ID );
        entityType = getIntent().getData().getQueryParameter(EyeGuideCFApp.i().URI_PARAM_ENTITY_TYPE);
        
        textNoteBox = (EditText) findViewById(R.id.notes_text_note_edit);
        title = (TextView) findViewById(R.id.notes_title_tv);
    }

    @Override
    protected void prepareCustomMenuItems(Menu menu) {
        deleteItem = menu.add(R.string.delete_note_text);
        deleteItem.setIcon(R.integer.menu_delete_note_image);
    }

    @Override
    protected boolean handleCustomMenuAction(MenuItem item) {
        if (item == deleteItem) {
            // Only the box is cleared; the note is overwritten with empty text at the next save.
            textNoteBox.setText("");
        }
        
        return false;
    }
    
    @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves before the superclass handles the back key, so the text is stored before the
        // activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PrivateDbDAO.INSTANCE.setTextNote(textNoteBox.getText().toString(),
                    m_entity);
        }

        return super.onKeyDown(keyCode, event);
    }
}
