// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/** The client, default server, handler and headers that every request uses; set up once by into(). */
public final class EasyConfig {
    private static volatile EasyConfig sConfig;

    private final OkHttpClient mClient;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private IRequestServer mServer;
    private IRequestHandler mHandler;

    private EasyConfig(OkHttpClient client) {
        mClient = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    public static EasyConfig getInstance() {
        return sConfig;
    }

    public EasyConfig setServer(IRequestServer server) {
        mServer = server;
        return this;
    }

    public EasyConfig setHandler(IRequestHandler handler) {
        mHandler = handler;
        return this;
    }

    /** Sets a header sent with every request, replacing one of the same name; an empty value sends none. */
    public EasyConfig addHeader(String name, String value) {
        synchronized (mHeaders) {
            mHeaders.put(name, value);
        }
        return this;
    }

    public void into() {
        sConfig = this;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public IRequestServer getServer() {
        return mServer;
    }

    public IRequestHandler getHandler() {
        return mHandler;
    }

    /** A copy of the headers, without empty values. */
    public Map<String, String> getHeaders() {
        Map<String, String> copy = new LinkedHashMap<>();
        synchronized (mHeaders) {
            for (Map.Entry<String, String> h : mHeaders.entrySet()) {
                if (h.getValue() != null && !h.getValue().isEmpty()) copy.put(h.getKey(), h.getValue());
            }
        }
        return copy;
    }
}
