// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.listener;

import java.io.File;

/** Download callbacks, all on the main thread. */
public interface OnDownloadListener {
    default void onStart(File file) {
    }

    default void onProgress(File file, int progress) {
    }

    void onComplete(File file);

    void onError(File file, Exception e);

    default void onEnd(File file) {
    }
}
