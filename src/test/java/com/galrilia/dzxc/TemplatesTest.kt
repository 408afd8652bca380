/*
 * Exercises the template section under Robolectric, from MainActivity's category tabs to
 * PaiTongKuanActivity. setUp starts the backend server on the port in server_address and clears
 * the default SPUtils store. The test waits for three category tabs and selects the third. It
 * checks that tab's two templates, taps the second one, and replays the started intent into
 * PaiTongKuanActivity to check the text, video URL and poster colour. It then recreates the
 * activity and expects page 0's list to load the first category again. HTTP answers arrive off the
 * main thread, so every check polls with waitUntil.
 */
package com.galrilia.dzxc

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.blankj.utilcode.util.SPUtils
import com.flyco.tablayout.SlidingTabLayout
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.ui.activity.PaiTongKuanActivity
import com.galrilia.dzxc.ui.fragment.TemptFragment
import com.galrilia.dzxc.ui.fragment.TemptListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics gives decoded bitmaps real pixels, which the poster colour check depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = ["com.tencent.mm.opensdk"])
class TemplatesTest {
    @Before
    fun setUp() {
        startBackend()
        SPUtils.getInstance().clear()
    }

    @Test // Categories become tabs, a tab lists its templates, a tap opens the template page
    fun categoryTabsListTemplatesAndOpenThePage() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        main.findViewById<View>(R.id.ll_muban)!!.performClick()
        // single() throws unless exactly one TemptFragment is attached after the click.
        val tempt = main.supportFragmentManager.fragments.filterIsInstance<TemptFragment>().single()
        // The tab titles come from the server's answer, so they are counted only after waitUntil
        // has run the main looper.
        waitUntil { tempt.mTitles.size == 3 }
        val tabs = tempt.requireView().findViewById<SlidingTabLayout>(R.id.tempTab)!!
        assertEquals(listOf("热门", "节日", "旅行"), (0..2).map { tabs.getTitleView(it).text.toString() })
        (tabs.getTitleView(2).parent as View).performClick()
        idleFor(10)
        // Takes the list fragment added last, which is expected to be the one for the tab just
        // selected.
        val list = tempt.childFragmentManager.fragments.filterIsInstance<TemptListFragment>().last()
        waitUntil { list.mAdapter.data.size == 2 }
        idleFor(20)
        assertEquals(listOf("旅行日记", "城市掠影"), list.mAdapter.data.map { it.name })

        // Child 1 is the second row, so the page opened must show the second template, 城市掠影.
        list.requireView().findViewById<RecyclerView>(R.id.rvTempt)!!.getChildAt(1).performClick()
        // Gives the intent that the tap started; it is null if the tap started no activity.
        val intent = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(PaiTongKuanActivity::class.java, intent).setup().get()
        assertEquals("城市掠影", page.findViewById<TextView>(R.id.tv_tempt_name)!!.text.toString())
        assertEquals("简洁的单图城市风光。", page.findViewById<TextView>(R.id.tv_tempt_desc)!!.text.toString())
        // The page's own videoplayer view must have become the player Jzvd treats as current.
        assertSame(page.findViewById<View>(R.id.videoplayer), Jzvd.CURRENT_JZVD)
        assertTrue(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl.toString().endsWith("demo_5.mp4"))
        val poster = (Jzvd.CURRENT_JZVD as JzvdStd).posterImageView
        // The centre pixel has this colour only once the poster image has loaded, so the check
        // idles and retries until it does.
        waitUntil { idleFor(50); (poster.drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) } == Color.parseColor("#9575CD") }

        // the system recreates the screen: a restored list loads its own category again
        screen.recreate()
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the restored page 0, or null before it exists.
        val first = { screen.get().supportFragmentManager.fragments.filterIsInstance<TemptFragment>().single()
            .childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPage}:0") as TemptListFragment? }
        waitUntil { first()?.mAdapter?.data?.isNotEmpty() == true }
        idleFor(20)
        // These are the first category's templates, not the third tab's that was shown before
        // recreation.
        assertEquals(listOf("甜蜜相册", "毕业季"), first()!!.mAdapter.data.map { it.name })
    }
}
