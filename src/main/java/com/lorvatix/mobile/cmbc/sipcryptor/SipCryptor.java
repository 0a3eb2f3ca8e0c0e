/*
 * Wraps a native object identified by a long handle: the constructor obtains it from native code,
 * and every wrapper method passes it back. The static block loads three libraries when the class
 * initializes, before any native method here is bound. The setters, clear and close report a
 * nonzero native status only through Logger.error, in hex, and do not throw on it. finalize passes
 * the same handle to another native method when the object is collected.
 */
package com.lorvatix.mobile.cmbc.sipcryptor;

import com.lorvatix.mobile.cmbc.utils.log.Logger;

public class SipCryptor {

    static {
        // A missing library makes loadLibrary throw UnsatisfiedLinkError, so class initialization
        // fails and later uses throw NoClassDefFoundError.
        System.loadLibrary("cmbcMLog");
        System.loadLibrary("cmbcSmkernel");
        System.loadLibrary("cmbcSipCryptor");
    }

    /** 类的标识符 */
    public static final String TAG = SipCryptor.class.getSimpleName();
    /* 句柄的指针地址 */
    public long handle;
    /* 返回实例 */
    public static SipCryptor create() {
        // The constructor is private, so create is the only way to get an instance.
        return new SipCryptor();
    }

    /* 构造函数 */
    private SipCryptor() {
        // handle is set once here; no other line shown assigns it.
        handle = _409b803a5bc54e37aea5c3b38c0b2cd7fd7bece1();
    }

    private native long _409b803a5bc54e37aea5c3b38c0b2cd7fd7bece1();

    /**
     * These public natives take the handle as an argument instead of reading the field, so the
     * caller supplies it, for example cryptor.handle.
     */
    public native JniResult<int[]> _55f609b0a936d717790bf3ea749f1a13b103aa8c(long handle);

    public native int _c22648f4ebdbb9bbc82ac51cef067962dd5e9add(long handle, String input);

    public native int _d475eac72503deee12b7daa0d14ad3cd4b5ccd82(long handle);

    public native JniResult<int[]> _d59598496dee925aed88f9c4d2bf625e0b388dc8(long handle, int count);

    public native boolean _e06f395e18f4ed8f36c2e41971a0cb58b6160551(long handle, long otherHandle);

    public native JniResult<String> _f4820f4d47399d62bfabc441a7d917ab4b78ac5c(long handle);

    /**
     * 设置密钥
     */
    public final void setKeyPair(int type, String publicKey, String signature) {
        // A failure such as code 0x1F is only logged as "S_PK failed: 0x1f", and the method then
        // returns normally.
        int code = _e3a37766389f34ecd7a931d83b108e856fda7375(handle, type, publicKey, signature);
        if (0 != code) {
            Logger.error(TAG, "S_PK failed: 0x%x", code);
        }
    }
    private native int _e3a37766389f34ecd7a931d83b108e856fda7375(long handle, int type, String publicKey, String signature);

    /**
     * 随机数R.
     */
    public final void setMessageRandom(String random) {
        int code = _e3cbdc44a2d9b1cdcdc387f55f781511f2ebc44b(handle, random);
        if (0 != code) {
            Logger.error(TAG, "S_MR failed: 0x%x", code);
        }
    }
    private native int _e3cbdc44a2d9b1cdcdc387f55f781511f2ebc44b(long handle, String random);

    public final void setSessionRandom(String random) {
        // Follows the same pattern as setMessageRandom; the doc comment for this value sits on the
        // native method below.
        int code = _f549fa8da3906256e0c37a23ebf5046d7a128ebb(handle, random);
        if (0 != code) {
            Logger.error(TAG, "S_SR failed: 0x%x", code);
        }
    }

    /**
     * 随机数 r.
     */
    private native int _f549fa8da3906256e0c37a23ebf5046d7a128ebb(long handle, String random);

    /** Empties the held input; the key and the randoms stay. */
    public final void clear() {
        int code = _a73bd6f0c32851c438f80c4eb2671b8f82323c53(handle);
        if (0 != code) {
            Logger.error(TAG, "CL failed: 0x%x", code);
        }
    }
    private native int _a73bd6f0c32851c438f80c4eb2671b8f82323c53(long handle);

    /** 释放 */
    public final void close() {
        int code = _9f5d70948222bffafb433aef1b0b3f3eebf875a7(handle);
        if (0 != code) {
            Logger.error(TAG, "C failed: 0x%x", code);
        }
    }
    private native int _9f5d70948222bffafb433aef1b0b3f3eebf875a7(long handle);

    public final boolean verify(String regex) {
        // The native boolean is returned as is, with nothing logged.
        return _8140cdac0f91474c8fccc7f066a25da6646a1aa8(handle, regex);
    }
    private native boolean _8140cdac0f91474c8fccc7f066a25da6646a1aa8(long handle, String regex);

    private native void _b2659226a4d2c4f2c12fc64535abc0aeb23a21e0(long handle);

    @Override
    protected void finalize() throws Throwable {
        // The finally block makes super.finalize run even if the native call throws.
        try {
            _b2659226a4d2c4f2c12fc64535abc0aeb23a21e0(handle);
        } finally {
            super.finalize();
        }
    }
}
