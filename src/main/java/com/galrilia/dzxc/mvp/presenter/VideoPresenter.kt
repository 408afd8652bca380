/*
 * Presenter for the video screen that sends like requests through the video repository and pages
 * the template list through a separately created template repository. Results go to the view while
 * it is attached, and after onDestroy clears the view, later callbacks are skipped.
 */
package com.galrilia.dzxc.mvp.presenter

import com.galrilia.dzxc.mvp.constract.VideoContract
import com.galrilia.dzxc.mvp.data.IVideoRepository
import com.galrilia.dzxc.mvp.data.TemptRepository
import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.http.model.HttpData

class VideoPresenter(var mRepository: IVideoRepository, mView: VideoContract.View?):VideoContract.Presenter {

    var mView: VideoContract.View? = null

    /**
     * The repository is created on first use from the view's context. The first getTemptList call
     * must therefore come while the view and its mContext are non-null, or the !! throws
     * NullPointerException.
     */
    val mTemptListRepository: TemptRepository by lazy { TemptRepository(mView!!.mContext!!) }

    override fun start() {
    }

    init {
        this.mView=mView
        checkNotNull(this.mView)
    }

    override fun likeVideo(album_id: String) {
        mRepository.likeVideo(album_id,object :OnHttpListener<HttpData<Any>>{
            override fun onSucceed(result: HttpData<Any>?) {

            }

            override fun onFail(e: Exception?) {

            }
        })
    }

    override fun getTemptList(page: Int, pageSize: Int) {
        mTemptListRepository.getTemptsToId(null,page,pageSize,null,object :OnHttpListener<HttpData<TemptApi.TemptBean>>{
            override fun onSucceed(result: HttpData<TemptApi.TemptBean>?) {
                result?.let {
                    it.data?.let { t ->  mView?.setTemptList(t) }
                }
            }

            override fun onFail(e: Exception) {
                e.message?.let { mView?.onError(null, it) }
            }
        })
    }

    override fun onDestroy() {
        mView=null
    }
}
