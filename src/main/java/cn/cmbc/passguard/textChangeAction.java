package cn.cmbc.passguard;

import com.lorvatix.mobile.cmbc.sipedit.SipEditText;

/** An action a screen runs on each change of the password input. */
public interface textChangeAction {
    void doActionFunction(SipEditText.TextChangeType type, int beforeLength, int nowLength);
}
