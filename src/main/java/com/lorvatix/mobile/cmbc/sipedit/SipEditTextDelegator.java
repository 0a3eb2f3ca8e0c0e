package com.lorvatix.mobile.cmbc.sipedit;

/** Told when the secure keyboard of a SipEditText finishes, shows or hides. */
public interface SipEditTextDelegator {
    void afterClickDown(SipEditText sipEditText);

    void beforeKeyboardShow(SipEditText sipEditText, int keyboardHeight);

    void afterKeyboardHidden(SipEditText sipEditText, int keyboardHeight);
}
