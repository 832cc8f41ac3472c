package com.jalvedex.web;

import android.app.Activity;

import com.jalvedex.PPYActivityManager;

/**
 * Tells the open web pages what the game screen does, through their JavaScript.
 */
public class WebGameBridge {
    public void onGameClosed() {
        // A copy of the activity list, so an activity that finishes meanwhile does not disturb the
        // loop.
        for (Activity activity : PPYActivityManager.getActivities()) {
            if (activity instanceof WebActivity) {
                PPYWebView page = ((WebActivity) activity).getWebViewController().getHistories().getLast().getWebView();
                // A freed page has no web view and is skipped.
                if (page != null)
                    page.loadUrl("javascript:if(window.onGameClosed)onGameClosed()");
            }
        }
    }
}
