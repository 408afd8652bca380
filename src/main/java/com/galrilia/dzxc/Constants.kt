package com.galrilia.dzxc

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * App-wide settings: server address, page addresses, SharedPreferences keys and file folders.
 */
object Constants {
    /** Whether the saved token is valid (set by MainActivity.checkLogin and InfoUtils). */
    @JvmField
    var verify: Boolean = false

    /** The app's server, from the setting string `server_address`. */
    val APP_ADDRESS: String get() = StringUtils.getString(R.string.server_address)

    /** The common (feedback, update) server: the same setting. */
    val COMMON_ADDRESS: String get() = APP_ADDRESS

    const val USER_AGREEMENT = "file:///android_asset/html/agreement.html"
    const val PRIVACY_POLICY = "file:///android_asset/html/privacy.html"
    const val ABOUT_WE = "file:///android_asset/html/about.html"

    const val IS_FIRST = "is_first"
    const val WX_OPEN_ID = "wx_open_id"
    const val TOKEN = "token"
    const val INFO = "info"

    /** Folders under the app's external files dir, each with a trailing slash. */
    val APK_PATH: String get() = dir("apk")
    val MP4_PATH: String get() = dir("mp4")
    val PAG_PATH: String get() = dir("pag")
    val MP3_PATH: String get() = dir("mp3")
    val COVER_PATH: String get() = dir("cover")

    private fun dir(name: String): String {
        val app = Utils.getApp()
        val f = File(app.getExternalFilesDir(null) ?: app.filesDir, name)
        f.mkdirs()
        return f.path + "/"
    }
}
