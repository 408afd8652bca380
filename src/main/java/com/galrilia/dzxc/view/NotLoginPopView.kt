/*
 * Centered confirm/cancel popup that closes itself before it reports the tapped button to the
 * supplied OnPopListener.
 */
package com.galrilia.dzxc.view

import android.content.Context
import android.widget.TextView

import com.galrilia.dzxc.R
import com.lxj.xpopup.core.CenterPopupView

class NotLoginPopView(context: Context, val listener: OnPopListener) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int { return R.layout.pop_not_login }

    override fun onCreate() {
        super.onCreate()
        // Each button dismisses the popup first and then calls exactly one listener method.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            listener.onConfirm()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener.onCancel()
        }
    }

    interface OnPopListener {
        fun onConfirm()
        fun onCancel()
    }

}
