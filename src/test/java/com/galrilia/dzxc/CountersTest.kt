/*
 * Each server request goes through call, which blocks on OkHttp and parses the JSON reply. The
 * token from quicklogin is reused for the upload and the album list. The counters are polled with
 * waitUntil because the activity's own requests answer on OkHttp's threads.
 */
package com.galrilia.dzxc

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.mvp.data.api.AlBumApi
import com.galrilia.dzxc.ui.activity.MeAlbumActivity
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Opening an album counts a view (album/view); "make the same" there counts a template use (common/template/use). */
@RunWith(RobolectricTestRunner::class)
class CountersTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A request is a GET unless a body is given, and then a POST. The token header is always sent,
     * as an empty string when there is no token; a reply with no body fails on the !!.
     */
    private fun call(path: String, token: String = "", body: RequestBody? = null): JSONObject {
        val req = Request.Builder().url(app.getString(R.string.server_address) + path).header("token", token)
        body?.let { req.post(it) }
        return JSONObject(OkHttpClient().newCall(req.build()).execute().body!!.string())
    }

    @Test
    fun openingAnAlbumAndMakingTheSameMoveTheServersCounters() {
        startBackend()
        // Saved preferences are cleared so that no login state from another test leaks into the
        // activity.
        SPUtils.getInstance().clear()
        val token = call("user/quicklogin", body = FormBody.Builder().add("um_token", "counters").build())
            .getJSONObject("data").getString("token")
        val file = "mp4".toByteArray().toRequestBody()
        val upload = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("template_id", "1")
            .addFormDataPart("song_id", "1").addFormDataPart("album", "a.mp4", file).addFormDataPart("cover", "c.jpg", file).build()
        // The album's data object is kept as JSON text so that GsonUtils can rebuild it as the
        // AlBumBeanItem the activity takes as ITEM_PARAM.
        val album = call("album/post", token, upload).getJSONObject("data").toString()
        // This reads only the first album in the list, so it relies on the new upload being listed
        // first.
        fun views() = call("user/albums?size=50", token).getJSONArray("data").getJSONObject(0).getInt("views")
        fun used() = call("common/templates?size=50").getJSONArray("data").getJSONObject(0).getInt("used")

        val intent = Intent(app, MeAlbumActivity::class.java)
            .putExtra(MeAlbumActivity.ITEM_PARAM, GsonUtils.fromJson(album, AlBumApi.AlBumBeanItem::class.java))
        val activity = Robolectric.buildActivity(MeAlbumActivity::class.java, intent).setup().get()
        waitUntil { views() == 1 }
        // The used count is read just before the tap, so the check compares against this value and
        // not a fixed number.
        val before = used()
        activity.findViewById<View>(R.id.tv_paitongkuan)!!.performClick()
        waitUntil { used() == before + 1 }
    }
}
