/*
 * Hides the system soft keyboard for the window the given view is attached to.
 */
package com.lorvatix.mobile.cmbc.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class InputUtils {
    private InputUtils() {
    }

    public static void hideSystemKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case nothing is hidden.
        if (manager != null) {
            // Flags 0 sets no restriction, so the keyboard is hidden however it was shown.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
