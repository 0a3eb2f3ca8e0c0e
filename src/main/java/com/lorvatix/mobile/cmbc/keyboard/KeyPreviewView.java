/*
 * Draws the enlarged preview of a pressed key from an Info snapshot. The view measures itself to
 * exactly info.width by info.height. It paints a rounded box in the preview colour and centres the
 * label at one and a half times the key label size, taking its colours and sizes from the shared
 * KeyboardData.
 */
package com.lorvatix.mobile.cmbc.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The enlarged key shown above a pressed key. Its box is the key widened to info.width, centred
 * (position 2); at the left (0) or right (1) edge it keeps to the key's own edge instead of
 * overhanging it.
 */
public class KeyPreviewView extends View {

    /**
     * A value bundle the caller fills; onMeasure and onDraw read width, height, position, label
     * and keyWidth.
     */
    public static final class Info {
        public final int x;
        public final int y;
        public final int width;
        public final int height;
        public final int position;
        public final String label;
        public final int keyWidth;
        public final int keyHeight;

        public Info(int x, int y, int width, int height, int position, String label, int keyWidth, int keyHeight) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.position = position;
            this.label = label;
            this.keyWidth = keyWidth;
            this.keyHeight = keyHeight;
        }
    }

    /**
     * Public and replaceable; a new value only shows on the next measure and draw pass.
     */
    public Info info;
    private final KeyboardData keyboardData;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KeyPreviewView(Context context, Info info, KeyboardData keyboardData) {
        super(context);
        this.info = info;
        this.keyboardData = keyboardData;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(info.width, info.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half of the extra width: with width 90 and keyWidth 60 it is 15, so position 0 draws
        // from 15 to 90, position 1 from 0 to 75, and any other position from 0 to 90.
        float overhang = (info.width - info.keyWidth) / 2f;
        RectF box = new RectF(info.position == 0 ? overhang : 0, 0,
                info.position == 1 ? info.width - overhang : info.width, info.height);
        paint.setColor(keyboardData.previewColor);
        canvas.drawRoundRect(box, keyboardData.cornerRadius, keyboardData.cornerRadius, paint);
        paint.setColor(keyboardData.labelColor);
        paint.setTextSize(keyboardData.labelSize * 1.5f);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text's middle sits on the box's centre.
        canvas.drawText(info.label, box.centerX(), box.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
