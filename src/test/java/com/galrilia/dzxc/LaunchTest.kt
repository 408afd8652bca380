/*
 * Checks the splash screen's consent gate. On a first launch the consent views appear. Agreeing
 * stores Constants.IS_FIRST as true, starts MainActivity and finishes the splash, while declining
 * finishes it without storing the flag. When the flag is already stored, no consent views are
 * inflated and MainActivity starts at once. NATIVE graphics mode lets screenshot draw real pixels
 * of the consent screen into target/start.png.
 */
package com.galrilia.dzxc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.ui.activity.SplashActivity
import com.galrilia.dzxc.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The first launch asks for consent; later launches go straight on. Also the README's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchTest {
    @Before
    fun setUp() {
        startBackend()
        SPUtils.getInstance().clear() // utilcode keeps its preferences across tests of one sandbox
    }

    @Test
    fun firstLaunchShowsConsentAndAgreeOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val agree = splash.findViewById<TextView>(R.id.tv_agreed)!!
        assertEquals("同意", agree.text.toString())
        screenshot(splash, File("target/start.png"))

        agree.performClick()
        // Agreement is stored as IS_FIRST = true. laterLaunchGoesStraightToMain presets that same
        // value to behave as a returning user.
        assertTrue(SPUtils.getInstance().getBoolean(Constants.IS_FIRST))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun linksOpenPagesAndDisagreeFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<TextView>(R.id.tv_privacy_policy)!!.performClick()
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        splash.findViewById<TextView>(R.id.tv_not_agreed)!!.performClick()
        assertTrue(splash.isFinishing)
        assertFalse(SPUtils.getInstance().getBoolean(Constants.IS_FIRST))
    }

    @Test
    fun laterLaunchGoesStraightToMain() {
        SPUtils.getInstance().put(Constants.IS_FIRST, true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With the flag set, no consent layout is inflated, so the agree view cannot be found.
        assertEquals(null, splash.findViewById<TextView>(R.id.tv_agreed))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    private fun screenshot(activity: android.app.Activity, out: File) {
        val root = activity.window.decorView
        // The size comes from the decor view's layout under the configured 360x640 dp xhdpi
        // qualifiers, 720x1280 px at twice density. createBitmap throws on a zero width or height,
        // so the activity must be laid out first.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
