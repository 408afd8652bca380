package com.galrilia.dzxc

import android.net.Uri
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The backend stand-in (stubs/server, compiled with the tests) on the port that the setting `server_address` names. */
fun startBackend() {
    val port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_address)).port
    Class.forName("StubServer").getMethod("start", Int::class.java).invoke(null, port)
}

/** Runs the main looper until [done] holds; HTTP answers arrive from OkHttp's threads. */
fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Text of the latest toast (utilcode's ToastUtils shows its own view). */
fun latestToastText(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
