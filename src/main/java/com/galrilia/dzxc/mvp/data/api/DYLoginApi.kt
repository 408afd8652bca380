/*
 * Login request that submits an open id and access token; getType makes these fields go as a form
 * body.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

/**
 * DES 抖音登录
 */
class DYLoginApi(
    val open_id: String ,
    val access_token: String
) : IRequestApi, IRequestType {

    override fun getApi(): String {
        return "user/dylogin"
    }

    override fun getType(): BodyType {
        return BodyType.FORM
    }
}
