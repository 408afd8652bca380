/*
 * Robolectric tests for the "me" tab of MainActivity, run against the backend started in setUp.
 * seedAlbums posts albums over plain OkHttp as a one-tap user, and the app's own one-tap login is
 * then expected to list exactly those albums. Tests act through clicks and poll with waitUntil or
 * until. until moves the looper clock in 50 ms steps so that layout and refresh-layout animations
 * can finish. meTab must run before any fragment lookup, because it waits for MainActivity's
 * startup request and then switches to the tab.
 */
package com.galrilia.dzxc

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.ui.activity.MeAlbumActivity
import com.galrilia.dzxc.ui.activity.SettingActivity
import com.galrilia.dzxc.ui.fragment.MeFragment
import com.galrilia.dzxc.utils.InfoUtils
import com.google.gson.JsonParser
import com.hjq.http.EasyConfig
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.umeng.umverify.UMVerifyHelper
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class MeTest {
    @Before
    fun setUp() {
        startBackend()
        // Clears the default SPUtils store, so nothing an earlier test saved carries over.
        SPUtils.getInstance().clear()
        InfoUtils.exitLogin()
    }

    /** Posts [n] albums to the server as the one-tap user of [um]. */
    private fun seedAlbums(um: String, n: Int) {
        val http = OkHttpClient()
        val base = Constants.APP_ADDRESS
        // Logs in at quicklogin with the um value as a form field; the data.token in the reply
        // authorises the uploads below.
        val login = http.newCall(Request.Builder().url(base + "user/quicklogin").post(FormBody.Builder().add("um_token", um).build()).build()).execute()
        val token = JsonParser.parseString(login.body!!.string()).asJsonObject["data"].asJsonObject["token"].asString
        // Each upload has its own body ("mp4 0", "mp4 1", ...), template 1 and a small cover; each
        // response is closed.
        repeat(n) {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("template_id", "1")
                .addFormDataPart("album", "a.mp4", "mp4 $it".toByteArray().toRequestBody())
                .addFormDataPart("cover", "c.jpg", "jpg".toByteArray().toRequestBody()).build()
            http.newCall(Request.Builder().url(base + "album/post").header("token", token).post(body).build()).execute().close()
        }
        // The same um value goes to UMVerifyHelper, so the one-tap login the tests trigger is
        // expected to reach the user who owns these albums.
        UMVerifyHelper.setDeviceToken(um)
    }

    /** The main screen on the "me" tab, once its token check has answered. */
    private fun meTab(): Pair<MainActivity, MeFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity starts a request on launch; waiting until EasyConfig's OkHttp dispatcher
        // has no running calls keeps that answer from arriving after the tab switch.
        waitUntil { EasyConfig.getInstance().client.dispatcher.runningCallsCount() == 0 }
        main.findViewById<View>(R.id.ll_me)!!.performClick()
        // Runs posted fragment work so the MeFragment exists; single() fails if there is none or
        // more than one.
        shadowOf(Looper.getMainLooper()).idle()
        return main to main.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single()
    }

    /** Waits with the clock running, for layout and the refresh layout's animations. */
    private fun until(done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }
    /**
     * The !! makes a missing id fail at the lookup itself.
     */
    private fun <T : View> MeFragment.v(id: Int) = requireView().findViewById<T>(id)!!
    private fun MeFragment.refresh() = v<SmartRefreshLayout>(R.id.refresh)

    // Logged out the panel logs in by one tap; my albums show; an album page plays, counts the view, shares the MP4 downloaded once; the title bar opens settings.
    @Test
    fun oneTapThenMyAlbumsAndAlbumPage() {
        seedAlbums("um-me", 2)
        val (main, me) = meTab()
        val panel = me.v<View>(R.id.layout_login)
        assertEquals(View.VISIBLE, panel.visibility)
        me.v<View>(R.id.tv_login).performClick()
        // Two items mean the one-tap login reached the user that seedAlbums filled.
        waitUntil { me.mAdapter.data.size == 2 }
        assertEquals(View.GONE, panel.visibility)

        val list = me.v<ViewGroup>(R.id.meList)
        // The adapter has its data before the RecyclerView lays out rows, so the clock moves on
        // until both rows are bound.
        until { list.childCount == 2 }
        list.getChildAt(0).performClick()
        // The click only records the intent; the album screen is built from it by hand.
        val open = shadowOf(main).nextStartedActivity
        val album = Robolectric.buildActivity(MeAlbumActivity::class.java, open).setup().get()
        assertEquals(me.mAdapter.data[0].id, album.mItem!!.id)
        // Jzvd keeps the current player in a static field; this page's player being there shows
        // that playback started when the page opened.
        assertSame(album.findViewById<View>(R.id.videoplayer), Jzvd.CURRENT_JZVD)
        album.findViewById<View>(R.id.tv_share)!!.performClick()
        // The first share waits for the download before the chooser starts, so the test polls for
        // it; the file then sits under MP4_PATH as album_<id>.mp4.
        waitUntil { shadowOf(album).peekNextStartedActivity() != null }
        val chooser = shadowOf(album).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(java.io.File(Constants.MP4_PATH + "album_${album.mItem!!.id}.mp4").isFile)
        // The second share finds that file and starts the chooser with no wait.
        album.findViewById<View>(R.id.tv_share)!!.performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(album).nextStartedActivity.action)

        me.refresh().autoRefresh()
        // Album 0 was opened once, so after a refresh it should show 1 view and the other album 0.
        until { me.mAdapter.data[0].views == 1 }
        assertEquals(0, me.mAdapter.data[1].views)
        // Index 2 is a position in the title bar; any change to its children moves it.
        me.v<ViewGroup>(R.id.title_bar).getChildAt(2).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    // The album list is paged by 12; load-more appends the next page, refresh and coming back to the tab go back to page 1.
    @Test
    fun albumsLoadMoreAndRefresh() {
        seedAlbums("um-pages", 13)
        val (main, me) = meTab()
        me.v<View>(R.id.tv_login).performClick()
        // 13 albums and pages of 12: page 1 holds 12, and load-more adds the 13th.
        waitUntil { me.mAdapter.data.size == 12 }
        me.refresh().autoLoadMore()
        // Waiting for state None lets the layout finish before the next auto call.
        until { me.mAdapter.data.size == 13 && me.refresh().state == RefreshState.None }
        me.refresh().autoRefresh()
        until { me.mAdapter.data.size == 12 && me.refresh().state == RefreshState.None }
        // The set size shows that refresh replaced the list with page 1 and left no item from page
        // 2 and no repeated id.
        assertEquals(12, me.mAdapter.data.map { it.id }.toSet().size)
        me.refresh().autoLoadMore()
        until { me.mAdapter.data.size == 13 && me.refresh().state == RefreshState.None }
        main.findViewById<View>(R.id.ll_home)!!.performClick()
        main.findViewById<View>(R.id.ll_me)!!.performClick()
        // Leaving the tab and coming back reloads page 1; waiting for an idle dispatcher makes
        // sure that load has finished before the checks.
        until { me.mAdapter.data.size != 13 && EasyConfig.getInstance().client.dispatcher.runningCallsCount() == 0 }
        assertEquals(12, me.mAdapter.data.map { it.id }.toSet().size)
        // Together with the set size: 12 rows, all different, so nothing from the earlier
        // load-more stays.
        assertEquals(12, me.mAdapter.data.size)
    }
}
