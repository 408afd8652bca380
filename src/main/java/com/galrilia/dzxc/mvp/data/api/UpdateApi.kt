/*
 * Update-check request that sends pkg and version_code as a JSON body to the host in
 * Constants.COMMON_ADDRESS; UpdateBean lists the fields of the reply.
 */
package com.galrilia.dzxc.mvp.data.api

import com.galrilia.dzxc.Constants
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestServer
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

//版本更新
class UpdateApi(val pkg: String, val version_code: Int) : IRequestApi, IRequestType,
    IRequestServer {

    override fun getApi(): String {
        return "android/update"
    }

    override fun getType(): BodyType {
        return BodyType.JSON
    }

    /**
     * Overriding getHost through IRequestServer sends this request to a different base address
     * than requests that keep the default server.
     */
    override fun getHost(): String {
        return Constants.COMMON_ADDRESS
    }

    data class UpdateBean(
        var apk_url: String,
        var create_time: String,
        var description: String,
        var id: Int,
        var must_update: Boolean,
        var pkg_id: Int,
        var version_code: Int,
        var version_name: String
    )
}
