// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.exception;

public class ServerException extends HttpException {
    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
