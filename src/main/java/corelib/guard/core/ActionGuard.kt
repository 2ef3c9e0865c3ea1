// Stand-in for the login / entry gate, whose check the code does not show: it runs the block.
package corelib.guard.core

import android.app.Activity

/**
 * 功能入口的前置检查(登录、次数等)不在本应用里, 直接执行
 */
object ActionGuard {

    /**
     * Runs block at once, with no condition, on the caller's thread; activity is not read.
     */
    fun check(activity: Activity, block: () -> Unit) {
        block()
    }
}
