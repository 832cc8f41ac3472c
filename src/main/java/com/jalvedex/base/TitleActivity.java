/*
 * Base activity that gives a screen a title and a shared system menu, adapting both to whether it
 * runs as a tab child inside EntryActivity. On its own, it drops the window title and wraps its
 * content in a layout with a title TextView, which setTitle keeps in sync. As a tab child, it uses
 * the content view directly. Subclasses supply a layout through myLayout, which createContentView
 * inflates into the title container. Lifecycle calls are reported to PPYActivityManager, Back
 * finishes only standalone screens, and menu items open fixed links through
 * PPYActivityManager.openPRIALink while logging tracking events.
 */
package com.jalvedex.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvedex.PPYActivityManager;
import com.jalvedex.analytics.GATrackWrapper;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.ViewUtils;
import com.jalvedex.view.CustomDialog;
import com.jalvedex.web.PPYWebView;
import com.jalvedex.web.WebActivity;
import com.jalvedex.web.WebHistory;
import com.jalvedex.web.WebViewController;

import edu.umd.cs.findbugs.annotations.CheckForNull;

/**
 * Basic activity with title
 */
public class TitleActivity extends Activity {
    /**
     * Menu item ids that onMenuItemSelected switches on.
     */
    private static final int MENU_REFRESH       = 0;
    private static final int MENU_MORE          = 1;
    private static final int MENU_HOME          = 2;
    private static final int MENU_GET_PAPAYAS   = 3;
    private static final int MENU_PRIA_DEMO     = 4;
    private static final int MENU_WEINRE        = 5;
    private static final int MENU_FEEDBACK      = 6;

    private static final String MENU_GA_CATEGORY        = "client_system_menu";
    private static final String GA_ACTION_REFRESH       = "click_button_refresh";
    private static final String GA_ACTION_HOME          = "click_button_home";
    private static final String GA_ACTION_PAPAYAS       = "click_button_getpapayas";
    private static final String GA_ACTION_FEEDBACK      = "click_button_feedback";

    /**
     * Set only when the custom title layout is used; it stays null for tab children, which is why
     * setTitle checks it.
     */
    protected TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PPYActivityManager.onCreated(this);

        // needCustomTitle is false inside EntryActivity, so tab children get the plain content
        // view without the extra title layout.
        if (!needCustomTitle()) {
            setContentView(createContentView(savedInstanceState));
        } else {
            // Must happen before setContentView below.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout content = (LinearLayout) getLayoutInflater().inflate(RR.layoutID("content_notabbar"), null);
            titleView = (TextView) content.findViewById(RR.id("custom_title"));
            content.addView(createContentView(savedInstanceState), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            setContentView(content);
            // Called after titleView is found, so the hinted title reaches the custom TextView.
            setTitle(getHintedTitle());
        }
    }

    /**
     * Example: a missing or empty "hinted_title" extra gives PapayaConfig.APP_LABEL, which is null
     * until PapayaConfig.setup has run.
     */
    protected CharSequence getHintedTitle() {
        CharSequence hintedTitle = getIntent().getStringExtra("hinted_title");
        return LangUtils.isEmpty(hintedTitle) ? PapayaConfig.APP_LABEL : hintedTitle;
    }

    protected boolean needCustomTitle() {
        // Inside an ActivityGroup, getParent returns the group, so this is false only for tab
        // children of EntryActivity.
        return !(getParent() instanceof EntryActivity);
    }

    /**
     * Inflates the shared title layout and then inflates the subclass layout into its container
     * with id "title". When myLayout returns 0, the container stays empty. The local titleView
     * here is that container, not the field.
     */
    protected View createContentView(Bundle savedInstanceState) {
        View contentView = getLayoutInflater().inflate(RR.layoutID("title"), null);
        ViewGroup titleView = (ViewGroup) contentView.findViewById(RR.id("title"));
        int layoutId = myLayout();
        if (layoutId != 0)
            getLayoutInflater().inflate(layoutId, titleView);
        return contentView;
    }

    // ------------
    // Lifecycle
    // ------------
    public void onDestroy() {
        PPYActivityManager.onDestroyed(this);
        super.onDestroy();
    }

    protected void onPause() {
        PPYActivityManager.onPaused(this);
        super.onPause();
    }

    protected void onResume() {
        PPYActivityManager.onResumed(this);
        super.onResume();
    }

    @Override
    public void finish() {
        PPYActivityManager.onFinished(this);
        super.finish();
    }

    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Back finishes a standalone screen and returns true. As a tab child it returns false, so
     * EntryActivity.onKeyDown, which calls this first, applies its own Back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!(getParent() instanceof EntryActivity)) {
                    finish();
                } else {
                    ret = false;
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Returns true so the menu can show; its items are added afresh in onPrepareOptionsMenu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Rebuilt from scratch on each prepare. Home appears only for standalone screens and Refresh
     * only for WebActivity; the order arguments place Refresh first, then Home, Papayas and
     * Feedback.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        boolean inEntryActivity = getParent() instanceof EntryActivity;
        if (!inEntryActivity) {
            menu.add(0, MENU_HOME, 1, RR.stringID("base_menu_0")).setIcon(RR.drawableID("menu_home_new"));
        }
        menu.add(0, MENU_GET_PAPAYAS, 2, RR.stringID("base_menu_7")).setIcon(RR.drawableID("menu_6_new"));
        if (this instanceof WebActivity) {
            menu.add(0, MENU_REFRESH, 0, RR.stringID("base_menu_8")).setIcon(RR.drawableID("menu_refresh"));
        }
        menu.add(0, MENU_FEEDBACK, 3, RR.stringID("base_menu_9")).setIcon(RR.drawableID("menu_feedback"));
        return true;
    }

    /**
     * Always returns true, so every item counts as handled, including unknown ids, which are only
     * logged.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case MENU_REFRESH:
                if (this instanceof WebActivity) {
                    WebViewController wvController = ((WebActivity) this).getWebViewController();
                    // Reload frees the last history entry's web view and reopens it at the same
                    // URL; nothing happens when getLast returns null.
                    WebHistory wh = wvController.getHistories().getLast();
                    if (wh != null) { // reload current webview
                        wh.freeWebView();
                        wh.openWebView(wvController, wh.getURL(), false);
                    }
                    GATrackWrapper.trackEvent(MENU_GA_CATEGORY, GA_ACTION_REFRESH, null, 0);
                }
                break;

            case MENU_MORE:
                PPYActivityManager.openPRIALink(TitleActivity.this, "static_more");
                break;

            case MENU_HOME:
                // Only standalone screens act on Home: every activity is finished, then the home
                // link is opened on the home tab.
                if (!(getParent() instanceof EntryActivity)) {
                    PPYActivityManager.finishAllActivities();
                    PPYActivityManager.openPRIALink(TitleActivity.this, "static_home", EntryActivity.TAB_HOME);
                    GATrackWrapper.trackEvent(MENU_GA_CATEGORY, GA_ACTION_HOME, null, 0);
                }
                break;

            case MENU_GET_PAPAYAS:
                PPYActivityManager.openPRIALink(TitleActivity.this, "static_getpapayas");
                GATrackWrapper.trackEvent(MENU_GA_CATEGORY, GA_ACTION_PAPAYAS, null, 0);
                break;

            case MENU_PRIA_DEMO:
                PPYActivityManager.openPRIALink(TitleActivity.this, "static_pria143");
                break;

            case MENU_WEINRE:
                // The SDK string is parsed as an integer, and 0 is used when parsing fails.
                // Versions below FROYO show a toast instead of the dialog.
                if (LangUtils.intValue(Build.VERSION.SDK, 0) < Build.VERSION_CODES.FROYO) {
                    ViewUtils.showToast("Remote debug requires OS 2.2+", Toast.LENGTH_LONG);
                    break;
                }

                // remote weinre debugging
                if (this instanceof WebActivity) {
                    // The dialog is prefilled with the current server value. OK stores the edited
                    // text in the static PPYWebView.REMOTE_DEBUG_SERVER and enables remote
                    // debugging on this activity.
                    final WebActivity web = (WebActivity) this;
                    final EditText input = new EditText(this);
                    input.setText(PPYWebView.REMOTE_DEBUG_SERVER);
                    new CustomDialog.Builder(this).setTitle("Debug server address").setView(
                            input).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PPYWebView.REMOTE_DEBUG_SERVER = input.getText().toString();
                            web.enableRemoteDebug();
                        }
                    }).show();
                }
                break;

            case MENU_FEEDBACK:
                PPYActivityManager.openPRIALink(TitleActivity.this, "static_feedback");
                GATrackWrapper.trackEvent(MENU_GA_CATEGORY, GA_ACTION_FEEDBACK, null, 0);
                break;

            default:
                LogUtils.e("Unknown menu item id: %d", item.getItemId());
        }
        return true;
    }

    /**
     * Returns null by default, and the annotation tells callers to handle null.
     */
    @CheckForNull
    protected String title() {
        return null;
    }

    /**
     * A return of 0 means createContentView adds no subclass layout.
     */
    protected int myLayout() {
        return 0;
    }

    /**
     * Returns false by default.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }
}
