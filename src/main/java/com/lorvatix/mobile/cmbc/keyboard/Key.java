package com.lorvatix.mobile.cmbc.keyboard;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** One key of a laid-out keyboard: what it stands for, where it is, and how it is drawn. */
public final class Key {
    KeyData data;
    public final Rect bounds;
    Drawable background;
    boolean pressed;

    Key(KeyData data, Rect bounds) {
        this.data = data;
        this.bounds = bounds;
    }

    public KeyData getKeyData() {
        return data;
    }

    /** Character keys follow the case; function keys keep their label. */
    public String getLabel(boolean upperCase) {
        return upperCase && data.code > 0 ? data.label.toUpperCase() : data.label;
    }
}
