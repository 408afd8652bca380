// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.exception;

public class CancelException extends HttpException {
    public CancelException(String message, Throwable cause) {
        super(message, cause);
    }
}
