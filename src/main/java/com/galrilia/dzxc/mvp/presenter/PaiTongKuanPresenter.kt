/*
 * On start, issues one GET for TestApi tied to the view's context and shows a failure's message as
 * a short toast; a successful reply triggers nothing.
 */
package com.galrilia.dzxc.mvp.presenter

import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.mvp.constract.PaiTongKuanContract
import com.galrilia.dzxc.mvp.data.api.TestApi
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener

class PaiTongKuanPresenter(var mView: PaiTongKuanContract.View?) :
    PaiTongKuanContract.Presenter {
    init {
        checkNotNull(mView)
    }

    override fun start() {
        // The cast requires a view whose context implements LifecycleOwner.
        EasyHttp.get(mView?.mContext as LifecycleOwner)
            .api(TestApi())
            .request(object : OnHttpListener<Any?> {
                override fun onSucceed(result: Any?) {

                }

                override fun onFail(e: Exception?) {
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    override fun onDestroy() {
        mView = null
    }
}
