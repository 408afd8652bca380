package com.galrilia.dzxc.bean

/**
 * The signed-in user as the login requests answer it (Gson bean).
 */
data class LoginBean(
    var id: Int = 0,
    var token: String = "",
    var nickname: String? = null,
    var avatar: String? = null
)
