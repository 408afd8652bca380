package com.galrilia.dzxc.other

/**
 *    desc   : app配置文件
 */
object AppConfig {

    /** 是否是debug模式 */
    val isDebug: Boolean
        get() = false

    /** 包名 */
    fun getPackageName(): String =
        "com.galrilia.dzxc"

    /** 版本码 */
    fun getVersionCode(): Int =
        1

    /** 版本名 */
    fun getVersionName(): String =
        "1.0.0"
}
