/*
 * Robolectric tests for SettingActivity that click its rows and read the started intents back from
 * the activity's shadow. setUp clears preferences, logs out and sets a one-tap device token, so
 * each test starts logged out with a known token. The login path is joined by hand: LoginActivity
 * is built from the intent that SettingActivity started, and its result code goes back through
 * receiveResult.
 */
package com.galrilia.dzxc

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.ui.activity.LoginActivity
import com.galrilia.dzxc.ui.activity.SettingActivity
import com.galrilia.dzxc.ui.activity.SuggestActivity
import com.galrilia.dzxc.ui.activity.WebViewActivity
import com.galrilia.dzxc.utils.InfoUtils
import com.umeng.umverify.UMVerifyHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() {
        startBackend()
        SPUtils.getInstance().clear()
        InfoUtils.exitLogin()
        UMVerifyHelper.setDeviceToken("um-settings")
    }

    // Version, login state; log in through LoginActivity and log out; the pages and feedback open.
    @Test
    fun loginStateAndPages() {
        val set = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        fun text(id: Int) = set.findViewById<TextView>(id)!!.text.toString()
        val exit = set.findViewById<View>(R.id.ll_exit)!!
        // Both labels are checked straight after setup, with no wait, so they must be set
        // synchronously.
        assertEquals("当前版本：1.0.0", text(R.id.tv_version))
        assertEquals(set.getString(R.string.please_login), text(R.id.tv_name))
        assertEquals(View.GONE, exit.visibility)

        set.findViewById<View>(R.id.cl_login)!!.performClick()
        val toLogin = shadowOf(set).nextStartedActivity
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        login.findViewById<View>(R.id.tv_login)!!.performClick()
        // LoginActivity finishes only after its login call returns, so the test waits for
        // isFinishing before it reads the result code.
        waitUntil { login.isFinishing }
        // The result carries no data Intent; the name label must then show the nickname that
        // InfoUtils now holds.
        shadowOf(set).receiveResult(toLogin, shadowOf(login).resultCode, null)
        assertEquals(InfoUtils.getInfo()!!.nickname, text(R.id.tv_name))
        assertEquals(View.VISIBLE, exit.visibility)

        // Logout is checked right after the click with no wait: the name label, Constants.verify
        // and the saved token must all reset at once.
        exit.performClick()
        assertEquals(set.getString(R.string.please_login), text(R.id.tv_name))
        assertFalse(Constants.verify)
        assertEquals("", SPUtils.getInstance().getString(Constants.TOKEN))

        // Each row maps to one URL constant; the test doesn't fix the extra's key, only that some
        // string extra equals the URL.
        for ((id, url) in listOf(R.id.ll_about to Constants.ABOUT_WE, R.id.tv_fw to Constants.USER_AGREEMENT, R.id.tv_ys to Constants.PRIVACY_POLICY)) {
            set.findViewById<View>(id)!!.performClick()
            val page = shadowOf(set).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            assertTrue(page.extras!!.keySet().any { page.extras!!.getString(it) == url })
        }
        set.findViewById<View>(R.id.ll_suggest)!!.performClick()
        assertEquals(SuggestActivity::class.java.name, shadowOf(set).nextStartedActivity.component!!.className)
    }

    // The update check finds the newer version (android/update) and shows its download dialog, not forced.
    @Test
    fun updateCheckShowsDownloadDialog() {
        val set = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        set.findViewById<View>(R.id.ll_update)!!.performClick()
        // The update check answers from the network, so the dialog appears later and is polled
        // for.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("版本更新", dialog.title)
        assertTrue(dialog.message.contains("新增旅行模板"))
        // A cancelable dialog lets the user dismiss it, which is the non-forced case.
        assertTrue(dialog.isCancelable)
    }
}
