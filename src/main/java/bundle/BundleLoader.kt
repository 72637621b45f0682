/*
 * Buffers a bundle's documents and named queries as its elements arrive, then writes them all to
 * the local store inside one persistence transaction. Every element adds to the byte count, but
 * only documents produce progress, which is reported as running (task state 2).
 */
package bundle

import local.LocalStore
import model.DocumentKey
import store.BundleProgress

/** Collects a bundle's elements, then writes them to the local store. */
class BundleLoader(private val localStore: LocalStore, private val metadata: BundleMetadata) {
    private val documents = LinkedHashMap<DocumentKey, Map<String, Any?>?>()
    private val queries = ArrayList<NamedQuery>()
    private var documentsLoaded = 0
    private var bytesLoaded = 0L

    /** Takes one element; a document gives the progress so far. */
    fun addElement(element: Any, byteSize: Long): BundleProgress? {
        bytesLoaded += byteSize
        when (element) {
            is NamedQuery -> queries.add(element)
            is BundleDocument -> {
                // A repeated key replaces the buffered fields in place, yet it still adds one to
                // the loaded count.
                documents[element.key] = element.fields
                documentsLoaded++
                return BundleProgress(documentsLoaded, metadata.totalDocuments, bytesLoaded, metadata.totalBytes, null, 2)
            }
        }
        return null
    }

    fun applyChanges(): Map<DocumentKey, Map<String, Any?>?> {
        // Applying before the header's document count is reached throws, so nothing is written for
        // a short bundle.
        require(documentsLoaded == metadata.totalDocuments) {
            "Expected ${metadata.totalDocuments} documents, but loaded $documentsLoaded."
        }
        localStore.persistence.runTransaction("Apply bundle documents") {
            for ((key, fields) in documents) {
                if (fields == null) localStore.documents.remove(key) else localStore.documents[key] = fields
            }
            for (query in queries) localStore.namedQueries[query.name] = query
        }
        return documents
    }
}
