/*
 * Describes a feedback request carrying package, contact and content fields, sent to the host in
 * Constants.COMMON_ADDRESS as a form-encoded body.
 */
package com.galrilia.dzxc.mvp.data.api

import com.galrilia.dzxc.Constants
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestServer
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

class SuggestApi(val pkg: String, val contact: String, val content: String) : IRequestApi, IRequestType, IRequestServer {

    override fun getHost(): String {
        return Constants.COMMON_ADDRESS
    }

    override fun getType(): BodyType? {
        return BodyType.FORM
    }

    override fun getApi(): String {
        return "feedback"
    }
}
