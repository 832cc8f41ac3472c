package com.jalvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.service.NotifyingService;
import com.jalvedex.view.TabBar;
import com.jalvedex.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app started as the launcher starts it.
 */
public class StartTest extends PortalTest {
    @Test
    public void launcherShowsFiveTabsAndTheGameTabPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Papaya.isInitialized());
        // Initialization has already started NotifyingService before any activity is built.
        assertEquals(NotifyingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Resolved from the manifest, so the test starts whatever the launcher would start;
        // asSubclass throws ClassCastException if that is not an EntryActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        EntryActivity entry = (EntryActivity) Robolectric.buildActivity(launcher.asSubclass(EntryActivity.class), launch).setup().get();

        TabBar tabBar = (TabBar) entry.findViewById(3456);
        assertEquals(EntryActivity.IDX_MAX, tabBar.getTabsView().getChildCount());
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < EntryActivity.IDX_MAX; i++) {
            // Each tab item holds a column whose first child is the icon.
            ViewGroup column = (ViewGroup) tabBar.getTabsView().getTabItem(i).getChildAt(0);
            assertNotNull(((ImageView) column.getChildAt(0)).getDrawable());
            tabs.append(EntryActivity.TAB_IDX_NAME.get(i)).append(' ');
        }
        // Tab activities are keyed "papaya" plus the tab index.
        WebActivity page = (WebActivity) entry.getLocalActivityManager().getActivity("papaya" + EntryActivity.IDX_GAME);
        // The page shown is on the last WebView in the controller's history.
        WebView webView = page.getWebViewController().getHistories().getLast().getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://cn.portal.example:80/a/static_games", url);

        View decor = entry.getWindow().getDecorView();
        // The decor has its size only after setup has laid it out, and native graphics mode is
        // what makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // Relative to the working directory; FileOutputStream throws FileNotFoundException if
        // target/ does not exist.
        File file = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("First screen: EntryActivity, tab bar with an icon each for " + tabs + "; shown: tab "
                + entry.getLocalActivityManager().getCurrentId() + ", page " + url + "; screenshot " + file.getAbsolutePath());
    }
}
