package com.cyvetra.baselibrary.base.extension

/**
 * 记录最近一次点击的View及点击时间
 */
internal object ViewClickDelay{
    var lastClickTime = 0L
    /**
     * Shared by every clickDelay view, so all of them use one timer.
     */
    var hash = 0
}
