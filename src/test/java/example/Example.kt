/*
 * Runs three kinds of DispatchRunnable through an executor that runs each task straight away on
 * the calling thread, and prints what each gives. Kind 16 gets a callable returning a finished
 * task plus a completion source, kind 28 gets an observer registry and a state callback, and kind
 * 11 allocates two targets from one local store for one spec.
 */
package example

import app.dispatch.DispatchRunnable
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import encoder.ObserverRegistry
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import local.LocalStore
import local.TargetAllocation
import surfaces.StateCallback
import sync.TargetSpec

fun main() {
    val direct = Executor { it.run() }

    val source = TaskCompletionSource<Any?>()
    DispatchRunnable(Callable { Tasks.forResult("done") }, direct, source, 16).run()
    println("kind 16: forwarded ${source.task.result}")

    val registry = ObserverRegistry("idle")
    DispatchRunnable(registry, StateCallback { println("kind 28: observer got $it") }, direct, 28).run()

    val store = LocalStore()
    val spec = TargetSpec("rooms", null, emptyList(), emptyList(), -1, null, null)
    // Two allocations in a row, with the same store and spec, so the printed ids show what a
    // second allocation yields.
    val ids = List(2) { TargetAllocation().also { DispatchRunnable(store, it, spec, 11).run() }.targetId }
    println("kind 11: allocated targets $ids")
}
