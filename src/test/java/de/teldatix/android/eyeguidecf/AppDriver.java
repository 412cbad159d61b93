package de.teldatix.android.eyeguidecf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Does the host's part in tests: mounts external storage, starts the launcher activity of the
 * manifest as Android would, runs the main looper while the app's background tasks work, and
 * starts the activities the app asks for.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent the app last asked the host to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as the host does, and returns it resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        attachProcess();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Mounts external storage, the device's part, and gives this test a process of its own. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        attachProcess();
    }

    /**
     * Robolectric makes a new Application for each test but keeps the classes' static state, which
     * on a device dies with the process: the app object, the open databases and the loggers. They
     * are cleared once per test and the test's own Application is set up, as a new process would.
     */
    private static void attachProcess() {
        if (EyeGuideCFApp.i() != RuntimeEnvironment.getApplication()) {
            newProcess();
        }
    }

    /** Ends the app's process state and sets the app up anew, as a new process would. */
    public static void newProcess() {
        try {
            for (String field : new String[] {"content.DBManager.publicDB", "content.DBManager.privateDB"}) {
                Object db = staticField(field).get(null);
                if (db != null) {
                    ((android.database.sqlite.SQLiteDatabase) db).close();
                }
            }
            for (String field : new String[] {"EyeGuideCFApp.instance", "content.DBManager.publicDB",
                    "content.DBManager.privateDB", "Logger.globalLogger", "util.ECCPackManager.instance",
                    "data.graphics.GeoBounds.globalBounds"}) {
                staticField(field).set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static java.lang.reflect.Field staticField(String name) throws ReflectiveOperationException {
        int dot = name.lastIndexOf('.');
        java.lang.reflect.Field f = Class.forName("de.teldatix.android.eyeguidecf." + name.substring(0, dot))
                .getDeclaredField(name.substring(dot + 1));
        f.setAccessible(true);
        return f;
    }

    /** Mounts storage, starts the launcher activity and returns the intent it hands on to. */
    public static Intent launch() {
        mountStorage();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        start(launcher);
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = nextStarted()) != null, 60000);
        return next[0];
    }

    /** Launches the app and returns its Home screen. */
    public static <T extends Activity> T launchToHome() {
        return start(launch());
    }
}
