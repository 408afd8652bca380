/*
 * Empty view and presenter contracts pairing MainActivity with MainActivityPresenter.
 */
package com.galrilia.dzxc.main

import com.cyvetra.baselibrary.base.BasePresenter
import com.cyvetra.baselibrary.base.BaseView

interface MainActivityContract {
    interface View: BaseView {
    }
    interface Presenter: BasePresenter {

    }

}
