/*
 * Adds nothing to PassGuardEdit. Its three constructors pass straight through, so each instance
 * still runs PassGuardEdit's init and gets the keyboard show and hide relay.
 */
package com.talvavel.skjclient.bank;

import android.content.Context;
import android.util.AttributeSet;

import cn.cmbc.passguard.PassGuardEdit;

/** The password field of the password screens. */
public class SplitEditTextView extends PassGuardEdit {
    public SplitEditTextView(Context context) {
        super(context);
    }

    public SplitEditTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SplitEditTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
