// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.listener;

/** An upload listener: adds the percent of the body sent. */
public interface OnUpdateListener<T> extends OnHttpListener<T> {
    void onProgress(int progress);
}
