// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.config;

import com.hjq.http.model.BodyType;

/** How a POST body is encoded. */
public interface IRequestType {
    BodyType getType();
}
