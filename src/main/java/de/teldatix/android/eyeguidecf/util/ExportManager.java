/*
 * Shows a chooser from which the user either uploads their favourites to a server or exports their
 * notes as a zip on external storage. The single enum instance keeps the context, preferences,
 * credentials and current upload task in fields shared by the dialog callbacks and background
 * tasks, so getExportSelectDialog must run first to set context and prefs. Favourite sync takes
 * credentials from preferences or from a password dialog, uploads in the background, and on an
 * IOException lets httpAccessDenied ask again or report a connection error. Notes export gathers
 * note ids per entity kind in the background, hands them to ExportMainTask to build the zip, then
 * offers to share the file.
 */
package de.teldatix.android.eyeguidecf.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.CommonValues;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.FavoritesActivity;
import de.teldatix.android.eyeguidecf.activities.threading.ExportMainTask;
import de.teldatix.android.eyeguidecf.data.EyeHTTPClient;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.IFnCEntity;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.eyeguide.json.entities.EyeGuideEntity;
import de.teldatix.eyeguide.json.tools.JSONConvert;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum ExportManager {

    INSTANCE;
    /**
     * Both positions follow the entry order of R.array.exportMainOptions; reordering that array
     * requires changing these constants.
     */
    private static final int FAV_SYNC_ITEM_POSITION = 0;
    private static final int NOTES_ITEM_POSITION = 1;
    private Context context;
    private Dialog progressDialog;
    private String pass;
    private String user;
    private boolean saveCredentials = false;
    private SharedPreferences prefs = null;
    /**
     * Holds the pending upload; an AsyncTask executes only once, so a fresh one is created before
     * each attempt in doFavSync and httpAccessDenied.
     */
    private AsyncTask task = null;

    /**
     * Stores context and prefs on the shared instance, where the sync and export helpers read them
     * later.
     */
    public Dialog getExportSelectDialog(final Context context) {
        this.context = context;
        this.prefs = EyeGuideCFApp.i().getPreferences();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.choose_general);
        builder.setItems(R.array.exportMainOptions, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                if (item == FAV_SYNC_ITEM_POSITION) {
                    doFavSync();
                } else if (ExportManager.NOTES_ITEM_POSITION == item) {
                    doNotesExport(context);
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    private void doFavSync() {
        task = getFavoritesUploadTask();
        // existCredentials also loads the stored user and password into the fields the upload task
        // reads.
        if (existCredentials()) {
            task.execute();
        } else {
            final View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.password_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);           
            builder.setTitle(R.string.auth_dialog_title);
            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // The entered values go into the shared fields before execute so that
                    // doInBackground sends them and knows whether to save them.
                    dialog.cancel();
                    EditText userET = (EditText) layout.findViewById(R.id.auth_dialog_user_et);
                    user = userET.getText().toString();
                    EditText passET = (EditText) layout.findViewById(R.id.auth_dialog_pass_et);
                    pass = passET.getText().toString();
                    CheckBox saveCredentialsCB = (CheckBox) layout.findViewById(R.id.auth_dialog_pass_save);
                    saveCredentials = saveCredentialsCB.isChecked();
                    task.execute();
                }
            });
            builder.setView(layout);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }

    }

    private void doNotesExport(Context context) {
        exportNotes2SDRoot(context);

    }

    
    private void exportNotes2SDRoot(final Context context) {
        // Typed, so execute() passes a Void[] (a raw execute() passes an Object[], which
        // doInBackground(Void...) cannot take).
        AsyncTask<Void, Void, HashMap<String, Set<Integer>>> task = new AsyncTask<Void, Void, HashMap<String, Set<Integer>>>() {
            
            ProgressDialog progressDlg;
            
            protected void onPreExecute() {
                progressDlg = new ProgressDialog(context);
                progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDlg.setIndeterminate(true);
                progressDlg.setTitle(context.getString(R.string.loading_data_general));
                progressDlg.show();
            }

            @Override
            protected HashMap<String, Set<Integer>> doInBackground(Void... args) {
                // Keys are the URI host strings of companies, talks and products; each value is
                // the set of entity ids that have notes.
                HashMap<String, Set<Integer>> selectedEntityNoteIds = new HashMap<String, Set<Integer>>();
                selectedEntityNoteIds.put(EyeGuideCFApp.i().URI_HOST_COMPANIES, PrivateDbDAO.INSTANCE.getAllCompanyIdsForNotes());
                selectedEntityNoteIds.put(EyeGuideCFApp.i().URI_HOST_TALKS, PrivateDbDAO.INSTANCE.getAllEventIdsForNotes());
                selectedEntityNoteIds.put(EyeGuideCFApp.i().URI_HOST_PRODUCTS, PrivateDbDAO.INSTANCE.getAllProductIdsForNotes());
                return selectedEntityNoteIds;
            }

            @Override
            protected void onPostExecute(HashMap<String, Set<Integer>> args) {
                progressDlg.dismiss();
                // Three puts come before this, so the map is never empty here and the export task
                // starts even when every id set is empty.
                if (!args.isEmpty()) {
                    new ExportMainTask(args, context) {

                        @Override
                        protected void onPostExecute(Long zipSize) {
                            super.onPostExecute(zipSize);
                            if (zipSize > 0) {
                                // The path is the external storage root plus the app name with '/'
                                // replaced by '_' and ".zip", e.g. "A/B" gives "A_B.zip"; the
                                // dialog appears only if a file exists there.
                                final File zipFile = new File(Environment.getExternalStorageDirectory(),
                                        new StringBuilder(context.getString(R.string.app_name).replaceAll("/", "_")).append(".zip").toString());
                                if (zipFile.exists()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    // The size is integer-divided by 1000, so 2500 bytes show as
                                    // "2kb".
                                    builder.setMessage(new StringBuilder(context.getString(R.string.notes_export_finished_location)).append(" ")
                                            .append(zipFile.toString()).append("\n\n").append(context.getString(R.string.notes_export_finished_size))
                                            .append(" ").append(zipSize / 1000L).append("kb").toString()).setCancelable(false).setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            }).setNegativeButton(context.getString(R.string.send_general), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // The negative button serves as "send"; if the zip
                                                // has gone by then, the IOException is only logged.
                                                showExportedNotesShareDlg(zipFile, context);
                                            } catch (IOException ex) {
                                                Logger.getLogger(ExportManager.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                        }
                                    }).setTitle(R.string.notes_export_finished_title);
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        }
                    }.execute();
                }

            }
        };
        task.execute();
    }

    /**
     * Rechecks existence because the file may be removed between the result dialog and the tap,
     * then lets the user pick a target app for an ACTION_SEND carrying the file URI.
     */
    private void showExportedNotesShareDlg(final File zipFile, final Context context) throws IOException {
        if (!zipFile.exists()) {
            throw new IOException(new StringBuilder(zipFile.toString()).append(" not found").toString());
        }

        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/zip");

        final Uri fileUri = Uri.fromFile(zipFile);

        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.putExtra(Intent.EXTRA_SUBJECT, new StringBuilder(context.getString(R.string.app_name)).append(" ").append(
                context.getString(R.string.notes_general)).toString());

        context.startActivity(Intent.createChooser(share, context.getString(R.string.notes_share_export)));
    }

    private AsyncTask getFavoritesUploadTask() {
        return new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Kept in a field because both onPostExecute and httpAccessDenied dismiss it.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading_text), true);
            }

            @Override
            protected Object doInBackground(Object... params) {
                // Credentials are written before the upload, whether or not the server then
                // accepts them.
                if (saveCredentials) {
                    updatePreferences(user, pass);
                }

                // An entity whose conversion throws JSONException is logged and left out of the
                // upload.
                JSONObject json = getFavEntitiesAsJSON(PrivateDbDAO.INSTANCE.getFavoriteEntities());
                IOException ex = null;
                try {
                    EyeHTTPClient.executeHttpPOST(CommonValues.HTTP_FAV_UPLOAD_URL, user, pass, false, json.toString());
                } catch (IOException ie) {
                    ex = ie;
                    de.teldatix.android.eyeguidecf.Logger.log(FavoritesActivity.class, ex);
                }
                // The exception is returned rather than thrown so onPostExecute, on the UI thread,
                // can react; null means success.
                return ex;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result instanceof IOException) {
                    // Runs before the fields are cleared below; the retry dialog it may show fills
                    // them later, when the user confirms, so this clearing does not overwrite that
                    // input.
                    httpAccessDenied((IOException) result);
                }
                user = "";
                pass = "";
                saveCredentials = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (!(result instanceof IOException)) {
                    Toast toast = Toast.makeText(context, R.string.fav_sync_upload_ok, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            private JSONObject getFavEntitiesAsJSON(List<IFnCEntity> favEntities) {
                List<EyeGuideEntity> entities = new ArrayList<EyeGuideEntity>();
                for (IFnCEntity favEntity : favEntities) {
                    try {
                        entities.add(favEntity.asEyeGuideEntity());
                    } catch (JSONException e) {
                        de.teldatix.android.eyeguidecf.Logger.log(FavoritesActivity.class, e);
                    }
                }
                return JSONConvert.getEyeConCatJSON(entities);
            }
        };
    }

    private boolean existCredentials() {
        // Side effect: the stored values replace whatever the fields held before.
        user = prefs.getString("favsynchuser", "");
        pass = prefs.getString("favsynchpass", "");
        // Both user and password must be non-empty; otherwise doFavSync asks for them.
        return "".equals(user) == false && "".equals(pass) == false;
    }

    private void updatePreferences(final String user, final String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("favsynchuser", user);
        editor.putString("favsynchpass", password);
        // commit writes synchronously, which is acceptable here because it is called from
        // doInBackground.
        editor.commit();
    }

    private void httpAccessDenied(IOException exp) {
        user = "";
        pass = "";
        // A fresh task is needed because the failed one has already executed and cannot run again.
        task = getFavoritesUploadTask();
        progressDialog.dismiss();
        // Only this exact exception message is treated as rejected credentials and leads to a new
        // password prompt; any other IOException only shows a connection-error toast.
        if ("Received authentication challenge is null".equals(exp.getMessage())) {
            Toast toast = Toast.makeText(context, R.string.http_incorrect_credentials, Toast.LENGTH_LONG);
            toast.show();
            final View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.password_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle(R.string.auth_dialog_title);
            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    EditText userET = (EditText) layout.findViewById(R.id.auth_dialog_user_et);
                    user = userET.getText().toString();
                    EditText passET = (EditText) layout.findViewById(R.id.auth_dialog_pass_et);
                    pass = passET.getText().toString();
                    CheckBox saveCredentialsCB = (CheckBox) layout.findViewById(R.id.auth_dialog_pass_save);
                    saveCredentials = saveCredentialsCB.isChecked();
                    task.execute();
                }
            });
            builder.setView(layout);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast toast = Toast.makeText(context, R.string.http_connection_exception, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
