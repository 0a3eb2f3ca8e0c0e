package com.lorvatix.mobile.cmbc.sipedit;

/** Told of each character typed or deleted in a SipEditText, with the lengths before and after. */
public interface SipEditTextInputDelegator {
    void onTextChange(SipEditText.TextChangeType type, int before, int now);
}
