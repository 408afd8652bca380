/*
 * Presenter that loads the template home categories from the repository and passes the response
 * data to the view. The view is attached in init and set to null in onDestroy, after which success
 * callbacks reach nothing, and failures are ignored.
 */
package com.galrilia.dzxc.mvp.presenter

import com.galrilia.dzxc.mvp.constract.TemptContract
import com.galrilia.dzxc.mvp.data.ITemptRepository
import com.galrilia.dzxc.mvp.data.api.TemptCategoryApi
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.http.model.HttpData

class TemptPresenter(var repository: ITemptRepository, mView: TemptContract.View?):TemptContract.Presenter {

    var mView: TemptContract.View? = null

    override fun start() {
    }

    init {
        this.mView=mView
        checkNotNull(mView)
    }

    /**
     * app 获取模板首页信息
     */
    override fun getTemptCategory(
        size: Int?,
        page: Int?,
        name: String?
    ) {
        repository.getTemptCategory(null,null,null,object :OnHttpListener<HttpData<TemptCategoryApi.TemptCategoryBean>>{
            override fun onSucceed(result: HttpData<TemptCategoryApi.TemptCategoryBean>?) {
                // Nothing reaches the view when the response or its data field is null.
                result?.let { it.data?.let {  mView?.setTemptCategory(it)}}
            }

            override fun onFail(e: Exception?) {

            }
        })
    }

    override fun onDestroy() {
        mView=null
    }
}
