package com.jalvedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Runs each test with the stand-in portal server of stubs/ up before the app starts. All tests share
 * one sandbox, and so one server, by drawing natively (the start test takes a screenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PortalTest {
    /**
     * Static so that one server outlives each test class; ServerTest replaces it with a new one,
     * and later tests use that.
     */
    protected static PortalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once for every subclass, so without this check each test class would
        // start another server.
        if (server == null)
            server = new PortalServer().start();
    }

    /** The activities of earlier tests stay in the app-wide history: they are finished first. */
    @Before
    public void finishEarlierActivities() {
        for (Activity activity : PPYActivityManager.getActivities())
            activity.finish();
    }

    /** Idles the main looper until the condition holds, for what arrives from other threads; fails after 5 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 100 rounds of 50 ms make the 5 s, not counting the time spent idling.
        for (int i = 0; i < 100; i++) {
            // Runs the tasks that other threads posted to the main thread, so their effects are
            // visible before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        // One last check after the final sleep, so a condition that turned true then still passes.
        assertTrue("timed out", condition.call());
    }

    protected static boolean logged(String text) {
        return loggedTimes(text) > 0;
    }

    /**
     * A substring match: a message that only contains the text also counts.
     */
    protected static int loggedTimes(String text) {
        int times = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.contains(text))
                times++;
        return times;
    }
}
