package com.jalvedex.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric, not project code: the framework asks a package manager call that
 * Robolectric lacks whether an intent is an SDK sandbox activity, so a tab's activity could not
 * start. No intent is one here.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // False for every intent, so each start goes ahead as an ordinary activity start.
        return false;
    }
}
