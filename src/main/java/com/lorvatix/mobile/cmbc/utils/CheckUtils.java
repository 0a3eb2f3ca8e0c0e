package com.lorvatix.mobile.cmbc.utils;

import android.os.Looper;

import java.util.regex.Pattern;

public final class CheckUtils {
    private CheckUtils() {
    }

    /** True where there is no pattern; otherwise the whole input must match it. */
    public static boolean matches(String input, String regex) {
        return isEmpty(regex) || Pattern.matches(regex, input);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
