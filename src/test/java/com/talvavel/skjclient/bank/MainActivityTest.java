/*
 * Robolectric tests that launch MainActivity and drive its three PassGuardEdit fields through
 * their keyboards. They check the result text, the level report, toasts, the dialog, and the
 * layouts after a configuration change. Buttons are pressed through click, which idles the main
 * looper so queued work runs before any check.
 */
package com.talvavel.skjclient.bank;

import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.controller;
import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.tap;
import static com.lorvatix.mobile.cmbc.sipedit.KeyTaps.touchField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.cmbc.passguard.PassGuardEdit;

import com.talvavel.skjclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> launched;
    private MainActivity activity;

    @Before
    public void launch() {
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        activity = launched.get();
    }

    private PassGuardEdit edit(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String output() {
        return ((EditText) activity.findViewById(R.id.result_output)).getText().toString();
    }

    /**
     * The letters keyboard has no digit keys, so each digit switches to the 123 layout, taps the
     * digit and returns with ABC.
     */
    private void typeOnLetters(PassGuardEdit edit, String text) {
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                tap(edit, "123", String.valueOf(c), "ABC");
            } else {
                tap(edit, String.valueOf(c));
            }
        }
    }

    @Test
    public void encryptShowsTheCiphertextUnderSm2AndRsa() {
        PassGuardEdit edit1 = edit(R.id.guardedit1);
        // The first field opens on the number pad, type 0, and the second on letters, type 1.
        assertEquals(0, controller(edit1).layout.type);
        assertEquals(1, controller(edit(R.id.guardedit2)).layout.type);
        click(R.id.button_encrypt1);
        // Encrypting with nothing typed puts a message in the result field instead of ciphertext.
        assertEquals("input is empty", output());

        touchField(edit1);
        tap(edit1, "1", "2", "3", "4", "5", "6");
        click(R.id.button_encrypt1);
        // The result is a fixed prefix followed by uppercase hex; after choosing rb_rsa and
        // re-initialising, it must be exactly 256 hex digits.
        assertTrue(output(), output().matches("加密结果：[0-9A-F]+"));

        click(R.id.rb_rsa);
        click(R.id.button_init1);
        touchField(edit1);
        tap(edit1, "1", "2", "3", "4", "5", "6");
        click(R.id.button_encrypt1);
        assertTrue(output(), output().matches("加密结果：[0-9A-F]{256}"));
    }

    @Test
    public void levelShowsTheRatingOfTheTypedPassword() {
        PassGuardEdit edit2 = edit(R.id.guardedit2);
        touchField(edit2);
        typeOnLetters(edit2, "a1b2c3");
        click(R.id.button_level2);

        String level = ((TextView) activity.findViewById(R.id.result_level)).getText().toString();
        // The report gives the rating, the strength, the length 6, whether the regex matched, the
        // keyboard height and the library version, line by line.
        assertEquals("字符组成: 2弱密码: 0\n密码强度: 字符组成:2 弱密码:0\n输入长度: 6\n正则匹配: true\n高度: "
                + edit2.getKeyBoardHeight() + "\n版本: " + PassGuardEdit.getVersion(), level);
    }

    @Test
    public void clearEmptiesAndEqualComparesEditsTwoAndThree() {
        PassGuardEdit edit2 = edit(R.id.guardedit2);
        PassGuardEdit edit3 = edit(R.id.guardedit3);
        touchField(edit2);
        tap(edit2, "q", "w");
        // With only the second field filled, the toast asks for input; once the third field holds
        // the same qw it reports equal, and after an extra e, not equal.
        click(R.id.equal);
        assertEquals(activity.getString(R.string.equal_suggestion_input), ShadowToast.getTextOfLatestToast());

        touchField(edit3);
        tap(edit3, "q", "w");
        click(R.id.equal);
        assertEquals(activity.getString(R.string.is_equal), ShadowToast.getTextOfLatestToast());

        tap(edit3, "e");
        click(R.id.equal);
        assertEquals(activity.getString(R.string.is_not_equal), ShadowToast.getTextOfLatestToast());

        // Clearing the third field empties both its count and its text, so typing qw again makes
        // the pair equal.
        click(R.id.button_clear3);
        assertEquals(0, edit3.getOutput3());
        assertEquals("", edit3.getText().toString());
        tap(edit3, "q", "w");
        click(R.id.equal);
        assertEquals(activity.getString(R.string.is_equal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogOpensWithItsPasswordEditRaisingTheKeyboard() {
        click(R.id.dialog);
        // The dialog is found by the tag "dialog", and its edit has its keyboard showing as soon
        // as it opens.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        PassGuardEdit sip = dialog.getView().findViewById(R.id.sip);
        assertTrue(sip.isKeyBoardShowing());
    }

    @Test
    public void configurationChangeRebuildsEachKeyboardAtTheNewWidth() {
        int before = controller(edit(R.id.guardedit1)).layout.width;
        // Switches to landscape through a qualifier; the same activity instance must survive the
        // change while every keyboard layout takes the new screen width.
        RuntimeEnvironment.setQualifiers("+land");
        launched.configurationChange();
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        assertTrue(width != before);
        assertTrue(activity == launched.get());
        for (int id : new int[] {R.id.guardedit1, R.id.guardedit2, R.id.guardedit3}) {
            assertEquals(width, controller(edit(id)).layout.width);
        }
    }

    @Test
    public void watchOutsideAndMaxLengthApplyOnInit() {
        PassGuardEdit edit1 = edit(R.id.guardedit1);
        // The outside-touch checkbox and the limit of 3 take effect once button_init1
        // re-initialises the first field, after which a fourth digit is refused.
        click(R.id.check_outside);
        ((EditText) activity.findViewById(R.id.edit_maxlength)).setText("3");
        click(R.id.button_init1);
        touchField(edit1);
        tap(edit1, "1", "2", "3", "4");
        assertEquals(3, edit1.getOutput3());

        // ACTION_OUTSIDE at y -10 now hides the keyboard.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 10, -10, 0);
        controller(edit1).container.dispatchTouchEvent(outside);
        assertFalse(edit1.isKeyBoardShowing());
    }
}
