/*
 * An abstract base whose Dispatcher is handed the owning ModuleConfig together with HTTP/2
 * Settings. Its Scheduler subclasses keep a reference to that owner.
 */
package app.sync.worker

import okhttp3.internal.http2.Settings

/**
 * DispatchTask 和 UpdateTask 所用的连接: 它的 Scheduler 持有连接本身。
 */
abstract class ModuleConfig {
    abstract val dispatcher: Dispatcher

    abstract fun scheduleUpdate(reply: Boolean, first: Int, second: Int)

    interface Dispatcher {
        fun dispatch(owner: ModuleConfig, settings: Settings)
    }

    abstract class Scheduler(val owner: ModuleConfig)
}
