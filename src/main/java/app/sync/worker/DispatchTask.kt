package app.sync.worker

import app.sync.tasks.BaseTask
import common.lang.refs.Queue
import common.lang.refs.Extra

class DispatchTask(
    queueName: String, queueCancelable: Boolean,
    name: String, cancelable: Boolean,
    val scheduler: ModuleConfig.Scheduler,
    flag: Boolean, val second: Queue, task: Task,
    extra: Extra,
    otherQueue: Queue
        ) : BaseTask(name, cancelable) {
    override fun nextDelay(): Long {
        // An element of second that is not a Task throws ClassCastException, so nothing gets
        // dispatched.
        scheduler.owner.dispatcher
            .dispatch(scheduler.owner, second.element as Task)
        return -1
    }
}
