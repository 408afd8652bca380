/*
 * commit waits out the tap debounce, taps the button and returns the newest toast. The dispatcher
 * of EasyConfig's shared OkHttp client shows whether a rejected tap started a request.
 */
package com.galrilia.dzxc

import android.view.View
import android.widget.EditText
import com.hjq.http.EasyConfig
import com.galrilia.dzxc.ui.activity.SuggestActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    // An empty content or contact shows its tip and sends nothing; filled in, the feedback is posted.
    @Test
    fun feedbackNeedsContentAndContact() {
        startBackend()
        val s = Robolectric.buildActivity(SuggestActivity::class.java).setup().get()
        fun commit(): String? {
            Thread.sleep(650) // clickDelay drops repeat taps within 600 ms
            s.findViewById<View>(R.id.tv_commit)!!.performClick()
            return latestToastText()
        }
        assertEquals(s.getString(R.string.suggest_content_tip), commit())
        s.findViewById<EditText>(R.id.et_content)!!.setText("希望多一些节日模板")
        assertEquals(s.getString(R.string.suggest_contact_tip), commit())
        // This checks only that no call is running at this moment, after the two rejected taps.
        assertEquals(0, EasyConfig.getInstance().client.dispatcher.runningCallsCount())
        s.findViewById<EditText>(R.id.et_contact)!!.setText("13800000000")
        commit()
        // The success toast appears only after the server answers on another thread, so the looper
        // is polled instead of using commit's return value.
        waitUntil { latestToastText() == "提交成功" }
    }
}
