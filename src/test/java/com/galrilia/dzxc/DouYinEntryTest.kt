/*
 * Each response is written into intent extras by BaseResp.toBundle, and the activity is built from
 * that intent. deliver then idles the main looper so that posted toasts and bus events land, and
 * asserts that the activity finished itself.
 */
package com.galrilia.dzxc

import android.content.Intent
import android.os.Looper
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.galrilia.dzxc.douyinapi.DouYinEntryActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** DouYinEntryActivity toasts share results and posts a granted authorisation's code on douyin_author_suc. */
@RunWith(RobolectricTestRunner::class)
class DouYinEntryTest {
    private fun deliver(resp: BaseResp): DouYinEntryActivity {
        val a = Robolectric.buildActivity(DouYinEntryActivity::class.java, Intent().putExtras(resp.toBundle())).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
        return a
    }

    @Test
    fun shareResultsToastAndGrantedAuthorisationPostsItsCode() {
        // Error codes 0, -2 and -4 each get a fresh activity, and the toast each one showed is
        // collected in order.
        val toasts = listOf(0, -2, -4).map { deliver(Share.Response().apply { errorCode = it }); latestToastText() }
        assertEquals(listOf("分享抖音成功", "取消分享", "第三方未获取分享权限或获取权限失败"), toasts)
        val codes = mutableListOf<String>()
        // The observer is registered before both authorisations are delivered. The denied one
        // (errorCode -2) must post nothing, so only "x" is expected.
        LiveEventBus.get<String>("douyin_author_suc").observeForever { codes += it }
        deliver(Authorization.Response().apply { authCode = "denied"; errorCode = -2 })
        deliver(Authorization.Response().apply { authCode = "x"; errorCode = 0 })
        assertEquals(listOf("x"), codes)
    }
}
