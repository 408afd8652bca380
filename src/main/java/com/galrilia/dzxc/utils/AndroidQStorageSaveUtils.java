/*
 * Copies a video stream into the shared Movies folder. On Android 10 and later it goes through a
 * MediaStore entry; on earlier versions it is written as a file in the public Movies directory.
 * Either way the result is a Uri for the saved video, or null after the error is logged. The input
 * stream is closed in every case by try-with-resources.
 */
package com.galrilia.dzxc.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Saves a video into public storage (Movies). */
public final class AndroidQStorageSaveUtils {
    private AndroidQStorageSaveUtils() {
    }

    /** Writes input as Movies/name (MediaStore on Android 10+, a plain file before); returns its Uri, or null on failure. Closes input. */
    public static Uri saveVideo2Public(Context context, InputStream input, String name) {
        // Binding input to this try closes it on every return and on every exception.
        try (InputStream in = input) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                // IS_PENDING set to 1 hides the entry from other apps while its bytes are written.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // insert can return null, and the caller then gets null.
                if (uri == null) return null;
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // openOutputStream may return null; turning that into an IOException reuses
                    // the cleanup below.
                    if (out == null) throw new IOException("no output stream for " + uri);
                    FileSaveUtil.copy(in, out);
                } catch (IOException e) {
                    // Deletes the half-written entry so no partial, pending video stays in the
                    // store, then rethrows to the outer catch, which returns null.
                    resolver.delete(uri, null, null);
                    throw e;
                }
                values.clear();
                // Clearing the pending flag publishes the finished video.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                return uri;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            // A missing directory that cannot be created gives null.
            if (!dir.exists() && !dir.mkdirs()) return null;
            File file = new File(dir, name);
            // An existing file with the same name is overwritten.
            try (OutputStream out = new FileOutputStream(file)) {
                FileSaveUtil.copy(in, out);
            }
            return Uri.fromFile(file);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
