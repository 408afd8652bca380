/*
 * Drives the home feed against the test backend. A signed-in user opens MainActivity, and the feed
 * fragment loads its first page of five templates. The test then checks that the first item's
 * player becomes the current Jzvd player and that the like button sends album/like and toggles its
 * icon. It also checks that completion shows a countdown and then moves to the next template, and
 * that load-more and refresh ask for pages 2 and 1. idleFor advances fake main-looper time for the
 * timers, and waitUntil covers the background requests.
 */
package com.galrilia.dzxc

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.ui.fragment.VideoListFragment
import com.galrilia.dzxc.view.JzvdStdTikTok
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = ["com.tencent.mm.opensdk"])
class HomeFeedTest {
    @Before
    fun setUp() {
        startBackend()
        // Preferences and Constants.verify outlive a single test in one sandbox, so each test
        // resets them before signing in.
        SPUtils.getInstance().clear()
        Constants.verify = false
    }

    @Test // The feed autoplays, likes, tips and moves to the next video, refreshes and loads more
    fun feedPlaysLikesTipsAndPages() {
        signInUser()
        val seen = recordRequests()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = main.supportFragmentManager.fragments.filterIsInstance<VideoListFragment>().single()
        // The page arrives asynchronously. The extra 20 ms of fake time lets the RecyclerView lay
        // out the items and start the first one playing.
        waitUntil { feed.mAdapter.data.size == 5 }
        idleFor(20)
        val rv = feed.requireView().findViewById<RecyclerView>(R.id.rvVideo)!!
        val item = rv.getChildAt(0)
        assertEquals("甜蜜相册", item.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        val player = item.findViewById<JzvdStdTikTok>(R.id.videoplayer)!!
        assertSame(player, Jzvd.CURRENT_JZVD)

        val like = item.findViewById<ImageView>(R.id.iv_like)!!
        like.performClick()
        waitUntil { seen.any { it.contains("album/like album_id=1") } }
        idleFor(20)
        assertEquals(R.mipmap.ic_gx_on, shadowOf(like.drawable).createdFromResId)
        assertEquals(Jzvd.STATE_PREPARING, player.state) // the like left the player as it was
        like.performClick()
        idleFor(20)
        assertEquals(R.mipmap.ic_gx_off, shadowOf(like.drawable).createdFromResId)

        // Ending playback by hand starts the countdown. After 1.1 s the tip shows one second left,
        // and 3 s later the list has moved on, so child 0 shows the second template with a new
        // current player.
        player.onCompletion()
        idleFor(1100)
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.ll_tip)!!.visibility)
        assertEquals("1 秒后播放下一个模板", item.findViewById<TextView>(R.id.tv_tip)!!.text.toString())
        idleFor(3000)
        assertNotSame(player, Jzvd.CURRENT_JZVD)
        assertEquals("毕业季", rv.getChildAt(0).findViewById<TextView>(R.id.tv_name)!!.text.toString())

        val refresh = feed.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)!!
        refresh.autoLoadMore()
        // idleFor inside the condition advances fake time on each poll, which lets the layout's
        // animation finish and its state return to None.
        waitUntil { idleFor(100); refresh.state == RefreshState.None && seen.any { it.contains("templates?page=2") } }
        refresh.autoRefresh()
        // The refresh makes the second page-1 request, since the first came at startup. The list
        // is replaced, so the count drops back to five and the page counter back to 1.
        waitUntil { idleFor(100); refresh.state == RefreshState.None && seen.count { it.contains("templates?page=1") } == 2 }
        assertEquals(5, feed.mAdapter.data.size)
        assertEquals(1, feed.page)
    }
}
