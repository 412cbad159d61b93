/*
 * Keeps the app's two SQLite databases open for the DAOs: a public content database that ships as
 * a raw resource and can be replaced by downloaded packages, and a private database that holds
 * user favorites and notes. doInitialize opens each one only while its static field is null, so
 * every instance shares the same handles. The public file's version is recorded in two places: a
 * preference under getName and a "version" table inside the file. When the two disagree, the file
 * is extracted again. During an update, prepareForUpdate closes the public database, the base
 * class copies in the new file, onUpdatePartFinished stamps it, and finishUpdate reopens it.
 */
package de.teldatix.android.eyeguidecf.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.io.File;

public final class DBManager extends FileSystemECCManager {

    private static final String DB_PRAFIX = "eyec";
    private static final String PACK_NAME = "db";
    private static SQLiteDatabase publicDB = null;
    private static SQLiteDatabase privateDB = null;

    public DBManager() {
        super(
                PACK_NAME,
                FSBindingType.FS_BINDIND_SINGLE_FILE,
                DB_PRAFIX,
                "eyec_db.db");
    }

    @Override
    public long getInitialVersion() {
        // Parsed from a string resource; a non-numeric value throws NumberFormatException.
        return Long.parseLong(EyeGuideCFApp.i().getString(R.string.app_initial_db_ver));
    }

    /**
     * Reads the version stamped inside the open public file from the "ver" column of the first
     * row. It returns 0 when the table has no rows or the value is null or empty. publicDB must
     * already be open.
     */
    private long getInternalVersion() {

        Cursor c = publicDB.rawQuery("SELECT * FROM version", null);

        String v;
        long r = 0;
        if (c.moveToFirst()) {
            v = CommonTools.getString(c, "ver");

            if (v != null && v.length() != 0) {
                r = Long.parseLong(v);
            }
        }

        c.close();

        return r;
    }

    private void createVersionTable(SQLiteDatabase db, long version) throws Exception {
        String versionTableQ = "CREATE TABLE IF NOT EXISTS \"version\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"ver\" varchar(255));";
        // The version is written as text into a row with id 1, which is how getInternalVersion
        // reads it back as a string.
        String versionQ = "INSERT INTO version VALUES(1, '" + Long.toString(version) + "');";

        // Creating the table and inserting the row share one transaction, so either both are
        // committed or neither is.
        db.beginTransaction();

        try {
            db.execSQL(versionTableQ);
            db.execSQL(versionQ);

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            throw ex;
        } finally {
            db.endTransaction();
        }
    }

    private void extractInitial() throws Exception {
        File dbFile;
        Log.d("eyeGuideCF", "DBManager extractInitial");

        dbFile = new File(SDCard.INSTANCE.getDataDir(), "eyec_db.db");

        EyeGuideCFApp.i().extractRawSplitResource(dbFile, "eyec_db", 0);

        publicDB = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

        // Both the table and the preference below receive the initial version, so the next
        // checkPublicDB finds them equal and keeps the file.
        createVersionTable(publicDB, getInitialVersion());

        EyeGuideCFApp.i().putStringPref(getName(), Long.toString(getInitialVersion()));
    }

    private void checkPublicDB() throws Exception {
        File dbFile;
        boolean forceExtract;

        Log.d("eyeGuideCF", "DBManager checkPublicDB");

        dbFile = new File(SDCard.INSTANCE.getDataDir(), "eyec_db.db");
        // A newer bundled resource replaces whatever is installed. For example, an initial version
        // of 5 against a stored preference of 3 forces extraction even when the file exists.
        forceExtract = getInitialVersion() > getCurrentVersion();

        if (dbFile.exists() == false || forceExtract == true) {
            extractInitial();
        } else {
            publicDB = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

            // The preference and the stamp inside the file must agree. For example, a preference
            // of 7 with an internal 6 discards the file and falls back to the bundled copy and its
            // initial version.
            if (getCurrentVersion() != getInternalVersion()) {
                // The database is closed before the file is deleted, so no open handle remains on
                // the removed file.
                publicDB.close();
                dbFile.delete();

                extractInitial();
            }
        }

        if (publicDB != null)
            PublicDbDAO.INSTANCE.assignDataBase(publicDB);
    }

    private void checkPrivateDB() throws Exception {
        privateDB = EyeGuideCFApp.i().openOrCreateDatabase(
                "eyec_private_db",
                SQLiteDatabase.OPEN_READWRITE, null);

        // The UNIQUE columns allow one favorite per talk, company, person, product or stand, and
        // one note per company, event or product. picnotes has no UNIQUE columns, so one item can
        // have several picture files.
        privateDB.execSQL("CREATE TABLE IF NOT EXISTS \"favorites\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"talk_id\" INTEGER DEFAULT NULL UNIQUE, \"company_id\" INTEGER DEFAULT NULL UNIQUE, \"person_id\" INTEGER DEFAULT NULL UNIQUE,\"product_id\" INTEGER DEFAULT NULL UNIQUE, \"stand_id\" INTEGER DEFAULT NULL UNIQUE,\"s_order\" STRING DEFAULT NULL, \"notified\" STRING DEFAULT NULL);");
        privateDB.execSQL("CREATE TABLE IF NOT EXISTS \"notes\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"company_id\" INTEGER DEFAULT NULL UNIQUE, \"event_id\" INTEGER DEFAULT NULL UNIQUE, \"product_id\" INTEGER DEFAULT NULL UNIQUE, \"note\" STRING DEFAULT NULL);");
        privateDB.execSQL("CREATE TABLE IF NOT EXISTS \"picnotes\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"company_id\" INTEGER DEFAULT NULL, \"event_id\" INTEGER DEFAULT NULL, \"product_id\" INTEGER DEFAULT NULL, \"file\" STRING DEFAULT NULL);");

        PrivateDbDAO.INSTANCE.assignDataBase(privateDB);
    }

    @Override
    protected void doInitialize() throws Exception {

        Log.d("eyeGuideCF", "DBManager doInitialize");

        if (publicDB == null)
            checkPublicDB();

        if (privateDB == null)
            checkPrivateDB();
    }

    @Override
    public boolean isLocaleDependent() {
        return true;
    }

    @Override
    protected void prepareForUpdate() {
        //free all resources
        EyeGuideCFApp.i().shutdownServices();

        if (publicDB != null) {
            // The DAO is detached before the close so it never holds a closed database while the
            // file is replaced. The field keeps the closed handle until finishUpdate reassigns it.
            PublicDbDAO.INSTANCE.assignDataBase(null);
            publicDB.close();
        }
    }

    @Override
    protected void finishUpdate() {
        //update finished set updated database and reactivate services
        File dbFile;

        dbFile = new File(SDCard.INSTANCE.getDataDir(), "eyec_db.db");
        // Reopens the file at the same path the update copied to; a failure here throws out of
        // finishUpdate.
        publicDB = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        PublicDbDAO.INSTANCE.assignDataBase(publicDB);

        if (privateDB == null) {
            try {
                // Usually already open from doInitialize. A failure while creating it is only
                // logged, so services are still reactivated.
                checkPrivateDB();
            } catch (Exception ex) {
                Logger.log(DBManager.class, ex);
            }
        }

        PrivateDbDAO.INSTANCE.cleanDeadEntries();

        EyeGuideCFApp.i().reactivateServices();
    }

    @Override
    protected void onUpdatePartFinished(File targetPart, long version) throws Exception {
        // Stamps the freshly copied file with the package version before the base class stores the
        // same number as the preference, which keeps both in step for the next checkPublicDB.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(targetPart.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        createVersionTable(db, version);
        db.close();
    }
}
