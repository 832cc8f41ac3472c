package com.jalvedex.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvedex.Papaya;

public final class ViewUtils {
    public static void removeFromSuperView(View view) {
        // A null view, or one without a ViewGroup parent, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    public static void showToast(String text, int duration) {
        // Needs Papaya initialized for its context.
        Toast.makeText(Papaya.getApplicationContext(), text, duration).show();
    }

    /**
     * Runs the task on the UI thread after the delay.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        // The main looper's handler, so this may be called from any thread.
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /**
     * Adds the view to the parent; with detach, it first leaves the parent it has.
     */
    public static void addView(ViewGroup parent, View view, boolean detach) {
        // addView throws when the view still has a parent; detach avoids that.
        if (detach)
            removeFromSuperView(view);
        parent.addView(view);
    }

    private ViewUtils() {
    }
}
