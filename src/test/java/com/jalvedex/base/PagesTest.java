package com.jalvedex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.jalvedex.Papaya;
import com.jalvedex.PortalTest;
import com.jalvedex.view.TabBar;
import com.jalvedex.view.TabBarContentView;
import com.jalvedex.web.PPYWebView;
import com.jalvedex.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tabs, web pages, badges, Back and exit, page menus, a page on its own.
 */
public class PagesTest extends PortalTest {
    /**
     * The app writes port 80 into its URLs, so exact comparisons must include it.
     */
    private static final String HOST = "http://cn.portal.example:80/a/";
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * setup() takes the activity through create, start and resume, so its views and tabs exist.
     */
    private static EntryActivity entry(Intent intent) {
        return Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
    }

    private static WebActivity page(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static TabBarContentView tabs(EntryActivity entry) {
        return ((TabBar) entry.findViewById(3456)).getTabsView();
    }

    private static String loadedUrl(Activity page) {
        return shadowOf(((WebActivity) page).getWebViewController().getHistories().getLast().getWebView()).getLastLoadedUrl();
    }

    @Test
    public void tappedTabShowsItsPageStartedOnceAndHidesThePrevious() {
        EntryActivity entry = entry(new Intent());
        LocalActivityManager tabs = entry.getLocalActivityManager();
        // papaya2 is the default tab here, so its window starts out shown and must be hidden by
        // the tap.
        View game = tabs.getActivity("papaya2").getWindow().getDecorView();

        // Tab ids follow the index: home is papaya0.
        tabs(entry).getTabItem(EntryActivity.IDX_HOME).performClick();
        assertEquals("papaya0", tabs.getCurrentId());
        assertEquals(HOST + "static_home", loadedUrl(tabs.getCurrentActivity()));
        assertEquals(View.GONE, game.getVisibility());
        assertTrue(logged("GA event client_menu_bar click_button_home"));
        // Kept to prove that a second tap reuses this activity instead of starting another.
        Activity home = tabs.getCurrentActivity();

        tabs(entry).getTabItem(EntryActivity.IDX_CIRCLE).performClick();
        assertEquals(HOST + "static_mycircles", loadedUrl(tabs.getCurrentActivity()));
        tabs(entry).getTabItem(EntryActivity.IDX_HOME).performClick();
        assertSame(home, tabs.getCurrentActivity());
        assertEquals(View.VISIBLE, home.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void extrasPickTheFirstTabAndItsFullUrl() {
        // active_tab_url replaces the tab's URL whole, host included; it is not joined to HOST.
        EntryActivity entry = entry(new Intent().putExtra("active_tab", "friends").putExtra("active_tab_url", "http://other.example/list"));
        assertEquals("papaya3", entry.getLocalActivityManager().getCurrentId());
        assertEquals("http://other.example/list", loadedUrl(entry.getLocalActivityManager().getCurrentActivity()));
        // an unknown tab falls back to the default one, the game tab for this client type
        assertEquals("papaya2", entry(new Intent().putExtra("active_tab", "chat")).getLocalActivityManager().getCurrentId());
    }

    @Test
    public void refreshReopensTheSamePageInANewWebView() {
        // init_url is relative; the page puts HOST before it.
        WebActivity page = page(new Intent().putExtra("init_url", "static_home"));
        WebView before = page.getWebViewController().getHistories().getLast().getWebView();
        // Item id 0 is refresh.
        page.onMenuItemSelected(0, new RoboMenuItem(0));
        WebView after = page.getWebViewController().getHistories().getLast().getWebView();
        assertNotSame(before, after);
        assertEquals(HOST + "static_home", shadowOf(after).getLastLoadedUrl());
        assertTrue(logged("click_button_refresh"));
    }

    @Test
    public void badgeShowsTheSharedLabelUnlessALocalOneIsSet() {
        EntryActivity entry = entry(new Intent());
        TextView badge = tabs(entry).getTabItem(EntryActivity.IDX_FRIENDS).getBadgeView();
        assertEquals(View.GONE, badge.getVisibility());
        // The shared label reaches the badge at once, with no idling.
        Papaya.getTabBadgeValues().setLabel(EntryActivity.TAB_FRIENDS, "3");
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A local value outranks shared labels set after it.
        entry.setLocalBadgeValue(EntryActivity.TAB_FRIENDS, "new");
        Papaya.getTabBadgeValues().setLabel(EntryActivity.TAB_FRIENDS, "4");
        assertEquals("new", badge.getText().toString());
    }

    @Test
    public void backAsksToExitOnlyWhenOneActivityStandsInTheHistory() {
        EntryActivity entry = entry(new Intent());
        // This page is a second activity in the app-wide history, so Back on the entry must show
        // no dialog.
        WebActivity page = page(new Intent().putExtra("init_url", "static_mail"));
        entry.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Back finishes the page, leaving the entry alone in the history.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(page.isFinishing());
        entry.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void pageMenusOpenTheirPages() {
        WebActivity page = page(new Intent().putExtra("init_url", "static_home"));
        // A real menu is needed for items and their ids; the same one is reused for the tab below.
        Menu menu = new MenuBuilder(page);
        page.onPrepareOptionsMenu(menu);
        assertEquals(4, menu.size());
        assertEquals("Home", menu.findItem(2).getTitle().toString());

        // Item ids: 2 Home, 3 get papayas, 5 remote debug, 6 feedback.
        page.onMenuItemSelected(0, new RoboMenuItem(3));
        assertEquals("static_getpapayas", shadowOf(page).getNextStartedActivity().getStringExtra("init_url"));
        page.onMenuItemSelected(0, new RoboMenuItem(6));
        assertEquals("static_feedback", shadowOf(page).getNextStartedActivity().getStringExtra("init_url"));
        assertTrue(logged("click_button_getpapayas") && logged("click_button_feedback"));

        // Home finishes this page and opens the entry on the home tab with this page's URL.
        page.onMenuItemSelected(0, new RoboMenuItem(2));
        assertTrue(page.isFinishing());
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("active_tab"));
        assertEquals("static_home", home.getStringExtra("active_tab_url"));

        // in a tab, Home is not offered
        Activity tab = entry(new Intent()).getLocalActivityManager().getCurrentActivity();
        // Preparing replaces the menu's items: the count falls from 4 to 3 on the same menu.
        tab.onPrepareOptionsMenu(menu);
        assertEquals(3, menu.size());
        assertEquals(null, menu.findItem(2));
    }

    @Test
    public void remoteDebugLoadsTheServersScriptIntoThePage() {
        WebActivity page = page(new Intent().putExtra("init_url", "static_home"));
        page.onMenuItemSelected(0, new RoboMenuItem(5));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("debug.example:9090");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field is static, so it stays set for later tests in this sandbox.
        assertEquals("debug.example:9090", PPYWebView.REMOTE_DEBUG_SERVER);
        // The script is loaded into the page through a javascript: URL naming the server's
        // target-script-min.js.
        assertTrue(loadedUrl(page).contains("'http://debug.example:9090/target/target-script-min.js'"));
    }

    @Test
    public void pageOnItsOwnShowsTheHintedTitleOrTheAppLabel() {
        WebActivity page = page(new Intent().putExtra("hinted_title", "Mail").putExtra("init_url", "static_mail"));
        assertEquals("Mail", ((TextView) page.findViewById(RR.id("custom_title"))).getText().toString());
        // An empty hinted title counts as none, so the app label is shown.
        page = page(new Intent().putExtra("hinted_title", "").putExtra("init_url", "static_mail"));
        assertEquals("Game Portal", ((TextView) page.findViewById(RR.id("custom_title"))).getText().toString());
        assertFalse(page.isFinishing());
    }
}
