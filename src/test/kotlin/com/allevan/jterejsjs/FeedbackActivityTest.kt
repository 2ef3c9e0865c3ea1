/*
 * Runs the feedback screen against a local API server. It checks that the validation toasts appear
 * in order, that the contact dialog copies a number to the clipboard, and that a valid submission
 * reaches the server and closes the screen. Koin is stopped after the test so the next one builds
 * a fresh graph.
 */
package com.allevan.jterejsjs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.allevan.jterejsjs.document.FeedbackActivity
import com.jj.scan.farahead.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import startApiServer

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun checksInputSubmitsToTheServerAndCopiesTheContact() {
        val server = startApiServer()
        val app = ApplicationProvider.getApplicationContext<Context>()
        val intent = Intent(app, FeedbackActivity::class.java).putExtra("feedbackTitle", "投诉举报")
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        // The title comes from the feedbackTitle extra.
        assertEquals("投诉举报", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        val phone = activity.findViewById<EditText>(R.id.et_phone)
        val commit = activity.findViewById<View>(R.id.tv_commit)

        // A seven-digit number fails the phone check first. Once the number is valid, the
        // still-empty content triggers the next message.
        phone.setText("1380000")
        commit.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        phone.setText("13800000000")
        commit.performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.tv_lxkf).performClick()
        // Copying from the contact dialog must put this exact number on the system clipboard.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy_number).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("100200300", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Choosing rb_ts sets the feedback type that the server receives as 2.
        activity.findViewById<View>(R.id.rb_ts).performClick()
        activity.findViewById<EditText>(R.id.et_idea).setText("扫描后的图片太暗")
        commit.performClick()
        // Polls for up to ten seconds (10_000_000_000 ns), idling the looper and sleeping so the
        // server reply can post back and finish the activity.
        val end = System.nanoTime() + 10_000_000_000
        while (!activity.isFinishing && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The server is stopped before the assertions, so a failing check cannot leave it running.
        server.stop()
        assertTrue(activity.isFinishing)
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // single() fails on zero or several submissions, so the earlier rejected attempts must not
        // have sent anything.
        val sent = server.feedbacks.single()
        assertEquals(2, sent["feedbackType"].asInt)
        assertEquals("扫描后的图片太暗", sent["content"].asString)
        assertEquals("13800000000", sent["contactInformation"].asString)
    }
}
