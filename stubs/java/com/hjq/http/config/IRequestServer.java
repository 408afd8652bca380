// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.config;

import com.hjq.http.model.BodyType;

/** A host (ending in "/") and its default body type; an api implementing it picks its own host. */
public interface IRequestServer extends IRequestType {
    String getHost();

    @Override
    default BodyType getType() {
        return BodyType.FORM;
    }
}
