// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.config.IRequestType;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.listener.OnUpdateListener;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A GET or POST built from an api object: its fields become query parameters (GET) or the body
 * (POST: form or JSON by body type, multipart when a field is a File or a List of Files).
 */
public final class HttpRequest {
    private final LifecycleOwner mOwner;
    private final HttpMethod mMethod;
    private IRequestApi mApi;

    public HttpRequest(LifecycleOwner owner, HttpMethod method) {
        mOwner = owner;
        mMethod = method;
    }

    public HttpRequest api(IRequestApi api) {
        mApi = api;
        return this;
    }

    /** Sends the request on OkHttp's threads; the listener hears back on the main thread. */
    @SuppressWarnings("unchecked")
    public void request(OnHttpListener<?> listener) {
        OnHttpListener<Object> l = (OnHttpListener<Object>) listener;
        EasyConfig config = EasyConfig.getInstance();
        IRequestHandler handler = config.getHandler();
        Type type = findType(listener.getClass());
        Request request;
        try {
            request = build(config, listener);
        } catch (Exception e) {
            Exception failure = handler.requestFail(mOwner, e);
            post(mOwner, () -> l.onFail(failure));
            return;
        }
        Call call = config.getClient().newCall(request);
        post(mOwner, () -> l.onStart(call));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                Object result;
                try {
                    result = handler.requestSucceed(mOwner, response, type);
                } catch (Exception e) {
                    response.close();
                    fail(e);
                    return;
                }
                if (result != response) response.close();
                post(mOwner, () -> {
                    l.onSucceed(result);
                    l.onEnd(call);
                });
            }

            private void fail(Exception e) {
                Exception failure = handler.requestFail(mOwner, e);
                post(mOwner, () -> {
                    l.onFail(failure);
                    l.onEnd(call);
                });
            }
        });
    }

    private Request build(EasyConfig config, OnHttpListener<?> listener) throws IllegalAccessException {
        IRequestServer server = mApi instanceof IRequestServer ? (IRequestServer) mApi : config.getServer();
        String url = server.getHost() + mApi.getApi();
        Map<String, Object> params = new LinkedHashMap<>();
        for (Class<?> c = mApi.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Field annotations such as EasyHttp's @HttpIgnore, @HttpRename and @HttpHeader
                // are not read in this stub. Every field that is not static, transient or
                // synthetic and holds a non-null value is sent under its own field name.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                Object value = f.get(mApi);
                if (value != null) params.put(f.getName(), value);
            }
        }
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> h : config.getHeaders().entrySet()) builder.header(h.getKey(), h.getValue());
        if (mMethod == HttpMethod.GET) {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, Object> p : params.entrySet()) u.addQueryParameter(p.getKey(), String.valueOf(p.getValue()));
            return builder.url(u.build()).build();
        }
        BodyType type = mApi instanceof IRequestType ? ((IRequestType) mApi).getType() : null;
        if (type == null) type = server.getType();
        RequestBody body = body(params, type);
        if (listener instanceof OnUpdateListener) body = progress(body, (OnUpdateListener<?>) listener);
        return builder.url(url).post(body).build();
    }

    private static RequestBody body(Map<String, Object> params, BodyType type) {
        boolean multipart = false;
        for (Object value : params.values()) multipart |= files(value) != null;
        if (multipart) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> p : params.entrySet()) {
                List<File> files = files(p.getValue());
                if (files == null) {
                    mb.addFormDataPart(p.getKey(), String.valueOf(p.getValue()));
                    continue;
                }
                for (File f : files) {
                    String mime = URLConnection.guessContentTypeFromName(f.getName());
                    MediaType media = MediaType.parse(mime != null ? mime : "application/octet-stream");
                    mb.addFormDataPart(p.getKey(), f.getName(), RequestBody.create(f, media));
                }
            }
            return mb.build();
        }
        if (type == BodyType.JSON) {
            return RequestBody.create(new Gson().toJson(params), MediaType.get("application/json; charset=utf-8"));
        }
        FormBody.Builder fb = new FormBody.Builder();
        for (Map.Entry<String, Object> p : params.entrySet()) fb.add(p.getKey(), String.valueOf(p.getValue()));
        return fb.build();
    }

    @SuppressWarnings("unchecked")
    private static List<File> files(Object value) {
        if (value instanceof File) return Collections.singletonList((File) value);
        if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof File) {
            return (List<File>) value;
        }
        return null;
    }

    /** Wraps a body so that the listener hears the percent sent. */
    private RequestBody progress(RequestBody body, OnUpdateListener<?> listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long mDone;
                    private int mLast = -1;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        mDone += count;
                        int percent = total > 0 ? (int) (mDone * 100 / total) : 0;
                        if (percent != mLast) {
                            mLast = percent;
                            post(mOwner, () -> listener.onProgress(percent));
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    /** The listener's type argument: from the generic interfaces of its class and its superclasses. */
    static Type findType(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType
                        && OnHttpListener.class.isAssignableFrom((Class<?>) ((ParameterizedType) t).getRawType())) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }

    /** Runs on the main thread unless the lifecycle is destroyed by then. */
    static void post(LifecycleOwner owner, Runnable r) {
        // Only the callback is skipped once the owner is destroyed, and the OkHttp call is never
        // cancelled here, unlike EasyHttp, which cancels an owner's requests when it reaches the
        // destroyed state.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) r.run();
        });
    }
}
