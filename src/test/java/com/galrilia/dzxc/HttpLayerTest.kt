/*
 * Checks RequestHandler, the handler EasyHttp uses to turn answers into typed results and failures
 * into the library's exceptions. The first test goes through real repositories and the test
 * backend. The other two call requestSucceed and requestFail directly, with responses built by
 * answer. call turns the listener callbacks into a return value by polling until either callback
 * has stored something.
 */
package com.galrilia.dzxc

import android.content.Context
import android.net.ConnectivityManager
import androidx.activity.ComponentActivity
import com.blankj.utilcode.util.SPUtils
import com.cyvetra.baselibrary.base.http.model.HttpData
import com.galrilia.dzxc.bean.LoginBean
import com.galrilia.dzxc.mvp.data.AlBumRepository
import com.galrilia.dzxc.mvp.data.ThirdPartyRepository
import com.galrilia.dzxc.mvp.data.api.AlBumApi
import com.galrilia.dzxc.mvp.data.api.UpdateApi
import com.galrilia.dzxc.mvp.data.api.UseTemptApi
import com.galrilia.dzxc.service.RequestHandler
import com.galrilia.dzxc.utils.InfoUtils
import com.google.gson.reflect.TypeToken
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.exception.*
import com.hjq.http.listener.OnHttpListener
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** RequestHandler, as EasyHttp uses it, maps answers and failures to beans and the library's exceptions. */
@RunWith(RobolectricTestRunner::class)
class HttpLayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val handler = RequestHandler(app)
    /**
     * Target type for the loose-number checks: primitive Long, Float and Double fields beside
     * nullable boxed Int and Boolean.
     */
    class Nums(val l: Long, val f: Float, val d: Double, val n: Int?, val y: Boolean?)

    @Before
    fun setUp() {
        startBackend()
        SPUtils.getInstance().clear()
        InfoUtils.exitLogin()
    }

    private inline fun <reified T> call(send: (OnHttpListener<T>) -> Unit): Any? {
        // Success and failure both write here, so the wait ends on whichever callback delivers a
        // non-null value first.
        var out: Any? = null
        send(object : OnHttpListener<T> {
            override fun onSucceed(result: T) { out = result }
            override fun onFail(e: Exception) { out = e }
        })
        waitUntil { out != null }
        return out
    }

    /**
     * Builds a bare OkHttp Response with the given body and status code, so requestSucceed can be
     * fed without a network call.
     */
    private fun answer(body: String, code: Int = 200) = Response.Builder().code(code).message("m").protocol(Protocol.HTTP_1_1)
        .request(Request.Builder().url("http://localhost/").build()).body(body.toResponseBody()).build()

    @Test // status 200 gives the bean, 401 a TokenException, another status a ResultException, a non-2xx HTTP answer a ResponseException
    fun backendAnswersMapByStatus() {
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val login = call<HttpData<LoginBean>> { ThirdPartyRepository(owner).umLogin("http-layer", it) } as HttpData<*>
        assertEquals(200, login.status)
        assertTrue((login.data as LoginBean).token.isNotEmpty())
        // No token is stored yet, so the album list comes back with status 401, which the handler
        // raises as a TokenException. After loginSuccess the same call succeeds with an empty
        // list.
        assertTrue(call<HttpData<AlBumApi.AlBumBean>> { AlBumRepository(owner).getMyAlbums(1, 8, it) } is TokenException)
        InfoUtils.loginSuccess(login.data as LoginBean)
        assertEquals(0, ((call<HttpData<AlBumApi.AlBumBean>> { AlBumRepository(owner).getMyAlbums(1, 8, it) } as HttpData<*>).data as List<*>).size)
        // Template 99 is unknown to the backend. The non-200 status becomes a ResultException that
        // still carries the parsed HttpData with status 404.
        val used = call<HttpData<Any>> { EasyHttp.get(owner).api(UseTemptApi(99)).request(it) } as ResultException
        assertEquals(404, (used.data as HttpData<*>).status)
        // An unrouted path gets a real HTTP 404, surfaced as a ResponseException whose message
        // includes the code.
        val missing = call<String> { EasyHttp.get(owner).api(object : IRequestApi { override fun getApi() = "no/such" }).request(it) }
        assertTrue((missing as ResponseException).message!!.contains("404"))
    }

    @Test // loose JSON types read through the adapters; the other result types; unreadable bodies fail as DataException
    fun looseBodiesAndResultTypes() {
        val type = object : TypeToken<HttpData<UpdateApi.UpdateBean>>() {}.type
        // Each value has a different JSON type from its field. Strings and floats read as Ints,
        // with 3.9 truncated to 3, 1 reads as true and null gives 0. A number and a boolean read
        // as strings, an array gives null, and msg 12.50 keeps its text form "12.50".
        val u = handler.requestSucceed(null, answer("""{"status":"200","msg":12.50,"data":{"id":"7","version_code":3.9,
            "must_update":1,"pkg_id":null,"apk_url":5,"description":true,"version_name":[1]}}"""), type) as HttpData<*>
        val b = u.data as UpdateApi.UpdateBean
        assertEquals(listOf(7, 3, true, 0, "5", "true", null, "12.50"),
            listOf(b.id, b.version_code, b.must_update, b.pkg_id, b.apk_url, b.description, b.version_name, u.msg))
        assertFalse((handler.requestSucceed(null, answer("""{"status":200,"data":{"must_update":"false"}}"""), type) as HttpData<*>)
            .data.let { (it as UpdateApi.UpdateBean).must_update })
        val n = handler.requestSucceed(null, answer("""{"l":"12345678901","f":"1.5","d":null,"n":"3.9","y":1}"""), Nums::class.java) as Nums
        assertEquals(listOf(12345678901L, 1.5f, 0.0, 3, true), listOf(n.l, n.f, n.d, n.n, n.y)) // boxed fields read loosely too
        assertEquals(3, (handler.requestSucceed(null, answer("""{"a":3}"""), JSONObject::class.java) as JSONObject).getInt("a"))
        // A String result is the raw body, even when it is not JSON.
        assertEquals("x{", handler.requestSucceed(null, answer("x{"), String::class.java))
        val failed = answer("{}", 500)
        // Asking for Response hands back the same object untouched, even with status 500.
        assertSame(failed, handler.requestSucceed(null, failed, Response::class.java))
        for (t in listOf(JSONObject::class.java, type)) {
            // A truncated body fails for both a JSONObject and a Gson type, always as
            // DataException.
            assertThrows(DataException::class.java) { handler.requestSucceed(null, answer("""{"status":"""), t) }
        }
        // With any other result type, the 500 answer is rejected as a ResponseException.
        assertThrows(ResponseException::class.java) { handler.requestSucceed(null, failed, type) }
    }

    @Test // low-level failures map to the library's exceptions
    fun failuresMapToLibraryExceptions() {
        val token = TokenException("t")
        assertSame(token, handler.requestFail(null, token))
        assertTrue(handler.requestFail(null, SocketTimeoutException()) is TimeoutException)
        assertTrue(handler.requestFail(null, UnknownHostException()) is ServerException)
        assertTrue(handler.requestFail(null, IOException()) is CancelException)
        assertEquals(HttpException::class.java to "odd", handler.requestFail(null, IllegalStateException("odd")).let { it.javaClass to it.message })
        // With no active network, the same UnknownHostException maps to NetworkException instead
        // of ServerException. The mapping therefore depends on connectivity at the moment of
        // failure.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertTrue(handler.requestFail(null, UnknownHostException()) is NetworkException)
    }
}
