/*
 * Robolectric tests for KeyboardController on its own, with a listener that records each callback
 * by name in calls. Tests either show the keyboard and tap keys by label through KeyTaps, which
 * sends touch events to the keyboard view, or call insertCharacter directly to bypass the view.
 * They then check the layout type, charCount, the window list, the password level and the callback
 * order.
 */
package com.lorvatix.mobile.cmbc.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.List;

import com.lorvatix.mobile.cmbc.sipedit.KeyTaps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardControllerTest {
    /**
     * Passed to cryptor.setKeyPair with key type 0 in the rating test.
     */
    static final String RSA_PUBLIC_KEY = "30818902818100AC681DBF90C8C2DE37EECB315B43058A6A5C7DCF40E21AE492D"
            + "CC48C1AD3506EC07F71DB23074D3B8F44139D731A79874B82F6BCB4D7CD1D9AE21921"
            + "B156759A4D37467E54B5CC60818A5F65F9567FBFC2AACB1FD5F36CE8CF2217FAAEF415"
            + "50F355B7B9D99874CBEA525C223C5F0A4D2736E83514301D96E5A9B7C912CB65E30203010001";

    /**
     * Filled in callback order, so tests compare whole sequences.
     */
    private final List<String> calls = new ArrayList<>();
    private KeyboardController controller;

    @Before
    public void createController() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new KeyboardController(activity, new KeyboardListener() {
            @Override
            public void onInsertCharacters(String characters) {
                calls.add("insert " + characters);
            }

            @Override
            public void onLastCharacterDeleted() {
                calls.add("delete");
            }

            @Override
            public void afterClickDown() {
                calls.add("afterClickDown");
            }

            @Override
            public void onKeyboardShown() {
                calls.add("shown");
            }

            @Override
            public void onKeyboardDismiss() {
                calls.add("dismiss");
            }
        });
    }

    /**
     * Idles the main looper after requestShow, so any work it posted has run before windows are
     * counted.
     */
    private void show() {
        controller.requestShow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Key key(String label) {
        return KeyTaps.key(controller, label);
    }

    private void touch(Key key, int action) {
        KeyTaps.touch(controller, key, action);
    }

    private void tap(String... labels) {
        KeyTaps.tap(controller, labels);
    }

    /**
     * Every window view held by WindowManagerGlobal, used to see what showing and hiding add or
     * remove.
     */
    private static List<View> windows() {
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    @Test
    public void numberPadTypesDeletesAndHidesOnDone() {
        controller.config.useNumberPad = true;
        int before = windows().size();
        show();
        // Showing adds two windows, the keyboard container and the key preview popup found by
        // popupContainer; tapping done removes both again.
        assertEquals(before + 2, windows().size());
        assertTrue(windows().contains(controller.container));
        assertEquals(0, controller.layout.type);

        tap("1", "2", "3");
        assertEquals(3, controller.charCount);
        tap("del");
        assertEquals(2, controller.charCount);
        tap("done");

        assertEquals(before, windows().size());
        assertFalse(controller.shown);
        // Tapping done hides the keyboard and reports dismiss before afterClickDown.
        assertEquals(List.of("shown", "insert 1", "insert 2", "insert 3", "delete", "dismiss", "afterClickDown"), calls);
    }

    @Test
    public void lettersKeyboardShiftsAndSwitches() {
        show();
        // Without useNumberPad the keyboard opens on letters, layout type 1; shift then q inserts
        // Q, at index 1 because index 0 holds shown.
        assertEquals(1, controller.layout.type);
        tap("shift", "q");
        assertEquals("insert Q", calls.get(1));

        tap("123");
        // 123 switches to type 5, #+= to type 2 and ABC back to type 1; with symbolKeyboardDisplay
        // off, 123 goes to type 4 instead.
        assertEquals(5, controller.layout.type);
        tap("#+=");
        assertEquals(2, controller.layout.type);
        tap("ABC");
        assertEquals(1, controller.layout.type);

        controller.config.symbolKeyboardDisplay = false;
        tap("123");
        assertEquals(4, controller.layout.type);
    }

    @Test
    public void randomizedKeyboardsShuffleDigitsAndLetters() {
        controller.config.randomized = true;
        // applyConfig builds the current letters layout under the randomized setting, and
        // applyKeyboardType(0, true) then builds the number pad.
        controller.applyConfig();
        String letters = labels();
        controller.applyKeyboardType(0, true);
        String digits = labels();

        // The order must differ from the standard one, and the sorted letters and digits show that
        // no key was lost or repeated.
        assertFalse(letters.startsWith("qwertyuiopasdfghjkl"));
        assertEquals("abcdefghijklmnopqrstuvwxyz", sorted(letters.replaceAll("[^a-z]", "")));
        assertFalse(digits.startsWith("123456789"));
        assertEquals("0123456789", sorted(digits.replaceAll("[^0-9]", "")));
    }

    /**
     * One character per key: single-character labels are kept and longer ones such as shift become
     * a space, so positions line up with the layout.
     */
    private String labels() {
        StringBuilder labels = new StringBuilder();
        for (Key key : controller.layout.keyboard) {
            labels.append(key.getLabel(false).length() == 1 ? key.getLabel(false) : " ");
        }
        return labels.toString();
    }

    private static String sorted(String text) {
        char[] chars = text.toCharArray();
        java.util.Arrays.sort(chars);
        return new String(chars);
    }

    @Test
    public void lengthLimitAndInputPatternStopInputBeforeTheCryptor() {
        // With limit 2 and pattern [0-9], "a" fails the pattern and "3" exceeds the limit, so only
        // 1 and 2 reach the listener and charCount.
        controller.config.maxLength = 2;
        controller.config.inputPattern = "[0-9]";
        controller.insertCharacter("a");
        controller.insertCharacter("1");
        controller.insertCharacter("2");
        controller.insertCharacter("3");

        assertEquals(2, controller.charCount);
        assertEquals(List.of("insert 1", "insert 2"), calls);
        // The cryptor holds as many characters as were counted, else the level is refused.
        assertArrayEquals(new int[] {1, 1}, controller.getPasswordLevel());
    }

    @Test
    public void cryptorRatesValidatesAndClearsTheInput() {
        // The six characters a1b2c3 rate {2, 0} from both getPasswordLevel and
        // checkPasswordStrength.
        controller.cryptor.setKeyPair(0, RSA_PUBLIC_KEY, "sig");
        for (String c : "a1b2c3".split("")) {
            controller.insertCharacter(c);
        }
        assertArrayEquals(new int[] {2, 0}, controller.getPasswordLevel());
        assertArrayEquals(new int[] {2, 0}, controller.checkPasswordStrength());
        // isInputValid is true before this test sets any regex, true for a regex the input
        // matches, and false for six digits.
        assertTrue(controller.isInputValid());
        controller.config.matchRegex = "[a-c1-3]{6}";
        assertTrue(controller.isInputValid());
        controller.config.matchRegex = "\\d{6}";
        assertFalse(controller.isInputValid());

        // clearInput resets the count and the cryptor, so empty input rates {0, 1} and six 1s then
        // rate {1, 1}.
        controller.clearInput();
        assertEquals(0, controller.charCount);
        assertArrayEquals(new int[] {0, 1}, controller.getPasswordLevel());
        for (int i = 0; i < 6; i++) {
            controller.insertCharacter("1");
        }
        assertArrayEquals(new int[] {1, 1}, controller.getPasswordLevel());
        assertArrayEquals(new int[] {1, 1}, controller.checkPasswordStrength());
    }

    @Test
    public void outsideTouchHidesOnlyWhenAskedAndPreviewFollowsThePress() {
        show();
        Key key = key("q");
        // A press shows a KeyPreviewView labelled q in the popup window; the release sets it to
        // GONE.
        touch(key, MotionEvent.ACTION_DOWN);
        View preview = popupContainer().getChildAt(0);
        assertTrue(preview instanceof KeyPreviewView);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("q", ((KeyPreviewView) preview).info.label);
        touch(key, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, preview.getVisibility());

        // An outside touch leaves the keyboard up until dismissOnOutsideTouch is set; after that
        // it hides the keyboard and clears the keyboard view's listener to null.
        touchOutside();
        assertTrue(controller.shown);
        controller.config.dismissOnOutsideTouch = true;
        touchOutside();
        assertFalse(controller.shown);
        assertNull(controller.keyboardView.listener);
    }

    /**
     * Picks the window that is not the keyboard container and whose class is exactly
     * RelativeLayout; subclasses do not match.
     */
    private ViewGroup popupContainer() {
        for (View window : windows()) {
            if (window != controller.container && window.getClass() == android.widget.RelativeLayout.class) {
                return (ViewGroup) window;
            }
        }
        throw new AssertionError("no preview window");
    }

    /**
     * Sends ACTION_OUTSIDE at x 10, 10 pixels above the container's top on screen.
     */
    private void touchOutside() {
        int[] location = new int[2];
        controller.container.getLocationOnScreen(location);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 10, location[1] - 10, 0);
        controller.container.dispatchTouchEvent(event);
        event.recycle();
    }
}
