/*
 * Groups third-party login and sharing behind one interface. It covers WeiXin and DouYin login
 * with an openid and access_token, DouYin authorization and a token lookup by code, and Umeng
 * setup plus token login. It also has several share targets: a video to friends, the friend
 * circle, a path through shareMore, and a small program link.
 */
package com.galrilia.dzxc.mvp.data

import android.graphics.Bitmap

import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.hjq.http.listener.OnHttpListener
import com.umeng.umverify.listener.UMTokenResultListener

interface IThirdPartyRepository {
    fun loginWx()
    fun shareWeiXinVideoToFriend(url: String, bitmap: Bitmap?, title: String, description: String,type:Int)
    fun openDouYinAuthor(douYinOpenApi: DouYinOpenApi)
    fun <T> getDouYinToken(code: String, listener: OnHttpListener<T>)
    /**
     * This is the only share method that reports an outcome, as a Boolean; the others return
     * nothing.
     */
    fun shareDouYinVideo(douYinOpenApi: DouYinOpenApi, videoObject: VideoObject, hashtags: ArrayList<String>): Boolean
    fun shareMore(path: String)
    fun shareFriendCircle(path: String,title:String,description: String)
    fun shareXiaoChengXu(url: String,bitmap: Bitmap?,title:String,description: String)
    fun <T> wxLogin(openid: String, access_token: String, listener: OnHttpListener<T>)
    fun <T> dyLogin(openid: String, access_token: String, listener: OnHttpListener<T>)
    fun initUmengLogin()
    fun loginUmeng(listener: UMTokenResultListener)
    /**
     * umLogin is the only method here whose listener is nullable, so callers can skip handling the
     * response.
     */
    fun <T> umLogin(token: String, listener: OnHttpListener<T>?)
}
