/*
 * Robolectric tests that drive PassGuardEdit inside a bare Activity. Each test builds edits
 * through edit() and feeds input in one of two ways: by touching keyboard keys through KeyTaps, or
 * by inserting characters straight into the controller. It then checks the field text, the counted
 * length, the ciphertext, the password level and the callbacks. Every edit made in one test
 * reports into the same events list, so the expected sequences cover all of them.
 */
package cn.cmbc.passguard;

import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.controller;
import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.tap;
import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.touchField;
import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Parcelable;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.lorvatix.mobile.cmbc.keyboard.KeyboardController;
import com.lorvatix.mobile.cmbc.sipedit.SipEditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PassGuardEditTest {
    /**
     * Passed to setPublicKey with key type 0; the tests only check the shape of the hex output it
     * yields.
     */
    static final String RSA_PUBLIC_KEY = "30818902818100AC681DBF90C8C2DE37EECB315B43058A6A5C7DCF40E21AE492D"
            + "CC48C1AD3506EC07F71DB23074D3B8F44139D731A79874B82F6BCB4D7CD1D9AE21921"
            + "B156759A4D37467E54B5CC60818A5F65F9567FBFC2AACB1FD5F36CE8CF2217FAAEF415"
            + "50F355B7B9D99874CBEA525C223C5F0A4D2736E83514301D96E5A9B7C912CB65E30203010001";
    /**
     * Passed with key type 1; its output is only checked to be uppercase hex of any length.
     */
    static final String SM2_PUBLIC_KEY = "8977f7dde478430bab076858accb13f3ffa9d9c0ebb637bc4cd22334e2688d76"
            + "a62797fd875605cd0e3a94d3efba3139945c94e58e73c9e1a90085aa46846a62";

    private ActivityController<Activity> launched;
    private Activity activity;
    /**
     * Shared by every edit the current test creates, since each call to edit() registers callbacks
     * that append here.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startActivity() {
        launched = Robolectric.buildActivity(Activity.class).setup();
        activity = launched.get();
    }

    /**
     * Each call replaces the activity's content view with a new LinearLayout holding a new edit,
     * so an earlier edit is detached from the window but still usable; its callbacks are set
     * before initPassGuardKeyBoard.
     */
    private PassGuardEdit edit() {
        PassGuardEdit edit = new PassGuardEdit(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(edit);
        activity.setContentView(root);
        edit.setInputChangeAction(new textChangeAction() {
            @Override
            public void doActionFunction(SipEditText.TextChangeType type, int beforeLength, int nowLength) {
                events.add(type + " " + beforeLength + "->" + nowLength);
            }
        });
        edit.setKeyBoardShowAction(new doAction() {
            @Override
            public void doActionFunction() {
                events.add("show");
            }
        });
        edit.setKeyBoardHideAction(new doAction() {
            @Override
            public void doActionFunction() {
                events.add("hide");
            }
        });
        edit.initPassGuardKeyBoard();
        return edit;
    }

    @Test
    public void tappingTheFieldRaisesTheSecureKeyboardThatTypesAndHides() {
        PassGuardEdit edit = edit();
        edit.useNumberPad(true);
        touchField(edit);

        assertTrue(edit.isKeyBoardShowing());
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The secure keyboard is up while the system soft keyboard stays hidden.
        assertFalse(shadowOf(manager).isSoftInputVisible());
        tap(edit, "1", "2", "3");
        // The field shows one bullet per character while getOutput3 reports the count: 3 here,
        // then 2 after one delete.
        assertEquals("•••", edit.getText().toString());
        assertEquals(3, edit.getOutput3());
        tap(edit, "del");
        assertEquals(2, edit.getOutput3());
        edit.StopPassGuardKeyBoard();

        assertFalse(edit.isKeyBoardShowing());
        // Expected order: show on touch, one INPUT per key with old and new length, one DELETE,
        // then hide from StopPassGuardKeyBoard.
        assertEquals(List.of("show", "INPUT 0->1", "INPUT 1->2", "INPUT 2->3", "DELETE 3->2", "hide"), events);
    }

    @Test
    public void outputIsTheCiphertextUnderEitherKeyOrThePlainText() {
        PassGuardEdit edit = edit();
        type(edit, "123456");
        // With six characters typed but no public key set, getOutput1 returns null.
        assertNull(edit.getOutput1());

        edit.setCipherKey("s40404");
        edit.setPublicKey(0, RSA_PUBLIC_KEY, "65D8C3F3");
        // Once a type 0 key is set, the same input comes out as exactly 256 uppercase hex digits;
        // switching to type 1 changes the output without retyping.
        assertTrue(edit.getOutput1().matches("[0-9A-F]{256}"));
        edit.setPublicKey(1, SM2_PUBLIC_KEY, "5C06686C");
        assertTrue(edit.getOutput1().matches("[0-9A-F]+"));

        // Turning encryption off empties the input to a count of 0, and later input comes back
        // from getOutput1 as plain text.
        edit.setEncrypt(false);
        assertEquals(0, edit.getOutput3());
        type(edit, "a1");
        assertEquals("a1", edit.getOutput1());
    }

    @Test
    public void shownPasswordKeepsTheNewestCharacterForASecond() {
        PassGuardEdit edit = edit();
        // With show-password on, the editable text keeps the newest character visible, "•2" after
        // typing 12, while getText reports only bullets; idling the looper for 1000 ms masks that
        // character too.
        edit.setShowPassword(true);
        type(edit, "12");
        assertEquals("•2", edit.getEditableText().toString());
        assertEquals("••", edit.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("••", edit.getEditableText().toString());
    }

    @Test
    public void editsCompareTheirInputAndClearEmptiesTheCryptor() throws Exception {
        PassGuardEdit first = edit();
        PassGuardEdit second = edit();
        type(first, "2468");
        type(second, "2468");
        // The edits are equal while both hold 2468; one more character in the second makes them
        // differ.
        assertTrue(first.inputEqualsWith(second));
        type(second, "0");
        assertFalse(first.inputEqualsWith(second));

        // clear empties the text and the counted input, so the next character is reported as 0->1
        // and rated {1, 1}, and the edit no longer equals the first one's 2468.
        second.clear();
        assertEquals("", second.getText().toString());
        events.clear();
        type(second, "2");
        assertEquals(List.of("INPUT 0->1"), events);
        assertArrayEquals(new int[] {1, 1}, second.getPassLevel());
        assertFalse(first.inputEqualsWith(second));
    }

    @Test
    public void levelsMatchAndLengthLimitFollowTheRulesInBothModes() {
        // Row i of levels is the expected getPassLevel for inputs[i], for example "a1b" gives {2,
        // 1} and "Ab#12x" gives {3, 0}; each input runs with encryption off and on, so both modes
        // must rate alike.
        String[] inputs = {"a1b", "777777", "abcdef", "654321", "a1b2c3", "Ab#12x"};
        int[][] levels = {{2, 1}, {1, 1}, {1, 1}, {1, 1}, {2, 0}, {3, 0}};
        for (boolean encrypt : new boolean[] {false, true}) {
            for (int i = 0; i < inputs.length; i++) {
                PassGuardEdit edit = edit();
                edit.setEncrypt(encrypt);
                edit.setMatchRegex("[a-z0-9]{6}");
                type(edit, inputs[i]);
                assertArrayEquals(inputs[i], levels[i], edit.getPassLevel());
                // checkMatch must agree with String.matches on the same regex: "777777" and
                // "a1b2c3" pass, "a1b" is too short, and "Ab#12x" fails on the capital and the
                // hash.
                assertEquals(inputs[i], inputs[i].matches("[a-z0-9]{6}"), edit.checkMatch());
            }
        }

        PassGuardEdit edit = edit();
        type(edit, "1234");
        // Setting the limit on an edit that already holds four characters leaves it empty; typing
        // 1234 afterwards keeps only three.
        edit.setMaxLength(3);
        assertEquals(0, edit.getOutput3());
        type(edit, "1234");
        assertEquals(3, edit.getOutput3());
    }

    @Test
    public void savedStateBringsBackTheInputWhileItsCryptorLives() {
        PassGuardEdit edit = edit();
        edit.useNumberPad(true);
        edit.setMaxLength(6);
        edit.setPublicKey(0, RSA_PUBLIC_KEY, "65D8C3F3");
        type(edit, "135");
        // Saved from an edit on the number pad with limit 6, a type 0 key and three characters.
        Parcelable state = edit.onSaveInstanceState();

        PassGuardEdit restored = edit();
        restored.onRestoreInstanceState(state);
        // Restoring into a fresh edit brings back the count, the limit, the number pad layout
        // (type 0) and 256 hex digits of ciphertext.
        assertEquals(3, restored.getOutput3());
        assertEquals(6, controller(restored).config.maxLength);
        assertEquals(0, controller(restored).layout.type);
        assertTrue(restored.getOutput1().matches("[0-9A-F]{256}"));

        PassGuardEdit orphan = edit();
        type(orphan, "9");
        // An edit that already holds a character of its own comes out of the same restore with no
        // input, both in getOutput3 and in its controller's charCount.
        orphan.onRestoreInstanceState(state);
        assertEquals(0, orphan.getOutput3());
        assertEquals(0, controller(orphan).charCount);

        orphan.onSaveInstanceState();
        activity.finish();
        launched.pause().stop().destroy();
        // Once the activity is destroyed, the orphan's cryptor handle is gone from the static
        // KeyboardController.cryptorsByHandle map.
        assertFalse(KeyboardController.cryptorsByHandle.containsKey(controller(orphan).cryptor.handle));
    }
}
