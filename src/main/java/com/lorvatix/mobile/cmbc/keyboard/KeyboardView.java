/*
 * Draws the key list it is given and turns touches into listener calls. setKeyboard can shuffle
 * digit or lowercase letter keys among fixed positions, and it resets the touch state. A touch
 * picks a key on ACTION_DOWN, marks it pressed and, for characters, asks for a preview. ACTION_UP
 * releases the key and then acts on its code; ACTION_CANCEL releases without acting. upperCase,
 * toggled by shift, changes both the drawn labels and the inserted text.
 */
package com.lorvatix.mobile.cmbc.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Draws the keys of the keyboard it was given and turns touches into the listener's calls: a
 * character key shows its preview while pressed and is inserted when released; the function keys
 * delete, shift, switch keyboards or finish.
 */
public class KeyboardView extends View {

    /**
     * Delete reaches the listener as onKeyEvent with the key, not through deleteCharacter.
     */
    public interface OnKeyboardActionListener {
        void deleteCharacter();

        void onKeyEvent(Key key);

        void insertCharacter(String input);

        void showSecondaryKeyboard();

        void showNumberKeyboard();

        void resetKeyboard();

        void hidePopup();

        void hideAndNotify();

        void hideOnOutsideTouch();

        void showPopup(Key key);
    }

    /**
     * While null, onTouchEvent returns false and no touch is consumed.
     */
    public OnKeyboardActionListener listener;
    public boolean upperCase;
    /** Shuffle the digit keys each time a keyboard is set. */
    public boolean randomKeys;
    /** Shuffle the letter keys each time a keyboard is set. */
    public boolean randomLayout;
    public Key currentKey;
    /**
     * -1 means no key is held; it is kept in step with currentKey.
     */
    public int currentKeyIndex = -1;
    private List<Key> keys = Collections.emptyList();
    private final KeyboardData keyboardData;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new SecureRandom();

    public KeyboardView(Context context) {
        super(context);
        keyboardData = new KeyboardData(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(keyboardData.labelSize);
    }

    public void setKeyboard(List<Key> keyboard) {
        // The list is kept by reference and shuffle rewrites its Keys in place, so the caller's
        // KeyboardLayout.keyboard shows the same order.
        keys = keyboard;
        if (randomKeys) {
            // Character.getType gives DECIMAL_DIGIT_NUMBER only for the digit keys, so letters,
            // symbols and function keys stay put.
            shuffle(Character.DECIMAL_DIGIT_NUMBER);
        }
        if (randomLayout) {
            shuffle(Character.LOWERCASE_LETTER);
        }
        // Clears any held key so a later ACTION_UP cannot act on a key from the old list.
        currentKey = null;
        currentKeyIndex = -1;
        // The measured size comes from the key bounds, so a new list needs a fresh layout.
        requestLayout();
        invalidate();
    }

    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
        invalidate();
    }

    public void setKeyPressed(Key key, boolean pressed) {
        if (key != null) {
            key.pressed = pressed;
            invalidate();
        }
    }

    /** Hands the keys of one character class new places, in a new random order. */
    private void shuffle(int characterType) {
        List<Key> placed = new ArrayList<>();
        List<KeyData> data = new ArrayList<>();
        for (Key key : keys) {
            // The code > 0 test keeps the negative function codes out; space is a separator, not a
            // digit or letter, so it never matches.
            if (key.data.code > 0 && Character.getType(key.data.code) == characterType) {
                placed.add(key);
                data.add(key.data);
            }
        }
        // Only KeyData moves and bounds stay: for a number pad, the ten digits trade labels among
        // the same ten rectangles.
        Collections.shuffle(data, random);
        for (int i = 0; i < placed.size(); i++) {
            placed.get(i).data = data.get(i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an empty key list the loop never runs, so keys.get(0) is never reached and the view
        // asks for zero size.
        int width = 0;
        int height = 0;
        for (Key key : keys) {
            // The rows leave the same gap on both sides, so the far edge plus the near gap is the
            // panel's size.
            width = Math.max(width, key.bounds.right + keys.get(0).bounds.left);
            height = Math.max(height, key.bounds.bottom + keys.get(0).bounds.top);
        }
        // resolveSize lets an exact or at-most parent limit override the size taken from the keys.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF();
        for (Key key : keys) {
            // A key with its own background, such as the space key after setBackground, draws only
            // that until pressed, when the pressed box and label are drawn over it.
            if (key.background != null) {
                key.background.setBounds(key.bounds);
                key.background.draw(canvas);
                if (!key.pressed) {
                    continue;
                }
            }
            area.set(key.bounds);
            paint.setColor(key.pressed ? keyboardData.pressedKeyColor
                    : key.data.code < 0 ? keyboardData.functionKeyColor : keyboardData.keyColor);
            canvas.drawRoundRect(area, keyboardData.cornerRadius, keyboardData.cornerRadius, paint);
            paint.setColor(keyboardData.labelColor);
            canvas.drawText(key.getLabel(upperCase), area.centerX(),
                    area.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // keyAt returns the first key whose bounds hold the truncated touch point.
                currentKeyIndex = keyAt((int) event.getX(), (int) event.getY());
                currentKey = currentKeyIndex < 0 ? null : keys.get(currentKeyIndex);
                setKeyPressed(currentKey, true);
                if (currentKey != null && isCharacter(currentKey)) {
                    listener.showPopup(currentKey);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Captured before release clears currentKey.
                Key key = currentKey;
                // Releasing first hides the preview and unpresses the key before its action runs,
                // for example before done hides the keyboard.
                release();
                if (key != null) {
                    onKeyReleased(key);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            // Consuming moves keeps the gesture, but the held key never changes, so a finger that
            // slides off still acts on the key it went down on.
            default:
                return true;
        }
    }

    private void release() {
        if (currentKey != null && isCharacter(currentKey)) {
            listener.hidePopup();
        }
        setKeyPressed(currentKey, false);
        currentKey = null;
        currentKeyIndex = -1;
    }

    private void onKeyReleased(Key key) {
        switch (key.data.code) {
            case KeyData.DELETE:
                listener.onKeyEvent(key);
                break;
            case KeyData.SHIFT:
                setUpperCase(!upperCase);
                break;
            case KeyData.NUMBERS:
                listener.showNumberKeyboard();
                break;
            case KeyData.SYMBOLS:
                listener.showSecondaryKeyboard();
                break;
            case KeyData.LETTERS:
                listener.resetKeyboard();
                break;
            case KeyData.DONE:
                listener.hideAndNotify();
                break;
            default:
                // Space inserts " " rather than its label. upperCase is not cleared here, so shift
                // stays on until it is pressed again.
                listener.insertCharacter(key.data.code == ' ' ? " " : key.getLabel(upperCase));
                break;
        }
    }

    /** Character keys other than space show a preview. */
    private static boolean isCharacter(Key key) {
        // code > 32 rules out space and all negative function codes.
        return key.data.code > ' ';
    }

    /**
     * Returns -1 for a point in a gap between keys or outside them.
     */
    private int keyAt(int x, int y) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).bounds.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }
}
