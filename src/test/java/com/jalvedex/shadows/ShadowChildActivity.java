package com.jalvedex.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix for Robolectric, not project code: Robolectric's getParent() ignores the parent that
 * LocalActivityManager gives a tab's activity; this answers with the framework's own parent there,
 * as a device does. Group stands in for Robolectric's ActivityGroup shadow, so that a group answers
 * the same.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        // Robolectric's answer is kept when it has one; only null falls back to the framework's.
        Activity parent = super.getParent();
        // @Direct calls the real Activity.getParent past this shadow, so it does not call itself.
        return parent != null ? parent : reflector(ActivityReflector.class, realActivity).getParent();
    }

    /**
     * Without this, Robolectric's own ActivityGroup shadow would apply to groups instead.
     */
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowChildActivity {
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        Activity getParent();
    }
}
