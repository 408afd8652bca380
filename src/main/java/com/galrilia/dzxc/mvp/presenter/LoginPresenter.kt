/*
 * Drives sign-in for a login screen through three routes: a Umeng verify token, Wx credentials and
 * Douyin authorization. Each route ends in a server login call on ThirdPartyRepository whose
 * LoginBean is handed to the view. The Douyin route is a chain: loginDouyin opens authorization,
 * getDouyinToken exchanges the code, and an open_id found in the reply feeds loginDy. Every server
 * callback sends a non-null LoginBean to loginSuccess and an exception message to onError. Null
 * data or a message-less exception gives no view call, and after onDestroy clears the view, late
 * callbacks do nothing.
 */
package com.galrilia.dzxc.mvp.presenter

import android.app.Activity
import com.blankj.utilcode.util.JsonUtils
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.galrilia.dzxc.bean.LoginBean
import com.galrilia.dzxc.mvp.constract.LoginContract
import com.galrilia.dzxc.mvp.data.ThirdPartyRepository
import com.galrilia.dzxc.mvp.data.api.DouYinApi
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.http.model.HttpData
import com.umeng.umverify.listener.UMTokenResultListener

class LoginPresenter(
    var mRepository: ThirdPartyRepository,
    var mView: LoginContract.View?
) :
    LoginContract.Presenter {
    /**
     * checkNotNull throws IllegalStateException for a null view, so a presenter never starts
     * without one; the later mView? calls guard only against onDestroy having cleared it.
     */
    init {
        checkNotNull(mView)
    }

    override fun initUmengLogin() {
        mRepository.initUmengLogin()
    }

    override fun loginUmeng() {
        mRepository.loginUmeng(object : UMTokenResultListener {
            override fun onTokenSuccess(result: String) {
                loginUm(result)
            }

            // The error string is read as JSON and its "msg" field is shown; if reading throws,
            // the raw error text goes to umError instead.
            override fun onTokenFailed(error: String) {
                var errorMsg = error
                try {
                    errorMsg = JsonUtils.getString(error, "msg")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mView?.umError(errorMsg)
            }
        })
    }

    /**
     * Exchanges the token from loginUmeng for a LoginBean via umLogin.
     */
    fun loginUm(token: String) {
        mRepository.umLogin(token, object : OnHttpListener<HttpData<LoginBean?>?> {
            override fun onSucceed(result: HttpData<LoginBean?>?) {
                result?.data?.let {
                    mView?.loginSuccess(it)
                }
            }

            override fun onFail(e: Exception) {
                e.message?.let {
                    mView?.apply {
                        onError(null, it)

                    }
                }
            }

        })
    }

    fun loginWx(openid: String,access_token:String) {
        mRepository.wxLogin(openid,access_token, object : OnHttpListener<HttpData<LoginBean?>?> {
            override fun onSucceed(result: HttpData<LoginBean?>?) {
                result?.data?.let {
                    mView?.loginSuccess(it)
                }
            }

            override fun onFail(e: Exception) {
                e.message?.let {
                    mView?.apply {
                        onError(null, it)

                    }
                }
            }

        })
    }
    fun loginDy(openid: String,access_token:String) {
        mRepository.dyLogin(openid,access_token, object : OnHttpListener<HttpData<LoginBean?>?> {
            override fun onSucceed(result: HttpData<LoginBean?>?) {
                result?.data?.let {
                    mView?.loginSuccess(it)
                }
            }

            override fun onFail(e: Exception) {
                e.message?.let {
                    mView?.apply {
                        onError(null, it)

                    }
                }
            }

        })
    }

    override fun loginDouyin() {
        // The view's context is cast to Activity, so this needs a view whose context is an
        // Activity.
        var mOpenApi = DouYinOpenApiFactory.create(mView?.mContext as Activity)
        mRepository.openDouYinAuthor(mOpenApi)
    }

    fun getDouyinToken(code: String) {
        mRepository.getDouYinToken(code, object : OnHttpListener<DouYinApi.DouYinData?> {
            override fun onSucceed(result: DouYinApi.DouYinData?) {
                result?.data?.apply {
                    // Only a reply carrying an open_id continues to loginDy; otherwise the chain
                    // stops with no view call.
                    if (this.open_id != null) {
                        loginDy(result.data.open_id,result.data.access_token)
                    }
                }

            }

            override fun onFail(e: Exception) {
                e.message?.let {
                    mView?.apply {
                        onError(null, it)

                    }
                }
            }

        })
    }

   /**
    * Takes no credentials and only hands off to the repository, while the two-argument overload
    * posts openid and access_token to wxLogin.
    */
   fun loginWx() {
       mRepository.loginWx()
    }

    override fun start() {
        initUmengLogin()

    }

    override fun onDestroy() {
        mView = null
    }
}
