/*
 * Clicks each entry on the home fragment inside MainActivity and checks which activity each one
 * starts and which extra it carries. ClickUtils keeps its last click time in a static field, so
 * reflection resets it before and after the test. The looper clock is also moved one second before
 * every click, so the debounce never swallows a click.
 */
package com.allevan.jterejsjs

import android.content.Intent
import android.os.Looper
import android.view.View
import com.allevan.camera.CameraActivity
import com.allevan.jterejsjs.document.FeedbackActivity
import com.allevan.jterejsjs.document.SettingActivity
import com.allevan.jterejsjs.kxhehsd.functionaldisplay.FunctionalDisplayActivity
import com.jj.scan.farahead.R
import common.utils.kit.ClickUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    // ClickUtils keeps the last click time in a static field, while the clock restarts with each test
    private fun forgetLastClick() =
        ClickUtils::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; setLong(null, 0L) }

    @Before
    fun setUp() = forgetLastClick()

    @After
    fun tearDown() {
        forgetLastClick()
        stopKoin()
    }

    @Test
    fun eachButtonOpensItsScreenWithItsExtra() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Moves the clock a second before each click, then pops the started intent, so each call
        // sees only the activity its own click opened.
        fun click(id: Int): Intent {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            main.findViewById<View>(id).performClick()
            return shadowOf(main).nextStartedActivity
        }

        // Maps each button to the contentType that CameraActivity must receive.
        val camera = mapOf(
            R.id.iv_wjsm to 0, R.id.iv_ptsz to 2, R.id.iv_hjsb to 3, R.id.iv_clhgz to 7, R.id.iv_dbsb to 8,
            R.id.iv_cxsb to 9, R.id.iv_yxsb to 10, R.id.iv_yyzz to 11, R.id.iv_tjsy to 12
        )
        for ((id, type) in camera) {
            val intent = click(id)
            assertEquals(CameraActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("contentType", -1))
        }
        // These buttons open FunctionalDisplayActivity with a displayType. iv_lshf uses 11 here, a
        // value also used as a camera contentType.
        for ((id, type) in mapOf(R.id.iv_mhl to 1, R.id.iv_rxkt to 6, R.id.iv_lshf to 11)) {
            val intent = click(id)
            assertEquals(FunctionalDisplayActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("displayType", -1))
        }
        val report = click(R.id.ly_report)
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        assertEquals("投诉举报", report.getStringExtra("feedbackTitle"))
        assertEquals(SettingActivity::class.java.name, click(R.id.tv_setting).component!!.className)
        // This entry opens an external view intent with a fixed address instead of an app screen.
        val beian = click(R.id.ll_beian)
        assertEquals(Intent.ACTION_VIEW, beian.action)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", beian.dataString)
    }
}
