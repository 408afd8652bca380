// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.exception;

/** Base of the request failures handed to listeners. */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
