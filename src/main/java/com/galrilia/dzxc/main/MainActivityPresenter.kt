/*
 * Presenter that holds the main view until onDestroy clears it, and construction fails fast when
 * given a null view.
 */
package com.galrilia.dzxc.main

import android.content.Context

class MainActivityPresenter(val mContext: Context, var mView: MainActivityContract.View?) : MainActivityContract.Presenter {
    override fun onDestroy() {
        mView = null
    }

    override fun start() {
    }

    init {
        checkNotNull(mView)
    }

}
