/*
 * Login request passing openid and access_token as form fields, since getType returns
 * BodyType.FORM.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

class WXLoginApi(val openid: String, val access_token: String) : IRequestApi, IRequestType {

    override fun getApi(): String {
        return "user/wxlogin"
    }

    override fun getType(): BodyType {
        return BodyType.FORM
    }
}
