package com.jalvedex.utils;

/**
 * Told when a provider's data changes; returning true asks the provider to unregister it.
 */
public interface DataStateMonitor<T> {
    /**
     * Called synchronously by the provider, e.g. TabBadgeValues on each setLabel.
     */
    boolean onDataStateChanged(T provider);
}
