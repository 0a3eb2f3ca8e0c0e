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
        config.useCryptor = false;
        config.randomized = true;
        config.allowEmpty = true;
        config.dismissOnOutsideTouch = true;
        config.useCustomBackground = true;
        config.useAlphaLayout = false;
        config.useSymbols = true;
        config.hint = "hint";
        config.firstLabel = "first";
        config.secondLabel = "second";
        config.inputPattern = "[0-9]";
        config.password = "^\\d{6}$";
        config.maxLength = 6;
        config.minLength = 1;

        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        KeyboardConfig read = KeyboardConfig.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(false, read.useCryptor);
        assertEquals(true, read.randomized);
        assertEquals(true, read.allowEmpty);
        assertEquals(true, read.dismissOnOutsideTouch);
        assertEquals(true, read.useCustomBackground);
        assertEquals(false, read.useAlphaLayout);
        assertEquals(true, read.useSymbols);
        assertEquals("hint", read.hint);
        assertEquals("first", read.firstLabel);
        assertEquals("second", read.secondLabel);
        assertEquals("[0-9]", read.inputPattern);
        assertEquals("^\\d{6}$", read.password);
        assertEquals(6, read.maxLength);
        assertEquals(1, read.minLength);
    }
}
