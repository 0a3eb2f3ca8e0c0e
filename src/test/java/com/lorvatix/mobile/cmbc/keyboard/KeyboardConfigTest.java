/*
 * Round-trips a KeyboardConfig through an Android Parcel and checks that every field set before
 * writing reads back the same through CREATOR.
 */
package com.lorvatix.mobile.cmbc.keyboard;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardConfigTest {

    @Test
    public void parcelKeepsEveryField() {
        KeyboardConfig config = new KeyboardConfig();
        // The strings and ints all get distinct values, so a read that mixed up two fields of the
        // same type would fail an assertion.
        config.useCryptor = false;
        config.randomized = true;
        config.inputDisplayAnimation = true;
        config.dismissOnOutsideTouch = true;
        config.blankSpace = true;
        config.symbolKeyboardDisplay = false;
        config.useNumberPad = true;
        config.serverRandom = "hint";
        config.publicKey = "first";
        config.signature = "second";
        config.inputPattern = "[0-9]";
        config.matchRegex = "^\\d{6}$";
        config.maxLength = 6;
        config.keyType = 1;

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds to the start, because writing leaves the position at the end and CREATOR would
        // read from there.
        parcel.setDataPosition(0);
        KeyboardConfig read = KeyboardConfig.CREATOR.createFromParcel(parcel);
        // Recycled only after createFromParcel has built the new config from the parcel's data.
        parcel.recycle();

        assertEquals(false, read.useCryptor);
        assertEquals(true, read.randomized);
        assertEquals(true, read.inputDisplayAnimation);
        assertEquals(true, read.dismissOnOutsideTouch);
        assertEquals(true, read.blankSpace);
        assertEquals(false, read.symbolKeyboardDisplay);
        assertEquals(true, read.useNumberPad);
        assertEquals("hint", read.serverRandom);
        assertEquals("first", read.publicKey);
        assertEquals("second", read.signature);
        assertEquals("[0-9]", read.inputPattern);
        assertEquals("^\\d{6}$", read.matchRegex);
        assertEquals(6, read.maxLength);
        assertEquals(1, read.keyType);
    }
}
