package com.lorvatix.mobile.cmbc.keyboard;

/**
 * What a key stands for: a character key has the character's code (positive) and its label; the
 * function keys have the negative codes below.
 */
public final class KeyData {
    public static final int SHIFT = -1;
    public static final int NUMBERS = -2;
    public static final int DELETE = -3;
    public static final int DONE = -4;
    public static final int SYMBOLS = -5;
    public static final int LETTERS = -6;

    public final int code;
    public final String label;

    public KeyData(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
