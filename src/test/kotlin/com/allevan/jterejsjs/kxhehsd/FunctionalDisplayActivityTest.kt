/*
 * Tests the feature intro screen, which is opened with a displayType extra, and the storage access
 * it needs before opening the image picker. On Android 11 and later it asks for all-files access
 * through a settings screen and reads the result. Before that, it shows an intro dialog, requests
 * both storage permissions, and on denial shows a fallback dialog leading to app settings.
 * tapOnce() and clearLastTap() reset ClickUtils' static last-tap time, which would otherwise carry
 * over between taps and tests.
 */
package com.allevan.jterejsjs.kxhehsd

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.airbnb.lottie.LottieAnimationView
import com.allevan.camera.idleUntil
import com.allevan.jterejsjs.kxhehsd.functionaldisplay.FunctionalDisplayActivity
import com.app.photo.ui.picker.ImagePickerActivity
import com.jj.scan.farahead.R
import com.widget.dialog.PermissionDialog
import com.widget.dialog.StoragePermissionDialog
import common.utils.kit.ClickUtils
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FunctionalDisplayActivityTest {

    @After
    fun tearDown() {
        // Clears the last-tap time so the next test's first tap is not dropped.
        clearLastTap()
        stopKoin()
    }

    /**
     * Each call builds a fresh activity through resume for the given feature type.
     */
    private fun open(displayType: Int): FunctionalDisplayActivity {
        val app = ApplicationProvider.getApplicationContext<Context>()
        return Robolectric.buildActivity(FunctionalDisplayActivity::class.java,
            Intent(app, FunctionalDisplayActivity::class.java).putExtra("displayType", displayType)).setup().get()
    }

    // job 1: each feature's title and message; its animation plays, 25 shows the still image; back closes
    @Test
    fun introShowsEachFeatureAndBackCloses() {
        val intros = mapOf(
            1 to ("漫画脸" to "一键生成专属你的漫画神颜"),
            4 to ("人像年龄变换" to "时光穿梭机，搭乘AI算法遇见不同时期的你"),
            6 to ("人像抠图" to "智能抠图，发丝级细节处理"),
            10 to ("图片流动" to "让图片动起来，焕发自然活力"),
            11 to ("图片拉伸修复" to "自动识别图像，修复过度拉伸"),
            22 to ("人像特效" to "多种风格特效，自拍更吸睛"),
            23 to ("风格转换" to "转换图片风格，打造艺术效果"),
            25 to ("图片评分" to "AI智能打分，精确解析图片质量"))
        for ((type, texts) in intros) {
            val activity = open(type)
            assertEquals(texts.first, activity.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(texts.second, activity.findViewById<TextView>(R.id.functional_display_message).text.toString())
            val animation = activity.findViewById<LottieAnimationView>(R.id.lottie_functional_display)
            val image = activity.findViewById<ImageView>(R.id.iv_functional_display)
            // Type 25 shows a still image; every other type shows the Lottie view and must load a
            // composition.
            if (type == 25) {
                assertEquals(View.GONE, animation.visibility)
                assertEquals(View.VISIBLE, image.visibility)
            } else {
                assertEquals(View.VISIBLE, animation.visibility)
                assertEquals(View.GONE, image.visibility)
                idleUntil("animation of $type loaded") { animation.composition != null }
            }
        }

        val activity = open(6)
        activity.findViewById<ImageView>(R.id.iv_back).performClick()
        // The back icon finishes the screen.
        assertTrue(activity.isFinishing)
    }

    // job 2, Android 11 and later: 立即使用 asks for all-files access; back without it nothing opens,
    // with it the picker opens with the feature's type
    @Test
    fun storageAccessGrantedOpensThePicker() {
        // Gives the runtime an external storage directory for the storage check.
        ShadowEnvironment.addExternalDir("shared")
        // MODE_DEFAULT counts as not granted, so the first tap asks for access.
        setAccess(AppOpsManager.MODE_DEFAULT)
        val activity = open(6)
        tapOnce(activity.findViewById(R.id.tv_functional_display_immediate_use))
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.action)
        // The same request is the next started activity, and reading it here clears it so the
        // later null checks are meaningful.
        assertEquals(request, shadowOf(activity).nextStartedActivity)

        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        // A cancelled result opens nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        setAccess(AppOpsManager.MODE_ALLOWED)
        // With access now allowed, an OK result opens the picker for type 6, with
        // isCameraToGallery false.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        assertEquals(6, picker.getIntExtra("type", 0))
        assertEquals(false, picker.getBooleanExtra("isCameraToGallery", true))
    }

    /**
     * Sets the all-files app-op mode for this app's uid and package.
     */
    private fun setAccess(mode: Int) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)
    }

    // job 2, before Android 11: the intro dialog, the system request for both permissions; one denial
    // shows one FallbackDialog → app settings, and it is gone after; one grant opens the picker once.
    // Only Android 15's runtime is at hand here, so the app is told it runs on Android 10 for this test.
    @Test
    fun storageRequestAnswersOnce() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field, so it is saved and restored in finally; other tests would
        // otherwise see Android 10.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            // a new screen each time: the answer is handed straight to the activity, which then
            // still counts its first request as open and would take no second one
            val answer = { activity: FunctionalDisplayActivity, result: Int ->
                tapOnce(activity.findViewById(R.id.tv_functional_display_immediate_use))
                val intro = ShadowDialog.getLatestDialog() as StoragePermissionDialog
                intro.findViewById<TextView>(R.id.tv_confirm).performClick()
                val request = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                    request.requestedPermissions.toList())
                // the system's permission prompt is the only screen opened by the request
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
                if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { result })
                shadowOf(Looper.getMainLooper()).idle()
            }

            val activity = open(11)
            answer(activity, PackageManager.PERMISSION_DENIED)
            // A denial shows exactly one fallback dialog and starts nothing until that dialog is
            // confirmed.
            val fallbacks = ShadowDialog.getShownDialogs().filterIsInstance<PermissionDialog>()
            assertEquals(1, fallbacks.size)
            assertEquals(null, shadowOf(activity).nextStartedActivity)
            fallbacks[0].findViewById<TextView>(R.id.tv_confirm).performClick()
            // Confirming closes every shown dialog and opens this app's details in system
            // settings.
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
            val settings = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            assertEquals("package:" + activity.packageName, settings.data.toString())

            // A fresh screen, since the first one still counts its request as open.
            val granted = open(11)
            answer(granted, PackageManager.PERMISSION_GRANTED)
            val picker = shadowOf(granted).nextStartedActivity
            assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
            assertEquals(11, picker.getIntExtra("type", 0))
            // The grant opens the picker once and nothing after it.
            assertEquals(null, shadowOf(granted).nextStartedActivity)
            // The count stays at the one dialog from the denial, so granting showed no fallback.
            assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<PermissionDialog>().size)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}

/**
 * A tap on a view bound through ClickUtils, which drops a tap within 500 ms of the last one: the last-tap
 * time outlives the test that set it while the test clock restarts, so it is cleared and the clock moved on.
 */
internal fun tapOnce(view: View) {
    clearLastTap()
    // Moves the looper clock a second on, past the 500 ms window counted from a tap the test has
    // just made.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    // performClick returns true only when a click listener is attached, so an unbound view fails
    // here.
    assertTrue(view.performClick())
    shadowOf(Looper.getMainLooper()).idle()
}

/** Also run after each test, so that the next test's first tap is not taken for a double tap. */
internal fun clearLastTap() {
    // The field is static, so the receiver passed to setLong is ignored and null is enough.
    ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
}
