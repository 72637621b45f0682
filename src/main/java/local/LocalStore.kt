package local

import bundle.BundleMetadata
import bundle.NamedQuery
import java.util.TreeMap
import java.util.concurrent.Callable
import model.DocumentKey
import mutation.Mutation

/** The client's local state: documents, pending batches, targets and saved bundles. */
class LocalStore {
    val persistence = Persistence()
    val targetIdGenerator = TargetIdGenerator()
    val targetCache = TargetCache()
    val documents = HashMap<DocumentKey, Map<String, Any?>>()
    val pendingBatches = TreeMap<Int, List<Mutation>>()
    var nextBatchId = 1
    val bundles = HashMap<String, BundleMetadata>()
    val namedQueries = HashMap<String, NamedQuery>()

    /** Whether a bundle with this id and a create time at least as new is saved. */
    fun hasNewerBundle(metadata: BundleMetadata) = bundles[metadata.id]?.let { it.createTime >= metadata.createTime } == true
}

/** Runs transactions one at a time, each with a new sequence number. */
class Persistence {
    private var sequenceNumber = 0L

    @Synchronized
    fun runTransactionForResult(name: String, callable: Callable<*>): Any? {
        sequenceNumber++
        return callable.call()
    }

    fun runTransaction(name: String, runnable: Runnable) {
        runTransactionForResult(name) { runnable.run() }
    }

    // Sequence numbers are kept here, so persistence is its own reference delegate.
    fun referenceDelegate() = this

    @Synchronized
    fun currentSequenceNumber() = sequenceNumber
}

class WriteResult(val batchId: Int, val changes: Map<DocumentKey, Map<String, Any?>?>)
