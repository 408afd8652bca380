// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.model;

public enum HttpMethod {
    GET, POST
}
