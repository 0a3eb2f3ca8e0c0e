/*
 * Test helpers placed in the SipEditText package so they can read its controller field. tap looks
 * each label up in the current layout and sends a down and an up event at the key's centre to the
 * keyboard view. type skips the view and calls insertCharacter once per character.
 */
package com.lorvatix.mobile.cmbc.sipedit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.lorvatix.mobile.cmbc.keyboard.Key;
import com.lorvatix.mobile.cmbc.keyboard.KeyboardController;

/** Touches the keys of a shown secure keyboard, as a finger would. */
public final class KeyTaps {
    private KeyTaps() {
    }

    public static KeyboardController controller(SipEditText edit) {
        return edit.controller;
    }

    public static void tap(SipEditText edit, String... labels) {
        tap(edit.controller, labels);
    }

    public static void tap(KeyboardController controller, String... labels) {
        for (String label : labels) {
            Key key = key(controller, label);
            touch(controller, key, MotionEvent.ACTION_DOWN);
            touch(controller, key, MotionEvent.ACTION_UP);
        }
    }

    /**
     * Returns the first key whose getLabel(false) equals the text; a missing label fails with the
     * current layout type, since each layout has different keys.
     */
    public static Key key(KeyboardController controller, String label) {
        for (Key key : controller.layout.keyboard) {
            if (key.getLabel(false).equals(label)) {
                return key;
            }
        }
        throw new AssertionError("no key " + label + " on keyboard type " + controller.layout.type);
    }

    public static void touch(KeyboardController controller, Key key, int action) {
        // Down time, event time and meta state are 0; the event is recycled after dispatch because
        // obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, key.bounds.exactCenterX(), key.bounds.exactCenterY(), 0);
        controller.keyboardView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the field itself, which raises its keyboard. */
    public static void touchField(SipEditText edit) {
        // Sends down then up at (5, 5) inside the field, then idles the main looper so the
        // keyboard the tap raises is up when this returns.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, 5, 5, 0);
            edit.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types each character as its key would, without switching keyboards. */
    public static void type(SipEditText edit, String text) {
        for (char c : text.toCharArray()) {
            edit.controller.insertCharacter(String.valueOf(c));
        }
    }
}
