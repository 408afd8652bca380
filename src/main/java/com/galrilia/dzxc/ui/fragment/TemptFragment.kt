/*
 * Tab page that asks the presenter for template categories and builds one list page per category.
 * mFragments and mTitles are parallel lists with one entry per category at the same index. initTab
 * hands them to HomePagerAdapter and links the SlidingTabLayout to the ViewPager, so it needs both
 * lists filled first. onResume lays out the ViewPager as the title bar under a transparent status
 * bar with dark icons.
 */
package com.galrilia.dzxc.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galrilia.dzxc.R
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.mvp.constract.TemptContract
import com.galrilia.dzxc.mvp.data.TemptRepository
import com.galrilia.dzxc.mvp.data.api.TemptCategoryApi
import com.galrilia.dzxc.mvp.presenter.TemptPresenter
import com.galrilia.dzxc.ui.adapter.HomePagerAdapter
import com.flyco.tablayout.SlidingTabLayout
import com.gyf.immersionbar.ImmersionBar
import com.cyvetra.baselibrary.base.UiFragment

/**模板
 * */
class TemptFragment : UiFragment<MainActivity>(), TemptContract.View {

    companion object {
        fun newInstance(): TemptFragment {
            return TemptFragment()
        }
    }

    /**
     * Lazy, so the presenter is built on its first use in initData. attachActivity!! throws if
     * that happens while detached.
     */
    val mPresent by lazy {
        TemptPresenter(TemptRepository(attachActivity!!),this)
    }

    var mFragments: MutableList<Fragment> = mutableListOf()
    var mTitles = mutableListOf<String>()


    override fun getLayoutId(): Int {
        return R.layout.tempt_fragment
    }

    /**
     * The request's result arrives through setTemptCategory. The tabs are built here only when
     * titles are already present, and otherwise wait for that callback.
     */
    override fun initData() {
        mPresent.getTemptCategory()

        if (mTitles.size>0) {
            initTab()
        }
    }

    private fun initTab() {
        requireView().findViewById<ViewPager>(R.id.viewPage).let {
            // Uses the child fragment manager because the pages live inside this fragment. With
            // this behaviour only the visible page is resumed.
            it.adapter = HomePagerAdapter(childFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,mFragments,mTitles.toTypedArray())
            requireView().findViewById<ViewPager>(R.id.viewPage).setCurrentItem(0)
            // Called after the adapter is set, so the tab strip can read the page titles from it.
            requireView().findViewById<SlidingTabLayout>(R.id.tempTab).setViewPager(requireView().findViewById<ViewPager>(R.id.viewPage))
        }
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.setTitleBar(this,requireView().findViewById<ViewPager>(R.id.viewPage))
        ImmersionBar.with(this).run {
            transparentStatusBar()
            statusBarDarkFont(true)
            init()
        }
    }

    /**
     * A null result is ignored. The titles start again, and each category adds one list fragment
     * and one title at the same index.
     */
    override fun setTemptCategory(items: TemptCategoryApi.TemptCategoryBean?) {
        items?.let {
            // Built as a new list and then assigned, so the old pages are replaced rather than
            // added to.
            val fragment :MutableList<Fragment>  = mutableListOf<Fragment>()
            mTitles.clear()
            items.forEach {
                fragment.add(TemptListFragment.newInstance(it.id))
                mTitles.add(it.name)
            }
            mFragments = fragment
            initTab()
        }
    }




}
