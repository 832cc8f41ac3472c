package com.jalvedex.utils;

/**
 * A posted task that does nothing once canceled.
 */
public abstract class CancelableTask implements Runnable {
    /**
     * Volatile so a cancel from another thread is seen; a task already running is not stopped.
     */
    public volatile boolean canceled = false;

    public final void run() {
        if (!canceled)
            runTask();
    }

    protected abstract void runTask();
}
