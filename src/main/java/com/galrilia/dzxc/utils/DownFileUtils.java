package com.galrilia.dzxc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hjq.http.listener.OnDownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a file over OkHttp into a folder; the listener is called on the main thread. */
public final class DownFileUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DownFileUtils() {
    }

    /**
     * Downloads url into dir/name. With an md5, a file already there with that md5 is not fetched again
     * and a download with another md5 is deleted and reported as an error. Calls onStart, then
     * onProgress/onComplete or onError, then onEnd.
     */
    public static void downFile(Context context, String url, String name, String md5, String dir, OnDownloadListener listener) {
        File folder = new File(dir);
        File file = new File(folder, name);
        MAIN.post(() -> listener.onStart(file));
        if (md5 != null && !md5.isEmpty() && file.isFile() && md5.equalsIgnoreCase(md5Of(file))) {
            MAIN.post(() -> {
                listener.onComplete(file);
                listener.onEnd(file);
            });
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            fail(listener, file, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, file, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code() + " " + url);
                    if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
                    long total = body.contentLength(), done = 0;
                    int last = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != last) {
                                last = progress;
                                MAIN.post(() -> listener.onProgress(file, progress));
                            }
                        }
                    }
                    if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5Of(file))) {
                        file.delete();
                        throw new IOException("md5 mismatch: " + url);
                    }
                    MAIN.post(() -> {
                        listener.onComplete(file);
                        listener.onEnd(file);
                    });
                } catch (IOException e) {
                    file.delete();
                    fail(listener, file, e);
                }
            }
        });
    }

    private static void fail(OnDownloadListener listener, File file, Exception e) {
        MAIN.post(() -> {
            listener.onError(file, e);
            listener.onEnd(file);
        });
    }

    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) digest.update(buf, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
