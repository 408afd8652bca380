// Stand-in/working replacement of EasyHttp (com.hjq.http), written for this app.
package com.hjq.http.config;

/** A request: its path under the host; its non-static fields are the parameters. */
public interface IRequestApi {
    String getApi();
}
