package com.jalvedex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.view.CustomDialog;
import com.jalvedex.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's activities in the order they were created, knows which one is in front (it
 * starts other activities), and opens portal pages. Tab activities have EntryActivity as parent and do not count in the history.
 */
public final class PPYActivityManager {
    /**
     * The only id showOverlayDialog shows; any other id is logged and ignored.
     */
    public static final int DIALOG_EXIT = 9;

    /**
     * Every activity reported by onCreated, oldest first, tab activities included, until
     * onFinished or onDestroyed removes it.
     */
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();
    /**
     * The resumed activity, or null between a pause and the next resume.
     */
    private static Activity current;

    public static void onCreated(Activity activity) {
        activities.add(activity);
    }

    public static void onResumed(Activity activity) {
        current = activity;
    }

    /**
     * Clears only when the same activity pauses, so a pause reported after another activity's
     * resume leaves that one in front.
     */
    public static void onPaused(Activity activity) {
        if (current == activity)
            current = null;
    }

    /**
     * A finished activity leaves the history and is no longer in front.
     */
    public static void onFinished(Activity activity) {
        activities.remove(activity);
        onPaused(activity);
    }

    /**
     * Removing an activity that is no longer listed does nothing, so finishing and then destroying
     * it is harmless.
     */
    public static void onDestroyed(Activity activity) {
        onFinished(activity);
    }

    /**
     * A copy, so callers can iterate while activities finish and leave the list.
     */
    public static List<Activity> getActivities() {
        return new ArrayList<Activity>(activities);
    }

    public static int historyActivityCount() {
        return history().size();
    }

    /**
     * The activities standing on their own, oldest first.
     */
    private static List<Activity> history() {
        ArrayList<Activity> history = new ArrayList<Activity>();
        for (Activity activity : activities) {
            // Only tab activities embedded in a group have a parent.
            if (activity.getParent() == null)
                history.add(activity);
        }
        return history;
    }

    /**
     * Shows a dialog over the newest activity of the history.
     */
    public static void showOverlayDialog(int id) {
        if (id != DIALOG_EXIT) {
            LogUtils.w("no overlay dialog " + id + " to show");
            return;
        }
        // Needs at least one activity in the history; with none, get(-1) throws.
        List<Activity> history = history();
        new CustomDialog.Builder(history.get(history.size() - 1)).setTitle("Exit?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishAllActivities();
            }
        }).setNegativeButton("Cancel", null).show();
    }

    /**
     * Finishes every activity on its own; a group takes its tabs' activities with it.
     */
    public static void finishAllActivities() {
        // Iterates a fresh list, so each finish that removes its activity from activities leaves
        // this loop undisturbed.
        for (Activity activity : history())
            activity.finish();
    }

    /**
     * Opens the page in a WebActivity on its own.
     */
    public static void openPRIALink(Context ctx, String url) {
        start(ctx, new Intent(ctx, WebActivity.class).putExtra("init_url", url));
    }

    /**
     * Opens EntryActivity on the named tab, showing the page there.
     */
    public static void openPRIALink(Context ctx, String url, String tabName) {
        start(ctx, new Intent(ctx, EntryActivity.class).putExtra("active_tab", tabName).putExtra("active_tab_url", url));
    }

    public static void startActivity(Intent intent) {
        // With nothing in front, the application context starts the activity, and start adds the
        // new-task flag for it.
        start(current != null ? current : Papaya.getApplicationContext(), intent);
    }

    private static void start(Context ctx, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when a context that is not an activity starts an
        // activity.
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    private PPYActivityManager() {
    }
}
