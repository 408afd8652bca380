/*
 * Serves a fixed list of fragments as pager pages, each titled by the same index in a parallel
 * array.
 */
package com.galrilia.dzxc.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomePagerAdapter(
    fm: FragmentManager, behavior: Int,
    val mFragments: List<Fragment>,
    val mTitles: Array<String>
) : FragmentPagerAdapter(fm, behavior) {

    /**
     * The count comes from mFragments only, so mTitles needs at least as many entries.
     */
    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTitles[position]
    }
}
