/*
 * Feeds a ViewPager from parallel lists of fragments and titles filled by addFragment. Unless
 * isLazyMode is set, each update raises the pager's offscreen limit to the page count, so no page
 * is torn down while paging.
 */
package com.galrilia.dzxc.main

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * The main screen's pages. Not lazy: every page is kept loaded (offscreen limit = page count);
 * lazy: the ViewPager's default limit.
 */
class MainAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    /**
     * fragments and titles grow together in addFragment, so one index gives a page and its title.
     */
    private val fragments = mutableListOf<Fragment>()
    private val titles = mutableListOf<String>()
    var isLazyMode = false

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun startUpdate(container: ViewGroup) {
        super.startUpdate(container)
        // Set on every update: with 4 pages the limit becomes 4, keeping all pages alive. In lazy
        // mode the pager's own limit is left as it is.
        if (!isLazyMode && container is ViewPager) container.offscreenPageLimit = count
    }
}
