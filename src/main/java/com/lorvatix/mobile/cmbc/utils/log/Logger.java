/*
 * A static logger that drops every message until enable is called. After that it formats messages
 * with String.format and writes them as error or debug lines. Once init has stored a LogConfig,
 * each tag is prefixed with the package name.
 */
package com.lorvatix.mobile.cmbc.utils.log;

import android.util.Log;

/** The keyboard's log, written to android.util.Log once enabled. */
public final class Logger {
    private static LogConfig config;
    /**
     * volatile, so an enable on one thread is seen by log calls on others.
     */
    private static volatile boolean enabled;

    private Logger() {
    }

    public static void init(LogConfig logConfig) {
        config = logConfig;
    }

    public static void enable() {
        enabled = true;
    }

    public static void error(String tag, String format, Object... args) {
        if (enabled) {
            // Formatting happens only when enabled, so disabled calls cost no string building.
            Log.e(tag(tag), String.format(format, args));
        }
    }

    public static void log(Class<?> clazz, String format, Object... args) {
        if (enabled) {
            Log.d(tag(clazz.getSimpleName()), String.format(format, args));
        }
    }

    private static String tag(String tag) {
        // With a config, the tag "KeyboardView" becomes the package name, then "/", then
        // "KeyboardView"; before init it is "KeyboardView" alone.
        return config == null ? tag : config.prefix + "/" + tag;
    }
}
