package com.galrilia.dzxc.view

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/**
 * The feed's video player: a JzvdStd that tells a listener when a video has played to its end.
 */
class JzvdStdTikTok : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    interface VideoStateListener {
        fun onCompletion()
    }

    private var videoStateListener: VideoStateListener? = null

    fun setVideoStateListener(listener: VideoStateListener?) {
        videoStateListener = listener
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        videoStateListener?.onCompletion()
    }
}
