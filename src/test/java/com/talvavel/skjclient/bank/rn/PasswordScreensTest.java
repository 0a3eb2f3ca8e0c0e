/*
 * Exercises the password screens that JavaScript opens through NativeMethodsModule.
 * rnToNativePromise takes a JSON built by json() and starts InputPwdActivity. What a screen sends
 * back is read from log lines under RCTDeviceEventEmitter, filtered by the uniqueKey "key1". The
 * tests cover the pay, default and repeat types, re-entry after reEnterPsw, closing by
 * finshInputPwdActivity, and InputPwdAgainActivity checking an entry against a first one carried
 * in RnToNativeData.
 */
package com.talvavel.skjclient.bank.rn;

import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talvavel.skjclient.R;
import com.talvavel.skjclient.bank.SplitEditTextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {
    /**
     * The form every ciphertext the screens send must take: 256 uppercase hex digits.
     */
    static final String HEX = "[0-9A-F]{256}";

    private AndroidMethodsModule methods;

    /**
     * This runs before each test, so each test gets fresh modules; the module is picked by its
     * name, not its class.
     */
    @Before
    public void createModules() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        for (NativeModule module : new NativeMethodsPackage().createNativeModules(context)) {
            if (module.getName().equals("NativeMethodsModule")) {
                methods = (AndroidMethodsModule) module;
            }
        }
    }

    /**
     * Builds the message with type, title, uniqueKey "key1", one contentStr object per content
     * string in order, and two randoms "r1" and "r2". For example, json("repeat", "设置密码", "再次输入")
     * yields two content entries. The randomStr values become the keys of what the screen sends.
     */
    static String json(String type, String... content) throws Exception {
        JSONObject json = new JSONObject().put("type", type).put("title", "设置密码").put("uniqueKey", "key1");
        JSONArray contents = new JSONArray();
        for (String text : content) {
            contents.put(new JSONObject().put("contentStr", text));
        }
        json.put("content", contents);
        json.put("random", new JSONArray().put(new JSONObject().put("randomStr", "r1")).put(new JSONObject().put("randomStr", "r2")));
        return json.toString();
    }

    /** Opens the screen JavaScript asked for and waits for its keyboard. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private InputPwdActivity openFrom(String json) {
        // rnToNativePromise only starts the activity; the intent is popped here and built by open.
        methods.rnToNativePromise(json);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open(InputPwdActivity.class, started);
    }

    static void type(Activity activity, int field, String digits) {
        // split("") turns "123456" into six one-character keys, one tap each.
        tap(activity.<SplitEditTextView>findViewById(field), digits.split(""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The events sent to JavaScript under key1, as the bridge stand-in logs them. */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RCTDeviceEventEmitter")) {
            if (item.msg.startsWith("key1 ")) {
                // The 5 characters cut are "key1 ", the event name and the space before the JSON.
                events.add(item.msg.substring(5));
            }
        }
        return events;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void payScreenShowsTheOrderAndSendsOneCiphertextPerRandom() throws Exception {
        // An 8x6 bitmap is sent as base64 PNG without line breaks, and the width of 8 read back
        // below shows the screen decoded it.
        Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject json = new JSONObject(json("pay", "储蓄卡交易")).put("money", "12.50").put("bankName", "银行")
                .put("base64Img", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        InputPwdActivity screen = openFrom(json.toString());

        assertEquals("设置密码", text(screen, R.id.tv_title));
        assertEquals("储蓄卡交易", text(screen, R.id.tv_pay_title));
        // The money "12.50" is shown with a "￥" sign in front.
        assertEquals("￥12.50", text(screen, R.id.tv_pay_price));
        assertEquals("银行", text(screen, R.id.tv_bankName));
        assertEquals(8, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_payQRCode)).getDrawable()).getBitmap().getWidth());
        type(screen, R.id.splitEdit, "123456");

        // One entry sends one object keyed by each randomStr, each holding its own ciphertext.
        JSONObject sent = new JSONObject(events().get(0));
        assertTrue(sent.getString("r1").matches(HEX));
        assertTrue(sent.getString("r2").matches(HEX));

        // Without a title, rnToNativePromise starts no screen.
        json.remove("title");
        methods.rnToNativePromise(json.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void repeatScreenSendsOnlyTwoEqualEntries() throws Exception {
        InputPwdActivity defaultScreen = openFrom(json("default", "请输入密码"));
        assertEquals("请输入密码", text(defaultScreen, R.id.tv_content));
        type(defaultScreen, R.id.splitEdit, "111111");
        // The default type also sends one ciphertext per random: two keys for r1 and r2.
        assertEquals(2, new JSONObject(events().get(0)).length());

        InputPwdActivity screen = openFrom(json("repeat", "设置密码", "再次输入"));
        type(screen, R.id.splitEdit, "246810");
        // On the repeat type, a first entry switches the prompt to the second content string.
        assertEquals("再次输入", text(screen, R.id.tv_content));
        type(screen, R.id.second_splitEdit, "246811");
        // The mismatched second entry sends nothing, so only the earlier default-screen event
        // remains; it shows wrong_error, brings splitEdit back and clears both fields.
        assertEquals(1, events().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.wrong_error).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.splitEdit).getVisibility());
        assertEquals("", text(screen, R.id.splitEdit));
        assertEquals("", text(screen, R.id.second_splitEdit));

        type(screen, R.id.splitEdit, "246810");
        type(screen, R.id.second_splitEdit, "246810");
        // Matching entries send a three-element array, whose third element holds the r1
        // ciphertext.
        JSONArray sent = new JSONArray(events().get(1));
        assertEquals(3, sent.length());
        assertTrue(sent.getJSONObject(2).getString("r1").matches(HEX));
    }

    @Test
    public void reEnteredPasswordIsSentAgainAndFinishClosesTheScreens() throws Exception {
        InputPwdActivity screen = openFrom(json("default", "请输入密码"));
        type(screen, R.id.splitEdit, "123456");
        // reEnterPsw shows its message in tv_re_enter and lets a new entry be sent, giving a
        // second event.
        methods.reEnterPsw("密码错误，请重新输入");
        assertEquals("密码错误，请重新输入", text(screen, R.id.tv_re_enter));
        type(screen, R.id.splitEdit, "654321");
        assertEquals(2, events().size());

        // RnToNativeData goes in the extra "RNTONATIVEDATA"; finshInputPwdActivity must close both
        // the first screen and this one.
        Intent again = new Intent().putExtra("RNTONATIVEDATA", new RnToNativeData("default", "t", List.of("a"), List.of("r1"), "key1", "", "", ""));
        InputPwdAgainActivity againScreen = open(InputPwdAgainActivity.class, again);
        methods.finshInputPwdActivity();
        assertTrue(screen.isFinishing());
        assertTrue(againScreen.isFinishing());
    }

    @Test
    public void secondEntryScreenSendsWhenItMatchesTheFirstAndClosesOtherwise() throws Exception {
        InputPwdActivity first = openFrom(json("default", "请输入密码"));
        type(first, R.id.splitEdit, "135790");
        RnToNativeData data = new RnToNativeData("default", "设置密码", List.of("设置密码", "再次输入"),
                List.of("r1", "r2"), "key1", "", "", "");
        // lastPsd is taken from the field as the first screen left it, and it carries the first
        // entry to InputPwdAgainActivity.
        data.setLastPsd(text(first, R.id.splitEdit));
        data.setLastEncryptData("AB12");

        InputPwdAgainActivity again = open(InputPwdAgainActivity.class, new Intent().putExtra("RNTONATIVEDATA", data));
        assertEquals("再次输入", text(again, R.id.tv_content));
        type(again, R.id.splitEdit, "135790");
        // On a match, the array has the r2 ciphertext at index 1 and, at index 2, lastEncryptData
        // "AB12" under "r1", passed on unchanged.
        JSONArray sent = new JSONArray(events().get(1));
        assertEquals(3, sent.length());
        assertTrue(sent.getJSONObject(1).getString("r2").matches(HEX));
        assertEquals("AB12", sent.getJSONObject(2).getString("r1"));
        // reEnterPsw lets the same screen send once more, making three events.
        again.reEnterPsw("密码错误，请重新输入");
        type(again, R.id.splitEdit, "135790");
        assertEquals(3, events().size());

        // With lastPsd set to the raw digits, the same entry no longer matches: the screen
        // finishes and sends nothing.
        data.setLastPsd("135790");
        InputPwdAgainActivity different = open(InputPwdAgainActivity.class, new Intent().putExtra("RNTONATIVEDATA", data));
        type(different, R.id.splitEdit, "135790");
        assertTrue(different.isFinishing());
        assertEquals(3, events().size());
    }
}
