package com.jalvedex.web;

public final class WebConstants {
    /**
     * content://<the manifest's webcache authority>/cache/, set by PapayaConfig.setup.
     */
    public static String CONTENT_WEB_CACHE_PREFIX;

    private WebConstants() {
    }
}
