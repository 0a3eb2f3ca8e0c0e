/*
 * Wraps SipEditText so the password screens can drive the secure keyboard through their own method
 * names, each forwarding to one SipEditText call. Every constructor runs init, which installs a
 * single SipEditTextDelegator that relays keyboard show and hide events to showAction and
 * hideAction. The delegator reads those fields at each event, so the actions can be set before or
 * after the keyboard first appears. Text changes reach a screen only after setInputChangeAction
 * wraps its textChangeAction in an input delegator.
 */
package cn.cmbc.passguard;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvatix.mobile.cmbc.sipcryptor.CodeException;
import com.lorvatix.mobile.cmbc.sipedit.SipEditText;
import com.lorvatix.mobile.cmbc.sipedit.SipEditTextDelegator;
import com.lorvatix.mobile.cmbc.sipedit.SipEditTextInputDelegator;

/** The password edit the screens use: SipEditText under the names the screens call. */
public class PassGuardEdit extends SipEditText {
    /**
     * Returned unchanged by getVersion.
     */
    private static final String VERSION = "1.0";

    /**
     * Null means nothing runs on that event; each is checked when the event fires.
     */
    private doAction showAction;
    private doAction hideAction;

    public PassGuardEdit(Context context) {
        super(context);
        init();
    }

    public PassGuardEdit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public PassGuardEdit(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        setSipDelegator(new SipEditTextDelegator() {
            // Left empty, so a finished click reaches no screen action.
            @Override
            public void afterClickDown(SipEditText sipEditText) {
            }

            @Override
            public void beforeKeyboardShow(SipEditText sipEditText, int keyboardHeight) {
                if (showAction != null) {
                    showAction.doActionFunction();
                }
            }

            @Override
            public void afterKeyboardHidden(SipEditText sipEditText, int keyboardHeight) {
                if (hideAction != null) {
                    hideAction.doActionFunction();
                }
            }
        });
    }

    public static String getVersion() {
        return VERSION;
    }

    /** The number pad is the alternate keyboard, type 1 of setSIPKeyBoardType. */
    public void useNumberPad(boolean numberPad) {
        setSIPKeyBoardType(numberPad ? 1 : 0);
    }

    public void setEncrypt(boolean encrypt) {
        setEncryptState(encrypt);
    }

    public void setButtonPress(boolean buttonPress) {
        setKeyAnimation(buttonPress);
    }

    public void setShowPassword(boolean showPassword) {
        setInputDisplayAnimation(showPassword);
    }

    public void setPublicKey(int type, String publicKey, String signature) {
        setPublicKeyAndSignature(type, publicKey, signature);
    }

    public void setCipherKey(String random) {
        setServerRandom(random);
    }

    /**
     * The action must be non-null: a null one is stored without complaint and throws
     * NullPointerException at the first text change.
     */
    public void setInputChangeAction(final textChangeAction action) {
        setInputDelegator(new SipEditTextInputDelegator() {
            @Override
            public void onTextChange(SipEditText.TextChangeType type, int before, int now) {
                action.doActionFunction(type, before, now);
            }
        });
    }

    public void initPassGuardKeyBoard() {
        initSecurityKeyBoard();
    }

    public void StopPassGuardKeyBoard() {
        hideSecurityKeyBoard();
    }

    /**
     * Replaces any earlier action; passing null stops the callback.
     */
    public void setKeyBoardShowAction(doAction action) {
        showAction = action;
    }

    public void setKeyBoardHideAction(doAction action) {
        hideAction = action;
    }

    /** The ciphertext, or the plain text when not encrypting; null where the cryptor fails. */
    public String getOutput1() {
        // getEncryptData reports failure by throwing CodeException, whose status code is dropped
        // here, so callers see only null.
        try {
            return getEncryptData();
        } catch (CodeException e) {
            return null;
        }
    }

    /**
     * The length as SipEditText counts it.
     */
    public int getOutput3() {
        return getInputLength();
    }
}
