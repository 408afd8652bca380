/*
 * Request server settings for the release environment, which send requests to
 * Constants.APP_ADDRESS with JSON request bodies.
 */
package com.galrilia.dzxc.service

import com.galrilia.dzxc.Constants
import com.hjq.http.config.IRequestServer
import com.hjq.http.model.BodyType

/**
 *    desc   : 线上环境配置
 */
class ReleaseServer : IRequestServer {
    override fun getHost(): String {
        return Constants.APP_ADDRESS
    }

    override fun getType(): BodyType? {
        return BodyType.JSON
    }
}
