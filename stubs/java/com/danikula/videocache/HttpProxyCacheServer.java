// Replacement for AndroidVideoCache's proxy (com.danikula.videocache), not served by Maven Central.
// No local proxy: videos are cached as files under cacheDir/video-cache/<md5 of url>, and a
// fully cached video is played from its file.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpProxyCacheServer {
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> running = new HashSet<>();
    private final File dir;

    public HttpProxyCacheServer(Context context) {
        dir = new File(context.getCacheDir(), "video-cache");
    }

    /** The cached file's path when the whole video is cached; else the url, and caching starts. */
    public String getProxyUrl(String url) {
        if (url == null) return null;
        File f = file(url);
        if (f.isFile()) return f.getAbsolutePath();
        preLoad(url, 100);
        return url;
    }

    /** Fetches the first {@code percent} % of the video in the background; 100 completes the cache file. */
    public void preLoad(String url, int percent) {
        if (url == null || file(url).isFile()) return;
        synchronized (running) {
            if (!running.add(url)) return;
        }
        executor.execute(() -> {
            File f = file(url), part = new File(dir, f.getName() + ".download");
            try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
                long len = r.body().contentLength();
                long want = percent >= 100 || len < 0 ? Long.MAX_VALUE : len * percent / 100;
                if (!r.isSuccessful() || (want != Long.MAX_VALUE && part.length() >= want)) return;
                dir.mkdirs();
                long done = 0;
                try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; done < want && (n = in.read(buf)) > 0; done += n) out.write(buf, 0, n);
                }
                if (want == Long.MAX_VALUE && (len < 0 || done == len)) part.renameTo(f);
            } catch (Exception e) {
                part.delete();
            } finally {
                synchronized (running) {
                    running.remove(url);
                }
            }
        });
    }

    private File file(String url) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, d)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
