/*
 * Checks the make-the-same flow from the feed, an album page and a template page. The app fetches
 * the template's .pag file and its song, then fills EncodeData with the title, music path and
 * loaded template. It then opens the photo picker with one slot per template image, and the picked
 * photos open PreviewTemptActivity. setUp resets EncodeData and the picker's static listener and
 * re-initialises ARouter for this test's Application. The last test covers an md5 mismatch and a
 * refused storage permission, each ending in a toast and no picker.
 */
package com.galrilia.dzxc

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.mvp.data.api.AlBumApi
import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.galrilia.dzxc.ui.activity.MeAlbumActivity
import com.galrilia.dzxc.ui.activity.PaiTongKuanActivity
import com.galrilia.dzxc.ui.activity.PreviewTemptActivity
import com.galrilia.dzxc.ui.fragment.VideoListFragment
import com.google.gson.JsonParser
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowARouterClassUtils::class],
    instrumentedPackages = ["com.alibaba.android.arouter.utils", "com.tencent.mm.opensdk"])
class MakeSameTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startBackend()
        SPUtils.getInstance().clear()
        // A leftover music path lets the album test see it cleared to null by a template without a
        // song.
        EncodeData.selectMusic = "old.mp3"
        EncodeData.currentPagFile = null
        PictureSelectionConfig.listener = null
        // Clearing the private hasInit flag by reflection lets init run again with the current
        // Application.
        ARouter::class.java.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        ARouter.init(app) // ARouter keeps the Application of the sandbox's first test
    }

    /** Waits for the photo picker; checks it asks for [slots] photos. */
    private fun pickerOpens(from: android.app.Activity, slots: Int) {
        // Advancing fake time on each poll lets the download callbacks and the loading popup run
        // on the main thread.
        waitUntil { idleFor(100); shadowOf(from).peekNextStartedActivity() != null }
        assertEquals(PictureSelectorActivity::class.java.name, shadowOf(from).nextStartedActivity.component!!.className)
        // The picker's maximum and the template's image count must both equal slots, for example 3
        // for the first feed template.
        assertEquals(slots, PictureSelectionConfig.getInstance().maxSelectNum)
        assertEquals(slots, EncodeData.currentPagFile!!.numImages())
    }

    @Test // "make the same" in the feed downloads template and song, opens the picker, the photos open the preview
    fun makeSameFromFeedOpensPickerThenPreview() {
        recordRequests { if (it.url.encodedPath.endsWith(".mp3")) Thread.sleep(1000); null } // the song finishes well after the .pag
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = main.supportFragmentManager.fragments.filterIsInstance<VideoListFragment>().single()
        waitUntil { feed.mAdapter.data.size == 5 }
        idleFor(20)
        feed.requireView().findViewById<RecyclerView>(R.id.rvVideo)!!.getChildAt(0).findViewById<View>(R.id.ivDownloadBtn)!!.performClick()
        pickerOpens(main, 3)
        assertEquals("甜蜜相册", EncodeData.title)
        assertTrue(File(Constants.PAG_PATH, "template_1.pag").isFile)
        assertEquals(File(Constants.MP3_PATH, "song_1.mp3").path, EncodeData.selectMusic)

        val photos = (1..3).map { LocalMedia().apply { path = "/sdcard/DCIM/$it.jpg" } }
        // The picker's static listener is called as if three photos had been chosen. The preview
        // starts from the application context, so it is read from the application's shadow.
        PictureSelectionConfig.listener.onResult(photos)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val preview = shadowOf(app).nextStartedActivity
        assertEquals(PreviewTemptActivity::class.java.name, preview.component!!.className)
        @Suppress("UNCHECKED_CAST")
        assertEquals(photos.map { it.path }, (preview.getSerializableExtra("list_data") as List<LocalMedia>).map { it.path })

        Thread.sleep(800) // the picker ignores a second open within 800 ms (of the real clock)
        feed.requireView().findViewById<RecyclerView>(R.id.rvVideo)!!.getChildAt(0).findViewById<View>(R.id.ivDownloadBtn)!!.performClick()
        pickerOpens(main, 3) // the files are there already: nothing is fetched, and the loading popup is gone
        assertFalse(main.isShowDialog())
    }

    @Test // From an album page the album's template is used; a template without song clears the music
    fun makeSameFromAlbumWithoutSong() {
        val user = signInUser()
        // Template 3 is posted with song_id 0, which gives an album whose make-the-same must clear
        // EncodeData.selectMusic.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("template_id", "3")
            .addFormDataPart("song_id", "0").addFormDataPart("album", "a.mp4", ByteArray(8).toRequestBody())
            .addFormDataPart("cover", "c.jpg", ByteArray(8).toRequestBody()).build()
        val req = Request.Builder().url(app.getString(R.string.server_address) + "album/post").header("token", user.token).post(body).build()
        val json = JsonParser.parseString(OkHttpClient().newCall(req).execute().body!!.string()).asJsonObject["data"].toString()
        val album = GsonUtils.fromJson(json, AlBumApi.AlBumBeanItem::class.java)
        // The album bean goes in as ITEM_PARAM, and its template has two image slots.
        val page = Robolectric.buildActivity(MeAlbumActivity::class.java,
            Intent(app, MeAlbumActivity::class.java).putExtra(MeAlbumActivity.ITEM_PARAM, album)).setup().get()
        page.findViewById<View>(R.id.tv_paitongkuan)!!.performClick()
        pickerOpens(page, 2)
        assertEquals("新年快乐", EncodeData.title)
        assertNull(EncodeData.selectMusic)
    }

    @Test // A wrong md5 or refused storage shows a tip and opens no picker
    fun badMd5OrNoStorageOpensNoPicker() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = main.supportFragmentManager.fragments.filterIsInstance<VideoListFragment>().single()
        waitUntil { feed.mAdapter.data.size == 5 }
        // A copy of the fifth feed item gets an md5_hash that the downloaded file cannot match.
        val item: TemptApi.TemptBeanItem = feed.mAdapter.data[4].copy(md5_hash = "0".repeat(32))
        val page = Robolectric.buildActivity(PaiTongKuanActivity::class.java,
            Intent(app, PaiTongKuanActivity::class.java).putExtra(PaiTongKuanActivity.ITEM_PARAM, item)).setup().get()
        page.findViewById<View>(R.id.tv_paitongkuan)!!.performClick()
        waitUntil { idleFor(100); latestToastText().orEmpty().contains("md5") }
        idleFor(500)
        assertNull(shadowOf(page).nextStartedActivity)
        // After the mismatch, no template file is left in PAG_PATH.
        assertTrue(File(Constants.PAG_PATH).list()!!.isEmpty())

        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        // With all-files access refused, the click starts the settings request. Answering it with
        // RESULT_CANCELED gives the storage toast and opens no picker.
        page.findViewById<View>(R.id.tv_paitongkuan)!!.performClick()
        idleFor(10)
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivity, Activity.RESULT_CANCELED, null)
        idleFor(500)
        assertEquals("请您允许存储权限", latestToastText())
        assertNull(shadowOf(page).nextStartedActivity)
    }

}
