/*
 * Turns each nextDelay call into a scheduleUpdate request on the scheduler's owner, passing true
 * and the two integers fixed at construction.
 */
package app.sync.worker

import app.sync.tasks.BaseTask

class UpdateTask(
    queueName: String,
    queueCancelable: Boolean,
    name: String,
    cancelable: Boolean,
    val scheduler: ModuleConfig.Scheduler,
    val first: Int,
    val second: Int
) : BaseTask(name, cancelable) {
    override fun nextDelay(): Long {
        scheduler.owner.scheduleUpdate(true, first, second)
        return -1
    }
}
