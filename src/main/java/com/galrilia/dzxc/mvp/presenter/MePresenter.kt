/*
 * Requests a page of "my albums" through IAlBumRepository and passes the AlBumBean to setMyAlbums.
 * A failure with a message goes to onError, and onDestroy clears the view so later callbacks do
 * nothing.
 */
package com.galrilia.dzxc.mvp.presenter

import com.galrilia.dzxc.mvp.constract.MeContract
import com.galrilia.dzxc.mvp.data.IAlBumRepository
import com.galrilia.dzxc.mvp.data.api.AlBumApi
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.http.model.HttpData

class MePresenter(
    var mRepository: IAlBumRepository,
    var mView: MeContract.View?
) :
    MeContract.Presenter {

    init {
        checkNotNull(mView)
    }

    /**
     * page and size are passed to the repository unchanged, nulls included.
     */
    override fun getMyAlbums(page: Int?, size: Int?) {
        mRepository.getMyAlbums(page, size, object : OnHttpListener<HttpData<AlBumApi.AlBumBean>> {
            override fun onSucceed(result: HttpData<AlBumApi.AlBumBean>) {

                mView?.setMyAlbums(result.data!!)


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


    override fun onDestroy() {
        mView = null
    }

    override fun start() {

    }
}
