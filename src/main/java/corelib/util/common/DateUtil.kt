/*
 * Formats epoch milliseconds as a 14-digit year-to-second stamp in the device's default time zone.
 */
package corelib.util.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    fun formatTime(time: Long): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date(time))
}
