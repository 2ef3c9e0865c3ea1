/*
 * Tests the launcher activity: the consent dialog on first start, the timed hand-off to
 * MainActivity, and cancellation when the splash is destroyed. It also checks where the agreement
 * addresses come from, depending on the UMENG_CHANNEL metadata value. A fresh API server runs for
 * every test and is stopped in tearDown along with Koin.
 */
package com.allevan.jterejsjs

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import base.privacy.common.PrivacyState
import base.util.common.AgreementStore
import com.allevan.jterejsjs.nxnxhhgess.SplashActivity
import com.jj.scan.farahead.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import startApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private lateinit var server: ApiServer
    private val app = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    /** Starts the app as a launcher does: the MAIN/LAUNCHER intent the manifest declares. */
    private fun launch(): SplashActivity {
        // Going through the package manager's launch intent also checks that the manifest declares
        // SplashActivity as the launcher.
        val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /**
     * Unlike an asserting helper, this only polls for up to ten seconds. Callers check the outcome
     * themselves.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000
        while (!done() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun firstStartAsksConsentThenMainAfterTheDelayAndNeverAgain() {
        val declined = launch()
        // Declining consent finishes the splash without starting any screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(declined.isFinishing)
        assertNull(shadowOf(declined).nextStartedActivity)

        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming sets PrivacyState.agreed and stores the keys at once, before any delay.
        assertTrue(PrivacyState.agreed)
        assertEquals("yxsm-baidu-ak", AgreementStore.get("baidu_ak"))
        assertEquals("yxsm-zijie-sk", AgreementStore.get("huoshan_sk"))
        // MainActivity must start between 3.9 and 4 seconds after consent: nothing has started at
        // 3900 ms, and the intent exists after another 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("splash", main.getStringExtra("tag"))
        assertTrue(splash.isFinishing)

        // Once consent is stored, a later launch shows no new dialog, so the shown-dialog count
        // stays the same. It still hands off after four seconds.
        val shown = ShadowDialog.getShownDialogs().size
        val again = launch()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSplashClosedWithinTheDelayNeverOpensMain() {
        // Setting agreed beforehand skips the dialog. Destroying the splash before the delay must
        // cancel the pending start, so nothing opens even after five seconds.
        PrivacyState.agreed = true
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun agreementsComeFromTheServerExceptOnTheBaiduChannel() {
        // Edits the installed package's metadata in place, so the next launch reads the new
        // channel value.
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        metaData.putString("UMENG_CHANNEL", "baidu")
        // With the "baidu" channel, fixed addresses are stored as soon as the splash is set up,
        // with no wait for the server.
        launch()
        val fixed = "https://h5.protocols.example/protocol-config/yxsm/"
        assertEquals(fixed + "bdf683a71f7345dc9e2f01bf928c2a6a.html", AgreementStore.get("privacy_agreement"))
        assertEquals(fixed + "30e43258fc7541edb9b37721a28d9364.html", AgreementStore.get("detailed_list_agreement"))

        metaData.putString("UMENG_CHANNEL", "official")
        launch()
        // On other channels the addresses come from the server. The test waits until the stored
        // value starts with the server's base URL, because the fixed value from the previous
        // launch stays there until then.
        waitFor { AgreementStore.get("detailed_list_agreement")!!.startsWith(server.baseUrl) }
        assertEquals(server.baseUrl + "protocol/privacy.html", AgreementStore.get("privacy_agreement"))
        assertEquals(server.baseUrl + "protocol/user.html", AgreementStore.get("user_agreement"))
        assertEquals(server.baseUrl + "protocol/sdk-list.html", AgreementStore.get("sdk_list_agreement"))
        assertEquals(server.baseUrl + "protocol/detailed-list.html", AgreementStore.get("detailed_list_agreement"))
    }
}
