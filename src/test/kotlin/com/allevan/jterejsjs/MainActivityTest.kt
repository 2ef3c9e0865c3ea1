/*
 * Covers MainActivity's tab switching, exit on a double back press, tab restoration after
 * recreation, and the home-screen widget figures. ShadowWidgetHost, registered through @Config,
 * fills in the provider-based updateAppWidget. Views sent for a provider then reach the widgets
 * placed with createWidget, where getViewFor can read them back.
 */
package com.allevan.jterejsjs

import android.app.ActivityManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import base.util.common.AgreementStore
import com.allevan.jterejsjs.document.DocumentListFragment
import com.allevan.photo.detail.HomeFragment
import com.jj.scan.farahead.R
import com.jj.scan.farahead.widget.WidgetOneActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.ShadowWidgetHost::class])
class MainActivityTest {

    /** Robolectric's AppWidgetManager has no widget service behind updateAppWidget(provider, views):
     *  hand the views to the placed widgets of that provider, as the home screen would. */
    @Implements(AppWidgetManager::class)
    class ShadowWidgetHost : ShadowAppWidgetManager() {
        @Implementation
        protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) {
            // Looks up every widget id placed for the provider and passes them, with the views, to
            // the id-array overload.
            updateAppWidget(getAppWidgetIds(provider), views)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun tabsShowOneFragmentAndBackTwiceWithinTwoSecondsExits() {
        val looper = shadowOf(Looper.getMainLooper())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Keeps the fragments in the tab container that are not hidden. single() then checks that
        // exactly one is showing.
        fun shown() = main.supportFragmentManager.fragments.filter { it.id == R.id.frame_layout && !it.isHidden }
        assertTrue(shown().single() is HomeFragment)
        main.findViewById<View>(R.id.ll_two).performClick()
        looper.idle()
        assertTrue(shown().single() is DocumentListFragment)
        main.findViewById<View>(R.id.ll_one).performClick()
        looper.idle()
        assertTrue(shown().single() is HomeFragment)

        // No looper time passes between the two presses. The first press only shows the toast, and
        // the second, within two seconds, finishes the activity.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun recreatedMainTakesUpItsRestoredTabs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreation both tab fragments come back, but the home tab is shown again even
        // though tab two was selected before.
        val main = controller.recreate().get()
        val tabs = main.supportFragmentManager.fragments.filter { it.id == R.id.frame_layout }
        assertEquals(2, tabs.size)
        assertTrue(tabs.single { !it.isHidden } is HomeFragment)
        main.findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if switching tabs after recreation added a second visible
        // DocumentListFragment instead of reusing the restored one.
        assertTrue(main.supportFragmentManager.fragments.single { it.id == R.id.frame_layout && !it.isHidden } is DocumentListFragment)
    }

    @Test
    fun placedWidgetGetsTheMemoryAndStorageFigures() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // 8 GB total and 2 GB available: 6 of 8 used, which gives the progress of 75 checked
        // below.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30; availMem = 2L shl 30 })
        // 64 GB of 4 KB blocks, 16 GB of them free
        ShadowStatFs.registerStats(Environment.getDataDirectory().path, 16 shl 20, 4 shl 20, 4 shl 20)
        // Storage gives the same share: 12 of 16 blocks used is 75.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(WidgetOneActivity::class.java, R.layout.widget_one)
        // Placing the widget alone must already set the isCreateWg flag.
        assertTrue(AgreementStore.getBoolean("isCreateWg"))

        // Starting MainActivity is what pushes the figures to the placed widget.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val widget = widgets.getViewFor(id)
        assertEquals("8GB", widget.findViewById<TextView>(R.id.tvMemory).text.toString())
        assertEquals(75, widget.findViewById<ProgressBar>(R.id.pb_memory).progress)
        assertEquals("64GB", widget.findViewById<TextView>(R.id.tvStorage).text.toString())
        assertEquals(75, widget.findViewById<ProgressBar>(R.id.pb_storage).progress)
    }
}
