package com.talvavel.skjclient.bank;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * The React Native module the password screens answer through: myContext sends their events to
 * JavaScript, and code_callback asks JavaScript for an SMS code.
 */
public class FaceModule extends ReactContextBaseJavaModule {
    public static ReactApplicationContext myContext;
    public static Callback code_callback;

    public FaceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        myContext = reactContext;
    }

    @Override
    public String getName() {
        return "FaceModule";
    }

    /** Opens the wallet unlock screen; codeCallback is invoked with the phone number a code is sent to. */
    @ReactMethod
    public void unLockWalletPassword(String phoneNumber, String random, String reCallKey, Callback codeCallback) {
        code_callback = codeCallback;
        Intent intent = new Intent(myContext, UnLockWalletPasswordActivity.class);
        // Started from the application context, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("random", random);
        intent.putExtra("reCallKey", reCallKey);
        myContext.startActivity(intent);
    }
}
