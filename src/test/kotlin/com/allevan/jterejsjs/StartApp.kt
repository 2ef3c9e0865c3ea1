/*
 * Drives one run of the app from its launcher intent through six screens and saves each one as a
 * PNG. start() brings up the API server and then builds each screen from the intent the previous
 * one started, read through shadowOf(...).nextStartedActivity. open() checks that intent's target
 * class before building the activity. shot() uses the shared main-looper shadow and the screens
 * directory: it pumps queued work, then draws. The server is stopped at the end of start(), and
 * Koin is stopped after each test.
 */
package com.allevan.jterejsjs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import startApiServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app as a launcher does, with the API server stand-in up: the splash, its privacy
 * dialog (agreed), the main screen and each tab, then settings and feedback; each screen is
 * written as a PNG to target/screens/. Its name keeps it out of a plain `mvn test`; run it with
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * The directory and its parents are created when the test class is instantiated.
     * FileOutputStream overwrites files of the same name on each run.
     */
    private val screens = File("target/screens").apply { mkdirs() }
    private val looper = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() {
        // Koin's global context outlives a test; stopping it lets the next test's application
        // start it anew.
        stopKoin()
    }

    @Test
    fun start() {
        val server = startApiServer()
        val app = ApplicationProvider.getApplicationContext<Context>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails early if the manifest's launcher entry no longer resolves to the splash screen.
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Setting up the splash shows the privacy dialog, which is kept so shot() can draw it over
        // the splash.
        val privacy = ShadowDialog.getLatestDialog()
        shot(splash, "1-splash.png", privacy)
        privacy.findViewById<View>(R.id.tv_confirm).performClick()
        // Moves the looper clock four seconds on, so delayed work queued after agreeing has run
        // and the splash has started its next screen.
        looper.idleFor(Duration.ofSeconds(4))

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shot(main, "2-home.png")
        main.findViewById<View>(R.id.ll_two).performClick()
        shot(main, "3-documents.png")
        main.findViewById<View>(R.id.ll_one).performClick()
        shot(main, "4-home-again.png")

        // Puts a second on the clock before each tap that opens a screen, so a filter keyed to the
        // last tap time does not drop the tap.
        looper.idleFor(Duration.ofSeconds(1))
        main.findViewById<View>(R.id.tv_setting).performClick()
        shot(open(shadowOf(main).nextStartedActivity, SettingActivity::class.java), "5-settings.png")
        looper.idleFor(Duration.ofSeconds(1))
        main.findViewById<View>(R.id.ly_report).performClick()
        shot(open(shadowOf(main).nextStartedActivity, FeedbackActivity::class.java), "6-feedback.png")
        server.stop()
        println("screens written to " + screens.absolutePath)
    }

    /**
     * Builds the started activity through create, start and resume, after asserting that the
     * intent targets the expected class.
     */
    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Draws the activity's window, and a dialog over it if one is given, into a PNG. */
    private fun shot(activity: Activity, name: String, dialog: Dialog? = null) {
        // Thirty rounds of idling with 10 ms sleeps give about 300 ms of real time for work on
        // other threads to post its results before drawing.
        repeat(30) { looper.idle(); Thread.sleep(10) }
        val decor = activity.window.decorView
        // Sized from the laid-out decor view; at w360dp-h640dp-xhdpi that is 720 by 1280 pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        if (dialog != null) {
            val view = dialog.window!!.decorView
            // An alpha of 120 out of 255 darkens the screen behind the dialog, as a window dim
            // would.
            canvas.drawColor(Color.argb(120, 0, 0, 0))
            // Centres the dialog: with a 720 by 1280 bitmap and a 600 by 400 dialog, the origin
            // moves to (60, 440).
            canvas.translate((bitmap.width - view.width) / 2f, (bitmap.height - view.height) / 2f)
            view.draw(canvas)
        }
        // PNG is lossless, so the quality argument of 100 has no effect.
        FileOutputStream(File(screens, name)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
