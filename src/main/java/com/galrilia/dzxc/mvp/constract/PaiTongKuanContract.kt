/*
 * Declares empty view and presenter interfaces that add nothing beyond BaseView and BasePresenter.
 */
package com.galrilia.dzxc.mvp.constract

import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

interface PaiTongKuanContract {
    interface View : BaseView{
    }

    interface Presenter : BasePresenter{
    }
}
