package common.device.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.uytegsjjs.yuetetsjs.App
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 内存与存储: 总量为 "xGB" 文字, 可用量以 MB 计
 */
object DevicesUtils {

    private const val MB = 1024L * 1024L

    private fun memoryInfo(context: Context): ActivityManager.MemoryInfo {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info
    }

    // 运行内存总量, 如 "8GB"
    fun getMemoryUse(): String? = toGB(memoryInfo(App.CONTEXT).totalMem)

    // 可用运行内存(MB)
    fun getMemoryTotalM(context: Context): Long = memoryInfo(context).availMem / MB

    // 内部存储总量, 如 "128GB"
    fun getStorage(): String? = toGB(StatFs(Environment.getDataDirectory().path).totalBytes)

    // 可用内部存储(MB)
    fun getStorageSpace(): Long = StatFs(Environment.getDataDirectory().path).availableBytes / MB

    fun divide(number: Long, divisor: Float): Double = number / divisor.toDouble()

    private fun toGB(bytes: Long): String =
        BigDecimal(bytes).divide(BigDecimal(MB * 1024), 2, RoundingMode.HALF_UP)
            .stripTrailingZeros().toPlainString() + "GB"
}
