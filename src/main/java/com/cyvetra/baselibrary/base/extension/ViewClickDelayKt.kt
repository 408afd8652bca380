@file:JvmName("ViewClickDelayKt")

package com.cyvetra.baselibrary.base.extension

import android.view.View

/**
 * 自定义延时(支持任何View)
 */
fun <T : View> T.clickDelay(delay: Long = 600L, clickAction: T.() -> Unit) {
    setOnClickListener {
        // Only repeat clicks on the same view are throttled. Clicking a different view runs at
        // once and restarts the timer.
        when (hashCode()) {
            ViewClickDelay.hash -> {
                val currentTimeMillis = System.currentTimeMillis()
                // The check is strictly greater, so with a delay of 600, a click at exactly 600 ms
                // is dropped.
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
