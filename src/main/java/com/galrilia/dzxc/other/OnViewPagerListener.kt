package com.galrilia.dzxc.other

/** Page events of [com.galrilia.dzxc.utils.ViewPagerLayoutManager]. */
interface OnViewPagerListener {
    /** The first page is laid out. */
    fun onInitComplete()

    /** The page at [position] was scrolled away, towards the next page when [isNext]. */
    fun onPageRelease(isNext: Boolean, position: Int)

    /** A scroll settled on the page at [position]; [isBottom] when it is the last one. */
    fun onPageSelected(position: Int, isBottom: Boolean)
}
