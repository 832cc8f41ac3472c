package com.jalvedex.analytics;

import com.jalvedex.utils.LogUtils;

/**
 * Stand-in for the Google Analytics tracker, which this project does not hold: it reaches no
 * analytics service and logs each event.
 */
public final class GATrackWrapper {
    public static void trackEvent(String category, String action, String label, int value) {
        LogUtils.i("GA event " + category + " " + action + " " + label + " " + value);
    }

    private GATrackWrapper() {
    }
}
