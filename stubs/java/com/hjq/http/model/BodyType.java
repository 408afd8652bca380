// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.model;

/** POST body encoding; a File field makes any body multipart. */
public enum BodyType {
    FORM, JSON
}
