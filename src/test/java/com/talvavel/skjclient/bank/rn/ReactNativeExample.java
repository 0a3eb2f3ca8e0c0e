package com.talvavel.skjclient.bank.rn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talvavel.skjclient.bank.MainActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays React Native's part: builds the package's modules on a ReactApplicationContext over the
 * app, calls NativeMethodsModule.rnToNativePromise with a JSON as JavaScript would, and prints the
 * screen that opens. Run it with: mvn -B -q test -Dtest=ReactNativeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeExample {

    @Test
    public void openPasswordScreen() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        for (NativeModule module : new NativeMethodsPackage().createNativeModules(context)) {
            if (module.getName().equals("NativeMethodsModule")) {
                ((AndroidMethodsModule) module).rnToNativePromise("{\"type\": \"default\", \"title\": \"设置交易密码\","
                        + " \"content\": [{\"contentStr\": \"请输入6位数字交易密码\"}],"
                        + " \"random\": [{\"randomStr\": \"r1\"}], \"uniqueKey\": \"setPassword\"}");
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(InputPwdActivity.class, opened).setup().get();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        MainActivityLauncher.print(screen.getWindow().getDecorView());
    }
}
