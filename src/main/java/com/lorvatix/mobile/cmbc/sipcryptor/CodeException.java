package com.lorvatix.mobile.cmbc.sipcryptor;

/** A cryptor call that failed, with the native status code. */
public class CodeException extends Exception {
    private final int code;

    public CodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
