/*
 * Checks LoginActivity's three ways in, the agreement box that gates them, and the cancel popup.
 * setUp clears the stored login and the one-tap device token, and installs WeChat and Douyin
 * packages so both clients count as present. The test finishes the third-party steps itself: it
 * sends a WeChat auth response through the SDK's message channel, or it builds DouYinEntryActivity
 * with an authorization bundle. loggedInAs then checks the shared outcome of a successful login.
 */
package com.galrilia.dzxc

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.blankj.utilcode.util.SPUtils
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.galrilia.dzxc.douyinapi.DouYinEntryActivity
import com.galrilia.dzxc.ui.activity.LoginActivity
import com.galrilia.dzxc.utils.InfoUtils
import com.galrilia.dzxc.view.NotLoginPopView
import com.galrilia.dzxc.wxapi.WXEntryActivity
import com.hjq.http.EasyConfig
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.umverify.UMVerifyHelper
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class LoginTest {
    @Before
    fun setUp() {
        startBackend()
        SPUtils.getInstance().clear()
        InfoUtils.exitLogin()
        // Tests that use one-tap set their own device token, and clearing it here keeps one test's
        // token out of the next.
        UMVerifyHelper.setDeviceToken(null)
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        for (p in listOf("com.tencent.mm", "com.ss.android.ugc.aweme"))
            pm.installPackage(PackageInfo().apply { packageName = p; applicationInfo = ApplicationInfo().also { it.packageName = p } })
    }

    private fun start() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * The login request is asynchronous, so this waits for the activity to finish. It then checks
     * RESULT_OK, the verify flag, a nickname with the expected prefix, and that the stored token
     * was also saved to preferences.
     */
    private fun loggedInAs(login: LoginActivity, prefix: String) {
        waitUntil { login.isFinishing }
        assertEquals(RESULT_OK, shadowOf(login).resultCode)
        assertTrue(Constants.verify)
        assertTrue(InfoUtils.getInfo()!!.nickname!!.startsWith(prefix))
        assertEquals(InfoUtils.getInfo()!!.token, SPUtils.getInstance().getString(Constants.TOKEN))
    }

    // One-tap login posts user/quicklogin, stores the login and returns RESULT_OK.
    @Test
    fun oneTapLogsIn() {
        UMVerifyHelper.setDeviceToken("um-t3")
        val login = start()
        login.findViewById<View>(R.id.tv_login)!!.performClick()
        loggedInAs(login, "用户")
    }

    // WeChat (WXEntryActivity -> token exchange -> WXLoginEvent -> user/wxlogin) and Douyin (DouYinEntryActivity -> DouYinApi -> user/dylogin).
    @Test
    fun weChatAndDouyinLogIn() {
        val wxLogin = start()
        wxLogin.findViewById<View>(R.id.iv_wx)!!.performClick()
        // Clicking the WeChat icon starts an activity, which is dropped so the next started
        // activity is the one the SDK message starts.
        shadowOf(wxLogin).clearNextStartedActivities()
        val resp = Bundle().also { SendAuth.Resp().apply { code = "wx-code" }.toBundle(it) }
        resp.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(wxLogin, MMessageActV2.Args().apply {
            targetPkgName = wxLogin.packageName; targetClassName = WXEntryActivity::class.java.name; content = "weixin://"; bundle = resp
        })
        // Building the entry activity from that intent delivers the auth code, which leads on to
        // the token exchange and user/wxlogin.
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(wxLogin).nextStartedActivity).setup().get()
        loggedInAs(wxLogin, "微信用户")
        assertTrue(wx.isFinishing)
        assertTrue(SPUtils.getInstance().getString(Constants.WX_OPEN_ID).startsWith("o"))

        // Logging out between the two flows makes the Douyin checks depend only on the Douyin
        // login.
        InfoUtils.exitLogin()
        val dyLogin = start()
        dyLogin.findViewById<View>(R.id.iv_douyin)!!.performClick()
        val auth = Authorization.Response().apply { authCode = "dy-code" }
        val dy = Robolectric.buildActivity(DouYinEntryActivity::class.java, Intent().putExtras(auth.toBundle())).setup().get()
        assertTrue(dy.isFinishing)
        loggedInAs(dyLogin, "抖音用户")
    }

    // An unticked agreement box blocks one-tap, WeChat and Douyin with its tip.
    @Test
    fun untickedAgreementBlocksEveryWay() {
        UMVerifyHelper.setDeviceToken("um-t3")
        val login = start()
        // One click unticks the box, so every way in below meets the unticked state.
        login.findViewById<View>(R.id.iv_check)!!.performClick()
        for (id in listOf(R.id.tv_login, R.id.iv_wx, R.id.iv_douyin)) {
            ShadowToast.reset()
            login.findViewById<View>(id)!!.performClick()
            assertEquals(login.getString(R.string.login_check_tip), latestToastText())
        }
        // No call is running on EasyHttp's client, so none of the three ways reached the network.
        assertEquals(0, EasyConfig.getInstance().client.dispatcher.runningCallsCount())
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
        assertFalse(Constants.verify)
    }

    // Cancel asks first (NotLoginPopView); "continue" stays, "not now" closes with RESULT_OK without logging in.
    @Test
    fun cancelPopup() {
        val login = start()
        // The popup is added to the content view, so it is looked up by type there each time to
        // see whether it is still shown.
        fun pop() = login.findViewById<ViewGroup>(android.R.id.content)!!.children.filterIsInstance<NotLoginPopView>().firstOrNull()
        login.findViewById<View>(R.id.tv_cancel)!!.performClick()
        // Confirm means continue: the popup goes away and the login screen stays open.
        pop()!!.findViewById<View>(R.id.tv_confirm)!!.performClick()
        assertNull(pop())
        assertFalse(login.isFinishing)
        login.findViewById<View>(R.id.tv_cancel)!!.performClick()
        // The popup's cancel is "not now". The screen closes with RESULT_OK, yet verify stays
        // false.
        pop()!!.findViewById<View>(R.id.tv_cancel)!!.performClick()
        assertTrue(login.isFinishing)
        assertEquals(RESULT_OK, shadowOf(login).resultCode)
        assertFalse(Constants.verify)
    }
}
