// Stand-in for libpag (PAG renderer, not served): a View that plays a descriptor file as a
// slideshow of its slot images, driven by a postDelayed loop on the main thread.
package org.libpag;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike libpag's PAGView, which is a TextureView rendering the file's own content, this is a
 * plain View that repaints through invalidate and onDraw, so nothing is drawn beyond the replaced
 * slot images.
 */
public class PAGView extends View {
    public interface PAGViewListener {
        void onAnimationStart(PAGView view);
        void onAnimationEnd(PAGView view);
        void onAnimationCancel(PAGView view);
        void onAnimationRepeat(PAGView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PAGViewListener> listeners = new ArrayList<>();
    private PAGFile file;
    private int repeatCount = 1, played;
    private boolean playing;

    public PAGView(Context context) { super(context); }
    public PAGView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setComposition(PAGFile file) { this.file = file; invalidate(); }
    /** 0 or less repeats forever. */
    public void setRepeatCount(int count) { repeatCount = count; }
    public void addListener(PAGViewListener l) { listeners.add(l); }
    public void removeListener(PAGViewListener l) { listeners.remove(l); }
    public double getProgress() { return file != null ? file.getProgress() : 0; }

    public void setProgress(double p) {
        if (file != null) file.setProgress(p);
        invalidate();
    }

    private long frameMs() { return (long) Math.max(10, 1000 / Math.max(1f, file.frameRate())); }

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            double p = file.getProgress() + frameMs() * 1000.0 / Math.max(1, file.duration());
            if (p >= 1) {
                if (repeatCount <= 0 || ++played < repeatCount) {
                    file.setProgress(0);
                    for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationRepeat(PAGView.this);
                } else {
                    file.setProgress(1);
                    playing = false;
                    invalidate();
                    for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationEnd(PAGView.this);
                    return;
                }
            } else {
                file.setProgress(p);
            }
            invalidate();
            handler.postDelayed(this, frameMs());
        }
    };

    public void play() {
        if (file == null || playing) return;
        playing = true;
        played = 0;
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
        handler.postDelayed(tick, frameMs());
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationCancel(this);
    }

    @Override protected void onDraw(Canvas canvas) {
        if (file != null) file.draw(canvas, getWidth(), getHeight());
    }
}
