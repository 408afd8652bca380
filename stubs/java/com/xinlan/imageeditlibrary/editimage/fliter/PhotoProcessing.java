// Replacement for the image-edit library's filters (com.xinlan.imageeditlibrary), not served by Maven Central.
// One colour-matrix transform per filter index.
package com.xinlan.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public final class PhotoProcessing {
    /** Per index 1..9: saturation, red, green, blue scale, offset. */
    private static final float[][] FILTERS = {
            {0, 1, 1, 1, 0},             // 1 grey
            {0, 1.07f, 0.95f, 0.78f, 10}, // 2 sepia
            {1, 1.1f, 1, 0.85f, 0},      // 3 warm
            {1, 0.85f, 1, 1.1f, 0},      // 4 cool
            {1, 1, 1, 1, 40},            // 5 bright
            {1, 1.3f, 1.3f, 1.3f, -38},  // 6 contrast
            {1, -1, -1, -1, 255},        // 7 invert
            {1.6f, 1, 1, 1, 0},          // 8 vivid
            {0.7f, 0.85f, 0.85f, 0.85f, 35}, // 9 faded
    };

    private PhotoProcessing() {}

    /** A new bitmap with filter {@code index} applied; 0 or an unknown index gives the input. */
    public static Bitmap filterPhoto(Bitmap src, int index) {
        if (index < 1 || index > FILTERS.length) return src;
        float[] f = FILTERS[index - 1];
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(f[0]);
        m.postConcat(new ColorMatrix(new float[]{f[1], 0, 0, 0, f[4], 0, f[2], 0, 0, f[4], 0, 0, f[3], 0, f[4], 0, 0, 0, 1, 0}));
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(new ColorMatrixColorFilter(m));
        new Canvas(out).drawBitmap(src, 0, 0, p);
        return out;
    }
}
