package com.jalvedex.base;

import com.jalvedex.utils.DataStateMonitor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The label of each tab's badge, by tab name; its monitors are told of each change.
 */
public class TabBadgeValues {
    private final HashMap<String, String> labels = new HashMap<String, String>();
    private final ArrayList<DataStateMonitor<TabBadgeValues>> monitors = new ArrayList<DataStateMonitor<TabBadgeValues>>();

    public void registerMonitor(DataStateMonitor<TabBadgeValues> monitor) {
        monitors.add(monitor);
    }

    public void unregisterMonitor(DataStateMonitor<TabBadgeValues> monitor) {
        monitors.remove(monitor);
    }

    public String getLabel(String tabName, String fallback) {
        String label = labels.get(tabName);
        // A tab never set, or set to null, gives the fallback.
        return label == null ? fallback : label;
    }

    public void setLabel(String tabName, String label) {
        labels.put(tabName, label);
        // Iterates a copy, so a monitor that returns true is removed without disturbing the loop.
        for (DataStateMonitor<TabBadgeValues> monitor : new ArrayList<DataStateMonitor<TabBadgeValues>>(monitors)) {
            if (monitor.onDataStateChanged(this))
                monitors.remove(monitor);
        }
    }
}
