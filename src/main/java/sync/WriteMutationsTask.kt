/*
 * Records a batch of mutations as pending under a fresh id, applies each mutation whose
 * precondition holds to the local documents, and returns that id with the current document of each
 * requested key.
 */
package sync

import appcore.WriteTime
import java.util.concurrent.Callable
import local.LocalStore
import local.WriteResult
import model.DocumentKey
import mutation.Mutation

/** The local write of a batch: kept as pending and applied to the local documents. */
class WriteMutationsTask(
    val localStore: LocalStore,
    val keys: Set<DocumentKey>,
    val mutations: List<Mutation>,
    val writeTime: WriteTime,
) : Callable<WriteResult> {
    override fun call(): WriteResult {
        val batchId = localStore.nextBatchId++
        localStore.pendingBatches[batchId] = mutations
        val documents = localStore.documents
        for (mutation in mutations) {
            if (mutation.precondition.isValidFor(documents[mutation.key])) mutation.applyIn(documents)
        }
        // A key with no document maps to null.
        return WriteResult(batchId, keys.associateWith { documents[it] })
    }
}
