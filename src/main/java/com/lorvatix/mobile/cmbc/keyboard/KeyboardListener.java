package com.lorvatix.mobile.cmbc.keyboard;

/** What KeyboardController tells its owner (SipEditText) about the keyboard. */
public interface KeyboardListener {
    void onInsertCharacters(String characters);

    void onLastCharacterDeleted();

    void afterClickDown();

    void onKeyboardShown();

    void onKeyboardDismiss();
}
