package com.jalvedex.base;

import android.content.res.Resources;

import com.jalvedex.Papaya;

/**
 * The app's resource ids by name.
 */
public final class RR {
    private static Resources resources;

    /**
     * Must run before any lookup; resources stays null until then.
     */
    public static void setup() {
        resources = Papaya.getApplicationContext().getResources();
    }

    public static int layoutID(String name) {
        return identifier(name, "layout");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int stringID(String name) {
        return identifier(name, "string");
    }

    public static int drawableID(String name) {
        return identifier(name, "drawable");
    }

    /**
     * getIdentifier answers 0 when no resource of that name and type exists in
     * PapayaConfig.PACKAGE_NAME.
     */
    private static int identifier(String name, String type) {
        return resources.getIdentifier(name, type, PapayaConfig.PACKAGE_NAME);
    }

    private RR() {
    }
}
