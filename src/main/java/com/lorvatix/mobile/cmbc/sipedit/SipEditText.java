/*
 * A password field that takes input from its own on-screen keyboard instead of the system
 * keyboard. A KeyboardController holds the keyboard, its config and a SipCryptor, and calls back
 * into this view through KeyboardListener when characters are added or deleted or the keyboard
 * shows or hides. The view then redraws its text from the controller's charCount. With encryption
 * on, the view's text holds only mask characters, and getEncryptData, checkMatch and getPassLevel
 * ask the cryptor or controller; with it off, they read the plain text. A main-looper handler
 * delays cursor and mask updates, and saved instance state finds its cryptor again through a
 * static cache keyed by handle.
 */
package com.lorvatix.mobile.cmbc.sipedit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.lorvatix.mobile.cmbc.keyboard.KeyboardController;
import com.lorvatix.mobile.cmbc.keyboard.KeyboardListener;
import com.lorvatix.mobile.cmbc.keyboard.KeyboardConfig;
import com.lorvatix.mobile.cmbc.sipcryptor.CodeException;
import com.lorvatix.mobile.cmbc.sipcryptor.JniResult;
import com.lorvatix.mobile.cmbc.sipcryptor.SipCryptor;
import com.lorvatix.mobile.cmbc.utils.CheckUtils;
import com.lorvatix.mobile.cmbc.utils.InputUtils;
import com.lorvatix.mobile.cmbc.utils.WeakHandler;
import com.lorvatix.mobile.cmbc.utils.log.LogConfig;
import com.lorvatix.mobile.cmbc.utils.log.Logger;

public class SipEditText extends EditText implements KeyboardListener {
    protected KeyboardController controller;
    protected SipEditTextDelegator sipDelegator;
    protected SipEditTextInputDelegator inputDelegator;
    protected Handler handler;
    /**
     * Set only as the last step of init. Until then getText returns the superclass text and never
     * touches controller, which is null before init assigns it.
     */
    private volatile boolean initialized = false;
    /**
     * getText reuses this buffer, clearing and refilling it on each masked call. A returned
     * Editable therefore changes on the next call, and edits made to it never reach the view.
     */
    private SpannableStringBuilder maskedText = new SpannableStringBuilder();

    /**
     * Passed to inputDelegator.onTextChange: INPUT after onInsertCharacters, DELETE after
     * onLastCharacterDeleted.
     */
    public enum TextChangeType {
        INPUT,
        DELETE
    }

    public void initSecurityKeyBoard() {
    }

    public void showSecurityKeyBoard() {
        this.controller.requestShow();
    }

    public void hideSecurityKeyBoard() {
        this.controller.requestHide();
    }

    public void destroyKeyBoard() throws Throwable {
        this.controller.requestHide();
    }

    public void resetKeyboardIfConfigurationChanged() {
        this.controller.restoreDefaultLayout();
    }

    public void setKeyAnimation(boolean isOpen) {
        // The view flags change the current keyboard. config.randomized is what getKeyAnimation
        // returns and what onSaveInstanceState saves.
        controller.keyboardView.randomKeys = isOpen;
        controller.keyboardView.randomLayout = isOpen;
        controller.config.randomized = isOpen;
    }

    public boolean getKeyAnimation() {
        return this.controller.config.randomized;
    }

    public void setWatchOutside(boolean isWatchOutside) {
        this.controller.config.dismissOnOutsideTouch = isWatchOutside;
    }

    /**
     * The space key background uses, in this order: the blank space drawable if the option is
     * on, otherwise the custom image if one is set, otherwise the default. The layout is then
     * rebuilt.
     */
    public void setIsBlankSpace(boolean isBlankSpace) {
        controller.config.blankSpace = isBlankSpace;
        if (isBlankSpace) {
            controller.layout.setBackground(controller.keyboardData.blankSpaceDrawable);
        } else if (controller.spaceKeyImage == null) {
            controller.layout.setDefaultBackground();
        } else {
            controller.layout.setBackground(controller.spaceKeyImage);
        }
        // The rebuilt keyboard is set on the view again so the new space key background is drawn.
        controller.keyboardView.setKeyboard(controller.layout.keyboard);
    }

    public boolean getIsBlankSpace() {
        return this.controller.config.blankSpace;
    }

    public void setServerRandom(String serverRandom) {
        // The value goes to the cryptor and is also kept in config, so onRestoreInstanceState can
        // copy it back.
        controller.cryptor.setSessionRandom(serverRandom);
        controller.config.serverRandom = serverRandom;
    }

    /**
     * The regex is only kept in params, where checkMatch reads it; it is no cryptor setting.
     */
    public void setMatchRegex(String matchRegex) {
        controller.config.matchRegex = matchRegex;
    }

    public void setPublicKeyAndSignature(int keyType, String publicKey, String signature) {
        // Kept in config as well as in the cryptor, so the key settings survive a save and
        // restore.
        controller.cryptor.setKeyPair(keyType, publicKey, signature);
        controller.config.keyType = keyType;
        controller.config.publicKey = publicKey;
        controller.config.signature = signature;
    }

    public void setInputRegex(String inputRegex) {
        this.controller.config.inputPattern = inputRegex;
    }

    public void setSIPKeyBoardType(int type) {
        // Only type 1 selects the number pad; any other value selects the full keyboard. The
        // keyboard type is then derived again from config and applied.
        controller.config.useNumberPad = type == 1;
        controller.applyKeyboardType(controller.config.getKeyboardType(), true);
    }

    public void clear() {
        // The controller's input is reset first, then the view text is emptied.
        this.controller.clearInput();
        setText("");
    }

    public void setSpaceKeyImage(BitmapDrawable spaceKeyImage) {
        controller.spaceKeyImage = spaceKeyImage;
        // With blank space on, the image is only stored here; a later setIsBlankSpace(false) puts
        // it on the key.
        if (!controller.config.blankSpace && controller.spaceKeyImage != null) {
            controller.layout.setBackground(spaceKeyImage);
            controller.keyboardView.setKeyboard(controller.layout.keyboard);
        }
    }

    public void setEncryptState(boolean state) {
        // Any typed text is cleared before the mode switch, and the controller's input is cleared
        // again afterwards. No input from the old mode stays in the view or the controller.
        if (getInputLength() > 0) {
            clear();
        }
        controller.config.useCryptor = state;
        controller.clearInput();
    }

    public boolean getEncryptState() {
        return this.controller.config.useCryptor;
    }

    public void setSymbolKeyboardDisplay(boolean symbolKeyboardDisplay) {
        controller.config.symbolKeyboardDisplay = symbolKeyboardDisplay;
        controller.applyKeyboardType(controller.config.getKeyboardType(), true);
    }

    public boolean isSymbolKeyboardDisplay() {
        return this.controller.config.symbolKeyboardDisplay;
    }

    public void setInputDisplayAnimation(boolean whetherDisplay) {
        this.controller.config.inputDisplayAnimation = whetherDisplay;
    }

    public String getEncryptData() throws CodeException {
        // With encryption off, the plain field text is returned as it is.
        if (!getEncryptState()) {
            return getText().toString();
        }
        SipCryptor cryptor = this.controller.cryptor;
        JniResult<String> jniResult = cryptor._f4820f4d47399d62bfabc441a7d917ab4b78ac5c(cryptor.handle);
        // A result code of 0 means success, and b holds the value. Any other code is thrown as a
        // CodeException carrying that code.
        if (jniResult.a == 0) {
            return jniResult.b;
        }
        throw new CodeException(jniResult.a, "getEncryptedValueInner failed");
    }

    public boolean checkMatch() {
        // In plain mode, the regex from setMatchRegex is checked against the plain text. In
        // encrypted mode, the controller decides.
        if (!getEncryptState()) {
            return CheckUtils.matches(getText().toString(), this.controller.config.matchRegex);
        }
        return this.controller.isInputValid();
    }

    public boolean isInputMatchedRegex() throws CodeException {
        // Unlike checkMatch, this always asks the controller, whatever the encryption state.
        return this.controller.isInputValid();
    }

    public boolean inputEqualsWith(SipEditText sipEditText) throws CodeException {
        SipCryptor cryptor = this.controller.cryptor;
        // Both cryptor handles go to this view's cryptor, so the comparison is made by the cryptor
        // and neither field's text is read here.
        long otherHandle = sipEditText.controller.cryptor.handle;
        return cryptor._e06f395e18f4ed8f36c2e41971a0cb58b6160551(cryptor.handle, otherHandle);
    }

    public int getInputLength() {
        // In masked mode getText returns a mask of the same length as the real text, so this count
        // is right in both modes.
        return getText().length();
    }

    public int[] checkPasswordStrength() {
        return this.controller.checkPasswordStrength();
    }

    public int[] getPassLevel() {
        // In plain mode the level is worked out locally from the text; otherwise the controller
        // computes it.
        if (!getEncryptState()) {
            return getSimplePasswordLevel();
        }
        return this.controller.getPasswordLevel();
    }

    // [0] = number of character classes used, [1] = 1 if the password is weak
    // (shorter than 6, a single repeated character, or one ascending/descending run)
    private int[] getSimplePasswordLevel() {
        String passwordStr = getText().toString();
        int[] level = new int[2];
        int typeCount = 0;
        if (passwordStr != null) {
            boolean hasDigit = false;
            boolean hasLetter = false;
            boolean hasOther = false;
            for (int index = 0; index < passwordStr.length(); index++) {
                char ch = passwordStr.charAt(index);
                if (ch >= '0' && ch <= '9') {
                    hasDigit = true;
                } else if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                    hasLetter = true;
                } else {
                    hasOther = true;
                }
            }
            // Example: "ab12!" has a digit, a letter and another character, so typeCount is 3.
            typeCount = (hasDigit ? 1 : 0) + (hasLetter ? 1 : 0) + (hasOther ? 1 : 0);
        }
        level[0] = typeCount;
        boolean weak = true;
        // A password shorter than 6 characters stays weak without further checks.
        if (passwordStr.length() >= 6) {
            boolean allSame = true;
            // allSame stays true when every character equals the first, for example "aaaaaa"; weak
            // then stays true.
            if (passwordStr != null && passwordStr.length() != 0 && passwordStr.length() != 1) {
                char first = passwordStr.charAt(0);
                for (int index = 1; index < passwordStr.length(); index++) {
                    if (first != passwordStr.charAt(index)) {
                        allSame = false;
                        break;
                    }
                }
            }
            if (!allSame) {
                int length = passwordStr.length();
                boolean sequential = true;
                if (passwordStr != null && passwordStr.length() > 1) {
                    sequential = false;
                    // asc holds the current direction: 1 rising, -1 falling, 0 none. repeatNum is
                    // the length of the current run. A step that continues the direction adds 1, a
                    // step that starts a direction sets 2, and any other step resets to 1.
                    int lastAscii = passwordStr.charAt(0);
                    int asc = 0;
                    int repeatNum = 1;
                    for (int index = 1; index < passwordStr.length(); index++) {
                        int myAscii = passwordStr.charAt(index);
                        if (lastAscii - 1 == myAscii) {
                            if (asc != -1) {
                                asc = -1;
                                repeatNum = 2;
                            } else {
                                repeatNum++;
                            }
                        } else if (lastAscii + 1 != myAscii) {
                            asc = 0;
                            repeatNum = 1;
                        } else if (asc != 1) {
                            asc = 1;
                            repeatNum = 2;
                        } else {
                            repeatNum++;
                        }
                        // The password counts as sequential only if one run covers its whole
                        // length. For "123456", repeatNum reaches 6 at the last index and equals
                        // the length, so it is weak. For "123457", the last step of +2 resets
                        // repeatNum to 1, so it is not weak.
                        if (length <= repeatNum) {
                            sequential = true;
                            break;
                        }
                        lastAscii = myAscii;
                    }
                }
                weak = sequential;
            }
        }
        level[1] = weak ? 1 : 0;
        return level;
    }

    /**
     * Builds num copies of the string; num of 0 or less gives an empty string.
     */
    private static String repeat(int num, String charSequence) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < num; i++) {
            stringBuilder.append(charSequence);
        }
        return stringBuilder.toString();
    }

    public boolean isKeyBoardShowing() {
        return this.controller.shown;
    }

    public int getKeyBoardHeight() {
        return this.controller.getKeyboardHeight();
    }

    public void setSipDelegator(SipEditTextDelegator sipDelegator) {
        this.sipDelegator = sipDelegator;
    }

    public SipEditTextDelegator getSipDelegator() {
        return this.sipDelegator;
    }

    public void setInputDelegator(SipEditTextInputDelegator inputDelegator) {
        this.inputDelegator = inputDelegator;
    }

    public SipEditTextInputDelegator getInputDelegator() {
        return this.inputDelegator;
    }

    public void setMaxLength(int maxLength) {
        if (getInputLength() > maxLength) {
            clear();
        }
        // Text longer than the new limit is cleared first. A maxLength of 0 or less only does that
        // clearing and keeps the old filter and config value. setFilters replaces every filter
        // already set on the view.
        if (maxLength > 0) {
            this.controller.config.maxLength = maxLength;
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    @Override
    public Editable getText() {
        if (!this.initialized) {
            return super.getText();
        }
        // A mask is returned only when the view is initialized, encryption is on and the input
        // display animation is on.
        if (!this.controller.config.useCryptor) {
            return super.getText();
        }
        if (!this.controller.config.inputDisplayAnimation) {
            return super.getText();
        }
        // The mask has the same length as the view's real text, so a newest character that
        // appendMask briefly shows is hidden from callers too.
        int length = super.getText().length();
        this.maskedText.clear();
        this.maskedText.append(repeat(length, "•"));
        return this.maskedText;
    }

    public SipEditText(Context context) {
        super(context);
        init(context);
    }

    public SipEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public SipEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Logger.init(LogConfig.from(context));
        Logger.enable();
        // FLAG_SECURE on the activity window keeps its content out of screenshots and non-secure
        // displays. It is only added when the context is itself an Activity.
        setSecureFlag(context);
        // Messages are handled on the main thread: what 1 shows the cursor, what 2 redraws the
        // mask.
        this.handler = new MessageHandler(this, Looper.getMainLooper());
        this.controller = new KeyboardController(context, this);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setLongClickable(false);
        setClickable(false);
        // The touch listener replaces the default tap handling; see TouchListener.
        setOnTouchListener(new TouchListener());
        setOnFocusChangeListener(new FocusListener());
        this.initialized = true;
    }

    private void refreshMask() {
        // With encryption on, every character is redrawn as a mask, which hides a newest character
        // shown by appendMask, and the cursor goes to the end. Plain mode is left untouched.
        if (controller.config.useCryptor) {
            int i = controller.charCount;
            setText(repeat(i, "•"));
            setSelectionSafe(i);
        }
    }

    @Override
    public void afterClickDown() {
        if (this.sipDelegator != null) {
            this.sipDelegator.afterClickDown(this);
        }
    }

    private static void setSecureFlag(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The mask shows every character as "•" except the newest one, which is shown as the given
     * string. For example, charCount 3 and "a" gives "••a". Nothing is written when the length
     * is 0 or less.
     */
    private void appendMask(String charSequence) {
        int i = this.controller.charCount;
        if (i > 0) {
            setText(repeat(i - 1, "•") + charSequence);
            // The cursor is put after the newest character.
            setSelectionSafe(i);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK closes the secure keyboard if it is showing and is consumed. DPAD_CENTER on key up
        // opens the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the keyboard is not showing, BACK falls through to the superclass.
            if (this.controller.shown) {
                hideSecurityKeyBoard();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // The event still goes to the superclass after the keyboard is shown.
            showSecurityKeyBoard();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The mask is redrawn before the superclass saves its state, so the saved text is only "•".
     * The cryptor is kept in a static cache under its handle, and onRestoreInstanceState takes it
     * back out by that handle; onDetachedFromWindow takes it out once its activity finishes.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        refreshMask();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_SUPER_INSTNACE_STATE", super.onSaveInstanceState());
        bundle.putInt("SIPKEYBOARD.KEY_CURRENT_LENGTH", controller.charCount);
        bundle.putParcelable("SIPKEYBOARD.KEY_SIP_PARAMS", controller.config);
        if (controller.spaceKeyImage != null) {
            bundle.putParcelable("SIPKEYBOARD.KEY_SIP_LOGO", controller.spaceKeyImage.getBitmap());
        }
        bundle.putLong("SIPKEYBOARD.KEY_SIP_HANDLE", controller.cryptor.handle);
        // The cache entry stays until onRestoreInstanceState takes it out, or until the view is
        // detached from a finishing activity.
        KeyboardController.cryptorsByHandle.put(controller.cryptor.handle, controller.cryptor);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        boolean restored = false;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("KEY_SUPER_INSTNACE_STATE");
            long handle = bundle.getLong("SIPKEYBOARD.KEY_SIP_HANDLE");
            // Saved keyboard state is used only if the handle is still in the cache. Otherwise,
            // after the superclass restores its text, the field is cleared.
            if (KeyboardController.cryptorsByHandle.containsKey(handle)) {
                controller.charCount = bundle.getInt("SIPKEYBOARD.KEY_CURRENT_LENGTH");
                // Removing the entry means each cached cryptor is restored at most once.
                controller.cryptor = KeyboardController.cryptorsByHandle.remove(handle);
                Parcelable parcelable = bundle.getParcelable("SIPKEYBOARD.KEY_SIP_PARAMS");
                if (parcelable != null) {
                    KeyboardConfig params = controller.config;
                    KeyboardConfig savedParams = (KeyboardConfig) parcelable;
                    // The saved values are copied field by field into the config object the
                    // controller already holds, instead of replacing that object.
                    params.useCryptor = savedParams.useCryptor;
                    params.randomized = savedParams.randomized;
                    params.inputDisplayAnimation = savedParams.inputDisplayAnimation;
                    params.dismissOnOutsideTouch = savedParams.dismissOnOutsideTouch;
                    params.blankSpace = savedParams.blankSpace;
                    params.symbolKeyboardDisplay = savedParams.symbolKeyboardDisplay;
                    params.useNumberPad = savedParams.useNumberPad;
                    params.serverRandom = savedParams.serverRandom;
                    params.publicKey = savedParams.publicKey;
                    params.signature = savedParams.signature;
                    params.inputPattern = savedParams.inputPattern;
                    params.matchRegex = savedParams.matchRegex;
                    params.maxLength = savedParams.maxLength;
                    params.keyType = savedParams.keyType;
                }
                parcelable = bundle.getParcelable("SIPKEYBOARD.KEY_SIP_LOGO");
                if (parcelable != null) {
                    controller.spaceKeyImage = new BitmapDrawable(controller.context.getResources(), (Bitmap) parcelable);
                }
                // The controller re-applies the restored config and space key image.
                controller.applyConfig();
                restored = true;
            }
            // The superclass receives its own nested state; a state that is not a Bundle is passed
            // to it unchanged.
            state = superState;
        }
        super.onRestoreInstanceState(state);
        if (!restored) {
            clear();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The same reset is offered publicly as resetKeyboardIfConfigurationChanged.
        this.controller.restoreDefaultLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added here and removed in onDetachedFromWindow, so each attach is paired with one
        // removal.
        controller.container.getViewTreeObserver().addOnGlobalLayoutListener(controller.globalLayoutListener);
    }

    /**
     * The layout listener is removed with the call that matches the API level; the keyboard is
     * hidden so it does not outlive the view, and when the activity is finishing, no new view will
     * restore the saved cryptor, so it leaves the static cache.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            controller.container.getViewTreeObserver().removeOnGlobalLayoutListener(controller.globalLayoutListener);
        } else {
            controller.container.getViewTreeObserver().removeGlobalOnLayoutListener(controller.globalLayoutListener);
        }
        hideSecurityKeyBoard();
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity or a context that is not a wrapper is
        // reached.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // When the activity is not finishing, the entry stays cached so a recreated view can
        // restore it.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            KeyboardController.cryptorsByHandle.remove(controller.cryptor.handle);
        }
    }

    @Override
    public void onKeyboardShown() {
        if (this.sipDelegator != null) {
            // The delegator gets the view and the keyboard height from the controller.
            this.sipDelegator.beforeKeyboardShow(this, this.controller.getKeyboardHeight());
        }
    }

    @Override
    public void onKeyboardDismiss() {
        if (this.sipDelegator != null) {
            this.sipDelegator.afterKeyboardHidden(this, this.controller.getKeyboardHeight());
        }
    }

    /**
     * The controller has already counted the new character, so charCount includes it. Any
     * pending mask refresh is cancelled first, so the earlier delay cannot hide this character
     * early.
     */
    @Override
    public void onInsertCharacters(String str) {
        this.handler.removeMessages(2);
        int i = this.controller.charCount;
        if (this.controller.config.useCryptor) {
            if (this.controller.config.inputDisplayAnimation) {
                appendMask(str);
                // After 1000 ms, message 2 runs refreshMask and masks the shown character, unless
                // more input cancels it first.
                this.handler.sendMessageDelayed(Message.obtain(this.handler, 2), 1000);
            } else {
                // Without the display animation, the new character is masked at once.
                appendMask("•");
            }
        } else {
            // With encryption off, getText returns the plain text, so the new string is appended
            // to it.
            setText(getText().toString() + str);
            setSelectionSafe(i);
        }
        if (this.inputDelegator != null) {
            // The range (i - 1, i) covers the new character; for example, the third character
            // gives (2, 3).
            this.inputDelegator.onTextChange(TextChangeType.INPUT, i - 1, i);
        }
    }

    /**
     * charCount has already been reduced, so the text is cut back to i characters and the
     * range (i + 1, i) marks the deleted position.
     */
    @Override
    public void onLastCharacterDeleted() {
        this.handler.removeMessages(2);
        int i = this.controller.charCount;
        // With encryption on, the text is redrawn as i mask characters. In plain mode the last
        // character is cut off.
        setText(this.controller.config.useCryptor ? repeat(i, "•") : getText().toString().substring(0, i));
        setSelectionSafe(i);
        if (this.inputDelegator != null) {
            // Example: deleting the third character gives (3, 2).
            this.inputDelegator.onTextChange(TextChangeType.DELETE, i + 1, i);
        }
    }

    private void setSelectionSafe(int i) {
        int length;
        try {
            // The target is clamped: a negative i becomes 0, an i within the text is kept, and a
            // larger one becomes the text length. For example, i = 5 with length 3 gives 3.
            length = getText().length();
            if (i < 0) {
                length = 0;
            } else if (i <= length) {
                length = i;
            }
            // On the view's own text: with the mask on, getText() is a detached copy.
            Selection.setSelection(super.getText(), length);
        } catch (IndexOutOfBoundsException e) {
            // A failed selection is only logged and never thrown to the caller.
            Logger.log(SipEditText.class, "setSelection %d failed: %s", i, e.getLocalizedMessage());
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // The system keyboard is hidden whenever an input connection is created for this view.
        InputUtils.hideSystemKeyboard(getContext(), this);
        return super.onCreateInputConnection(editorInfo);
    }

    /**
     * Only what 1 and what 2 have an effect; other messages are ignored. obj is cast to the view
     * that the handler was built with.
     */
    static final class MessageHandler extends WeakHandler {
        MessageHandler(SipEditText sipEditText, Looper looper) {
            super(sipEditText, looper);
        }

        @Override
        public final void onMessage(Message message, Object obj) {
            SipEditText sipEditText = (SipEditText) obj;
            switch (message.what) {
                case 1:
                    sipEditText.setCursorVisible(true);
                    return;
                case 2:
                    sipEditText.refreshMask();
                    return;
                default:
                    return;
            }
        }
    }

    final class FocusListener implements View.OnFocusChangeListener {
        private FocusListener() {
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus shows the secure keyboard, and losing focus hides it.
            if (hasFocus) {
                SipEditText.this.showSecurityKeyBoard();
            } else {
                SipEditText.this.hideSecurityKeyBoard();
            }
        }
    }

    final class TouchListener implements View.OnTouchListener {
        private TouchListener() {
        }

        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_UP is acted on; every other touch action is consumed, so the view never
            // handles down or move events itself.
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            // Input type is set to none while the touch is replayed so the view does not raise the
            // system keyboard, then set back to text before returning.
            SipEditText.this.setInputType(InputType.TYPE_NULL);
            // Only when the keyboard is hidden: the view takes focus, the system keyboard is
            // hidden, the cursor goes to the end of the input and the keyboard is shown. The
            // cursor is hidden and then shown again 500 ms later through message 1.
            if (!SipEditText.this.controller.shown) {
                SipEditText.this.requestFocus();
                SipEditText.this.setCursorVisible(true);
                InputUtils.hideSystemKeyboard(SipEditText.this.getContext(), SipEditText.this);
                SipEditText.this.setSelectionSafe(SipEditText.this.controller.charCount);
                SipEditText.this.controller.requestShow();
                SipEditText.this.setCursorVisible(false);
                SipEditText.this.handler.sendMessageDelayed(Message.obtain(SipEditText.this.handler, 1), 500);
            }
            // The touch is still passed to onTouchEvent while the input type is none.
            SipEditText.this.onTouchEvent(motionEvent);
            SipEditText.this.setInputType(InputType.TYPE_CLASS_TEXT);
            return true;
        }
    }
}
