package com.jalvedex.web;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

/**
 * Opens a WebActivity's pages in its frame, each as a WebHistory, the current one last.
 */
public class WebViewController {
    private final Activity activity;
    private final ViewGroup frame;
    private final LinkedList<WebHistory> histories = new LinkedList<WebHistory>();

    public WebViewController(Activity activity, ViewGroup frame) {
        this.activity = activity;
        this.frame = frame;
    }

    public Activity getActivity() {
        return activity;
    }

    public LinkedList<WebHistory> getHistories() {
        // The live list; the current page is its last.
        return histories;
    }

    public void open(String url) {
        // Every open adds a page; earlier pages keep their entries.
        WebHistory history = new WebHistory(url);
        histories.add(history);
        history.openWebView(this, url, PapayaConfig.DEFAULT_WEBVIEW_REUSABLE);
    }

    void show(WebView webView) {
        // The frame holds only one page at a time.
        frame.removeAllViews();
        frame.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A page name such as static_home is a page of PapayaConfig.DEFAULT_WEB_URL; a full URL stays.
     */
    static String resolve(String url) {
        try {
            // With a base ending in /web/, static_home becomes its /web/static_home page; a URL
            // with its own scheme keeps it.
            return new URL(PapayaConfig.DEFAULT_WEB_URL, url).toString();
        } catch (MalformedURLException e) {
            LogUtils.e(e, "invalid url: %s", url);
            // An unparsable URL is logged and loaded unchanged.
            return url;
        }
    }
}
