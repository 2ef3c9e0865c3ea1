package app.sync.worker

import app.sync.tasks.BaseTask
import kotlin.jvm.internal.Ref
import okhttp3.internal.http2.Settings

class DispatchTask(
    queueName: String, queueCancelable: Boolean,
    name: String, cancelable: Boolean,
    val scheduler: ModuleConfig.Scheduler,
    flag: Boolean, val pendingSettings: Ref.ObjectRef<*>, settings: Settings,
    extra: Ref.LongRef,
    otherQueue: Ref.ObjectRef<*>
        ) : BaseTask(name, cancelable) {
    override fun nextDelay(): Long {
        // An element of pendingSettings that is not a Settings throws ClassCastException, so
        // nothing gets dispatched.
        scheduler.owner.dispatcher
            .dispatch(scheduler.owner, pendingSettings.element as Settings)
        return -1
    }
}
