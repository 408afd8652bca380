package com.galrilia.dzxc.service

import com.hjq.http.config.IRequestServer
import com.hjq.http.model.BodyType

/**
 *    desc   : 测试环境配置
 */
class TestServer : IRequestServer {
    override fun getType(): BodyType? {
        return BodyType.JSON
    }

    /**
     * Test environment host; request bodies are JSON as in release.
     */
    override fun getHost(): String? {
        return "http://server.example/"
    }
}
