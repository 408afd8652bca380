/*
 * Shows two video lists as swipeable pages under a tab strip. Each page is a VideoListFragment
 * built from one entry of mTitles. When the base class calls initData, initTab attaches the pages
 * to the ViewPager, binds the tab strip and keeps the selected tab and the selected page in step
 * both ways.
 */
package com.galrilia.dzxc.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galrilia.dzxc.R
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.main.MainActivityContract
import com.galrilia.dzxc.ui.adapter.HomePagerAdapter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.cyvetra.baselibrary.base.UiFragment
import kotlinx.android.synthetic.main.home_fragment.*

class HomeFragment : UiFragment<MainActivity>(), MainActivityContract.View {

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
    private val mTitles = arrayOf("发现", "推荐")
    // Built on first access with one fragment per title, in the same order, so the page at index i
    // belongs to mTitles[i].
    private val mFragments: MutableList<Fragment> by lazy {
        val mFragments = mutableListOf<Fragment>()
        for (title in mTitles) {
            mFragments.add(VideoListFragment.newInstance(title))
        }
        mFragments
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment
    }

    override fun initData() {
        initTab()
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
    // state.
    private fun initTab() {
        //创建适配器
        viewPage.adapter  = HomePagerAdapter(childFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,mFragments,mTitles)

        //将ViewPager和Tab绑定到一起
        seTab.setViewPager(viewPage)
        // A tapped tab moves the pager to that tab's page.
        seTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPage.currentItem = position
            }
            override fun onTabReselect(position: Int) {

            }
        })
        //页面切换时同步选中的Tab
        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // A swipe moves the tab highlight to the page the pager has selected.
            override fun onPageSelected(position: Int) {
                seTab.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // Opens on the second page. This runs after both listeners are attached, so the tab strip
        // follows the change through onPageSelected.
        viewPage.currentItem = 1
    }

}
