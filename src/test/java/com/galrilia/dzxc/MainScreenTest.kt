/*
 * Holds helpers that other test files use, plus MainActivity's own tests. signInUser creates a
 * user by posting straight to the backend's quicklogin endpoint and stores the result as the app
 * would. recordRequests rebuilds EasyHttp's configuration around a logging interceptor, and
 * idleFor advances the paused main looper. The tests cover tab switching, startup token
 * verification, and the request for all-files access when it is refused.
 */
package com.galrilia.dzxc

import android.app.AppOpsManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.bean.LoginBean
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.utils.InfoUtils
import com.google.gson.JsonParser
import com.hjq.http.EasyConfig
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Collections

/** Logs a new user in through the server's one-tap login and stores it as the app does. */
fun signInUser(): LoginBean {
    val url = RuntimeEnvironment.getApplication().getString(R.string.server_address) + "user/quicklogin"
    // The nanoTime suffix makes every um_token distinct, so each call signs in a new user.
    val req = Request.Builder().url(url).post(FormBody.Builder().add("um_token", "t" + System.nanoTime()).build()).build()
    val json = OkHttpClient().newCall(req).execute().body!!.string()
    // Only the envelope's data member is mapped to LoginBean.
    val bean = GsonUtils.fromJson(JsonParser.parseString(json).asJsonObject["data"].toString(), LoginBean::class.java)
    InfoUtils.loginSuccess(bean)
    return bean
}

/** Records each of the app's requests as "url body"; [before] may hold one back, or answer it in the server's place. */
fun recordRequests(before: (okhttp3.Request) -> okhttp3.Response? = { null }): MutableList<String> {
    val seen = Collections.synchronizedList(mutableListOf<String>())
    val c = EasyConfig.getInstance()
    // An OkHttpClient cannot be changed once built, so a copy with the interceptor is made. The
    // server, handler and headers are then carried into the new configuration.
    EasyConfig.with(c.client.newBuilder().addInterceptor {
        // before runs first, so it can delay or answer a request. A non-null answer replaces the
        // network call, but the request is still recorded.
        val answer = before(it.request())
        // The body is written into a Buffer to read it as text, and a request with no body records
        // its URL and a space.
        seen += it.request().url.toString() + " " + Buffer().also { b -> it.request().body?.writeTo(b) }.readUtf8()
        answer ?: it.proceed(it.request())
    }.build()).setServer(c.server).setHandler(c.handler).apply { c.headers.forEach { (k, v) -> addHeader(k, v) } }.into()
    return seen
}

/** Runs the main looper [ms] of fake time ahead (timers, animations, delays). */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = ["com.tencent.mm.opensdk"])
class MainScreenTest {
    @Before
    fun setUp() {
        startBackend()
        SPUtils.getInstance().clear()
        Constants.verify = false
    }

    @Test // The tab layouts switch the three pages; a saved valid token is verified
    fun tabsSwitchPagesAndTokenIsVerified() {
        signInUser()
        // signInUser leaves whatever verify value the login set, so it is reset and only
        // MainActivity's startup check can set it again.
        Constants.verify = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { Constants.verify }
        val pager = main.findViewById<ViewPager>(R.id.vp_home_pager)!!
        for ((tab, page) in listOf(R.id.ll_muban to 1, R.id.ll_me to 2, R.id.ll_home to 0)) {
            main.findViewById<View>(tab)!!.performClick()
            assertEquals(page, pager.currentItem)
        }
        // After the last click, on the home tab, the home icon shows and the me icon is hidden.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_home)!!.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.iv_me)!!.visibility)
    }

    @Test // A stale token clears verify; missing storage access is asked for
    fun staleTokenClearsVerifyAndStorageIsAsked() {
        // The stale header goes into the live configuration, so MainActivity's verify request
        // carries a token the backend rejects.
        EasyConfig.getInstance().addHeader("token", "stale")
        Constants.verify = true
        val app = RuntimeEnvironment.getApplication()
        // Refusing the all-files app op makes MainActivity start the settings screen for that
        // permission.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode("android:manage_external_storage", Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { !Constants.verify }
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(main).nextStartedActivity.action)
    }
}
