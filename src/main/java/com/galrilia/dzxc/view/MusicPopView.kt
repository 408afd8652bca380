/*
 * Bottom popup that shows two MusicChooseFragment pages in a ViewPager linked to a tab strip,
 * built with the supplied FragmentManager. Switching tabs or dismissing the popup calls closeMusic
 * on every page, so no preview keeps playing.
 */
package com.galrilia.dzxc.view

import android.content.Context
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.galrilia.dzxc.R
import com.galrilia.dzxc.ui.adapter.HomePagerAdapter
import com.galrilia.dzxc.ui.fragment.MusicChooseFragment
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.android.synthetic.main.pop_music_bottom.view.*

class MusicPopView(
    context: Context, val supportFragmentManager: FragmentManager
) : BottomPopupView(context) {
    private val mTitles = context.resources.getStringArray(R.array.pop_music_tabs)

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_hide).setOnClickListener {
            dismiss()
        }
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page in the resumed state.
        // This first use of mFragments creates the lazy list.
        viewPage.adapter = HomePagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mFragments, mTitles
        )
        musicTab.setViewPager(viewPage)

        musicTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                //停止播放试听
                mFragments.forEach {
                    (it as MusicChooseFragment).closeMusic()
                }
            }

            // Reselecting the current tab leaves playback untouched.
            override fun onTabReselect(position: Int) {

            }

        })
    }

    private val mFragments: List<Fragment> by lazy {
        mutableListOf<Fragment>(
            MusicChooseFragment.newInstance(0),
            MusicChooseFragment.newInstance(1)
        )
    }

    override fun getMaxHeight(): Int {
        // Caps the popup at 85% of the window height; for example, a 2000 px window gives 1700.
        return (XPopupUtils.getWindowHeight(context) * 0.85f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_music_bottom
    }

    override fun onDismiss() {
        super.onDismiss()
        //停止播放试听
        mFragments.forEach {
            (it as MusicChooseFragment).closeMusic()
        }
    }
}
