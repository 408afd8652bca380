/*
 * Token check request that carries no fields, only its relative endpoint path.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi

//token验证
class TokenVerifyApi : IRequestApi {

    override fun getApi(): String {
        return "user/verify"
    }
}
