// Stand-in for libpag (PAG renderer, not served): an image for a slot; keeps the bitmap.
package org.libpag;

import android.graphics.Bitmap;

public class PAGImage {
    final Bitmap bitmap;

    private PAGImage(Bitmap bitmap) { this.bitmap = bitmap; }

    public static PAGImage FromBitmap(Bitmap bitmap) { return new PAGImage(bitmap); }
}
