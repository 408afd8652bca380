package com.galrilia.dzxc.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** WeChat share helper: thumbnails for share messages. */
public final class Util {
    private Util() {
    }

    /**
     * Decodes the image file at path scaled to the height x width box: with crop it fills the box and is
     * cut to it (centred), else it fits inside. Null when the file cannot be decoded.
     */
    public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
        if (path == null || height <= 0 || width <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int srcW = options.outWidth, srcH = options.outHeight;
        double ratioW = srcW / (double) width, ratioH = srcH / (double) height;
        double ratio = crop ? Math.min(ratioW, ratioH) : Math.max(ratioW, ratioH);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, (int) ratio);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) return null;
        int w = (int) Math.max(1, Math.round(srcW / ratio));
        int h = (int) Math.max(1, Math.round(srcH / ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        if (scaled != decoded) decoded.recycle();
        if (!crop) return scaled;
        int cw = Math.min(width, scaled.getWidth()), ch = Math.min(height, scaled.getHeight());
        Bitmap cropped = Bitmap.createBitmap(scaled, (scaled.getWidth() - cw) / 2, (scaled.getHeight() - ch) / 2, cw, ch);
        if (cropped != scaled) scaled.recycle();
        return cropped;
    }
}
