/*
 * Wires a local store, a remote store and a sync engine together, and fans every change the engine
 * emits out to each registered listener. Writes are queued on the executor and answered through
 * the returned task.
 */
package sync

import app.dispatch.DispatchRunnable
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Executor
import local.LocalStore
import mutation.Mutation
import server.StoreServer

/** Joins the local store, the remote store and the sync engine; its work runs on the executor. */
class StoreClient(val executor: Executor, server: StoreServer) {
    val localStore = LocalStore()
    val remoteStore = RemoteStore(localStore, server)
    val syncEngine = SyncEngine(localStore, remoteStore)
    val listeners: MutableList<AsyncEventListener> = ArrayList()

    init {
        // The remote store reports batch results to this engine, so it is linked before any write
        // runs.
        remoteStore.syncEngine = syncEngine
        syncEngine.callback = { changes -> listeners.forEach { it.onEvent(changes, null) } }
    }

    fun write(mutations: List<Mutation>): Task<Void?> {
        val source = TaskCompletionSource<Void?>()
        executor.execute(DispatchRunnable(this, mutations, source, 6))
        return source.task
    }
}
