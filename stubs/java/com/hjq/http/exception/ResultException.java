// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.exception;

/** The server answered, but with a failing status; data is the parsed answer. */
public class ResultException extends HttpException {
    private final Object mData;

    public ResultException(String message, Object data) {
        super(message);
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
