/*
 * Holds the settings a KeyboardController reads to build and drive the secure keyboard, with
 * defaults set by the no-arg constructor, and passes them between components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order: seven boolean flags as
 * single bytes, then serverRandom, publicKey, signature, inputPattern and matchRegex as strings,
 * then maxLength and keyType as ints.
 */
package com.lorvatix.mobile.cmbc.keyboard;

import android.os.Parcel;
import android.os.Parcelable;

public final class KeyboardConfig implements Parcelable {

    /**
     * Required by the Parcelable contract; createFromParcel defers to the Parcel constructor, and
     * newArray only allocates an empty array.
     */
    public static final Creator<KeyboardConfig> CREATOR = new Creator<KeyboardConfig>() {
        @Override
        public KeyboardConfig createFromParcel(Parcel source) {
            return new KeyboardConfig(source);
        }

        @Override
        public KeyboardConfig[] newArray(int size) {
            return new KeyboardConfig[size];
        }
    };
    /**
     * 是否启用加解密
     */
    public boolean useCryptor;
    public boolean randomized;
    public boolean inputDisplayAnimation;
    /**
     * 点击外部是否消失键盘
     */
    public boolean dismissOnOutsideTouch;
    /**
     * 是否启用自定义键盘背景
     */
    public boolean blankSpace;
    public boolean symbolKeyboardDisplay;
    public boolean useNumberPad;
    /**
     * 密码最大长度
     */
    public int maxLength;
    public int keyType;
    /**
     * 密码RegExp
     */
    public String inputPattern;
    public String serverRandom;
    public String publicKey;
    public String signature;
    public String matchRegex;

    /**
     * Defaults are cryptor on, symbol keyboard shown, a 100-character limit and keyType 0, with
     * every other flag off and every string null, so applyConfig skips both cryptor setup calls
     * until the strings are filled in.
     */
    public KeyboardConfig() {
        useCryptor = true;
        randomized = false;
        inputDisplayAnimation = false;
        dismissOnOutsideTouch = false;
        blankSpace = false;
        symbolKeyboardDisplay = true;
        useNumberPad = false;
        maxLength = 100;
        keyType = 0;
    }

    /**
     * Sets the same defaults first and then overwrites every one of them from the parcel, reading
     * in writeToParcel's order; inputPattern is read fourth among the strings even though it is
     * declared before serverRandom.
     */
    protected KeyboardConfig(Parcel source) {
        useCryptor = true;
        randomized = false;
        inputDisplayAnimation = false;
        dismissOnOutsideTouch = false;
        blankSpace = false;
        symbolKeyboardDisplay = true;
        useNumberPad = false;
        maxLength = 100;
        keyType = 0;
        useCryptor = source.readByte() != 0;
        randomized = source.readByte() != 0;
        inputDisplayAnimation = source.readByte() != 0;
        dismissOnOutsideTouch = source.readByte() != 0;
        blankSpace = source.readByte() != 0;
        symbolKeyboardDisplay = source.readByte() != 0;
        useNumberPad = source.readByte() != 0;
        serverRandom = source.readString();
        publicKey = source.readString();
        signature = source.readString();
        inputPattern = source.readString();
        matchRegex = source.readString();
        maxLength = source.readInt();
        keyType = source.readInt();
    }

    /**
     * Type 0 is the number pad and type 1 the default one; these are the same type codes that
     * KeyboardController passes to applyKeyboardType.
     */
    public int getKeyboardType() {
        return useNumberPad ? 0 : 1;
    }

    /**
     * Zero because only bytes, strings and ints are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte each, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(useCryptor ? (byte) 1 : (byte) 0);
        dest.writeByte(randomized ? (byte) 1 : (byte) 0);
        dest.writeByte(inputDisplayAnimation ? (byte) 1 : (byte) 0);
        dest.writeByte(dismissOnOutsideTouch ? (byte) 1 : (byte) 0);
        dest.writeByte(blankSpace ? (byte) 1 : (byte) 0);
        dest.writeByte(symbolKeyboardDisplay ? (byte) 1 : (byte) 0);
        dest.writeByte(useNumberPad ? (byte) 1 : (byte) 0);
        dest.writeString(serverRandom);
        dest.writeString(publicKey);
        dest.writeString(signature);
        dest.writeString(inputPattern);
        dest.writeString(matchRegex);
        dest.writeInt(maxLength);
        dest.writeInt(keyType);
    }
}
