/*
 * Registers the React Native modules. Each call to createNativeModules returns a new
 * AndroidMethodsModule and a new FaceModule built on the given React context.
 */
package com.talvavel.skjclient.bank.rn;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactPackage;
import com.talvavel.skjclient.bank.FaceModule;

import java.util.ArrayList;
import java.util.List;

/** Hands React Native this app's modules: NativeMethodsModule and FaceModule. */
public class NativeMethodsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AndroidMethodsModule(reactContext));
        // Each FaceModule constructor overwrites the static FaceModule.myContext, so the most
        // recent context is the one the password screens use.
        modules.add(new FaceModule(reactContext));
        return modules;
    }
}
