/*
 * Commits each pending batch not yet sent to the server and reports its result, or the
 * StoreException it threw, to the sync engine, which must be assigned first.
 */
package sync

import local.LocalStore
import server.StoreServer
import store.StoreException

/** Sends the local store's pending batches to the server. */
class RemoteStore(private val localStore: LocalStore, private val server: StoreServer) {
    lateinit var syncEngine: SyncEngine
    private var lastBatchIdSent = 0

    fun fillWritePipeline() {
        // Copied to a list because handling a result removes that batch from the pending map this
        // view reads.
        val unsent = localStore.pendingBatches.tailMap(lastBatchIdSent, false).toList()
        for ((batchId, mutations) in unsent) {
            lastBatchIdSent = batchId
            val error = try {
                server.commit(mutations)
                null
            } catch (exception: StoreException) {
                exception
            }
            syncEngine.handleBatchResult(batchId, error)
        }
    }
}
