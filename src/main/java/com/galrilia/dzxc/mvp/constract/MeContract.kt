/*
 * The presenter fetches one page of albums, by default page 1 with size 100, and the view gets the
 * whole page as one AlBumBean.
 */
package com.galrilia.dzxc.mvp.constract

import com.galrilia.dzxc.mvp.data.api.AlBumApi
import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

interface MeContract {
    interface View : BaseView{
        fun setMyAlbums(items: AlBumApi.AlBumBean)
    }

    interface Presenter : BasePresenter{
        fun getMyAlbums(page: Int? = 1, size: Int? = 100)
    }
}
