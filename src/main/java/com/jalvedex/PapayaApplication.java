package com.jalvedex;

import android.app.Application;

/**
 * The app's start, named in the manifest: it initializes Papaya before any activity or service runs.
 */
public class PapayaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity or service starts.
        Papaya.initialize(this);
    }
}
