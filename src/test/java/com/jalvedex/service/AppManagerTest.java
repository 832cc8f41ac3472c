package com.jalvedex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.jalvedex.PortalTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The installed apps, scanned in the background, queried, launched and reported.
 */
public class AppManagerTest extends PortalTest {
    @Test
    public void scanAnswersQueriesLaunchesAndReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName chess = new ComponentName("com.example.chess", "com.example.chess.Main");
        // Chess gets a launcher activity and a label; notes is a package with neither.
        packages.addActivityIfNotPresent(chess);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(chess, launcher);
        packages.getInternalMutablePackageInfo("com.example.chess").applicationInfo.nonLocalizedLabel = "Chess";
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        packages.installPackage(notes);

        // The scan runs in the background, so queries wait for it.
        AppManager.initialize(app);
        await(() -> AppManager.isInstalled("com.example.notes"));
        assertTrue(AppManager.isInstalled("com.example.chess"));
        assertTrue(AppManager.isInstalledByName("Chess"));
        // A null name gives false rather than an exception.
        assertFalse(AppManager.isInstalledByName("Go") || AppManager.isInstalledByName(null) || AppManager.isInstalled("com.example.go"));
        assertEquals("Chess", AppManager.getName("com.example.chess"));
        assertNull(AppManager.getName("com.example.go"));
        assertTrue(AppManager.listInstalled().contains("com.example.notes"));
        // The JSON array holds one entry per installed package.
        assertEquals(AppManager.listInstalled().size(), AppManager.listInstalled2JSON().length());

        AppManager.launchApplication("com.example.chess");
        assertEquals(chess, shadowOf(app).getNextStartedActivity().getComponent());
        // Notes has no launcher activity, so nothing starts and nothing is thrown.
        AppManager.launchApplication("com.example.notes");
        assertNull(shadowOf(app).getNextStartedActivity());

        // The scan is also reported to the server as a message 60 whose list names chess.
        await(() -> server.log.stream().anyMatch(line -> line.contains("[60,[") && line.contains("\"com.example.chess\"")));
    }
}
