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
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Mounts storage, starts the launcher activity and returns the intent it hands on to. */
    public static Intent launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test gets new storage, but the app's static database handles outlive a test in
        // the same JVM; drop them so the launch installs and opens this test's databases.
        for (String handle : new String[] {"publicDB", "privateDB"}) {
            try {
                java.lang.reflect.Field f =
                        de.teldatix.android.eyeguidecf.content.DBManager.class.getDeclaredField(handle);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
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
