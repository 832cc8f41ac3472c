package com.jalvedex.utils;

import android.util.Log;

import com.jalvedex.base.PapayaConfig;

/**
 * Logs under PapayaConfig.TAG, from PapayaConfig.MIN_LOG_LEVEL up. A message with arguments is a
 * String.format pattern.
 */
public final class LogUtils {
    public static void e(String format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    public static void e(Throwable t, String format, Object... args) {
        log(Log.ERROR, t, format, args);
    }

    public static void w(String msg) {
        log(Log.WARN, null, msg);
    }

    public static void w(Throwable t, String msg) {
        log(Log.WARN, t, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, null, msg);
    }

    private static void log(int level, Throwable t, String format, Object... args) {
        // Levels follow android.util.Log, so MIN_LOG_LEVEL Log.WARN drops info.
        if (level < PapayaConfig.MIN_LOG_LEVEL)
            return;
        // Without arguments the text is used as is, so a % in it, as in a URL, needs no escaping.
        String msg = args.length == 0 ? format : String.format(format, args);
        if (PapayaConfig.LOG_LINE_NUMBER) {
            // Index 0 is log, 1 the public method, 2 the caller that asked to log.
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            msg = caller.getFileName() + ":" + caller.getLineNumber() + " " + msg;
        }
        Log.println(level, PapayaConfig.TAG, t == null ? msg : msg + "\n" + Log.getStackTraceString(t));
    }

    private LogUtils() {
    }
}
