// Replacement for the Luban image compressor (top.zibin.luban), not served by Maven Central.
// Decodes each image (halving large ones with inSampleSize) and writes a JPEG into the target
// dir on a background thread. Files under ignoreBy KB, or refused by the filter, are copied
// there unchanged (a copy, so the caller may delete its original).
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Luban {
    private Luban() {}

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private String targetDir;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder filter(CompressionPredicate f) {
            filter = f;
            return this;
        }

        public Builder setCompressListener(OnCompressListener l) {
            listener = l;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            for (String path : paths) {
                main.post(() -> { if (listener != null) listener.onStart(); });
                // Each path gets its own thread, so onSuccess and onError can arrive in any order,
                // whereas Luban runs its jobs one after another on AsyncTask's serial executor.
                new Thread(() -> {
                    try {
                        File out = compress(path);
                        main.post(() -> { if (listener != null) listener.onSuccess(out); });
                    } catch (Throwable e) {
                        main.post(() -> { if (listener != null) listener.onError(e); });
                    }
                }).start();
            }
        }

        private File compress(String path) throws IOException {
            File src = new File(path);
            if (!src.isFile()) throw new IOException("no image at " + path);
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            dir.mkdirs();
            File out = new File(dir, "luban_" + System.nanoTime() + ".jpg");
            // Luban hands back the source File itself in this case; here a fresh copy is written
            // into the target dir, so the returned path always differs from the input.
            if (src.length() <= ignoreKb * 1024L || (filter != null && !filter.apply(path))) {
                try (InputStream in = new FileInputStream(src); OutputStream o = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
                }
                return out;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            opts.inSampleSize = Math.max(opts.outWidth, opts.outHeight) >= 1664 ? 2 : 1;
            opts.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, opts);
            if (bmp == null) throw new IOException("cannot decode " + path);
            try (OutputStream o = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, o);
            } finally {
                bmp.recycle();
            }
            return out;
        }
    }
}
