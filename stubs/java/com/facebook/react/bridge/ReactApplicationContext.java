/*
 * Stand-in for React Native's ReactApplicationContext: a Context over the application. The
 * JavaScript side can't run here, so each call to a JavaScript module is written to the Android
 * log instead, under the module's name: "eventName data" for RCTDeviceEventEmitter.emit.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ReactApplicationContext extends ContextWrapper {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }

    public <T> T getJSModule(final Class<T> moduleInterface) {
        InvocationHandler toLog = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                Log.i(moduleInterface.getSimpleName(), TextUtils.join(" ", Arrays.asList(args)));
                return null;
            }
        };
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[] {moduleInterface}, toLog));
    }
}
