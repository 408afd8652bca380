// Stand-in for libpag (PAG renderer, not served): flush() draws the frame for the current
// progress (the slot image, over black) into the surface with lockCanvas.
package org.libpag;

import android.graphics.Canvas;

public class PAGPlayer {
    private PAGFile file;
    private PAGSurface surface;
    private double progress;

    public void setComposition(PAGFile file) { this.file = file; }
    public void setSurface(PAGSurface surface) { this.surface = surface; }
    public double getProgress() { return file != null ? file.getProgress() : progress; }

    public void setProgress(double p) {
        progress = p;
        if (file != null) file.setProgress(p);
    }

    public boolean flush() {
        if (file == null || surface == null || surface.surface == null) return true;
        try {
            Canvas c = surface.surface.lockCanvas(null);
            file.draw(c, file.width(), file.height());
            surface.surface.unlockCanvasAndPost(c);
        } catch (RuntimeException ignored) {
            // a surface that cannot be locked gets no frame
        }
        return true;
    }

    public void release() {
        surface = null;
    }
}
