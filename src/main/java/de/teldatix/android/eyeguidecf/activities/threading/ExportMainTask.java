/*
 * Writes the text and picture notes of companies, talks and products into one zip archive on
 * external storage in the background, while a horizontal progress dialog counts the entities
 * processed. The constructor builds the archive name and folder prefixes from string resources and
 * sizes the dialog. onPreExecute shows the dialog, doInBackground goes through companies, then
 * talks, then products and publishes one step per id, and onPostExecute dismisses it. Each
 * entity's folder and file base name come from getExportName, whose map is shared by all three
 * passes, so a product lands in the folder already used for its company. Notes become .txt entries
 * and numbered .jpg entries.
 */
package de.teldatix.android.eyeguidecf.activities.threading;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Company;
import de.teldatix.android.eyeguidecf.data.entities.INotesEntity;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.data.entities.Talk;
import de.teldatix.android.eyeguidecf.eular2012.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportMainTask extends AsyncTask<Void, Integer, Long> {

    /**
     * Persistent ids of the entities to export, keyed by the companies, talks and products URI
     * host constants of EyeGuideCFApp; the constructor calls size() on all three sets, so each key
     * must map to a set.
     */
    private HashMap<String,Set<Integer>> entityIds;
    /**
     * The app name with every File.separator replaced by '_', so it forms a single path segment;
     * it names the zip file and is the top folder of company and talk entries.
     */
    private final String pathAppName;
    /**
     * Written at the root of external storage as <app name>.zip; FileOutputStream overwrites an
     * existing file there.
     */
    private final File zipFile;
    private final String companyMainDir;
    private final String eventMainDir;
    /**
     * Relative to a company folder rather than to the top folder, so products end up under
     * <app>/<company dir>/<company name>/<product dir>/.
     */
    private final String productMainDir;
    private ProgressDialog progressDlg;
    /** The names given so far, under kind and persistent id and under kind and name. */
    private final HashMap<String, String> exportNames = new HashMap<String, String>();
    
    public ExportMainTask(HashMap<String,Set<Integer>> entitiesWithNotes, Context context){
        this.entityIds = entitiesWithNotes;
        this.pathAppName = context.getString(R.string.app_name).replaceAll(File.separator, "_");
        this.zipFile = new File(Environment.getExternalStorageDirectory(), this.pathAppName + ".zip" );
        this.companyMainDir = this.pathAppName + File.separator + context.getString(R.string.zip_company_main_dir) + File.separator;
        this.eventMainDir = this.pathAppName + File.separator + context.getString(R.string.zip_event_main_dir) + File.separator;
        this.productMainDir = context.getString(R.string.zip_product_main_dir) + File.separator;
        this.progressDlg = new ProgressDialog(context);
        this.progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog maximum is companies plus talks plus products plus one; for example, 3, 2 and
        // 4 ids give a maximum of 10, and since each id adds exactly one step the bar stands at 9
        // when the dialog is dismissed.
        int totalCount = entityIds.get(EyeGuideCFApp.i().URI_HOST_COMPANIES).size() +
                entityIds.get(EyeGuideCFApp.i().URI_HOST_TALKS).size();
        this.progressDlg.setMax(entityIds.get(EyeGuideCFApp.i().URI_HOST_PRODUCTS).size() + totalCount + 1);
        this.progressDlg.setTitle(context.getString(R.string.export_general));
    }
    
    @Override
    protected void onPreExecute() {
        progressDlg.show();
    }

    @Override
    protected Long doInBackground(Void... params) {
        
        long result = 0;
        
        // make sure there are data to export
        if (entityIds != null && !entityIds.isEmpty()){
            
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zipFile));
                // Closing zos in the finally block also closes bos and the file stream beneath it.
                ZipOutputStream zos = new ZipOutputStream(bos);
                
                try {
                    
                    // for each company
                    for (Integer id : entityIds.get(EyeGuideCFApp.i().URI_HOST_COMPANIES)) {
                        
                        // Progress advances before the lookup, so ids whose entity no longer
                        // exists still count toward the dialog maximum.
                        this.publishProgress(1);
                        
                        Company company = PublicDbDAO.INSTANCE.getCompanyByPersistentId(id.toString());
                        
                        // make sure it exists
                        if (company != null){
                            
                            // The name is remembered per company, so the product pass below reuses
                            // it and writes into this same folder.
                            String entityName = getExportName(company);
                            String companyDirName = this.companyMainDir + entityName + File.separator;
                            
                            // create text note
                            byte[] notesData = getTextNoteData(company);
                            if (notesData != null) {
                                String notesFileName = companyDirName + entityName + ".txt";
                                // Entry names must be unique in a zip; getExportName keeps them so.
                                ZipEntry notesZippedEntry = new ZipEntry(notesFileName);
                                // A second entry with the same name would make putNextEntry throw
                                // a ZipException, which as an IOException ends the whole export
                                // with result 0.
                                zos.putNextEntry(notesZippedEntry);
                                zos.write(notesData);
                                zos.closeEntry();
                            }
                            
                            // create image note(s)
                            String[] picNotePaths = PrivateDbDAO.INSTANCE.getPictureNotes(company);
                            // With no pictures the array is null and no .jpg entries are written;
                            // the counter restarts at 0 for each entity.
                            if (picNotePaths != null){
                                
                                int counter = 0;
                                // Pads the counter to four digits: the first picture becomes
                                // Name_0000.jpg and the thirteenth Name_0012.jpg, so the names
                                // sort in order.
                                DecimalFormat df = new DecimalFormat ("0000");
                                
                                for (String path : picNotePaths) {
                                    StringBuilder sb = new StringBuilder(companyDirName);
                                    sb.append(entityName).append('_').append(df.format(counter)).append(".jpg");
                                    String picFileName = sb.toString();

                                    File notePicFile = new File(path);
                                    // The buffer is sized from the file length narrowed to int,
                                    // and the whole picture is held in memory before it is written
                                    // as one entry.
                                    byte[] notePicData = new byte[(int) notePicFile.length()];
                                    BufferedInputStream bisReader = new BufferedInputStream(notePicFile.toURI().toURL().openStream());
                                    bisReader.read(notePicData);
                                    bisReader.close();

                                    ZipEntry picZippedEntry = new ZipEntry(picFileName);
                                    
                                    zos.putNextEntry(picZippedEntry);
                                    zos.write(notePicData);
                                    zos.closeEntry();
                                    counter++;
                                }
                            }
                            
                        }
                                                
                    }
                    
                    // for each talk
                    for (Integer id : entityIds.get(EyeGuideCFApp.i().URI_HOST_TALKS)) {
                        
                        this.publishProgress(1);
                        
                        Log.d("eyeGuideCF", "ExportMainTask doinBackground Talk id " + id.toString());
                        
                        Talk event = PublicDbDAO.INSTANCE.getTalkByPersistentId(id.toString());
                        
                        // make sure it exists
                        if (event != null){
                            
                            // Talks are tracked under their own kind, so a talk whose name matches
                            // a company's gets no suffix.
                            String entityName = getExportName(event);
                            String eventDirName = this.eventMainDir + entityName + File.separator;
                            
                            // create text note
                            byte[] notesData = getTextNoteData(event);
                            if (notesData != null) {
                                String notesFileName = eventDirName + entityName + ".txt";
                                ZipEntry notesZippedEntry = new ZipEntry(notesFileName);
                                zos.putNextEntry(notesZippedEntry);
                                zos.write(notesData);
                                zos.closeEntry();
                            }
                            
                            // create image note(s)
                            String[] picNotePaths = PrivateDbDAO.INSTANCE.getPictureNotes(event);
                            if (picNotePaths != null){
                                
                                int counter = 0;
                                DecimalFormat df = new DecimalFormat ("0000");
                                
                                for (String path : picNotePaths) {
                                    StringBuilder sb = new StringBuilder(eventDirName);
                                    sb.append(entityName).append('_').append(df.format(counter)).append(".jpg");
                                    String picFileName = sb.toString();

                                    File notePicFile = new File(path);
                                    byte[] notePicData = new byte[(int) notePicFile.length()];
                                    BufferedInputStream bisReader = new BufferedInputStream(notePicFile.toURI().toURL().openStream());
                                    bisReader.read(notePicData);
                                    bisReader.close();

                                    ZipEntry picZippedEntry = new ZipEntry(picFileName);
                                    
                                    zos.putNextEntry(picZippedEntry);
                                    zos.write(notePicData);
                                    zos.closeEntry();
                                    counter++;
                                }
                            }
                            
                        }
                    }
                    
                    // for each product
                    for (Integer id : entityIds.get(EyeGuideCFApp.i().URI_HOST_PRODUCTS)) {
                        
                        this.publishProgress(1);
                        
                        Product product = PublicDbDAO.INSTANCE.getProductByPersistentId(id.toString());
                        
                        // make sure it exists
                        if (product != null){
                            
                            // retrieve parent
                            Company company = PublicDbDAO.INSTANCE.getCompanyById(product.getCompanyId());
                            
                            // A product whose company cannot be found is skipped entirely, since
                            // its folder is derived from the company's export name.
                            if (company != null){
                                
                                // If the company was exported above, this returns the cached name;
                                // otherwise it reserves a name now, as if the company had come
                                // first.
                                String companyName = getExportName(company);
                                String companyDirName = this.companyMainDir + companyName + File.separator;

                                // Product names are unique across all products, not only within
                                // one company, because the map is keyed only by kind.
                                String entityName = getExportName(product);
                                String productDirName = companyDirName + this.productMainDir;

                                // create text note
                                byte[] notesData = getTextNoteData(product);

                                if (notesData != null) {
                                    String productFileName = productDirName + entityName + ".txt";
                                    ZipEntry notesZippedEntry = new ZipEntry(productFileName);
                                    zos.putNextEntry(notesZippedEntry);
                                    zos.write(notesData);
                                    zos.closeEntry();
                                }

                                // create image note(s)
                                String[] picNotePaths = PrivateDbDAO.INSTANCE.getPictureNotes(product);
                                if (picNotePaths != null){

                                    int counter = 0;
                                    DecimalFormat df = new DecimalFormat ("0000");

                                    for (String path : picNotePaths) {
                                        StringBuilder sb = new StringBuilder(productDirName);
                                        sb.append(entityName).append('_').append(df.format(counter)).append(".jpg");
                                        String picFileName = sb.toString();

                                        File notePicFile = new File(path);
                                        byte[] notePicData = new byte[(int) notePicFile.length()];
                                        BufferedInputStream bisReader = new BufferedInputStream(notePicFile.toURI().toURL().openStream());
                                        bisReader.read(notePicData);
                                        bisReader.close();

                                        ZipEntry picZippedEntry = new ZipEntry(picFileName);
                                        
                                        zos.putNextEntry(picZippedEntry);
                                        zos.write(notePicData);
                                        zos.closeEntry();
                                        counter++;
                                    }
                                }
                            }
                        }
                    }
                    
                } finally {
                    zos.close();
                }
                
                // on success return the zip file's size
                result = zipFile.length();
                
            } catch (IOException ex) {
                // On any IOException, including one thrown while closing, result stays 0.
                Logger.getLogger(ExportMainTask.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return result;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; each publishProgress(1) from doInBackground adds one step here.
        progressDlg.incrementProgressBy(values[0]);
    }

    @Override
    protected void onPostExecute(Long zipSize) {
        // The dialog is dismissed whatever the result, including 0 after a failure.
        progressDlg.dismiss();
    }
    
    /**
     * Turns a title into a path segment. \p{Punct} removes ASCII punctuation, including '/'. Some
     * character sequences are then replaced by ASCII letter pairs, and the result is cut to 32
     * characters; a name another entity of its kind already has then gets '_' and the persistent
     * id. An entity always gets the name it got first.
     */
    private String getExportName(INotesEntity entity){
        // The simple class name separates the kinds, so Company, Talk and Product names are
        // checked for clashes only within their own kind.
        String kind = entity.getClass().getSimpleName();
        // A cached entity gets its first name back unchanged, which keeps a company folder the
        // same when the product pass asks again.
        if (exportNames.containsKey(kind + entity.getPersistentId())) {
            return exportNames.get(kind + entity.getPersistentId());
        }
        String entityName = entity.getTitle().replaceAll("\\p{Punct}", "")
                .replaceAll("\\+", "")
                .replaceAll("\u00c3\u00b6", "oe")
                .replaceAll("\u00c3\u2013", "Oe")
                .replaceAll("\u00c3\u00a4", "ae")
                .replaceAll("\u00c3\u201e", "Ae")
                .replaceAll("\u00c3\u0153", "Ue")
                .replaceAll("\u00c3\u00bc", "ue");
        
        // Truncation happens after the substitutions, so the limit applies to the ASCII form; a
        // 40-character result keeps characters 0 to 31.
        if (entityName.length() > 32){
            entityName = entityName.substring(0, 32);
        }
        // Zip entry names must be unique: a name another entity of this kind already has gets the
        // persistent id appended ('_' is punctuation, so no title gives such a name).
        if (exportNames.containsKey(kind + "/" + entityName)) {
            // For example, two talks titled 'Keynote' with ids 7 and then 9 get 'Keynote' and
            // 'Keynote_9'; the suffix is added after the 32-character cut, so such names can be
            // longer.
            entityName = entityName + "_" + entity.getPersistentId();
        }
        // Both keys are stored: the name key blocks later clashes, and the id key makes repeat
        // calls return this name.
        exportNames.put(kind + "/" + entityName, entityName);
        exportNames.put(kind + entity.getPersistentId(), entityName);
        return entityName;
    }
    
    /**
     * Returns null when the entity has no text note, which makes callers skip the .txt entry;
     * UnsupportedEncodingException is an IOException, so it lands in doInBackground's catch.
     */
    private byte[] getTextNoteData(INotesEntity entity) throws UnsupportedEncodingException{
        byte[] result = null;
        String note = PrivateDbDAO.INSTANCE.getTextNote(entity);
        if (note != null){
            result = note.getBytes("UTF-8");
        }
        return result;
    }
}
