// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.config;

import androidx.lifecycle.LifecycleOwner;

import java.lang.reflect.Type;

import okhttp3.Response;

/** Turns a response into the listener's type, and a failure into the exception the listener gets. */
public interface IRequestHandler {
    Object requestSucceed(LifecycleOwner lifecycle, Response response, Type type) throws Exception;

    Exception requestFail(LifecycleOwner lifecycle, Exception e);
}
