/*
 * Generic response envelope carrying a status code, a message and a typed payload.
 */
package com.cyvetra.baselibrary.base.http.model

data class HttpData<T>(
    var status: Int = 0,
    var msg: String? = "",
    var data: T
)
