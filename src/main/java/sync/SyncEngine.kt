package sync

import com.google.android.gms.tasks.TaskCompletionSource
import local.LocalStore
import store.StoreException

class SyncEngine(val localStore: LocalStore, val remoteStore: RemoteStore) {
    // No sign-in here: every batch belongs to the one anonymous user.
    val currentUser: Any? = null
    val mutationUserCallbacks = HashMap<Any?, MutableMap<Int, TaskCompletionSource<Void?>?>>()
    var callback: ((Any?) -> Unit)? = null

    fun assertCallback(method: String) = checkNotNull(callback) { "Trying to call $method before setting callback" }

    fun emitChanges(changes: Any?, remoteEvent: Any?) {
        assertCallback("emitChanges")(changes)
    }

    /** The server's answer to a batch: it leaves the pending ones and its callback completes. */
    fun handleBatchResult(batchId: Int, error: StoreException?) {
        localStore.persistence.runTransaction("Acknowledge batch") { localStore.pendingBatches.remove(batchId) }
        val source = mutationUserCallbacks[currentUser]?.remove(batchId) ?: return
        if (error == null) source.setResult(null) else source.setException(error)
    }
}
