/*
 * Tests a non-null string for zero length, so whitespace alone counts as non-empty.
 */
package common.util.support

object StringChecks {

    fun isEmpty(str: String): Boolean = str.isEmpty()
}
