/*
 * Throttles clicks on any View through one shared record of the last clicked view's hash and time,
 * so repeat clicks on that same view fire only once the delay has passed.
 */
package com.cyvetra.baselibrary.base.extension

import android.view.View

/**
 * 记录最近一次点击的View及点击时间
 */
internal object ViewClickDelay{
    var lastClickTime = 0L
    var hash = 0
}

/**
 * 自定义延时(支持任何View)
 */
fun <T : View> T.clickDelay(delay: Long = 600L, clickAction: T.() -> Unit) {
    setOnClickListener {
        // A view other than the tracked one always fires at once and becomes the tracked view.
        when (hashCode()) {
            ViewClickDelay.hash -> {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ViewClickDelay.lastClickTime > delay) {
                    ViewClickDelay.lastClickTime = currentTimeMillis
                    this.clickAction()
                }
            }
            else -> {
                ViewClickDelay.hash = hashCode()
                ViewClickDelay.lastClickTime = System.currentTimeMillis()
                clickAction()
            }
        }
    }
}
