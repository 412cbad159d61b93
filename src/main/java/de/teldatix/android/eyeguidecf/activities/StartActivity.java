/*
 * Runs the splash screen that initializes the content package managers one by one, optionally
 * checks each for updates, and then opens the home screen. The steps are chained through
 * PackageManagerObserver callbacks. Each initialize, checkForUpdate or doUpdateContent call is
 * answered by a callback that starts the next step, driven by the shared iterators pmInitIter and
 * pmUpdateIter. onStart decides whether update checks run and sizes the progress increments.
 * Managers with an update are collected in updateable and offered in one dialog, and accepting it
 * runs those updates before launchHomeActivity ends the chain.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.content.PackageManager;
import de.teldatix.android.eyeguidecf.content.PackageManagerObserver;
import de.teldatix.android.eyeguidecf.data.UpdateInterval;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.util.Iterator;
import java.util.Vector;

public final class StartActivity extends EyeGuideCFActivity implements
        PackageManagerObserver {

    /**
     * Dialog id for the update offer; getCustomDialog builds that dialog when showDialog is called
     * with this id.
     */
    private static final int PACKAGE_UPDATE_DIALOG = 13;

    @Override
    protected boolean preloadsData() {
        return false;
    }

    @Override
    protected boolean usesLoadDialog() {
        return false;
    }

    /**
     * Handle of the first-start notice task, left null on later starts; launchHomeActivity cancels
     * it so the notice closes before leaving.
     */
    private AsyncTask<Object, Object, Object> toaster;

    @Override
    protected void initializeUI(final Bundle savedInstanceState)
            throws Exception {
        // requestWindowFeature must run before setContentView below, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.start);
        progressBar = (ProgressBar) findViewById(R.id.start_progressbar);
        progressBar.setVisibility(View.VISIBLE);

        // Per-launch state; progInc gets its real value in onStart once the manager count is
        // known.
        updateable = new Vector<PackageManager>();
        updateSize = 0;
        updateReq = false;
        progInc = 25;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Dims rather than blanks the screen, turns it on when acquired and keeps it lit briefly
        // after release; it is released in launchHomeActivity.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "Screen dim Wake Lock");
        Log.d("eyeGuideCF", "StartActivity"
                + " acquire wakeLock");
        wakeLock.acquire();
        if (isFirstStart()) {
            // Runs on the thread pool so that its endless wait loop does not hold up the serial
            // executor that other AsyncTasks share.
            toaster = new ToasterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object) null);
            Log.d("eyeGuideCF", "StartActivity"
                    + " initializeUI isFirstStart");
        } else {
            Log.d("eyeGuideCF", "StartActivity"
                    + " initializeUI is not FirstStart");
        }
        startMilli = System.currentTimeMillis();
    }

    /**
     * Uses the string preference keyed "true" as a marker: when it is absent this is the first
     * start, and it is written at once so later starts return false.
     */
    private boolean isFirstStart() {
        boolean firstStart = false;
        String fs = EyeGuideCFApp.i().getStringPref(
                "true", null);
        if (fs == null) {
            EyeGuideCFApp.i().putStringPref(
                    "true", "false");
            firstStart = true;
        } else {
            Log.d("eyeGuideCF", "StartActivity"
                    + " Stringpref" + " First Start" + " " + fs);
        }
        return firstStart;
    }

    Iterator<PackageManager> pmInitIter;
    ProgressBar progressBar;
    /**
     * Managers whose update check reported a size other than -1; filled during the init chain and
     * walked by triggerPackageUpdate.
     */
    Vector<PackageManager> updateable;

    /**
     * Set in onStart when a check is due; makes each finished initialization go on to
     * checkForUpdate instead of the next manager.
     */
    boolean updateReq;

    /**
     * Sum of the reported update sizes, shown divided by 1000 as KB in the update dialog.
     */
    long updateSize;

    private PowerManager.WakeLock wakeLock;

    /**
     * Keeps the first-start notice open while the task lives: publishProgress hands dialog
     * creation to the UI thread, then doInBackground polls isCancelled every 100 ms until
     * launchHomeActivity cancels the task.
     */
    private final class ToasterTask extends AsyncTask<Object, Object, Object> {

        AlertDialog alert;

        @Override
        protected Object doInBackground(Object... params) {
            publishProgress((Object) null);
            while (!isCancelled()) {
                try {
                    // cancel(true) interrupts this sleep; the exception is ignored and the loop
                    // condition ends the task.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... obj) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    StartActivity.this);
            builder.setMessage(R.string.first_start_notice);
            alert = builder.create();
            alert.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelled before onProgressUpdate ran, no dialog was built.
            if (alert != null) {
                alert.dismiss();
            }
        }
    }

    Iterator<PackageManager> pmUpdateIter;

    /**
     * Ends every path of the chain: pads the splash, closes the notice, releases the wake lock and
     * replaces this activity with HomeActivity.
     */
    private void launchHomeActivity() {

        // time for splash
        long splashWait = 2000;

        // Measured from the end of initializeUI; e.g. 800 ms elapsed gives a 1200 ms sleep below,
        // and 2500 ms gives none.
        long took = System.currentTimeMillis() - startMilli;
        // When startup took less than splashWait, the thread sleeps for the rest of splashWait
        // before continuing.
        if (took < splashWait) {
            try {
                Thread.sleep(splashWait - took);
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        if (toaster != null) {
            toaster.cancel(true);
        }

        Log.d("eyeGuideCF", "StartActivity"
                + " release wakeLock");
        wakeLock.release();
        Intent myIntent = new Intent(getApplicationContext(),
                HomeActivity.class);
        myIntent.putExtra("bannerId", "0");
        myIntent.putExtra("bannerDestination",
                "egcf-eular2012://dbf?persistentId=61");
        myIntent.putExtra("bgImage", "bgb.png");
        startActivity(myIntent);
        finish();
    }

    /**
     * Runs after the user accepts the offer; each onUpdateFinished or onUpdateFailed moves to the
     * next queued manager, and home opens when none is left or a call throws.
     */
    private void triggerPackageUpdate() {
        progressBar.setIndeterminate(true);
        pmUpdateIter = updateable.iterator();
        if (!updateNextPackageManager()) {
            launchHomeActivity();
        }
    }

    /**
     * Starts the init chain; with no managers, or when the first initialize throws, home opens at
     * once.
     */
    private void triggerPackageInit() {
        pmInitIter = EyeGuideCFApp.i().getPackageManagerIter();
        if (!initNextPackageManager()) {
            launchHomeActivity();
        }
    }

    /**
     * Returns true only when an initialize call was started, since its callback continues the
     * chain; false, including when initialize throws, tells the caller to finish up.
     */
    private boolean initNextPackageManager() {
        try {
            if (pmInitIter.hasNext()) {
                pmInitIter.next().initialize(this);
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Logger.log(ex);
            return false;
        }
    }

    /**
     * Same contract as initNextPackageManager, for the update chain.
     */
    private boolean updateNextPackageManager() {
        try {
            if (pmUpdateIter.hasNext()) {
                pmUpdateIter.next().doUpdateContent(this);
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Logger.log(ex);
            return false;
        }
    }

    int progInc;
    long startMilli;

    @Override
    public void onStart() {
        super.onStart();
        progressBar.setProgress(0);

        // Integer share of the bar per step: with 3 managers each step adds 33, halved below to 16
        // when a check is due, because each manager then reports its initialization and its check.
        progInc = 100 / EyeGuideCFApp.i().getPackageManagersCount();

        String intervalPref = EyeGuideCFApp
                .i()
                .getStringPref("listUpdateInterval",
                        UpdateInterval.NEVER.name());
        // valueOf throws if the stored name matches no UpdateInterval constant.
        UpdateInterval interval = UpdateInterval.valueOf(intervalPref);

        if (interval != UpdateInterval.NEVER) {
            String lcPref = EyeGuideCFApp.i().getStringPref(
                    "lastUpdateCheck");
            // No earlier check is recorded, so one is due whatever the interval.
            if (lcPref == null) {
                updateReq = true;
                progInc /= 2;
            } else {
                if (interval == UpdateInterval.ON_START) {
                    updateReq = true;
                    progInc /= 2;
                } else {
                    // The check time is stored as CommonTools.getTimeStamp() (yyyyMMddHHmmss),
                    // so it is read back with toTimeInMillis.
                    long date = CommonTools.toTimeInMillis(lcPref);
                    if (interval.isDue(date)) {
                        updateReq = true;
                        progInc /= 2;
                    }
                }
            }
        }

        this.triggerPackageInit();
    }

    @Override
    public void onInitializationFinished(PackageManager pm) {

        // This increment counts the initialization step; a following check adds its own.
        progressBar.incrementProgressBy(progInc);
        try {
            if (updateReq) {
                // The check's callback, not this method, moves on to the next manager.
                pm.checkForUpdate(this);
            } else {
                if (!initNextPackageManager()) {
                    launchHomeActivity();
                }
            }
        } catch (Exception e) {
            Logger.log(e);
            // A check that could not be started counts as a failed one, so the chain goes on.
            if (updateReq) {
                onUpdateCheckFailed(pm, e);
            }
        }
    }

    @Override
    public void onInitializationFailed(PackageManager pm, Exception e) {
        progressBar.incrementProgressBy(progInc);
        Logger.log("Init failed " + pm.getClass().toString(), e);
        if (!initNextPackageManager()) {
            // As after the last check: updates found before this manager are still offered.
            if (updateable.size() > 0) {
                showDialog(PACKAGE_UPDATE_DIALOG);
            } else {
                launchHomeActivity();
            }
        }
    }

    @Override
    public void onProgress(PackageManager pm, int prog) {
        // progress is advanced per finished package instead
    }

    @Override
    public void onUpdateCheckFinished(PackageManager pm, long updSize) {
        progressBar.incrementProgressBy(progInc);
        // A size of -1 keeps the manager out of updateable; any other value queues it and adds to
        // updateSize.
        if (updSize != -1) {
            updateable.add(pm);
            updateSize += updSize;
        }
        // Checks run inside the init chain, so the next manager is initialized here; after the
        // last one the collected updates decide between the offer and home.
        if (!initNextPackageManager()) {
            if (updateable.size() > 0) {
                showDialog(PACKAGE_UPDATE_DIALOG);
            } else {
                launchHomeActivity();
            }
        }
    }

    @Override
    public void onUpdateCheckFailed(PackageManager pm, Exception e) {
        progressBar.incrementProgressBy(progInc);
        Logger.log("Update check failed " + pm.getClass().toString(), e);
        // Same ending as onUpdateCheckFinished, without queuing this manager.
        if (!initNextPackageManager()) {
            if (updateable.size() > 0) {
                showDialog(PACKAGE_UPDATE_DIALOG);
            } else {
                launchHomeActivity();
            }
        }
    }

    @Override
    public void onUpdateFinished(PackageManager pm) {

        // The bar is indeterminate since triggerPackageUpdate, so these increments are not
        // visible.
        progressBar.incrementProgressBy(progInc);
        if (!updateNextPackageManager()) {
            launchHomeActivity();
        }
    }

    @Override
    public void onUpdateFailed(PackageManager pm, Exception e) {

        progressBar.incrementProgressBy(progInc);
        Logger.log("Update failed " + pm.getClass().toString(), e);
        if (!updateNextPackageManager()) {
            launchHomeActivity();
        }
    }

    @Override
    protected Dialog getCustomDialog(int id) {

        Dialog dialog;

        if (id == PACKAGE_UPDATE_DIALOG) {
            // The check time is stored only when updates were found; in this class a run that
            // finds none leaves lastUpdateCheck unchanged.
            EyeGuideCFApp.i().putStringPref("lastUpdateCheck",
                    CommonTools.getTimeStamp());
            dialog = (new AlertDialog.Builder(this))
                    .setMessage(
                            getString(R.string.update_available_text) + " ("
                                    + (updateSize / 1000) + " KB)")
                    .setPositiveButton(R.string.yes_text,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                    showDialog(LOAD_DIALOG);
                                    triggerPackageUpdate();
                                }
                            })
                    .setNegativeButton(R.string.no_text,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                    // Declining skips all queued updates and opens home directly.
                                    launchHomeActivity();
                                }
                            }).create();
        } else {
            dialog = super.getCustomDialog(id);
        }

        return dialog;
    }
}
