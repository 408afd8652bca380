/*
 * Sharing contract driven only by the presenter: one call shares a VideoObject through a
 * DouYinOpenApi and another asks for authorization through it. A third sends a URL, an optional
 * Bitmap, a title and a description to WeiXin. The view declares no callbacks of its own.
 */
package com.galrilia.dzxc.mvp.constract

import android.graphics.Bitmap

import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

interface ShareTemptContract {
    interface View : BaseView{
    }

    interface Presenter : BasePresenter{
        fun shareDouYinVideo(douYinOpenApi: DouYinOpenApi, videoObject: VideoObject)
        fun getDouYinAuthority(douYinOpenApi: DouYinOpenApi)
        fun shareWeiXinVideoToFriend(url: String, bitmap: Bitmap?, title: String, description: String,type:Int)
    }
}
