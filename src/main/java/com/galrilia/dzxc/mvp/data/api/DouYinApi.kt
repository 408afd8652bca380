/*
 * Exchanges an OAuth authorization code for an access token; the client key, client secret and
 * authorization_code grant type accompany the code, and the nested data classes model the reply's
 * token fields and message.
 */
package com.galrilia.dzxc.mvp.data.api

import com.galrilia.dzxc.Constants
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestServer

class DouYinApi(val code: String) : IRequestServer, IRequestApi {
    val client_key = "YOUR_CLIENT_KEY"
    val client_secret = "YOUR_CLIENT_SECRET"
    val grant_type = "authorization_code"

    override fun getApi(): String {
        return "oauth/access_token"
    }

    /**
     * This host overrides the default server: the Douyin token exchange, answered at the server
     * setting's address.
     */
    override fun getHost(): String {
        return Constants.APP_ADDRESS
    }

    /**
     * Outer wrapper of the reply: the token object sits under data beside a message.
     */
    data class DouYinData(var data: DouYinTokenBean ,var message:String)
    data class DouYinTokenBean(
        var access_token: String,
        var description: String,
        var error_code: String,
        var expires_in: String,
        var open_id: String,
        var refresh_expires_in: String,
        var refresh_token: String,
        var scope: String
    )

}
