/*
 * Drives the wallet-unlock screen end to end under Robolectric. The FaceModule from
 * NativeMethodsPackage is asked to unlock, and that starts UnLockWalletPasswordActivity with the
 * phone number it was given. The test then walks the submit checks in the order the screen applies
 * them: phone, code requested, code filled, password. It types a password on the split keypad and
 * reads the event JavaScript would get from log lines under the RCTDeviceEventEmitter tag.
 */
package com.talvavel.skjclient.bank;

import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.tap;
import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.touchField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talvavel.skjclient.R;
import com.talvavel.skjclient.bank.rn.NativeMethodsPackage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnLockWalletPasswordActivityTest {
    private UnLockWalletPasswordActivity screen;

    /**
     * performClick runs the listener at once, but toasts, countdown ticks and finish posted to the
     * main looper only run when it is idled, so without idle() the checks below would read stale
     * state.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setText(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast is read, so each check depends on its click raising a new toast.
     */
    private void assertToast(int button, String toast) {
        click(button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockAsksForACodeChecksInOrderAndSendsCodeAndPassword() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        FaceModule face = null;
        // The last FaceModule the package returns is kept, and the unlock call below needs one to
        // be there.
        for (NativeModule module : new NativeMethodsPackage().createNativeModules(context)) {
            if (module instanceof FaceModule) {
                face = (FaceModule) module;
            }
        }
        final List<Object> codeRequests = new ArrayList<>();
        // The callback records the first argument of each call, which the test expects to be the
        // phone number of each code request.
        face.unLockWalletPassword("1391234567", "s40404", "unlockKey", new Callback() {
            @Override
            public void invoke(Object... args) {
                codeRequests.add(args[0]);
            }
        });
        // getNextStartedActivity pops the intent the module started on the application;
        // Robolectric does not launch it, so the test builds the activity from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screen = Robolectric.buildActivity(UnLockWalletPasswordActivity.class, started).setup().get();
        assertEquals("1391234567", ((EditText) screen.findViewById(R.id.phone_id)).getText().toString());

        // The prefilled number has ten digits and is rejected by both buttons; the eleven-digit
        // number set below passes.
        assertToast(R.id.code_button, "请输入正确手机号");
        assertToast(R.id.unlock_submit, "请输入正确手机号");
        setText(R.id.phone_id, "13912345678");
        assertToast(R.id.unlock_submit, "请获取验证码");
        click(R.id.code_button);
        // Only the corrected number is here, which shows the rejected tap on code_button made no
        // request.
        assertEquals(List.of("13912345678"), codeRequests);
        Button codeButton = screen.findViewById(R.id.code_button);
        String counted = codeButton.getText().toString();
        // Advancing the clock one second must tick the label to "5x秒", differ from the first
        // reading, and leave the button unclickable while counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(codeButton.getText().toString().matches("5\\d秒"));
        assertNotEquals(counted, codeButton.getText().toString());
        assertFalse(codeButton.isClickable());
        assertToast(R.id.unlock_submit, "请填写验证码");
        setText(R.id.code_id, "8888");
        assertToast(R.id.unlock_submit, "请输入交易密码");

        SplitEditTextView password = screen.findViewById(R.id.unlock_splitEdit);
        touchField(password);
        // Six taps fill the field and the keypad hides on its own.
        tap(password, "2", "4", "6", "8", "0", "1");
        assertFalse(password.isKeyBoardShowing());
        // encryptData is read by reflection after the first entry; "del" then "3" turn 246801 into
        // 246803, so the sent ciphertext must differ from it.
        String firstEntry = ReflectionHelpers.getField(screen, "encryptData");
        touchField(password);
        tap(password, "del", "3");
        click(R.id.unlock_submit);

        // The last entry is the latest emit, logged as "eventName json" because getJSModule joins
        // the emit arguments with a space.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("RCTDeviceEventEmitter");
        String event = events.get(events.size() - 1).msg;
        assertTrue(event.startsWith("unlockKey "));
        JSONObject sent = new JSONObject(event.substring("unlockKey ".length()));
        assertEquals("8888", sent.getString("message_code"));
        // 256 uppercase hex digits means a 128-byte ciphertext.
        assertTrue(sent.getString("encryptpwd").matches("[0-9A-F]{256}"));
        assertNotEquals(firstEntry, sent.getString("encryptpwd"));
        assertTrue(screen.isFinishing());
    }
}
