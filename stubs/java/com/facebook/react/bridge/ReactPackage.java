/* Stand-in for React Native's ReactPackage: hands React Native an app's native modules. */
package com.facebook.react.bridge;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
