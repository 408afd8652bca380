// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http;

import android.util.Log;

public final class EasyLog {
    private EasyLog() {
    }

    /** Logs a response text. */
    public static void json(String text) {
        Log.d("EasyHttp", String.valueOf(text));
    }
}
