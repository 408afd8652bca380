package com.galrilia.dzxc.other

/**
 *    desc   : app配置文件
 */
object AppConfig {

    /** 是否是debug模式 */
    val isDebug: Boolean
        get() = false

    /** 包名 */
    val packageName: String
        get() = "com.galrilia.dzxc"

    /** 版本码 */
    val versionCode: Int
        get() = 1

    /** 版本名 */
    val versionName: String
        get() = "1.0.0"
}
