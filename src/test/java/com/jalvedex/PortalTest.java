package com.jalvedex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    /** Idles the main looper until the condition holds, for what arrives from other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.contains(text))
                return true;
        return false;
    }
}
