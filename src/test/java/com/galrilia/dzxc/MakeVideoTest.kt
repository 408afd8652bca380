/*
 * Checks the last step of making a video. ZhiZuoTempActivity renders the loaded template with the
 * chosen song, stores the result in public Movies through the media store, uploads it with a cover
 * and opens ShareTemptActivity. ShadowSurfaceCodec supplies the end of stream for surface-input
 * encoders, and FakeMediaStore keeps inserted videos as real files. The tests cover a full save
 * with AAC framing checks, the login gate before saving, a missing template, a refused upload, and
 * the frame limit for very short templates.
 */
package com.galrilia.dzxc

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.VideoSteps.openPreview
import com.galrilia.dzxc.VideoSteps.waitFor
import com.galrilia.dzxc.bean.LoginBean
import com.galrilia.dzxc.bean.ShareInfo
import com.galrilia.dzxc.ui.activity.LoginActivity
import com.galrilia.dzxc.ui.activity.ShareTemptActivity
import com.galrilia.dzxc.ui.activity.ZhiZuoTempActivity
import com.galrilia.dzxc.utils.DownloadTemp
import com.galrilia.dzxc.utils.InfoUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.hjq.http.EasyConfig
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.libpag.PAGFile
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL

/** Robolectric's MediaCodec, plus the end of a surface-input encode: signalEndOfInputStream queues the end of stream. */
@Implements(MediaCodec::class)
class ShadowSurfaceCodec : ShadowMediaCodec() {
    @RealObject
    private lateinit var codec: MediaCodec

    @Implementation
    fun signalEndOfInputStream() = codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
}

/** The device's media store: audio rows given by the test; inserted videos kept as files in public Movies. */
class FakeMediaStore : ContentProvider() {
    /**
     * Tests assign audio rows before an audio query reads them, and movies() is where every
     * inserted video ends up.
     */
    companion object {
        var audio = listOf<Array<Any>>()
        fun movies(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
    }

    /**
     * insert builds the URI from the display name, so insert, openFile and query all resolve to
     * the same file in Movies.
     */
    private fun file(uri: Uri) = File(movies().apply { mkdirs() }, uri.lastPathSegment!!)
    override fun onCreate() = true
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = Uri.withAppendedPath(uri, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 1
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
    /**
     * Audio URIs return the test's rows under name, artist and path columns. Any other URI returns
     * one _data row pointing at its file in Movies.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        if ("audio" in uri.pathSegments) MatrixCursor(arrayOf("_display_name", "artist", "_data")).apply { audio.forEach { addRow(it) } }
        else MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(file(uri).path)) }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowSurfaceCodec::class, ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class MakeVideoTest {
    /**
     * These are getters, so each access reads the Application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = app.getString(R.string.server_address)

    @Before
    fun setUp() {
        startBackend()
        SPUtils.getInstance().clear()
        InfoUtils.exitLogin()
        EncodeData.selectMusic = null
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // The event gives the make screen its template name, which later shows up in the video's
        // file name and in the share info.
        DownloadTemp(app).sendEvent(DownloadTemp.TempInfo("甜蜜相册", "", "", null, null, 1, 1, 1))
    }

    private fun login() {
        val body = FormBody.Builder().add("um_token", "make-video").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(base + "user/quicklogin").post(body).build()).execute().body!!.string()
        InfoUtils.loginSuccess(Gson().fromJson(JsonParser.parseString(answer).asJsonObject["data"], LoginBean::class.java))
    }

    /** Preview -> "save" -> the make screen, with the song of template 1 chosen. */
    private fun save(): Pair<ZhiZuoTempActivity, File> {
        // The song is downloaded into the cache and registered as an MPEG track at 44.1 kHz mono,
        // lasting 4,000,000 µs (4 s), whose samples are the file's own bytes.
        val song = File(app.cacheDir, "song_1.mp3").apply { writeBytes(URL(base + "files/song_1.mp3").readBytes()) }
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 1).apply { setLong(MediaFormat.KEY_DURATION, 4_000_000) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.path), format, song.readBytes())
        EncodeData.selectMusic = song.path
        val preview = openPreview(Color.RED, Color.BLUE)
        preview.findViewById<View>(R.id.save_video)!!.performClick()
        // Building the activity from the intent the preview started brings up the make screen.
        return Robolectric.buildActivity(ZhiZuoTempActivity::class.java, shadowOf(preview).nextStartedActivity).setup().get() to song
    }

    /** The public copy, waited for without running the main thread (where encodeSuccess reads its frame), given a cover frame. */
    private fun publicVideo(): File {
        val end = System.currentTimeMillis() + 20_000
        // Polls the real clock for up to 20 s in 10 ms sleeps, without running the main looper,
        // while the encoder writes the file off the main thread.
        while (FakeMediaStore.movies().listFiles().isNullOrEmpty()) check(System.currentTimeMillis() < end).also { Thread.sleep(10) }
        // Exactly one video is expected. A 90x160 frame at time 1000 is registered for it, so the
        // cover read in encodeSuccess has an image.
        return FakeMediaStore.movies().listFiles()!!.single().also { ShadowMediaMetadataRetriever.addFrame(it.path, 1000L, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888)) }
    }

    private fun shareInfo(make: Activity): ShareInfo {
        // The make screen's next started activity must be the share page, and its ShareInfo extra
        // is returned.
        val next = waitFor { shadowOf(make).nextStartedActivity }
        assertEquals(ShareTemptActivity::class.java.name, next.component!!.className)
        return next.getSerializableExtra(ShareTemptActivity.SHARE_INFO) as ShareInfo
    }

    // Save renders the template with the song (PCM, then AAC), copies it to public storage, uploads it with a cover, opens the share page
    @Test
    fun saveEncodesUploadsAndOpensShare() {
        login()
        val (make, song) = save()
        val video = publicVideo()
        val temp = app.getExternalFilesDir("temp")!!
        val pcm = File(temp, "song_1.pcm").readBytes()
        assertArrayEquals(song.readBytes(), pcm) // Robolectric's codecs pass bytes through
        val aac = File(temp, "song_1.aac").readBytes()
        val payload = ByteArrayOutputStream()
        var at = 0
        while (at < aac.size) {
            // Each frame opens with a 7-byte ADTS header without CRC. The 13-bit frame length
            // spans bytes 3 to 5; for example, bytes 0x00, 0x20, 0x00 give 0x20 shl 3 = 256, so
            // 249 payload bytes follow the header.
            assertEquals(0xFFF9, (aac[at].toInt() and 0xFF shl 8) or (aac[at + 1].toInt() and 0xFF))
            val len = (aac[at + 3].toInt() and 3 shl 11) or (aac[at + 4].toInt() and 0xFF shl 3) or (aac[at + 5].toInt() and 0xFF shr 5)
            payload.write(aac, at + 7, len - 7)
            at += len
        }
        // The joined payloads equal the PCM, so the encoder added nothing but headers.
        assertArrayEquals(pcm, payload.toByteArray())

        val info = shareInfo(make)
        assertEquals(video.path, info.filePath)
        assertTrue(video.name.startsWith("甜蜜相册"))
        assertEquals("甜蜜相册", info.name)
        // The upload fetched back by URL matches the local copy byte for byte, and the cover
        // decodes to the 160-pixel-high frame from publicVideo.
        assertArrayEquals(video.readBytes(), URL(info.fileUrl).readBytes())
        assertEquals(160, BitmapFactory.decodeStream(URL(info.cover).openStream()).height)
        assertTrue(make.isFinishing)
    }

    // Logged out, "save" asks for login first and goes on only when the login succeeds
    @Test
    fun saveAsksForLoginFirst() {
        val preview = openPreview(Color.RED)
        val save = preview.findViewById<View>(R.id.save_video)!!
        save.performClick()
        val login = shadowOf(preview).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // A cancelled login starts nothing, and saving does not go on.
        shadowOf(preview).receiveResult(login, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(preview).nextStartedActivity)
        save.performClick()
        // On the second click, RESULT_OK from the login lets the save go on to the make screen.
        shadowOf(preview).receiveResult(shadowOf(preview).nextStartedActivity, Activity.RESULT_OK, null)
        assertEquals(ZhiZuoTempActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)
    }

    // Error paths: no template fails and closes; a refused upload (even one without a message) still opens the share page, with the local file only
    @Test
    fun missingTemplateAndRefusedUpload() {
        // With no loaded template, the make screen shows the failure toast and finishes without
        // starting anything.
        EncodeData.currentPagFile = null
        val failedScreen = Robolectric.buildActivity(ZhiZuoTempActivity::class.java).setup()
        val failed = failedScreen.get()
        waitUntil { failed.isFinishing }
        assertEquals("制作视频失败，请重新制作！", latestToastText())
        assertNull(shadowOf(failed).nextStartedActivity)
        // Destroying the screen stops it listening, so the event sent next leaves its template
        // name unchanged.
        failedScreen.pause().stop().destroy()
        DownloadTemp(app).sendEvent(DownloadTemp.TempInfo("下一个", "", "", null, null, 1, 1, 1))
        assertEquals("甜蜜相册", failed.temptInfo.tempName) // a closed screen no longer listens

        // The interceptor answers album/post with a bare status 401 and no message. The share page
        // still opens, with the local path and an empty file URL.
        InfoUtils.loginSuccess(LoginBean(token = "expired"))
        recordRequests {
            if (!it.url.encodedPath.endsWith("album/post")) null
            else Response.Builder().request(it).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("""{"status":401}""".toResponseBody()).build()
        }
        val (make, _) = save()
        val video = publicVideo()
        val info = shareInfo(make)
        assertEquals(video.path, info.filePath)
        assertEquals("", info.fileUrl)
    }

    // Encoder rules, with an AAC song: a template under a second still gets its frames and becomes a video; one too short for a frame fails and says so
    @Test
    fun shortTemplates() {
        // An AAC song is registered the same way, 4 s at 44.1 kHz mono, with 64 counting bytes as
        // its data.
        val song = File(app.cacheDir, "song.aac").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)
            .apply { setLong(MediaFormat.KEY_DURATION, 4_000_000) }, song.readBytes())
        EncodeData.selectMusic = song.path
        fun make(durationUs: Int): ZhiZuoTempActivity {
            // The descriptor fixes a 90x160 size, 10 frames per second and one image, and only the
            // duration in microseconds varies.
            val pag = File(app.cacheDir, "short.pag").apply { writeText("PAG-DESCRIPTOR 1\nwidth=90\nheight=160\nduration=$durationUs\nframeRate=10\nimages=1\n") }
            EncodeData.currentPagFile = PAGFile.Load(pag.path)
            return Robolectric.buildActivity(ZhiZuoTempActivity::class.java).setup().get()
        }
        // At 10 fps a frame lasts 100,000 µs. 500,000 µs gives 5 frames and reaches the share
        // page, while 50,000 µs is half a frame and fails with the toast.
        shareInfo(make(500_000))
        val failed = make(50_000)
        waitUntil(20_000) { failed.isFinishing }
        assertEquals("制作视频失败，请重新制作！", latestToastText())
    }
}
