// Stand-in for libpag (PAG renderer, not served): a "PAG file" here is a small text descriptor,
// "PAG-DESCRIPTOR 1" then key=value lines: width, height, duration (µs), frameRate, images.
package org.libpag;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PAGFile {
    private int width, height;
    private long duration;
    private float frameRate;
    private PAGImage[] images;
    private double progress;

    /** Reads a descriptor; null for anything else or a missing/bad value. */
    public static PAGFile Load(String path) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line = r.readLine();
            if (line == null || !"PAG-DESCRIPTOR 1".equals(line.trim())) return null;
            Map<String, String> m = new HashMap<>();
            while ((line = r.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) m.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
            PAGFile f = new PAGFile();
            f.width = Integer.parseInt(m.get("width"));
            f.height = Integer.parseInt(m.get("height"));
            f.duration = Long.parseLong(m.get("duration"));
            f.frameRate = Float.parseFloat(m.get("frameRate"));
            f.images = new PAGImage[Integer.parseInt(m.get("images"))];
            return f;
        } catch (Exception e) {
            return null;
        }
    }

    public int numImages() { return images.length; }
    public int width() { return width; }
    public int height() { return height; }
    public long duration() { return duration; }
    public float frameRate() { return frameRate; }
    public double getProgress() { return progress; }
    public void setProgress(double p) { progress = Math.max(0, Math.min(1, p)); }

    /** One image layer covering the whole composition for a valid slot, else none. */
    public PAGLayer[] getLayersByEditableIndex(int index, int layerType) {
        if (layerType != PAGLayer.LayerTypeImage || index < 0 || index >= images.length) return new PAGLayer[0];
        return new PAGLayer[]{new PAGLayer(new RectF(0, 0, width, height))};
    }

    public void replaceImage(int index, PAGImage image) {
        if (index >= 0 && index < images.length) images[index] = image;
    }

    /** Draws the slot image for the current progress (a slideshow), over black. */
    void draw(Canvas c, int w, int h) {
        c.drawColor(Color.BLACK);
        if (images.length == 0) return;
        PAGImage img = images[Math.min(images.length - 1, (int) (progress * images.length))];
        if (img != null && img.bitmap != null) c.drawBitmap(img.bitmap, null, new Rect(0, 0, w, h), null);
    }
}
