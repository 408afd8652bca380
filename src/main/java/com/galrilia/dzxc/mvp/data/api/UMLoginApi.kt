/*
 * Quick-login request carrying um_token, marked form-encoded through IRequestType so the token
 * goes out as a form field.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

class UMLoginApi(val um_token: String) : IRequestApi, IRequestType {

    override fun getApi(): String {
        return "user/quicklogin"
    }

    override fun getType(): BodyType {
        return BodyType.FORM
    }
}
