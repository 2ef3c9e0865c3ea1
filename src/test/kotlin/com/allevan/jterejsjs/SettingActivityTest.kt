/*
 * Checks that each agreement entry in settings opens a view intent whose address is the server's
 * base URL plus the path the server handed out. It also checks that the feedback entry opens
 * FeedbackActivity. The addresses reach settings only through AgreementStore, which the splash
 * screen fills. So the splash must run and store them before SettingActivity starts.
 */
package com.allevan.jterejsjs

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import base.util.common.AgreementStore
import com.allevan.jterejsjs.document.FeedbackActivity
import com.allevan.jterejsjs.document.SettingActivity
import com.allevan.jterejsjs.nxnxhhgess.SplashActivity
import com.jj.scan.farahead.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import startApiServer

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun eachAgreementLinkOpensItsUrl() {
        val server = startApiServer()
        val base = server.baseUrl
        // the splash stores the agreement list the server gives
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Waits up to ten seconds and takes the detailed-list entry appearing as the sign that the
        // list is stored. The server is then stopped, because settings reads only the stored
        // values.
        val end = System.nanoTime() + 10_000_000_000
        while (AgreementStore.get("detailed_list_agreement") == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        server.stop()

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val links = mapOf(
            R.id.tv_privacy_agreement to "protocol/privacy.html", R.id.tv_user_agreement to "protocol/user.html",
            R.id.tv_sdk_list to "protocol/sdk-list.html", R.id.tv_detailed_list to "protocol/detailed-list.html"
        )
        for ((id, path) in links) {
            settings.findViewById<View>(id).performClick()
            // Each click is checked against the intent it started alone, because
            // nextStartedActivity removes the intent it returns.
            val opened = shadowOf(settings).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(base + path, opened.dataString)
        }
        settings.findViewById<View>(R.id.tv_feedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }
}
