/*
 * Turns names into collation keys from one shared Chinese-locale collator, so lists can be ordered
 * by Chinese sorting rules. A null name sorts as the empty string.
 */
package app.common.text

import java.text.CollationKey
import java.text.Collator
import java.util.Locale

object SortKeyUtil {

    private val collator = Collator.getInstance(Locale.CHINA)

    /** 按中文排序规则比较名称用的键 */
    fun toSortKey(name: String?): CollationKey = collator.getCollationKey(name ?: "")
}
