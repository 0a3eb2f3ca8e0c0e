package com.lorvatix.mobile.cmbc.sipcryptor;

/**
 * What a cryptor native returns: a status code (0 for success) and its payload. The native code
 * builds it.
 */
public class JniResult<T> {
    public int a;
    public T b;

    public JniResult(int a, T b) {
        this.a = a;
        this.b = b;
    }
}
