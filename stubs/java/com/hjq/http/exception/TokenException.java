// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.exception;

/** The server says the login token is not valid. */
public class TokenException extends HttpException {
    public TokenException(String message) {
        super(message);
    }
}
