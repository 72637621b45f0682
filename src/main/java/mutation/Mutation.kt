package mutation

import model.DocumentKey

/** A change to one document, given as a map of fields or null when absent. */
abstract class Mutation(val key: DocumentKey, val precondition: Precondition) {
    abstract fun applyTo(document: Map<String, Any?>?): Map<String, Any?>?

    /** Applies this to its document among the given ones. */
    fun applyIn(documents: MutableMap<DocumentKey, Map<String, Any?>>) {
        val applied = applyTo(documents[key])
        if (applied == null) documents.remove(key) else documents[key] = applied
    }
}

/** A plain set: the document becomes the value. */
class SetMutation(key: DocumentKey, private val value: Map<String, Any?>) : Mutation(key, Precondition.NONE) {
    override fun applyTo(document: Map<String, Any?>?) = value
}

class DeleteMutation(key: DocumentKey, precondition: Precondition) : Mutation(key, precondition) {
    override fun applyTo(document: Map<String, Any?>?): Map<String, Any?>? = null
}

class Precondition private constructor(private val exists: Boolean?) {
    fun isValidFor(document: Map<String, Any?>?) = exists == null || exists == (document != null)

    companion object {
        val NONE = Precondition(null)

        fun exists(exists: Boolean) = Precondition(exists)
    }
}
