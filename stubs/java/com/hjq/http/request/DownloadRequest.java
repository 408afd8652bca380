// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.exception.HttpException;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads url into file, reporting percent. With an md5, a file that already matches is not
 * fetched again, and a download that does not match is deleted and reported as an error.
 */
public final class DownloadRequest {
    private final LifecycleOwner mOwner;
    private HttpMethod mMethod = HttpMethod.GET;
    private File mFile;
    private String mUrl;
    private String mMd5;
    private OnDownloadListener mListener;

    public DownloadRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        mMethod = method;
        return this;
    }

    public DownloadRequest file(File file) {
        mFile = file;
        return this;
    }

    public DownloadRequest url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadRequest md5(String md5) {
        mMd5 = md5;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        File file = mFile;
        OnDownloadListener l = mListener;
        boolean check = mMd5 != null && !mMd5.isEmpty();
        HttpRequest.post(mOwner, () -> l.onStart(file));
        if (check && mMd5.equalsIgnoreCase(md5(file))) {
            HttpRequest.post(mOwner, () -> {
                l.onComplete(file);
                l.onEnd(file);
            });
            return;
        }
        EasyConfig config = EasyConfig.getInstance();
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(mUrl)
                    .method(mMethod.name(), mMethod == HttpMethod.POST ? RequestBody.create(new byte[0]) : null);
            for (Map.Entry<String, String> h : config.getHeaders().entrySet()) builder.header(h.getKey(), h.getValue());
            request = builder.build();
        } catch (IllegalArgumentException e) {
            fail(e);
            return;
        }
        // The call is not tied to the owner's lifecycle: after the owner is destroyed the download
        // still runs to the end and only the callbacks are dropped, whereas EasyHttp cancels an
        // owner's requests when it is destroyed.
        config.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new ResponseException("下载失败，responseCode：" + response.code()
                                + "，message：" + response.message(), response);
                    }
                    File dir = file.getParentFile();
                    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                    long total = body.contentLength(), done = 0;
                    int last = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != last) {
                                last = percent;
                                HttpRequest.post(mOwner, () -> l.onProgress(file, percent));
                            }
                        }
                    }
                    if (check && !mMd5.equalsIgnoreCase(md5(file))) throw new HttpException("文件 md5 校验失败：" + file.getName());
                    HttpRequest.post(mOwner, () -> {
                        l.onComplete(file);
                        l.onEnd(file);
                    });
                } catch (Exception e) {
                    file.delete();
                    fail(e);
                }
            }
        });
    }

    private void fail(Exception e) {
        IRequestHandler handler = EasyConfig.getInstance().getHandler();
        Exception failure = handler != null ? handler.requestFail(mOwner, e) : e;
        HttpRequest.post(mOwner, () -> {
            mListener.onError(mFile, failure);
            mListener.onEnd(mFile);
        });
    }

    /** Hex md5 of a file, or null when it cannot be read. */
    private static String md5(File file) {
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) digest.update(buf, 0, n);
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
