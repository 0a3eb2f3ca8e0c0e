/*
 * Holds the keyboard's colours and sizes. The colours are fixed ARGB constants. The key gap, label
 * size and corner radius are converted from dp to pixels once, at construction, for the given
 * context's density.
 */
package com.lorvatix.mobile.cmbc.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.lorvatix.mobile.cmbc.utils.DisplayUtils;

/** The keyboard's look, made in code. */
public final class KeyboardData {
    public final int keyColor = 0xffffffff;
    public final int pressedKeyColor = 0xff6b7280;
    public final int functionKeyColor = 0xff9ca3af;
    public final int labelColor = 0xff111827;
    public final int previewColor = 0xfff9fafb;
    public final int keyGap;
    public final float labelSize;
    public final float cornerRadius;
    /** The blank space key: a plain key without a label. */
    public final Drawable blankSpaceDrawable;

    public KeyboardData(Context context) {
        // At density 2 this is 12 px, which KeyboardLayout.row splits into 6 px on each side of
        // every key.
        keyGap = DisplayUtils.dpToPx(context, 6);
        labelSize = DisplayUtils.dpToPx(context, 20);
        cornerRadius = DisplayUtils.dpToPx(context, 5);
        // Uses keyColor, so the blank key matches a plain character key.
        blankSpaceDrawable = new ColorDrawable(keyColor);
    }
}
