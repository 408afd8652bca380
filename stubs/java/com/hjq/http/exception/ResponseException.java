// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.exception;

import okhttp3.Response;

/** A response with a non-2xx status. */
public class ResponseException extends HttpException {
    private final Response mResponse;

    public ResponseException(String message, Response response) {
        super(message);
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }
}
