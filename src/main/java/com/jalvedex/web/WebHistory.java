package com.jalvedex.web;

import com.jalvedex.utils.ViewUtils;

/**
 * One page of a WebViewController: its URL and, until it is freed, its web view.
 */
public class WebHistory {
    private String url;
    private PPYWebView webView;

    public WebHistory(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public PPYWebView getWebView() {
        return webView;
    }

    /**
     * Shows this page's web view in the controller and loads the URL into it; with reuse, a web
     * view that already holds that URL keeps its page.
     */
    public void openWebView(WebViewController controller, String url, boolean reuse) {
        // Checked before this.url changes, since the comparison needs the old URL.
        boolean loaded = reuse && webView != null && url.equals(this.url);
        this.url = url;
        // A page freed earlier gets a new web view.
        if (webView == null)
            webView = new PPYWebView(controller.getActivity());
        controller.show(webView);
        // Only a reused view already holding the same URL skips the load.
        if (!loaded)
            webView.loadUrl(WebViewController.resolve(url));
    }

    public void freeWebView() {
        if (webView != null) {
            // Taken out of its parent before destroy, so the frame never holds a destroyed view.
            ViewUtils.removeFromSuperView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
