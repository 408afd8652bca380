/*
 * Fetches a page of music for a template preview and passes the MusicBean to setMusics. start
 * triggers the first fetch using the default arguments declared for getMusics.
 */
package com.galrilia.dzxc.mvp.presenter

import android.app.Activity
import android.net.Uri
import com.galrilia.dzxc.mvp.constract.PreviewTemptContract
import com.galrilia.dzxc.mvp.data.MusicRepository
import com.galrilia.dzxc.mvp.data.api.MusicApi
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.http.model.HttpData

class PreviewTemptPresenter(val mActivity: Activity, mView: PreviewTemptContract.View?) : PreviewTemptContract.Presenter {
    var mView: PreviewTemptContract.View? = mView
    private var mMusicUri: Uri? = null
    /**
     * Built once, on first access, from the view's context; if that context is null the repository
     * is null and getMusics does nothing.
     */
    val mMusicRepository by lazy { this.mView!!.mContext?.let { MusicRepository(it) } }

    init {
        checkNotNull(mView)
    }



    override fun getMusics(page: Int?, size: Int?, name: String?) {
        mMusicRepository?.getMusics(page, size, name, object :OnHttpListener<HttpData<MusicApi.MusicBean?>?>{
            override fun onSucceed(result: HttpData<MusicApi.MusicBean?>?) {
                result?.data?.let {
                    mView?.setMusics(it)
                }

            }

            override fun onFail(e: Exception?) {

            }

        })
    }

    override fun start() {
        getMusics()
    }

    /**
     * With the view cleared, a result arriving later skips setMusics.
     */
    override fun onDestroy() {
        mView = null
    }
}
