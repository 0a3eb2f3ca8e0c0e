package com.lorvatix.mobile.cmbc.keyboard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order must match writeToParcel field by field: seven flags, then five strings, then two
 * ints.
 */
public final class KeyboardConfig implements Parcelable {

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
    public boolean allowEmpty;
    /**
     * 点击外部是否消失键盘
     */
    public boolean dismissOnOutsideTouch;
    /**
     * 是否启用自定义键盘背景
     */
    public boolean useCustomBackground;
    public boolean useAlphaLayout;
    public boolean useSymbols;
    /**
     * 密码最大长度
     */
    public int maxLength;
    public int minLength;
    /**
     * 密码RegExp
     */
    public String inputPattern;
    public String hint;
    public String firstLabel;
    public String secondLabel;
    public String password;

    public KeyboardConfig() {
        useCryptor = true;
        randomized = false;
        allowEmpty = false;
        dismissOnOutsideTouch = false;
        useCustomBackground = false;
        useAlphaLayout = true;
        useSymbols = false;
        maxLength = 100;
        minLength = 0;
    }

    /**
     * Defaults are set first, but every field is read from the parcel afterwards, so they are all
     * overwritten.
     */
    protected KeyboardConfig(Parcel source) {
        useCryptor = true;
        randomized = false;
        allowEmpty = false;
        dismissOnOutsideTouch = false;
        useCustomBackground = false;
        useAlphaLayout = true;
        useSymbols = false;
        maxLength = 100;
        minLength = 0;
        useCryptor = source.readByte() != 0;
        randomized = source.readByte() != 0;
        allowEmpty = source.readByte() != 0;
        dismissOnOutsideTouch = source.readByte() != 0;
        useCustomBackground = source.readByte() != 0;
        useAlphaLayout = source.readByte() != 0;
        useSymbols = source.readByte() != 0;
        hint = source.readString();
        firstLabel = source.readString();
        secondLabel = source.readString();
        inputPattern = source.readString();
        password = source.readString();
        maxLength = source.readInt();
        minLength = source.readInt();
    }

    /**
     * Type 0 is the symbols layout and type 1 the default one; these are the same type codes that
     * KeyboardController passes to applyKeyboardType.
     */
    public int getKeyboardType() {
        return useSymbols ? 0 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, one byte per flag, and the constructor reads any
        // nonzero byte as true.
        dest.writeByte(useCryptor ? (byte) 1 : (byte) 0);
        dest.writeByte(randomized ? (byte) 1 : (byte) 0);
        dest.writeByte(allowEmpty ? (byte) 1 : (byte) 0);
        dest.writeByte(dismissOnOutsideTouch ? (byte) 1 : (byte) 0);
        dest.writeByte(useCustomBackground ? (byte) 1 : (byte) 0);
        dest.writeByte(useAlphaLayout ? (byte) 1 : (byte) 0);
        dest.writeByte(useSymbols ? (byte) 1 : (byte) 0);
        dest.writeString(hint);
        dest.writeString(firstLabel);
        dest.writeString(secondLabel);
        dest.writeString(inputPattern);
        // The password is written to the parcel as plain text, the same as the other string
        // fields.
        dest.writeString(password);
        dest.writeInt(maxLength);
        dest.writeInt(minLength);
    }
}
