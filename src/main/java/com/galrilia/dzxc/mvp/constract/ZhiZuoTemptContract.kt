package com.galrilia.dzxc.mvp.constract

import android.content.Context

import com.galrilia.dzxc.mvp.data.api.UploadFileApi
import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

import java.io.File

interface ZhiZuoTemptContract {
    /**
     * Upload callbacks plus encoding callbacks: encodeStart, setProcess with a Float, and
     * encodeSuccess with an output path or encodeFail with an error.
     */
    interface View : BaseView{
        fun uploadSuccess(item: UploadFileApi.UploadFileBean)
        fun uploadFail(err:String)
        fun setProcess(process: Float)
        fun encodeStart()
        fun encodeSuccess(outPath: String)
        fun encodeFail(err: String)
    }

    interface Presenter : BasePresenter{
        /**
         * Only content is optional; cover and album must be non-null files.
         */
        fun uploadFile(song_id:Int,template_id: Int, content:String? = null,cover:File,album: File)
        fun encodeVideo(context: Context)
        fun initEncode()
    }
}
