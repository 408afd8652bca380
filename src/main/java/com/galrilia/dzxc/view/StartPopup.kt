package com.galrilia.dzxc.view

import android.content.Context
import android.view.View
import com.galrilia.dzxc.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * First-run consent popup: agree, disagree, and the user agreement and privacy policy links,
 * each reported to [Callback.onClick]. Agree and disagree also close the popup.
 */
class StartPopup(context: Context, private val callback: Callback) : CenterPopupView(context) {

    interface Callback {
        fun onClick(view: View?)
    }

    override fun getImplLayoutId(): Int = R.layout.pop_start

    override fun onCreate() {
        super.onCreate()
        val ids = intArrayOf(R.id.tv_agreed, R.id.tv_not_agreed, R.id.tv_user_agreement, R.id.tv_privacy_policy)
        ids.forEach { id ->
            findViewById<View>(id)!!.setOnClickListener {
                if (id == R.id.tv_agreed || id == R.id.tv_not_agreed) dismiss()
                callback.onClick(it)
            }
        }
    }
}
