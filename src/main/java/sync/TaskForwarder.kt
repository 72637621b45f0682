/*
 * Copies a finished task's outcome onto a completion source, its result on success and otherwise
 * its exception; the continuation itself always returns null.
 */
package sync

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/** Forwards a finished task's outcome to a completion source. */
class TaskForwarder<T>(private val source: TaskCompletionSource<T>) : Continuation<T, Void?> {
    override fun then(task: Task<T>): Void? {
        if (task.isSuccessful) source.setResult(task.result) else source.setException(task.exception!!)
        return null
    }
}
