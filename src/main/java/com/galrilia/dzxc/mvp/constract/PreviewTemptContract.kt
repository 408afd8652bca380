/*
 * The presenter loads music by page, size and name, by default page 1, 8 items and an empty name,
 * and the view gets a MusicBean.
 */
package com.galrilia.dzxc.mvp.constract

import com.galrilia.dzxc.mvp.data.api.MusicApi
import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

interface PreviewTemptContract {
    interface View : BaseView{
        fun setMusics(datas: MusicApi.MusicBean)
    }

    interface Presenter : BasePresenter{
        fun getMusics(page: Int? = 1, size: Int? = 8, name:String? = "")
    }
}
