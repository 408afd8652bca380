package com.galrilia.dzxc.utils

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.galrilia.dzxc.other.OnViewPagerListener

/**
 * A LinearLayoutManager that moves one full page at a time (PagerSnapHelper) and reports the
 * pages to an [OnViewPagerListener].
 */
class ViewPagerLayoutManager(context: Context?, orientation: Int) :
    LinearLayoutManager(context, orientation, false) {

    private val snapHelper = PagerSnapHelper()
    private var listener: OnViewPagerListener? = null
    private var recyclerView: RecyclerView? = null
    private var initDone = false
    /** The page the last settled scroll showed. */
    private var current = 0

    fun setOnViewPagerListener(listener: OnViewPagerListener?) {
        this.listener = listener
    }

    private val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            if (!initDone) {
                initDone = true
                current = 0
                listener?.onInitComplete()
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {}
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        if (recyclerView !== view) {
            recyclerView?.removeOnChildAttachStateChangeListener(attachListener)
            recyclerView = view
            snapHelper.attachToRecyclerView(view)
            view.addOnChildAttachStateChangeListener(attachListener)
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        val snap = snapHelper.findSnapView(this) ?: return
        val position = getPosition(snap)
        if (position == current) return
        val old = current
        current = position
        listener?.onPageRelease(position > old, old)
        listener?.onPageSelected(position, position == itemCount - 1)
    }
}
