package com.jalvedex.web;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.base.RR;
import com.jalvedex.base.TitleActivity;

/**
 * A portal page: opens its init_url in the frame of TitleActivity's content.
 */
public class WebActivity extends TitleActivity {
    private WebViewController webViewController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webViewController is set in createContentView, which must have run before this line.
        webViewController.open(getIntent().getStringExtra("init_url"));
    }

    @Override
    protected View createContentView(Bundle savedInstanceState) {
        View content = super.createContentView(savedInstanceState);
        // The pages go into the content's view with id title.
        webViewController = new WebViewController(this, (ViewGroup) content.findViewById(RR.id("title")));
        return content;
    }

    public WebViewController getWebViewController() {
        return webViewController;
    }

    /**
     * Loads the remote debug server's script into the current page.
     */
    public void enableRemoteDebug() {
        // Needs at least one page, whose web view has not been freed.
        webViewController.getHistories().getLast().getWebView().loadUrl("javascript:(function(){var s=document.createElement('script');"
                + "s.src='http://" + PPYWebView.REMOTE_DEBUG_SERVER + "/target/target-script-min.js';document.body.appendChild(s);})()");
    }
}
