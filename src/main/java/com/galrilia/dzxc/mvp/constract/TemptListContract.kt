/*
 * Fetches the Tempts of one category_id, which has no default. The defaults are page 1, size 8 and
 * an empty name, and results go to setTemptsToId.
 */
package com.galrilia.dzxc.mvp.constract

import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

interface TemptListContract {
    interface View : BaseView{
        fun setTemptsToId(item: TemptApi.TemptBean)
    }

    interface Presenter : BasePresenter{
        fun getTemptsToId(category_id: Int, page: Int? = 1, size: Int? = 8, name:String? = "")
    }
}
