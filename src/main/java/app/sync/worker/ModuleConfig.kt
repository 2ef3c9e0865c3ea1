package app.sync.worker

/**
 * DispatchTask 和 UpdateTask 所用的连接: 它的 Scheduler 持有连接本身。
 */
abstract class ModuleConfig {
    abstract val dispatcher: Dispatcher

    abstract fun scheduleUpdate(reply: Boolean, first: Int, second: Int)

    interface Dispatcher {
        fun dispatch(owner: ModuleConfig, task: Task)
    }

    abstract class Scheduler(val owner: ModuleConfig)
}

/**
 * DispatchTask 分发的设置。
 */
class Task
