package com.galrilia.dzxc.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/** Bitmap helpers for share thumbnails. */
public final class ImaZipUtil {
    private ImaZipUtil() {
    }

    /** JPEG bytes of the bitmap (null for a null bitmap); recycles it when asked. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (needRecycle) bmp.recycle();
        return out.toByteArray();
    }

    /** Scales the bitmap down to fit in width x height, keeping its aspect ratio (null stays null). */
    public static Bitmap zipPic(Bitmap bitmap, float width, float height) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return bitmap;
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        if (scale >= 1f) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
