package com.quavodor.ncert;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.quavodor.ncert.application.QuavodorApplication;
import com.quavodor.ncert.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the replacement server, waiting for the app's requests, following started screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the replacement server once, empties its users and points the app at it. */
    public static void startServer() throws Exception {
        if (System.getProperty("ncert.test.port") == null) {
            System.setProperty("ncert.test.port", String.valueOf(ReplacementServer.start(0)));
        }
        ReplacementServer.reset();
        System.setProperty(QuavodorApplication.SERVER_PROPERTY, "http://127.0.0.1:" + System.getProperty("ncert.test.port"));
    }

    /** Runs the main looper until the app has no request in flight and nothing left to run (10 s at most). */
    public static void settle() throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(QuavodorApplication.getInstance().getRequestQueue());
        long deadline = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            synchronized (requests) {
                quiet = requests.isEmpty() ? quiet + 1 : 0;
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most) and asserts it. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the launcher screen the way Android does and lets its first requests finish. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Takes the next screen the app asked for, checks its class and starts it as Android would. */
    public static <T extends Activity> T next(Class<T> screen) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return launch(screen, intent);
    }

    public static void click(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        settle();
    }
}
