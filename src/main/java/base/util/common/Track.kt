// Stand-in for the analytics SDK (not rebuilt here): events are only logged.
package base.util.common

import android.util.Log

/**
 * 埋点: 不接统计 SDK, 只写日志
 */
fun track(event: String, value: String) {
    // Writes one info log line per event under the tag track, in the form event: value.
    Log.i("track", "$event: $value")
}
