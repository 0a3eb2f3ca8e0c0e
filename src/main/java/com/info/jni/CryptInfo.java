/*
 * Binds two native methods to a JNI library loaded once, when the class initializes; a missing
 * library is only logged.
 */
package com.info.jni;

import android.util.Log;

public class CryptInfo {
    private static String logTag = "CryptInfo";

    static {
        // If loading fails, the class still loads, but each native method throws
        // UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("OrganismsJNI");
        } catch (UnsatisfiedLinkError e) {
            Log.d(logTag, "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        }
    }

    public native String encTransmitData(String arg1, String arg2, String arg3);

    public native int loadSeed(String arg1, String arg2, String arg3, String arg4, String arg5);
}
