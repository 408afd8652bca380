/*
 * Presenter that fetches the template list of one category through the repository and passes the
 * parsed data to the view. The view reference is set in init and cleared by onDestroy, so
 * callbacks that arrive after that are dropped by the mView?. calls instead of reaching a detached
 * view.
 */
package com.galrilia.dzxc.mvp.presenter

import com.galrilia.dzxc.mvp.constract.TemptListContract
import com.galrilia.dzxc.mvp.data.ITemptRepository
import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.http.model.HttpData

class TemptListPresenter(var repository: ITemptRepository,mView: TemptListContract.View?):TemptListContract.Presenter {

    var mView: TemptListContract.View? = null

    override fun start() {
    }

    init {
        this.mView=mView
        // Checks the constructor parameter rather than the property, so a null view makes
        // construction throw IllegalStateException.
        checkNotNull(mView)
    }

    /**
     * 根据二级列表id获取模板列表
     *
     * @param category_id 二级分类列表
     * @param page        查询目标页
     * @param size        一次返回数据的数量
     * @param name        输入的页面名称
     */
    override fun getTemptsToId(
        category_id: Int,
        page: Int?,
        size: Int?,
        name: String?
    ) {
        repository?.getTemptsToId(category_id,page,size,name,object :OnHttpListener<HttpData<TemptApi.TemptBean>>{
            override fun onSucceed(result: HttpData<TemptApi.TemptBean>?) {
                result?.let {
                    it.data?.let { mView?.setTemptsToId(it) }
                }
            }

            override fun onFail(e: Exception) {
                // A failure whose exception has no message is not reported to the view.
                e.message?.let { mView?.onError(null, it) }
            }
        })
    }

    override fun onDestroy() {
        mView=null
    }
}
