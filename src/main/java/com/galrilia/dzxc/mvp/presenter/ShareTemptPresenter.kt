/*
 * Routes share and authorization requests from a share screen to IThirdPartyRepository. The Douyin
 * calls and shareWeiXin first test whether a target package is installed. If it is not, they show
 * a tip from string resources and return without sharing. The friend, Pyq, more and XiaoChengXu
 * shares go straight to the repository with no check. shareWeiXin alone builds its own share
 * through ShareBuilder from a file path instead of using the repository.
 */
package com.galrilia.dzxc.mvp.presenter

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.constract.ShareTemptContract
import com.galrilia.dzxc.mvp.data.IThirdPartyRepository
import com.galrilia.dzxc.utils.ShareBuilder
import java.io.File

class ShareTemptPresenter(var repository: IThirdPartyRepository, var mView: ShareTemptContract.View?) : ShareTemptContract.Presenter {
    init {
        checkNotNull(mView)
    }

    override fun getDouYinAuthority(douYinOpenApi: DouYinOpenApi) {
        if (!AppUtils.isAppInstalled("com.ss.android.ugc.aweme")) {
            ToastUtils.showShort(mView?.mContext?.getString(R.string.dou_yin_install_tip))
            return
        }
        repository.openDouYinAuthor(douYinOpenApi)
    }

    override fun shareDouYinVideo(douYinOpenApi: DouYinOpenApi, videoObject: VideoObject) {
        if (!AppUtils.isAppInstalled("com.ss.android.ugc.aweme")) {
            ToastUtils.showShort(mView?.mContext?.getString(R.string.dou_yin_install_tip))
            return
        }
        // Each Douyin video share carries one fixed hashtag, added to a fresh list on every call.
        var hashtags: ArrayList<String> = ArrayList()
        hashtags.add("美影")
        repository.shareDouYinVideo(douYinOpenApi, videoObject, hashtags)
    }

    override fun shareWeiXinVideoToFriend(url: String, bitmap: Bitmap?, title: String, description: String, type: Int) {
        repository.shareWeiXinVideoToFriend(url, bitmap, title, description, type)
    }

    fun shareWeiXin(path: String) {
        if (!AppUtils.isAppInstalled("com.tencent.mm")) {
            ToastUtils.showShort(mView?.mContext?.getString(R.string.wei_xin_install_tip))
            return
        }
        var file = File(path)
        // The path is wrapped in a File and turned into a Uri by UriUtils for ShareBuilder.
        var uri: Uri = UriUtils.file2Uri(file)
        // Share type 2 and the single Uri are passed to ShareBuilder as they stand, and the
        // chooser title comes from the fenxiang_to string.
        var share = ShareBuilder()
                .setChooserTitle(mView?.mContext?.getString(R.string.fenxiang_to))
                .setShareType(2)
                .setShareFiles(listOf(uri))
                .build()
        // Needs a view whose context is an Activity, since the context is cast before sharing.
        share.shareWeiXin(mView?.mContext as Activity)
    }

    fun sharePyq(path: String,title:String,description:String){
        repository.shareFriendCircle(path,title,description)
    }
    fun shareMore(path:String){
        repository.shareMore(path)
    }
    fun shareXiaoChengXu(url: String, bitmap: Bitmap, title: String, description: String){
        repository.shareXiaoChengXu(url,bitmap,title,description)
    }

    override fun onDestroy() {
        mView = null
    }

    override fun start() {

    }

}
