/*
 * Draws RoundPreview at 300 by 600 into a bitmap and samples pixels: the corners must be opaque,
 * the centre of the round hole transparent, and the outline exactly grey.
 */
package com.megvii.livenesslib.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundPreviewTest {

    @Test
    public void drawsOpaqueMaskWithRoundHoleAndGreyOutline() {
        int width = 300;
        int height = 600;
        RoundPreview preview = new RoundPreview(RuntimeEnvironment.getApplication(), null);
        preview.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));

        // With these sizes the hole's centre is (150, 180) and its radius 100, so (250, 180) and
        // (150, 80) lie on the outline.
        int centreX = width / 2;
        int centreY = height / 2 - 120;
        int radius = width / 3;
        assertEquals(255, Color.alpha(bitmap.getPixel(2, 2)));
        assertEquals(255, Color.alpha(bitmap.getPixel(width - 3, height - 3)));
        assertEquals(0, Color.alpha(bitmap.getPixel(centreX, centreY)));
        assertEquals(Color.GRAY, bitmap.getPixel(centreX + radius, centreY));
        assertEquals(Color.GRAY, bitmap.getPixel(centreX, centreY - radius));
    }
}
