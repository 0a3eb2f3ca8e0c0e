package com.lorvatix.mobile.cmbc.utils.log;

import android.content.Context;

/** Logging settings taken from the app: the log tag prefix is its package name. */
public class LogConfig {
    final String prefix;

    private LogConfig(String prefix) {
        this.prefix = prefix;
    }

    public static LogConfig from(Context context) {
        return new LogConfig(context.getPackageName());
    }
}
