package common.base.utils

import java.math.BigDecimal
import java.math.RoundingMode

object NumberUtils {

    // v1 / v2, 保留 scale 位小数(四舍五入)
    fun div(v1: Double, v2: Double, scale: Int): Double =
        BigDecimal(v1.toString()).divide(BigDecimal(v2.toString()), scale, RoundingMode.HALF_UP).toDouble()

    // value 四舍五入到整数, 不超过 max
    fun getFloatToFloat(max: Double, value: Double): Float =
        BigDecimal(Math.min(max, value).toString()).setScale(0, RoundingMode.HALF_UP).toFloat()
}
