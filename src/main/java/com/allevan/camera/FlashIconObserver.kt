package com.allevan.camera

import android.widget.ImageView
import androidx.camera.core.ImageCapture
import com.jj.scan.farahead.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Delegate of CameraActivity.flashMode: after every assignment, even an unchanged value, it pushes
 * the mode to the bound ImageCapture and resets the flash icon.
 */
class FlashIconObserver(
    initialValue: Int,
    private val activity: CameraActivity
) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        activity.imageCapture?.flashMode = newValue
        // Every mode other than FLASH_MODE_ON gets the second icon.
        activity.findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(
            if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_flash_on else R.mipmap.ic_flash_off
        )
    }
}
