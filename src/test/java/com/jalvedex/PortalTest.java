package com.jalvedex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Runs each test with the stand-in portal server of stubs/ up before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    protected static PortalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null)
            server = new PortalServer().start();
    }

    /** The activities of earlier tests stay in the app-wide history: they are closed first. */
    @Before
    public void finishEarlierActivities() {
        PPYActivityManager.finishAllActivities();
    }

    /** Idles the main looper until the condition holds, for what arrives from other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.contains(text))
                return true;
        return false;
    }
}
