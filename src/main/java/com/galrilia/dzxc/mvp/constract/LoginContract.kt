/*
 * Pairs a login view, which gets a LoginBean on success or a message string through umError, with
 * a presenter that offers three separate login entry points.
 */
package com.galrilia.dzxc.mvp.constract

import com.galrilia.dzxc.bean.LoginBean
import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

interface LoginContract {
    interface View : BaseView{
        fun loginSuccess(loginBean: LoginBean)
        fun umError(msg:String)
    }

    interface Presenter : BasePresenter{
        fun initUmengLogin()
        fun loginUmeng()
        fun loginDouyin()
    }
}
