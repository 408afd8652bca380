/*
 * Template-use request whose only value is the template id.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi

//使用模板
class UseTemptApi(val id: Int) : IRequestApi {
    override fun getApi(): String {
        return "common/template/use"
    }
}
