/*
 * Holds one password-screen request in eight final fields, set once by the constructor, plus two
 * mutable fields, lastEncryptData and lastPsd, which stay null until their setters are called.
 * Because the class is Serializable, the whole object, including its two lists, can go through
 * Java serialization.
 */
package com.talvavel.skjclient.bank.rn;

import java.io.Serializable;
import java.util.List;

/** What JavaScript hands a password screen, and what the screen keeps of the first entry. */
public class RnToNativeData implements Serializable {
    private final String type;
    private final String title;
    private final List<String> content;
    private final List<String> randomNum;
    private final String recallKey;
    private final String money;
    private final String bankName;
    private final String base64Img;
    /**
     * Unlike the fields above, these two can change after construction, and the constructor does
     * not set them.
     */
    private String lastEncryptData;
    private String lastPsd;

    public RnToNativeData(String type, String title, List<String> content, List<String> randomNum,
            String recallKey, String money, String bankName, String base64Img) {
        this.type = type;
        this.title = title;
        // The constructor keeps the caller's list objects rather than copies, so later changes to
        // those lists show through getContent and getRandomNum.
        this.content = content;
        this.randomNum = randomNum;
        this.recallKey = recallKey;
        this.money = money;
        this.bankName = bankName;
        this.base64Img = base64Img;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getContent() {
        return content;
    }

    public List<String> getRandomNum() {
        return randomNum;
    }

    public String getRecallKey() {
        return recallKey;
    }

    public String getMoney() {
        return money;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBase64Img() {
        return base64Img;
    }

    public String getLastEncryptData() {
        return lastEncryptData;
    }

    public void setLastEncryptData(String lastEncryptData) {
        this.lastEncryptData = lastEncryptData;
    }

    public String getLastPsd() {
        return lastPsd;
    }

    public void setLastPsd(String lastPsd) {
        this.lastPsd = lastPsd;
    }
}
