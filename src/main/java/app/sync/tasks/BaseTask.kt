/*
 * The base for queued tasks. Each task carries a name and a flag for whether it may be cancelled.
 */
package app.sync.tasks

/**
 * 排队执行的任务: nextDelay 执行一次, 返回下次执行前的等待时间, -1 表示不再执行。
 */
abstract class BaseTask(val name: String, val cancelable: Boolean) {
    abstract fun nextDelay(): Long
}
