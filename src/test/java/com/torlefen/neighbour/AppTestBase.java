package com.torlefen.neighbour;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the stub server, started and stopped per class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String DEVICE = "NB-DEVICE-0001"; // registered: one region, one project (3)

    /**
     * One stub server serves every test in a class.
     */
    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        StubServer.stop();
    }

    /** Lets the main thread run until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Fails after 15 seconds without the condition holding.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs due main-thread tasks, such as results posted from worker threads; the sleep
            // then gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences settings() {
        return context().getSharedPreferences("Setting", Context.MODE_PRIVATE);
    }

    static void setDevice(String id) {
        // deviceId reads ANDROID_ID, so this picks which device the stub server sees.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity that `from` starts, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        // A one-element array, because a lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The started intent must name its class explicitly so that it can be built here.
        assertNotNull(next[0].getComponent());
        return start((Class<T>) Class.forName(next[0].getComponent().getClassName()), next[0]);
    }

    /** Logs in with the registered device, as the app starts, and returns its home screen. */
    static MainActivity home() throws Exception {
        setDevice(DEVICE);
        // LoginActivity starts without an intent, and the activity it opens is taken to be
        // MainActivity.
        return follow(start(LoginActivity.class, null));
    }

    /** Taps a view and starts the activity that the tap opens. */
    static <T extends Activity> T open(Activity from, int id) throws Exception {
        // performClick runs the listener synchronously, before follow starts waiting.
        from.findViewById(id).performClick();
        return follow(from);
    }
}
