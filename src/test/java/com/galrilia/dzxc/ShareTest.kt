/*
 * Robolectric tests for ShareTemptActivity, opened with a ShareInfo that points at a small local
 * video. An empty URL stands for a video that was not uploaded, and a non-empty URL for one that
 * was. Each share row is checked through the intent it starts, which is read back with
 * nextStartedActivity. The WeChat SDK sends its requests as intents, and the tests read their
 * extras by the SDK's key names.
 */
package com.galrilia.dzxc

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import cn.jzvd.Jzvd
import com.galrilia.dzxc.VideoSteps.idle
import com.galrilia.dzxc.bean.ShareInfo
import com.galrilia.dzxc.ui.activity.ShareTemptActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The WeChat SDK's classes lack stack map frames; instrumenting them has them recomputed for the JVM verifier.
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = ["com.tencent.mm.opensdk"])
class ShareTest {
    /**
     * A getter, so each use fetches the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(url: String): ShareTemptActivity {
        // The file holds bytes 0 to 63, so the 64 bytes read back through a content Uri later show
        // that this same file was shared.
        val video = File(app.getExternalFilesDir("Movies"), "甜蜜相册.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Frame lookups for this path at 2000 ms return a bitmap.
        ShadowMediaMetadataRetriever.addFrame(video.path, 2000L, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888))
        // Every MediaPlayer reports 3000 ms of duration and no prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val info = ShareInfo(video.path, url, "三张照片拼出甜蜜时光", "甜蜜相册", "", 2)
        val intent = Intent(app, ShareTemptActivity::class.java).putExtra(ShareTemptActivity.SHARE_INFO, info)
        return Robolectric.buildActivity(ShareTemptActivity::class.java, intent).setup().get().also { idle(100) }
    }

    private fun ShareTemptActivity.tap(id: Int): Intent? {
        findViewById<View>(id)!!.performClick()
        // Gives null when the click started nothing, for example when a toast shows instead.
        return shadowOf(this).nextStartedActivity
    }

    // The video plays; an uploaded one goes to a WeChat friend as a mini-program card and to moments; "more" and the player get the file
    @Test
    fun uploadedVideoShares() {
        val a = open("http://localhost/files/album_1.mp4")
        val player = a.findViewById<Jzvd>(R.id.jz_video)!!
        assertEquals(Jzvd.STATE_PREPARING, player.state) // it prepares once its TextureView has a surface, which Robolectric never gives
        // The player plays the local file, not the uploaded URL.
        assertEquals(a.shareInfo.filePath, player.jzDataSource.currentUrl)
        val card = a.tap(R.id.ll_wx_friend)!!
        assertEquals("com.tencent.mm", card.component!!.packageName)
        assertTrue(card.getStringExtra("_wxobject_identifier_")!!.endsWith("WXMiniProgramObject"))
        // The URL and the title are both encoded into the mini-program path's query, so the check
        // encodes them the same way.
        assertTrue(card.getStringExtra("_wxminiprogram_path")!!.contains("src=${Uri.encode("http://localhost/files/album_1.mp4")}&title=${Uri.encode("甜蜜相册")}"))
        // In the SDK, scene 0 is a chat and scene 1 (below) is moments.
        assertEquals(0, card.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
        val moments = a.tap(R.id.ll_wx_friend_circle)!!
        // Moments gets the uploaded URL as a video link, not the local file.
        assertEquals("http://localhost/files/album_1.mp4", moments.getStringExtra("_wxvideoobject_videoUrl"))
        assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))

        val chooser = a.tap(R.id.ll_more)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/*", send.type)
        // The stream is a content Uri, not a file path.
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        val view = a.tap(R.id.tv_desc)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("video/*", view.type)
        // Reading the Uri through the app's own resolver gives back the 64 bytes written in open.
        assertEquals(64, app.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes() }.size)
    }

    // A video not uploaded has no moments entry; WeChat and Douyin get the local file, or a tip when not installed
    @Test
    fun localVideoShares() {
        val a = open("")
        // With an empty URL the moments row is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_wx_friend_circle)!!.visibility)
        // Before the package is installed, the tap starts nothing and shows the install tip.
        a.tap(R.id.ll_wx_friend)
        assertEquals(a.getString(R.string.wei_xin_install_tip), latestToastText())
        repeat(3) { a.tap(R.id.ll_douyin) }
        assertEquals(a.getString(R.string.dou_yin_install_tip), latestToastText())
        // Three taps still leave a single path in mUri, so repeated shares don't add the file
        // again.
        assertEquals(listOf(a.shareInfo.filePath), ShareTemptActivity::class.java.getDeclaredField("mUri").apply { isAccessible = true }.get(a))

        // Once the package manager lists that package, the same tap sends the file.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val send = a.tap(R.id.ll_wx_friend)!!
        // The send intent targets that package directly, with no chooser.
        assertEquals("com.tencent.mm", send.`package`)
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) != null)
    }
}
