/*
 * Hosts a five-tab screen: a TabBar pinned to the bottom of a RelativeLayout and, above it, the
 * decor view of one child activity run through the LocalActivityManager. onCreate fills the shared
 * static TAB_INFOS table once and adds one tab per index from 0 to IDX_MAX-1. It then selects the
 * tab named by the launching intent's "active_tab" extra, or a default picked from
 * PapayaConfig.CLIENTTYPE. Selecting a tab starts that tab's child under the id "papaya" plus the
 * index and swaps its view into the layout. Key, menu and configuration events go to the current
 * child first, and badges are recomputed whenever the shared badge provider notifies the
 * registered monitor.
 */
package com.jalvedex.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;
import com.jalvedex.analytics.GATrackWrapper;
import com.jalvedex.utils.DataStateMonitor;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.ViewUtils;
import com.jalvedex.view.TabBar;
import com.jalvedex.view.TabBarContentView;
import com.jalvedex.web.WebActivity;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.HashMap;

/**
 * Extends ActivityGroup so that each tab's activity runs as an embedded child, which is what lets
 * TitleActivity detect it through getParent().
 */
public class EntryActivity extends ActivityGroup {
    public static final String TAB_CATEGORY         = "client_menu_bar";
    public static final String TAB_ACTION_HOME      = "click_button_home";
    public static final String TAB_ACTION_GAME      = "click_button_game";
    public static final String TAB_ACTION_CIRCLE    = "click_button_circle";
    public static final String TAB_ACTION_FRIENDS   = "click_button_friends";
    public static final String TAB_ACTION_MORE      = "click_button_more";
    public static final String TAB_CIRCLE           = "circle";
    public static final String TAB_GAME             = "game";
    public static final String TAB_NGAME            = "games";
    public static final String TAB_CHAT             = "chat";
    public static final String TAB_FRIENDS          = "friends";
    public static final String TAB_MORE             = "more";
    public static final String TAB_HOME             = "home";

    /**
     * Each index is both the position of a tab in the tab bar and the key into the lookup maps;
     * IDX_MAX (5) bounds every per-tab loop in this class.
     */
    public static final int IDX_HOME    = 0;
    public static final int IDX_CIRCLE  = 1;
    public static final int IDX_GAME    = 2;
    public static final int IDX_FRIENDS = 3;
    public static final int IDX_MORE    = 4;
    public static final int IDX_MAX     = IDX_MORE + 1;
    /**
     * Filled once in the static block below. TAB_NAME_IDX and TAB_IDX_NAME are inverses over the
     * same five names; TAB_NGAME and TAB_CHAT are not mapped, so getTabIndex returns -1 for them.
     */
    public static final HashMap<String,Integer> TAB_NAME_IDX   = new HashMap<String,Integer>(IDX_MAX);
    public static final HashMap<Integer,String> TAB_IDX_NAME   = new HashMap<Integer,String>(IDX_MAX);
    public static final HashMap<Integer,String> TAB_IDX_ACTION = new HashMap<Integer,String>(IDX_MAX);
    static {
        TAB_NAME_IDX.put(TAB_HOME,    IDX_HOME);
        TAB_NAME_IDX.put(TAB_CIRCLE,  IDX_CIRCLE);
        TAB_NAME_IDX.put(TAB_GAME,    IDX_GAME);
        TAB_NAME_IDX.put(TAB_FRIENDS, IDX_FRIENDS);
        TAB_NAME_IDX.put(TAB_MORE,    IDX_MORE);
        TAB_IDX_NAME.put(IDX_HOME,    TAB_HOME);
        TAB_IDX_NAME.put(IDX_CIRCLE,  TAB_CIRCLE);
        TAB_IDX_NAME.put(IDX_GAME,    TAB_GAME);
        TAB_IDX_NAME.put(IDX_FRIENDS, TAB_FRIENDS);
        TAB_IDX_NAME.put(IDX_MORE   , TAB_MORE);
        TAB_IDX_ACTION.put(IDX_HOME    ,  TAB_ACTION_HOME);
        TAB_IDX_ACTION.put(IDX_GAME    ,  TAB_ACTION_GAME);
        TAB_IDX_ACTION.put(IDX_CIRCLE  ,  TAB_ACTION_CIRCLE);
        TAB_IDX_ACTION.put(IDX_FRIENDS ,  TAB_ACTION_FRIENDS);
        TAB_IDX_ACTION.put(IDX_MORE    ,  TAB_ACTION_MORE);
    }

    /**
     * Read and then removed in onResume, so a given child URL is opened only once per intent.
     */
    public static final String EXTRA_CHILD_URL = "child_url";

    /**
     * Per-tab settings: the label, the activity class started for the tab, the icon, and the URL
     * passed as "init_url" when the intent gives none.
     */
    private static final class TabInfo {
        public String       name;
        public Class        activityClass;
        public Drawable icon;
        public String       initUrl;
        private TabInfo (String tabName, Class activityClass, Drawable tabIcon, String initUrl) {
            this.name       = tabName;
            this.activityClass  = activityClass;
            this.icon       = tabIcon;
            this.initUrl    = initUrl;
        }
    }

    /**
     * Example: getTabIndex("friends") returns 3, while an unmapped or null name returns -1, which
     * callers treat as "no tab chosen".
     */
    public static int getTabIndex(String tabName) {
        Integer idx = TAB_NAME_IDX.get(tabName);
        return idx == null ? -1 : idx;
    }

    /**
     * Not filled in the static block: initTabIndice reads PapayaConfig.TAB_GAME_LABEL and
     * INIT_GAME_URL, which PapayaConfig.setup assigns, so the game tab only gets those values if
     * setup ran first.
     */
    @NonNull
    public static final HashMap<Integer, TabInfo> TAB_INFOS = new HashMap<Integer, TabInfo>();
    private static void initTabIndice() {
        // The isEmpty guard makes the fill happen once per process; later EntryActivity instances
        // reuse the same TabInfo objects and drawables.
        if (TAB_INFOS.isEmpty()) {
            TAB_INFOS.put(IDX_HOME   , new TabInfo(Papaya.getString( "tab_home"),         WebActivity.class, Papaya.getDrawable("icons_home"),    "static_home"));
            TAB_INFOS.put(IDX_CIRCLE , new TabInfo(Papaya.getString( "tab_circles"),    WebActivity.class, Papaya.getDrawable("icons_circle"),  "static_mycircles"));
            TAB_INFOS.put(IDX_GAME   , new TabInfo(PapayaConfig.TAB_GAME_LABEL,              WebActivity.class, Papaya.getDrawable("icons_app"),     PapayaConfig.INIT_GAME_URL));
            // The friends and more tabs have empty labels; onCreate hides every tab label anyway,
            // so only icons show.
            TAB_INFOS.put(IDX_FRIENDS, new TabInfo("",                             WebActivity.class, Papaya.getDrawable("icons_friends"), "static_friends"));
            TAB_INFOS.put(IDX_MORE   , new TabInfo("",                             WebActivity.class, Papaya.getDrawable("icons_more"),    "static_more"));
        }
    }


    private RelativeLayout      contentLayout;
    private TabBar tabBar;
    /**
     * Decor view of the child currently shown. It is package-private because the anonymous layout
     * in onCreate reads it to forward focus changes.
     */
    View            contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set; here it also precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        PPYActivityManager.onCreated(this);
        // Registered here and unregistered in both finish and onDestroy.
        Papaya.getTabBadgeValues().registerMonitor(badgeMonitor);

        initTabIndice();

        // Window focus changes go only to the current child's decor view rather than to every
        // child view; before the first tab is shown they are dropped.
        contentLayout = new RelativeLayout(this) {
            @Override
            public void dispatchWindowFocusChanged(boolean hasFocus) {
                if (contentView != null)
                    contentView.dispatchWindowFocusChanged(hasFocus);
            }
        };
        tabBar = new TabBar(this);
        // setCurrentTab refers to this id through getId() to place the child view ABOVE the tab
        // bar.
        tabBar.setId(3456);
        // Relies on TAB_INFOS holding entries for 0 to IDX_MAX-1. Tabs are added in index order,
        // so tab item i matches index i.
        for (int i=0;i<IDX_MAX;i++) {
            TabInfo infos = TAB_INFOS.get(i);
            tabBar.getTabsView().addTab(infos.icon, infos.name);
            tabBar.getTabsView().getTabItem(i).getTextView().setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.addView(tabBar, params);

        tabBar.getTabsView().setOnTabSelectionListener(new TabBarContentView.OnTabSelectionListener() {
            public void onTabSelected(TabBarContentView tabBar, int tabIndex) {
                // Only in-range indices are tracked; setCurrentTab applies its own range check.
                if (tabIndex < IDX_MAX && tabIndex >= 0)
                    GATrackWrapper.trackEvent(TAB_CATEGORY, TAB_IDX_ACTION.get(tabIndex), null, 0);
                setCurrentTab(tabIndex);
            }
        });
        setContentView(contentLayout);

        // Runs after the tab bar is in the layout, because setCurrentTab positions the child
        // relative to it and the badge refresh writes into its tab items.
        setCurrentTab(getExtraActiveTabIndex());
        refreshBadgeValues();
    }

    /**
     * Out-of-range indices are ignored. The focused tab is updated on every call, but a child is
     * started and swapped in only when the requested id differs from the current one.
     */
    public void setCurrentTab(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= TAB_INFOS.size()) return;
        tabBar.getTabsView().setFocusedTab(tabIndex);

        LocalActivityManager am = getLocalActivityManager();
        String lastTabId = am.getCurrentId();
        // Each tab gets its own child id, so the LocalActivityManager keeps a separate child per
        // tab.
        String currTabId = "papaya" + tabIndex;
        if (lastTabId == null || !lastTabId.equals(currTabId)) {
            Intent intent = new Intent(this, TAB_INFOS.get(tabIndex).activityClass);
            String initUrl  = null;
            // The "active_tab_url" extra applies only to the tab the intent selected. Example:
            // with active_tab="friends" and that extra set, tab 3 gets the extra's URL, while the
            // other tabs fall back to TabInfo.initUrl.
            if (getExtraActiveTabIndex() == tabIndex)
                initUrl = getIntent().getStringExtra("active_tab_url");
            if (LangUtils.isEmpty(initUrl))
                initUrl = TAB_INFOS.get(tabIndex).initUrl;
            intent.putExtra("init_url", initUrl);
            Window w = am.startActivity(currTabId, intent);

            // The previous child's view is detached and hidden before the new one is added, so
            // only one child view sits above the tab bar.
            ViewUtils.removeFromSuperView(contentView);
            if (contentView != null)
                contentView.setVisibility(View.GONE);
            contentView = w.getDecorView();
            contentView.setVisibility(View.VISIBLE);
            contentView.requestFocus();
            // The child fills from the top of the layout down to the top edge of the tab bar.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ABOVE, tabBar.getId());
            contentLayout.addView(contentView, params);
        }
    }

    @Override
    public void onDestroy() {
        PPYActivityManager.onDestroyed(this);
        Papaya.getTabBadgeValues().unregisterMonitor(badgeMonitor);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        PPYActivityManager.onPaused(this);
        super.onPause();
    }
    @Override
    protected void onResume() {
        PPYActivityManager.onResumed(this);
        super.onResume();

        // A pending child URL is opened after the resume. The extra is then removed and the intent
        // reset so that a later resume does not open it again.
        Intent i = getIntent();
        String childUrl = i.getStringExtra(EXTRA_CHILD_URL);
        if (LangUtils.isNotEmpty(childUrl)) {
            PPYActivityManager.openPRIALink(this, childUrl);
            i.removeExtra(EXTRA_CHILD_URL);
            setIntent(i);
        }
    }

    @Override
    public void finish() {
        PPYActivityManager.onFinished(this);
        Papaya.getTabBadgeValues().unregisterMonitor(badgeMonitor);
        super.finish();
    }

    /**
     * The current child gets the key first. The group handles it only when no child exists or the
     * child returns false, which TitleActivity does for Back when embedded.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        final LocalActivityManager am = getLocalActivityManager();
        final Activity currentActivity = am.getCurrentActivity();
        if (currentActivity == null || !currentActivity.onKeyDown(keyCode, event)) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When only one activity is left in the history, Back opens the exit dialog
                // instead of leaving the group.
                if (PPYActivityManager.historyActivityCount() == 1) {
                    PPYActivityManager.showOverlayDialog(PPYActivityManager.DIALOG_EXIT);
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
            }
        }
        return ret;
    }

    /**
     * The menu is rebuilt on every prepare from the current child's own onPrepareOptionsMenu; the
     * child's return value is not used.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        final LocalActivityManager am = getLocalActivityManager();
        am.getCurrentActivity().onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        final LocalActivityManager am = getLocalActivityManager();
        return am.getCurrentActivity().onMenuItemSelected(featureId, item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final LocalActivityManager am = getLocalActivityManager();
        // The group updates itself first, then the configuration change is forwarded to the
        // current child.
        final Activity currentActivity = am.getCurrentActivity();
        currentActivity.onConfigurationChanged(newConfig);
    }

    /**
     * Per-instance badge overrides keyed by tab name, applied only on the next refreshBadgeValues
     * call. Storing null for a name makes that tab fall back to the provider's label.
     */
    HashMap<String,String> localBadgeValues = new HashMap<String,String>();
    public void setLocalBadgeValue(String tabName, String badge) {
        localBadgeValues.put(tabName, badge);
    }

    /**
     * For each tab, the local override wins; otherwise the provider's label for the tab name is
     * used, with null as the default.
     */
    public void refreshBadgeValues() {
        for (int i=0;i<IDX_MAX;i++) {
            String pageName = TAB_IDX_NAME.get(i);
            String badge = localBadgeValues.get(pageName);
            if (badge == null)
                badge = Papaya.getTabBadgeValues().getLabel(pageName, null);
            tabBar.getTabsView().getTabItem(i).getBadgeView().setBadgeValue(badge);
        }
    }

    /**
     * Keeps the tab badges in step with the shared provider while this activity is registered.
     */
    private DataStateMonitor<TabBadgeValues> badgeMonitor = new DataStateMonitor<TabBadgeValues>() {
        @Override
        public boolean onDataStateChanged(TabBadgeValues provider) {
            refreshBadgeValues();
            return false;
        }
    };

    /**
     * Example: with no "active_tab" extra, getTabIndex(null) gives -1, so CLIENTTYPE 0 selects
     * IDX_HOME (0) and any other value selects IDX_GAME (2).
     */
    private int getExtraActiveTabIndex() {
        int idx = getTabIndex(getIntent().getStringExtra("active_tab"));
        if (idx == -1)
            idx = (PapayaConfig.CLIENTTYPE == 0 ? IDX_HOME : IDX_GAME);
        return idx;
    }
}
