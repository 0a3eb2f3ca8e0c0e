/*
 * Runs a secure on-screen keyboard in two windows added through WindowManager: a bottom container
 * holding the KeyboardView, and a popupContainer that cannot be touched and shows key previews.
 * KeyboardView calls back through the OnKeyboardActionListener methods; when config.useCryptor is
 * set, each insert and delete goes to the SipCryptor, while charCount tracks the accepted length
 * and the KeyboardListener is told of each change. requestShow and requestHide run directly on the
 * main thread, and from any other thread they post messages 1 and 2 to the main looper. After
 * changing config fields, call applyConfig so the view, background and cryptor pick them up.
 */
package com.lorvatix.mobile.cmbc.keyboard;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.cmbc.sipcryptor.CodeException;
import com.lorvatix.mobile.cmbc.sipcryptor.JniResult;
import com.lorvatix.mobile.cmbc.sipcryptor.SipCryptor;
import com.lorvatix.mobile.cmbc.utils.CheckUtils;
import com.lorvatix.mobile.cmbc.utils.DisplayUtils;
import com.lorvatix.mobile.cmbc.utils.WeakHandler;
import com.lorvatix.mobile.cmbc.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

public final class KeyboardController implements KeyboardView.OnKeyboardActionListener {

    public static Map<Long, SipCryptor> cryptorsByHandle = new HashMap<>();
    public final KeyboardConfig config;
    private final KeyboardListener listener;
    public final FrameLayout container;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams containerParams;
    private final WindowManager.LayoutParams popupParams;
    public final KeyboardData keyboardData;
    public final Context context;
    public final KeyboardView keyboardView;
    public KeyboardLayout layout;
    public BitmapDrawable spaceKeyImage;
    /**
     * Holds the entered input, which is counted but never stored in this class; charCount and the
     * cryptor are kept in step by insertCharacter, deleteCharacter and clearInput.
     */
    public SipCryptor cryptor;
    /**
     * Volatile because requestShow and requestHide may be called from any thread, though
     * showKeyboard and hideKeyboard only change it on the main looper.
     */
    public volatile boolean shown;
    public int charCount;
    private final Handler handler;
    private final int[] keyLocation;
    private final int[] panelLocation;
    private final int[] containerLocation;
    private final RelativeLayout popupContainer;
    private KeyPreviewView popupView;
    private View placeholderView;
    private int bottomInset;
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    public void deleteCharacter() {
        // An empty input is never passed to the cryptor; if the cryptor reports a non-zero status,
        // the count stays unchanged and the listener is not notified.
        if (charCount <= 0) {
            return;
        }
        if (this.config.useCryptor) {
            int result = cryptor._d475eac72503deee12b7daa0d14ad3cd4b5ccd82(cryptor.handle);
            if (result != 0) {
                Logger.error(SipCryptor.TAG, "D failed: 0x%x", result);
                return;
            }
        }
        charCount--;
        listener.onLastCharacterDeleted();
    }

    @Override
    public void onKeyEvent(Key key) {
        // Only the delete key is handled here; every other key arrives through insertCharacter or
        // the keyboard switch callbacks.
        if (key.getKeyData().code == KeyData.DELETE) {
            deleteCharacter();
        }
    }

    @Override
    public void insertCharacter(String input) {
        // Rejects once the limit is reached: with maxLength 6 and six characters entered, the
        // seventh is dropped before the pattern check.
        if (charCount >= config.maxLength) {
            return;
        }
        if (!CheckUtils.matches(input, config.inputPattern)) {
            return;
        }
        if (config.useCryptor) {
            // A character is counted and reported to the listener only after the cryptor accepts
            // it, so charCount never gets ahead of what the cryptor holds.
            int result = cryptor._c22648f4ebdbb9bbc82ac51cef067962dd5e9add(cryptor.handle, input);
            if (result != 0) {
                Logger.error(SipCryptor.TAG, "I failed: 0x%x", result);
                return;
            }
        }
        this.charCount++;
        this.listener.onInsertCharacters(input);
    }

    @Override
    public void showSecondaryKeyboard() {
        applyKeyboardType(2, true);
    }

    @Override
    public void showNumberKeyboard() {
        // The number keyboard uses type 5 when symbolKeyboardDisplay is set and type 4 otherwise.
        applyKeyboardType(config.symbolKeyboardDisplay ? 5 : 4, true);
    }

    @Override
    public void resetKeyboard() {
        applyKeyboardType(config.getKeyboardType(), true);
    }

    @Override
    public void hidePopup() {
        if (popupView != null) {
            // The placeholder is removed and then added back so the container always gets a
            // layout pass, even though the popup view stays attached.
            popupView.setVisibility(View.GONE);
            if (placeholderView == null) {
                // The placeholder is created once and reused on every later hide.
                placeholderView = new View(context);
            }
            popupContainer.removeView(placeholderView);
            popupContainer.addView(placeholderView);
        }
    }

    @Override
    public void hideAndNotify() {
        requestHide();
        listener.afterClickDown();
    }

    @Override
    public void hideOnOutsideTouch() {
        // Does nothing while hidden, so an outside touch after a hide cannot trigger a second
        // onKeyboardDismiss.
        if (config.dismissOnOutsideTouch && shown) {
            requestHide();
        }
    }

    @Override
    public void showPopup(Key key) {
        keyboardView.getLocationOnScreen(keyLocation);
        popupContainer.getLocationOnScreen(panelLocation);
        boolean uppercase = keyboardView.upperCase;
        int totalWidth = layout.width;
        int margin = DisplayUtils.dpToPx(context, 4);
        String label = key.getLabel(uppercase);
        Rect area = key.bounds;
        // Worked example for a 40x42 px key: the width is 70, the height is (int)(42 × 1.5238096)
        // = 64, extraPadding is 15, x is left − 15 and y is top − 64 − 4dp, so the preview sits
        // centred above the key.
        int width = (int) (area.width() * 1.75f);
        int height = (int) (area.height() * 1.5238096f);
        int extraPadding = (width - area.width()) / 2;
        int x = area.left - extraPadding;
        int y = area.top - height - margin;
        // Position 0 marks a key too close to the left edge for the widened preview (left <
        // extraPadding), 1 one that would spill past the layout width on the right, and 2 the
        // normal centred case.
        int position = 2;
        if (area.left < extraPadding) {
            position = 0;
        } else if (area.right + extraPadding > totalWidth) {
            position = 1;
        }
        KeyPreviewView.Info info = new KeyPreviewView.Info(x, y, width, height, position, label, area.width(), area.height());
        if (popupView == null) {
            popupView = new KeyPreviewView(context, info, keyboardData);
        } else {
            popupView.info = info;
        }
        if (!popupView.isShown()) {
            popupView.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The geometry is relative to the keyboard view, so the offset between the view's and the
        // popup window's screen positions converts it into popupContainer coordinates.
        params.leftMargin = info.x + keyLocation[0] - panelLocation[0];
        params.topMargin = info.y + keyLocation[1] - panelLocation[1];
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        popupView.setLayoutParams(params);
        // After the first show the popup stays a child of popupContainer, so later calls only
        // relayout it with the new margins.
        if (popupContainer.getChildCount() > 0) {
            popupContainer.requestLayout();
        } else {
            popupContainer.addView(popupView);
        }
    }

    private void hideKeyboard() {
        if (!shown) {
            return;
        }
        shown = false;
        if (container.getParent() != null) {
            // Clearing the view's listener before removal stops key and outside-touch callbacks
            // from reaching this controller while hidden; showKeyboard sets it again.
            keyboardView.listener = null;
            windowManager.removeViewImmediate(container);
        }
        if (popupContainer.getParent() != null) {
            windowManager.removeViewImmediate(popupContainer);
        }
        // Called after both windows are gone, and only on a real transition from shown to hidden.
        listener.onKeyboardDismiss();
    }

    private void showKeyboard() {
        if (shown) {
            return;
        }
        // Set before the windows are added so that a second request arriving meanwhile returns
        // early.
        shown = true;
        // Any stale attachment is removed first so addView does not fail on a view that already
        // has a parent.
        if (container.getParent() != null) {
            windowManager.removeViewImmediate(container);
        }
        // Every show starts from the configured type in lowercase.
        applyKeyboardType(config.getKeyboardType(), true);
        keyboardView.listener = this;
        windowManager.addView(container, containerParams);
        if (popupContainer.getParent() != null) {
            windowManager.removeViewImmediate(popupContainer);
        }
        windowManager.addView(popupContainer, popupParams);
        listener.onKeyboardShown();
    }

    public void applyConfig() {
        keyboardView.randomKeys = config.randomized;
        keyboardView.randomLayout = config.randomized;
        // Background precedence is blankSpace, then a custom space-key image, then the default;
        // changeKeyboardLayout repeats the same choice for a rebuilt layout.
        if (config.blankSpace) {
            layout.setBackground(keyboardData.blankSpaceDrawable);
        } else if (spaceKeyImage != null) {
            layout.setBackground(spaceKeyImage);
        } else {
            layout.setDefaultBackground();
        }
        applyKeyboardType(config.getKeyboardType(), true);
        if (config.serverRandom != null) {
            // The cryptor settings are applied on every call. The match regex is not one of them:
            // isInputValid hands it to the cryptor.
            cryptor.setSessionRandom(config.serverRandom);
        }
        // The key pair is set only when both publicKey and signature are present; keyType is
        // passed along with them.
        if (config.publicKey != null && config.signature != null) {
            cryptor.setKeyPair(config.keyType, config.publicKey, config.signature);
        }
    }

    public int[] getPasswordLevel() {
        try {
            // Any non-zero status in r.a is turned into a CodeException and caught straight away,
            // so callers see null for every failure and the strength result otherwise.
            JniResult<int[]> r = cryptor._d59598496dee925aed88f9c4d2bf625e0b388dc8(cryptor.handle, charCount);
            if (r.a != 0) {
                throw new CodeException(r.a, "getPasswordLevelInner failed");
            }
            return r.b;
        } catch (CodeException e) {
            return null;
        }
    }

    public int[] checkPasswordStrength() {
        try {
            // Same status handling as getPasswordLevel, but the cryptor is asked without the
            // current character count.
            JniResult<int[]> r = cryptor._55f609b0a936d717790bf3ea749f1a13b103aa8c(cryptor.handle);
            if (r.a != 0) {
                throw new CodeException(r.a, "checkPasswordStrength failed");
            }
            return r.b;
        } catch (CodeException e) {
            return null;
        }
    }

    public boolean isInputValid() {
        String matchRegex = config.matchRegex;
        // With no match regex configured the input is always valid; otherwise the cryptor matches
        // the input against it.
        return CheckUtils.isEmpty(matchRegex) || cryptor.verify(matchRegex);
    }

    public void clearInput() {
        // Clearing the cryptor first and then zeroing the count keeps them in step for the next
        // insert or delete.
        cryptor.clear();
        charCount = 0;
    }

    /**
     * 隐藏键盘
     */
    public void requestHide() {
        if (CheckUtils.isMainThread()) {
            hideKeyboard();
        } else {
            // Removing any pending hide first collapses repeated off-thread calls into one queued
            // message; a pending show message is left in place, so the two still run in the order
            // they were posted.
            handler.removeMessages(2);
            handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * 显示键盘
     */
    public void requestShow() {
        if (CheckUtils.isMainThread()) {
            showKeyboard();
        } else {
            // Same collapsing as requestHide, for show messages.
            handler.removeMessages(1);
            handler.obtainMessage(1).sendToTarget();
        }
    }

    /**
     * Dispatches the posted show (1) and hide (2) messages on the looper given at construction,
     * the main looper here; any other message code is ignored.
     */
    static final class KeyboardHandler extends WeakHandler {
        KeyboardHandler(KeyboardController binding, Looper looper) {
            super(binding, looper);
        }

        @Override
        public void onMessage(Message msg, Object binding) {
            KeyboardController controller = (KeyboardController) binding;
            switch (msg.what) {
                case 1:
                    controller.showKeyboard();
                    break;
                case 2:
                    controller.hideKeyboard();
                    break;
            }
        }
    }

    /**
     * 恢复布局
     */
    public void restoreDefaultLayout() {
        changeKeyboardLayout(DisplayUtils.getScreenWidth(context));
    }

    /**
     * 切换布局时重新布局
     */
    private void changeKeyboardLayout(int nextWidth) {
        // Unchanged widths return early, so repeated global layout passes do not rebuild the
        // layout.
        if (layout.width == nextWidth) return;
        int type = layout.type;
        layout = new KeyboardLayout(context, nextWidth, keyboardData);
        if (config.blankSpace) {
            layout.setBackground(keyboardData.blankSpaceDrawable);
        } else if (spaceKeyImage != null) {
            layout.setBackground(spaceKeyImage);
        } else {
            layout.setDefaultBackground();
        }
        // Keeps the current keyboard type and, with resetCase false, the current upper or lower
        // case, so a width change is invisible to the user apart from the resize.
        applyKeyboardType(type, false);
    }

    /**
     * 根据布局类型刷新键盘
     */
    public void applyKeyboardType(int type, boolean resetCase) {
        // The view must be handed layout.keyboard again after setType for the new keys to show.
        layout.setType(type);
        if (resetCase) {
            // A reset always goes to lowercase.
            keyboardView.setUpperCase(false);
        }
        keyboardView.setKeyboard(layout.keyboard);
    }

    public int getKeyboardHeight() {
        // Worked example: at density 3, 236dp is 708 px, and with a gesture inset of 48 px
        // bottomInset is 56, giving 764 px.
        return DisplayUtils.dpToPx(this.context, 236) + this.bottomInset;
    }

    public KeyboardController(Context context, KeyboardListener listener) {
        this.keyLocation = new int[2];
        this.panelLocation = new int[2];
        this.containerLocation = new int[2];
        // Rebuilds the keys whenever it is called, matching the layout to the container's current
        // width.
        this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                changeKeyboardLayout(container.getWidth());
            }
        };
        this.config = new KeyboardConfig();
        this.spaceKeyImage = null;
        this.shown = false;
        this.charCount = 0;
        this.context = context;
        this.listener = listener;
        this.handler = new KeyboardHandler(this, Looper.getMainLooper());
        this.container = new FrameLayout(context);
        this.keyboardView = new KeyboardView(context);
        this.popupContainer = new RelativeLayout(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.containerParams = new WindowManager.LayoutParams();
        containerParams.gravity = Gravity.BOTTOM;
        containerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        containerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        containerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so the app's focused view keeps focus; not touch-modal, so touches
        // outside pass through to windows behind; watching outside touches, so the listener below
        // receives ACTION_OUTSIDE; secure, so the window content is excluded from screenshots and
        // non-secure displays.
        containerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        containerParams.format = PixelFormat.RGBA_8888;
        int popupHeight = DisplayUtils.dpToPx(context, 236);
        // Leaves room above the 236dp keyboard for a preview 1.5238096 times a quarter of the
        // keyboard height plus the 4dp margin, using the same factor and margin as showPopup. At
        // density 2: 472 × 0.25 × 1.5238096 ≈ 179.8, which rounds to 180, and 180 + 472 + 8 gives
        // 660 px.
        int height = Math.round(popupHeight * 0.25f * 1.5238096f) + popupHeight + DisplayUtils.dpToPx(context, 4);
        this.popupParams = new WindowManager.LayoutParams();
        popupParams.gravity = Gravity.BOTTOM;
        popupParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        popupParams.height = height;
        popupParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The preview window is not touchable, so every touch reaches the keyboard window under
        // it.
        popupParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_SECURE;
        popupParams.format = PixelFormat.TRANSPARENT;
        // keyboardData must exist before the layout that is built from it, and the cryptor before
        // applyConfig, which is why applyConfig runs last.
        this.keyboardData = new KeyboardData(context);
        this.cryptor = SipCryptor.create();
        this.layout = new KeyboardLayout(context, this.keyboardData);
        this.container.setBackgroundColor(0xffd1d5db);
        FrameLayout.LayoutParams kbViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        kbViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.container.addView(this.keyboardView, kbViewParams);
        this.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() != MotionEvent.ACTION_OUTSIDE) {
                    return false;
                }
                float y = event.getRawY();
                container.getLocationOnScreen(containerLocation);
                // Only touches above the keyboard's top edge count; the pressed key is cleared so
                // it does not stay highlighted. The callback goes through the view's listener,
                // which is null while hidden.
                if (y < containerLocation[1]) {
                    keyboardView.setKeyPressed(keyboardView.currentKey, false);
                    keyboardView.currentKey = null;
                    keyboardView.currentKeyIndex = -1;
                    if (keyboardView.listener != null) {
                        keyboardView.listener.hideOnOutsideTouch();
                    }
                }
                return false;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            keyboardView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    Insets gestureInsets = insets.getMandatorySystemGestureInsets();
                    // A non-zero gesture inset gets 8 extra px (pixels, not dp): 48 becomes 56.
                    // The margin is rewritten and a relayout requested only when the value
                    // changes, which avoids a layout loop.
                    bottomInset = gestureInsets.bottom == 0 ? 0 : gestureInsets.bottom + 8;
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) keyboardView.getLayoutParams();
                    if (lp.bottomMargin != bottomInset) {
                        lp.bottomMargin = bottomInset;
                        container.requestLayout();
                    }
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Stops the system's automatic dark mode from recolouring both keyboard windows.
            container.setForceDarkAllowed(false);
            popupContainer.setForceDarkAllowed(false);
        }
        applyConfig();
    }
}
