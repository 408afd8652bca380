/*
 * Handles third-party login and sharing: Umeng one-tap phone login, WeChat and Douyin
 * authorization, WeChat and Douyin video shares, a WeChat mini program card and a system share
 * sheet. The Umeng flow is stateful. initUmengLogin creates the helper and starts an environment
 * check, whose listener may pre-warm the login page or clear sdkAvailable, and loginUmeng relies
 * on both afterwards. Exchanges with the app server go through EasyHttp, so mContext must be a
 * LifecycleOwner, while each WeChat request creates its own WeChat API instance.
 */
package com.galrilia.dzxc.mvp.data

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri

import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.api.DYLoginApi
import com.galrilia.dzxc.mvp.data.api.DouYinApi
import com.galrilia.dzxc.mvp.data.api.UMLoginApi
import com.galrilia.dzxc.mvp.data.api.WXLoginApi
import com.galrilia.dzxc.utils.ImaZipUtil
import com.galrilia.dzxc.utils.ShareBuilder
import com.galrilia.dzxc.weixin.Util
import com.galrilia.dzxc.wxapi.WXEntryActivity
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMPreLoginResultListener
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.umeng.umverify.view.UMAuthUIConfig

import java.io.File

/**
 * 第三方登录与分享
 */
class ThirdPartyRepository constructor(val mContext: Context) : IThirdPartyRepository {

    /**
     * This stays null until initUmengLogin runs. The later uses check for null, so a loginUmeng
     * call made before init does nothing and never calls its listener.
     */
    private var mPhoneNumberAuthHelper: UMVerifyHelper? = null
    /**
     * This starts true and is cleared only by the environment check's failure callback. Once it is
     * false it stays false for this instance, and loginUmeng then shows a toast instead of
     * requesting a token.
     */
    private var sdkAvailable = true
    /**
     * This listener is handed over when the helper is created. On success it parses the JSON and
     * pre-warms the login page with a 5000 ms timeout only when the code is 600024; parse errors
     * are printed and ignored.
     */
    private var mCheckListener: UMTokenResultListener = object : UMTokenResultListener {
        override fun onTokenSuccess(s: String) {
            try {
                LogUtils.i("checkEnvAvailable：$s")
                val tokenRet = UMTokenRet.fromJson(s)
                if ("600024" == tokenRet.code) {
                    accelerateLoginPage(5000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onTokenFailed(s: String) {
            sdkAvailable = false
            LogUtils.e("checkEnvAvailable：$s")
        }
    }

    /**
     * This must run before loginUmeng. It creates the helper with mCheckListener, starts the
     * environment check for service type 2, and gives the auth page a transparent navigation bar
     * and a black status bar.
     */
    override fun initUmengLogin() {
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(mContext, mCheckListener)
        mPhoneNumberAuthHelper!!.setAuthSDKInfo("YOUR_UMVERIFY_SDK_SECRET")
        // 2: 一键登录服务
        mPhoneNumberAuthHelper!!.checkEnvAvailable(2)
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper!!.setAuthUIConfig(UMAuthUIConfig.Builder()
                    .setNavColor(Color.TRANSPARENT)
                    .setStatusBarColor(Color.BLACK)
                    .create())
        }
    }

    /**
     * The choice follows the last environment check. While sdkAvailable is true it requests a
     * token with a 5000 ms timeout; otherwise only the toast is shown and listener is never
     * called.
     */
    override fun loginUmeng(listener: UMTokenResultListener) {
        if (sdkAvailable) {
            getLoginToken(5000, listener)
        } else {
            ToastUtils.showShort("登录失败，请切换其它方式登录！")
        }
    }

    /**
     * Posts the Umeng token to the app server; listener may be null.
     */
    override fun <T> umLogin(token: String, listener: OnHttpListener<T>?) {
        with(EasyHttp.post(mContext as LifecycleOwner)){
            api(UMLoginApi(token))
        }.request(listener)
    }

    override fun <T> wxLogin(openid: String, access_token: String, listener: OnHttpListener<T>) {
        with(EasyHttp.post(mContext as LifecycleOwner)){
            api(WXLoginApi(openid, access_token))
        }.request(listener)
    }

    override fun <T> dyLogin(openid: String, access_token: String, listener: OnHttpListener<T>) {
        with(EasyHttp.post(mContext as LifecycleOwner)){
            api(DYLoginApi(openid, access_token))
        }.request(listener)
    }

    /**
     * Shares a mini program card to a chat. url, title and description go into the page path query
     * URL-encoded.
     */
    override fun shareXiaoChengXu(url: String, bitmap: Bitmap?, title: String, description: String) {

        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 可选范围是0-2, 0-正式版,1-测试版,2-体验版
        miniProgramObj.userName = "YOUR_MINIPROGRAM_ORIGINAL_ID"              // 小程序原始id
        // Uri.encode escapes reserved characters, so a title "a&b=c" goes in as "a%26b%3Dc" and
        // cannot add query parameters of its own.
        miniProgramObj.path = "/pages/home/index?src=${Uri.encode(url)}&title=${Uri.encode(title)}&description=${Uri.encode(description)}"            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.description = description
        msg.thumbData = ImaZipUtil.bmpToByteArray(bitmap, false)    // 小程序消息 封面图片

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("miniProgram")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession  // 目前只支持会话
        WXAPIFactory.createWXAPI(mContext, WXEntryActivity.APP_ID, false).sendReq(req)
    }

    /**
     * Shares the video to the friends timeline (WXSceneTimeline). path is both the video URL and the
     * thumbnail source.
     */
    override fun shareFriendCircle(path: String, title: String, description: String) {
        val video = WXVideoObject()
        video.videoUrl = path
        val msg = WXMediaMessage()
        msg.setThumbImage(Util.extractThumbNail(path, 150, 150, true))

        msg.title = title
        msg.description = description
        msg.mediaObject = video

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("appdata")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        WXAPIFactory.createWXAPI(mContext, WXEntryActivity.APP_ID, false).sendReq(req)
    }

    /**
     * Builds a per-request transaction id. With type "video" and a clock of 123456 ms the result
     * is "video123456", and a null type gives just the digits. Two requests of the same type in
     * the same millisecond get equal ids.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


    /**
     * Pre-warms the Umeng login page with a timeout in ms. It does nothing before initUmengLogin,
     * and both outcomes are only logged.
     */
    fun accelerateLoginPage(timeout: Int) {
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper!!.accelerateLoginPage(timeout, object : UMPreLoginResultListener {
                override fun onTokenSuccess(s: String) {
                    LogUtils.i("预取号成功: $s")
                }

                override fun onTokenFailed(s: String, s1: String) {
                    LogUtils.i("预取号失败：, $s1")
                }
            })
        }
    }


    /**
     * Wraps the caller's listener, registers the wrapper as the helper's auth listener, and then
     * requests the token. Without a helper neither step runs.
     */
    fun getLoginToken(timeout: Int, listener: UMTokenResultListener) {
        val mUMTokenResultListener = object : UMTokenResultListener {
            // Only code 600000 forwards the token to listener and then closes the login page;
            // 600001 is only logged. A JSON parse error reaches listener.onTokenFailed with the
            // exception message.
            override fun onTokenSuccess(ret: String) {
                try {
                    val tokenRet = UMTokenRet.fromJson(ret)
                    if ("600001" == tokenRet.code) {
                        LogUtils.i("唤起授权页成功：$ret")
                    }
                    if ("600000" == tokenRet.code) {
                        LogUtils.i("获取token成功：$ret")
                        listener.onTokenSuccess(tokenRet.token)
                        if (mPhoneNumberAuthHelper != null) {
                            mPhoneNumberAuthHelper!!.quitLoginPage()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onTokenFailed(e.message)
                }
            }

            // Every failure reaches the caller first as the raw JSON string. The login page is
            // closed afterwards, whether or not that JSON parses.
            override fun onTokenFailed(ret: String) {
                LogUtils.e("获取token失败：$ret")
                listener.onTokenFailed(ret)
                try {
                    val tokenRet = UMTokenRet.fromJson(ret)
                    if ("700000" == tokenRet.code) {
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (mPhoneNumberAuthHelper != null) {
                    mPhoneNumberAuthHelper!!.quitLoginPage()
                }
            }
        }
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper!!.setAuthListener(mUMTokenResultListener)
        }
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper!!.getLoginToken(mContext, timeout)
        }
    }


    /**
     * Requests Douyin authorization for the user_info scope with the fixed state "ww"; no result
     * comes back from this method.
     */
    override fun openDouYinAuthor(douYinOpenApi: DouYinOpenApi) {
        val authRequest = Authorization.Request()
        authRequest.scope = "user_info"
        authRequest.state = "ww"
        douYinOpenApi.authorize(authRequest)
    }

    /**
     * Returns exactly what douYinOpenApi.share reports. The request carries the fixed state "ss"
     * and the caller's hashtag list.
     */
    override fun shareDouYinVideo(douYinOpenApi: DouYinOpenApi, videoObject: VideoObject,hashtags:ArrayList<String>): Boolean {
        var shared = false
        douYinOpenApi.let {
            val request = Share.Request()
            val mediaContent = MediaContent()
            mediaContent.mMediaObject = videoObject

            request.run {
                mMediaContent = mediaContent
                mState = "ss"
                mHashTagList = hashtags
            }

            shared = douYinOpenApi.share(request)
        }
        return shared
    }


    override fun shareWeiXinVideoToFriend(url: String, bitmap:Bitmap?,title: String, description: String, type: Int) {
        // A type of 0 sends to a single chat; any other value, for example 1 or -1, posts to the
        // timeline.
        val mTargetScene = if (type == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        val video = WXVideoObject()
        video.videoUrl = url

        val msg = WXMediaMessage(video)

        msg.title = title
        msg.description = description
        msg.thumbData = ImaZipUtil.bmpToByteArray(bitmap, false)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("video")
        req.message = msg
        req.scene = mTargetScene

        WXAPIFactory.createWXAPI(mContext, WXEntryActivity.APP_ID, false).sendReq(req)
    }

    /**
     * Exchanges the authorization code with the app server via GET.
     */
    override fun <T> getDouYinToken(code: String, listener: OnHttpListener<T>) {
        with(EasyHttp.get(mContext as LifecycleOwner)){
            api(DouYinApi(code))
        }.request(listener)
    }

    /**
     * Opens a chooser to share the file at path; mContext must be an Activity or the cast throws
     * ClassCastException.
     */
    override fun shareMore( path: String) {
        val uri = UriUtils.file2Uri(File(path))

        val share = with(ShareBuilder()) {
            setChooserTitle(mContext.getString(R.string.fenxiang_to))
            setShareType(2)
            setShareFiles(listOf(uri))
            build()
        }
        share.share(mContext as Activity)
    }

    /**
     * Asks WeChat for four scopes in one authorization request, with the state "wx_user" attached.
     */
    override fun loginWx() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact"
        req.state = "wx_user"
        WXAPIFactory.createWXAPI(mContext, WXEntryActivity.APP_ID, false).sendReq(req)
    }
}
