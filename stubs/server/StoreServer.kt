// Stand-in for the Firestore server: documents in memory; a batch is applied whole or rejected.
package server

import model.DocumentKey
import mutation.Mutation
import store.StoreErrorCode
import store.StoreException

class StoreServer {
    var documents: Map<DocumentKey, Map<String, Any?>> = emptyMap()
        private set

    @Synchronized
    fun commit(mutations: List<Mutation>) {
        val next = HashMap(documents)
        for (mutation in mutations) {
            if (!mutation.precondition.isValidFor(next[mutation.key])) {
                throw StoreException("No document to update: ${mutation.key.path}", StoreErrorCode.NOT_FOUND, null)
            }
            mutation.applyIn(next)
        }
        documents = next
    }
}
