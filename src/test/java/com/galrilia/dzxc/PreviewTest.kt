package com.galrilia.dzxc

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.VideoSteps.click
import com.galrilia.dzxc.VideoSteps.idle
import com.galrilia.dzxc.VideoSteps.openPreview
import com.galrilia.dzxc.bean.FilterItem
import com.galrilia.dzxc.mvp.presenter.PreviewTemptPresenter
import com.galrilia.dzxc.ui.activity.PreviewTemptActivity
import com.galrilia.dzxc.ui.adapter.PreviewTemptAdapter
import com.galrilia.dzxc.ui.fragment.MusicChooseFragment
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.libpag.PAGFile
import org.libpag.PAGView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.net.URL
import java.time.Duration

/** Steps shared by the preview, make-video and share tests. */
object VideoSteps {
    private var shown: ActivityController<PreviewTemptActivity>? = null

    /** Template 1 of the backend (3 image slots, 6 s) loaded as "make the same" leaves it, and the preview opened with photos of these colours. */
    fun openPreview(vararg colours: Int): PreviewTemptActivity {
        val app = RuntimeEnvironment.getApplication()
        val pag = File(app.cacheDir, "t1.pag").apply { writeBytes(URL(app.getString(R.string.server_address) + "files/template_1.pag").readBytes()) }
        EncodeData.currentPagFile = PAGFile.Load(pag.path)
        EncodeData.title = "甜蜜相册"
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val photos = colours.mapIndexed { i, c ->
            LocalMedia().apply {
                path = File(app.cacheDir, "p$i.png").also { f ->
                    f.outputStream().use { Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }.path
            }
        }
        val intent = Intent(app, PreviewTemptActivity::class.java).putExtra("list_data", ArrayList(photos))
        shown?.pause()?.stop()?.destroy() // one preview at a time, as in the app: the last one's bus observers go
        return Robolectric.buildActivity(PreviewTemptActivity::class.java, intent).also { shown = it }.setup().get().also { idle(50) }
    }

    /** Runs the main looper with the clock moving on (for posted delays and animation frames). */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Like waitUntil, with the clock moving on; gives what [get] found. */
    fun <T : Any> waitFor(get: () -> T?): T {
        repeat(400) { get()?.let { return it }; idle(50); Thread.sleep(10) }
        error("timed out")
    }

    fun RecyclerView.click(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class PreviewTest {
    @Before
    fun setUp() {
        startBackend()
        SPUtils.getInstance().clear()
        EncodeData.selectMusic = null
    }

    private fun centre(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        .also { v.draw(Canvas(it)) }.let { it.getPixel(it.width / 2, it.height / 2) }

    // The photos fill the slots in turn and the template loops; a filter recolours them, "original" undoes it
    @Test
    fun photosFillSlotsLoopAndFilter() {
        val a = openPreview(Color.RED, Color.BLUE)
        val pag = a.findViewById<PAGView>(R.id.pagView)!!
        assertEquals(Color.RED, centre(pag))
        idle(3100)
        assertEquals(Color.BLUE, centre(pag))
        idle(2000)
        assertEquals(Color.RED, centre(pag)) // the third slot takes the first photo again
        idle(2000)
        assertTrue(pag.progress < 0.5) // past the end it started over

        a.findViewById<View>(R.id.fl_lvjing)!!.performClick()
        idle(50)
        val filters = a.findViewById<RecyclerView>(R.id.rvLvJingList)!!
        val items = (filters.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { it as FilterItem }
        assertEquals(a.resources.getStringArray(R.array.filters).toList(), items.map { it.name })
        assertTrue(items.all { it.imgRes != null })
        filters.click(1)
        waitUntil { centre(pag).let { Color.red(it) == Color.blue(it) && Color.red(it) in 1..254 } }
        filters.click(0)
        waitUntil { centre(pag) == Color.RED }

        // quick choices: the last one shows, each photo in its own slot, and the view keeps one listener
        val grey = { c: Int -> PhotoProcessing.filterPhoto(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }, 1).getPixel(0, 0) }
        listOf(7, 2, 7, 2, 7, 1).forEach { (filters.adapter as PreviewTemptAdapter).setCheckPosition(it) }
        Thread.sleep(500)
        waitUntil { centre(pag) == grey(Color.RED) }
        idle(3100)
        assertEquals(grey(Color.BLUE), centre(pag))
        assertEquals(1, (PAGView::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(pag) as List<*>).size)
    }

    // "choose music" lists media-store songs and online songs; an online song is downloaded and used; "none" clears it
    @Test
    fun musicPopupLocalOnlineUseAndNone() {
        FakeMediaStore.audio = listOf(arrayOf("林小溪-晨光.mp3", "<unknown>", "/sdcard/Music/a.mp3"), arrayOf("notes.txt", "x", "/sdcard/n.txt"),
            arrayOf("乐队-夏-夜.mp3", "x", "/sdcard/Music/b.mp3"))
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val a = openPreview(Color.RED)
        val music = a.findViewById<RecyclerView>(R.id.rvMusicList)!!
        waitUntil { music.adapter!!.itemCount == 2 }
        idle(50)
        music.click(0)
        idle(50)
        val (local, online) = a.supportFragmentManager.fragments.filterIsInstance<MusicChooseFragment>().sortedBy { it.type }
        assertEquals(listOf("晨光.mp3" to "林小溪", "夏-夜.mp3" to "乐队"), local.mAdapter.data.map { it.name to it.singer })
        waitUntil { online.mAdapter.data.size == 3 }
        val more = online.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)!!
        val seen = recordRequests()
        more.autoLoadMore()
        waitUntil { idle(100); more.state == RefreshState.None && seen.any { "songs" in it && "page=2" in it } }
        assertEquals(3, online.mAdapter.data.size) // page 2 (empty) is appended, not put in page 1's place
        PreviewTemptPresenter(a, a).getMusics(2, 5, "")
        waitUntil { seen.any { "songs" in it && "page=2" in it && "size=5" in it } } // the presenter asks for the page it is given
        idle(50)
        val rows = online.requireView().findViewById<RecyclerView>(R.id.rvTempt)!!
        rows.click(0)
        val use = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_use_music)!!
        waitUntil { use.visibility == View.VISIBLE }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 1000) }
        val before = SystemClock.uptimeMillis()
        use.performClick()
        idle(50)
        assertTrue(SystemClock.uptimeMillis() - before < 1000) // the song is prepared off the main thread
        idle(2100) // prepared, then prepared again as the animation starts over
        assertTrue(players.first().isPlaying)
        assertTrue(File(EncodeData.selectMusic!!).isFile) // the encoder reads the song from a file
        assertNull(a.findViewById(R.id.viewPage))
        music.click(1)
        assertNull(EncodeData.selectMusic)

        // the system recreates the online tab: it still lists the online songs
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, MusicChooseFragment.newInstance(1)).commitNow()
        host.recreate()
        val again = host.get().supportFragmentManager.fragments.single() as MusicChooseFragment
        waitUntil { again.mAdapter.data.size == 3 && again.mAdapter.data.none { it.isLocal } }
    }
}
