package com.jalvedex.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvedex.base.PapayaConfig;

/**
 * A portal page's web view: JavaScript on, links followed in the same view.
 */
public class PPYWebView extends WebView {
    /**
     * host:port of the remote debug server whose script WebActivity.enableRemoteDebug loads.
     */
    public static String REMOTE_DEBUG_SERVER = PapayaConfig.DEFAULT_HOST + ":8080";

    public PPYWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load in this view instead of another app.
        setWebViewClient(new WebViewClient());
    }
}
