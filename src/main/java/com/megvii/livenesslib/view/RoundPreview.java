/*
 * Draws a white overlay across the view with a round transparent hole above centre, ringed in
 * gray. onMeasure records the size; each onDraw builds a full rectangle bitmap and a matching
 * circle bitmap at that size, then XORs them in an offscreen layer so only the circle area clears.
 */
package com.megvii.livenesslib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RoundPreview  extends View {
    private Paint fillPaint;
    private Paint strokePaint;

    private int previewWidth;
    private int previewHeight;

    public RoundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        strokePaint = new Paint();
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStrokeWidth(10);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

    }
    public Bitmap createCircleBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));

        // Integer maths; for a 900x1600 view the centre is (450, 680) with radius 300, matching
        // the ring drawn in onDraw.
        canvas.drawCircle(width / 2, height / 2-120, width / 3, paint);
        return bitmap;
    }

    public Bitmap createRectBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));

        canvas.drawRect(new Rect(0, 0, width, height), paint);
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawing in a separate layer makes the XOR combine only with the rectangle, not with
        // whatever lies behind this view.
        int newLayerId = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), fillPaint, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(createRectBitmap(previewWidth, previewHeight), 0, 0, fillPaint);

        // XOR the circle over the filled rectangle to cut a round hole into it
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        canvas.drawBitmap(createCircleBitmap(previewWidth, previewHeight), 0, 0, fillPaint);

        // strokePaint has no XOR mode, so the ring paints normally, 10 px wide and centred on the
        // hole's edge.
        canvas.drawCircle(previewWidth / 2, previewHeight / 2 - 120, previewWidth / 3, strokePaint);

        // fillPaint is reused next frame; without this reset the next rectangle would also be
        // drawn in XOR mode.
        fillPaint.setXfermode(null);

        canvas.restoreToCount(newLayerId);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes are taken from the specs whatever their mode, and onDraw relies on them rather
        // than on getWidth/getHeight.
        previewWidth = MeasureSpec.getSize(widthMeasureSpec);
        previewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }
}
