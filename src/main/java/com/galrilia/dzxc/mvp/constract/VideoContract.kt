/*
 * The presenter pages through Tempts with a page and pageSize that have no defaults and passes
 * each TemptBean to setTemptList. It also sends likes keyed by an album_id string.
 */
package com.galrilia.dzxc.mvp.constract

import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

interface VideoContract {
    interface View : BaseView{
        fun setTemptList(item: TemptApi.TemptBean)
    }

    interface Presenter : BasePresenter{
        fun getTemptList(page: Int, pageSize: Int)
        fun likeVideo(album_id:String)
    }
}
