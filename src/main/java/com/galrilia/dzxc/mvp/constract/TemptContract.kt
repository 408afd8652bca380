/*
 * The presenter asks for Tempt categories, by default size 8, page 1 and an empty name. Here size
 * comes before page. The view accepts a nullable TemptCategoryBean.
 */
package com.galrilia.dzxc.mvp.constract

import com.galrilia.dzxc.mvp.data.api.TemptCategoryApi
import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

interface TemptContract {
    interface View : BaseView{
        fun setTemptCategory(items: TemptCategoryApi.TemptCategoryBean?)
    }

    interface Presenter : BasePresenter{
        fun getTemptCategory(size: Int? = 8, page: Int? = 1, name:String? = "")
    }
}
