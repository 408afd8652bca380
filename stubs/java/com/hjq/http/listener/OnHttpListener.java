// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.listener;

import okhttp3.Call;

/** Request callbacks, all on the main thread; T is the type the handler parses into. */
public interface OnHttpListener<T> {
    default void onStart(Call call) {
    }

    void onSucceed(T result);

    void onFail(Exception e);

    default void onEnd(Call call) {
    }
}
