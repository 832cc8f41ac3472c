package com.jalvedex.analytics;

import com.jalvedex.utils.LogUtils;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent, which this project does not hold: it reaches no
 * analytics service and logs each event.
 */
public final class FlurryWrapper {
    public static void onEvent(String event, Map<String, String> params) {
        LogUtils.i("Flurry event " + event + " " + params);
    }

    private FlurryWrapper() {
    }
}
