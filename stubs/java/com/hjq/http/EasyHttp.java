// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.model.HttpMethod;
import com.hjq.http.request.DownloadRequest;
import com.hjq.http.request.HttpRequest;

/** Entry: request builders tied to a lifecycle (callbacks stop once it is destroyed). */
public final class EasyHttp {
    private EasyHttp() {
    }

    public static HttpRequest get(LifecycleOwner owner) {
        return new HttpRequest(owner, HttpMethod.GET);
    }

    public static HttpRequest post(LifecycleOwner owner) {
        return new HttpRequest(owner, HttpMethod.POST);
    }

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }
}
