package com.jalvedex.game;

import android.graphics.drawable.Drawable;

import java.util.Vector;

/**
 * A menu that the game's script puts on the game screen: a title, an icon, the script function
 * that choosing it calls, and its submenus.
 */
public class PPYMenu {
    private final String title;
    private Drawable icon;
    /**
     * Null after clean.
     */
    private ObjNative action;
    private final Vector<PPYMenu> subs = new Vector<PPYMenu>();

    public PPYMenu(String title, Drawable icon, ObjNative action) {
        this.title = title;
        this.icon = icon;
        this.action = action;
    }

    /**
     * True only while it has submenus, so a cleaned menu is a plain one.
     */
    public boolean isSubMenu() {
        return !subs.isEmpty();
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * The live list; adding to it adds submenus.
     */
    public Vector<PPYMenu> getSubs() {
        return subs;
    }

    public ObjNative getAction() {
        return action;
    }

    /**
     * Lets go of the icon, the action and the submenus, each cleaned too.
     */
    public void clean() {
        // Submenus are cleaned before the list is cleared, so none keeps its icon or action.
        for (PPYMenu sub : subs)
            sub.clean();
        subs.clear();
        icon = null;
        action = null;
    }
}
