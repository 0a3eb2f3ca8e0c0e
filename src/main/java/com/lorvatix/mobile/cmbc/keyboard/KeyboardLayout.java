/*
 * Builds the Key list for one keyboard type. setType picks the rows, makes KeyData for each label,
 * and passes each row's weights to row, which turns weights into pixel bounds. The new list
 * replaces keyboard as a whole. The space key's background is held apart and reapplied after every
 * rebuild, so setBackground survives type changes. Any type other than 0, 2, 4 or 5 gets the
 * letter layout.
 */
package com.lorvatix.mobile.cmbc.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lorvatix.mobile.cmbc.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lays out the keys of one keyboard type across the width, in rows filling the 236 dp panel. A row
 * is ten units wide; a shorter row is centred. Types: 0 number pad, 1 letters, 2 punctuation, 4
 * digits, 5 digits with "#+=".
 */
public final class KeyboardLayout {
    /**
     * Three keys of this weight fill a ten-unit row exactly.
     */
    private static final float THIRD = 10f / 3;

    public final int width;
    public int type;
    /**
     * Empty until setType runs, so a background set earlier is applied to no key.
     */
    public List<Key> keyboard = Collections.emptyList();
    private final int height;
    private final KeyboardData keyboardData;
    private Drawable spaceBackground;

    public KeyboardLayout(Context context, KeyboardData keyboardData) {
        this(context, DisplayUtils.getScreenWidth(context), keyboardData);
    }

    public KeyboardLayout(Context context, int width, KeyboardData keyboardData) {
        this.width = width;
        // Split into four equal rows: at density 3 the panel is 708 px and each row 177 px.
        this.height = DisplayUtils.dpToPx(context, 236);
        this.keyboardData = keyboardData;
    }

    public void setType(int type) {
        this.type = type;
        List<Key> keys = new ArrayList<>();
        switch (type) {
            case 0:
                digitRows(keys);
                row(keys, 3, new float[] {THIRD, THIRD, THIRD}, done(), character("0"), delete());
                break;
            case 2:
                characterRow(keys, 0, "!@#$%^&*()", 1);
                characterRow(keys, 1, "-_=+[]{}\\|", 1);
                List<KeyData> third = characters(";:'\",.?");
                third.add(delete());
                // Seven unit keys plus a three-unit delete total ten, so this row fills the width.
                row(keys, 2, new float[] {1, 1, 1, 1, 1, 1, 1, 3}, third.toArray(new KeyData[0]));
                // 2 + 6 + 2 = 10 units, a full row.
                row(keys, 3, new float[] {2, 6, 2}, function(KeyData.LETTERS, "ABC"), space(), done());
                break;
            case 4:
                digitRows(keys);
                row(keys, 3, new float[] {2.5f, 2.5f, 2.5f, 2.5f},
                        function(KeyData.LETTERS, "ABC"), character("0"), delete(), done());
                break;
            case 5:
                digitRows(keys);
                row(keys, 3, new float[] {2, 2, 2, 2, 2}, function(KeyData.LETTERS, "ABC"),
                        function(KeyData.SYMBOLS, "#+="), character("0"), delete(), done());
                break;
            default:
                characterRow(keys, 0, "qwertyuiop", 1);
                // Nine unit keys total nine units, so row centres them with half a unit of margin
                // on each side.
                characterRow(keys, 1, "asdfghjkl", 1);
                List<KeyData> letters = characters("zxcvbnm");
                letters.add(0, function(KeyData.SHIFT, "shift"));
                letters.add(delete());
                // Nine keys and nine weights: 1.5 + 7 + 1.5 = 10 units.
                row(keys, 2, new float[] {1.5f, 1, 1, 1, 1, 1, 1, 1, 1.5f}, letters.toArray(new KeyData[0]));
                row(keys, 3, new float[] {1.5f, 1.5f, 5, 2}, function(KeyData.NUMBERS, "123"),
                        function(KeyData.SYMBOLS, "#+="), space(), done());
                break;
        }
        keyboard = keys;
        // Carries a background set before this rebuild onto the new space key.
        applySpaceBackground();
    }

    /** The space key's background; null draws it as a plain labelled key. */
    public void setBackground(Drawable background) {
        spaceBackground = background;
        applySpaceBackground();
    }

    public void setDefaultBackground() {
        setBackground(null);
    }

    private void applySpaceBackground() {
        for (Key key : keyboard) {
            // Matches code 32 only, so types 0, 4 and 5, which have no space key, ignore the
            // background.
            if (key.data.code == ' ') {
                key.background = spaceBackground;
            }
        }
    }

    private void digitRows(List<Key> keys) {
        characterRow(keys, 0, "123", THIRD);
        characterRow(keys, 1, "456", THIRD);
        characterRow(keys, 2, "789", THIRD);
    }

    private void characterRow(List<Key> keys, int row, String labels, float weight) {
        float[] weights = new float[labels.length()];
        Arrays.fill(weights, weight);
        row(keys, row, weights, characters(labels).toArray(new KeyData[0]));
    }

    /**
     * weights needs at least as many entries as data, or weights[i] throws. Every weight counts
     * toward the centring total.
     */
    private void row(List<Key> keys, int row, float[] weights, KeyData... data) {
        float total = 0;
        for (float weight : weights) {
            total += weight;
        }
        float unit = width / 10f;
        // Margin that centres the row: at width 1080 the unit is 108, and a nine-unit row starts
        // at 0.5 × 108 = 54.
        float left = (10 - total) / 2 * unit;
        // Integer division; any remainder of the panel height stays blank below the last row.
        int rowHeight = height / 4;
        int gap = keyboardData.keyGap / 2;
        for (int i = 0; i < data.length; i++) {
            // Edges are carried as floats and rounded only into the Rect, so rounding does not
            // build up along the row.
            float right = left + weights[i] * unit;
            // Half the gap on each side leaves a full keyGap between neighbours and half a gap at
            // the panel edges.
            Rect bounds = new Rect(Math.round(left) + gap, row * rowHeight + gap,
                    Math.round(right) - gap, (row + 1) * rowHeight - gap);
            keys.add(new Key(data[i], bounds));
            left = right;
        }
    }

    private static List<KeyData> characters(String labels) {
        List<KeyData> data = new ArrayList<>();
        for (char c : labels.toCharArray()) {
            data.add(character(String.valueOf(c)));
        }
        return data;
    }

    private static KeyData character(String label) {
        // The code is the label's first character, so labels here must be one character;
        // multi-letter labels go through function or space.
        return new KeyData(label.charAt(0), label);
    }

    private static KeyData space() {
        return new KeyData(' ', "space");
    }

    private static KeyData function(int code, String label) {
        return new KeyData(code, label);
    }

    private static KeyData delete() {
        return function(KeyData.DELETE, "del");
    }

    private static KeyData done() {
        return function(KeyData.DONE, "done");
    }
}
