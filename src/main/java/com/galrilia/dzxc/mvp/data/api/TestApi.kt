/*
 * Request object whose only content is the relative path it returns.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi

class TestApi : IRequestApi {
    override fun getApi(): String {
        return "wxarticle/chapters/json"
    }
}
