/*
 * Keeps login state in SharedPreferences and in the HTTP client's default headers. loginSuccess
 * writes the token and the serialized LoginBean, getInfo reads the bean back, and exitLogin blanks
 * both.
 */
package com.galrilia.dzxc.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.bean.LoginBean
import com.hjq.http.EasyConfig

object InfoUtils {
    fun loginSuccess(loginBean: LoginBean) {
        Constants.verify = true
        SPUtils.getInstance().put(Constants.TOKEN, loginBean.token)
        // Every later request made through EasyConfig carries this token header.
        EasyConfig.getInstance().addHeader("token", loginBean.token)
        SPUtils.getInstance().put(Constants.INFO, GsonUtils.toJson(loginBean))
    }

    fun getInfo(): LoginBean? {
        val string: String = SPUtils.getInstance().getString(Constants.INFO)
        // An empty value, which exitLogin leaves behind, yields null.
        if (!string.isNullOrEmpty()) {
            return GsonUtils.fromJson<LoginBean>(string, LoginBean::class.java)
        }
        return null
    }

    fun exitLogin() {
        Constants.verify = false
        SPUtils.getInstance().put(Constants.TOKEN, "")
        EasyConfig.getInstance().addHeader("token", "")
        SPUtils.getInstance().put(Constants.INFO, "")
    }
}
