/*
 * Queues set mutations in the order they are added and passes them together to a single write
 * call, at most once. A merge becomes a PatchMutation masked to the chosen field paths, or to the
 * data's top-level keys when no paths are given; an overwrite becomes a SetMutation. After commit,
 * every further set or commit fails its check, and an empty batch completes at once without
 * writing.
 */
package base

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import mutation.Mutation
import mutation.PatchMutation
import mutation.Precondition
import mutation.SetMutation
import store.DocumentRef
import store.WriteOptions

/** Collects mutations and commits them as one batch. */
class BatchWriter(val firestore: FirebaseFirestore) {
    val mutations = ArrayList<Mutation>()
    private var committed = false

    fun verifyNotCommitted() = check(!committed) { "A write batch can no longer be used after commit() has been called." }

    fun set(ref: DocumentRef, data: Map<String, Any?>?, options: WriteOptions) {
        verifyNotCommitted()
        val value = data!!
        mutations.add(
            if (options.merge) {
                PatchMutation(ref.key, value, options.fieldPaths ?: value.keys, Precondition.NONE, emptyList())
            } else {
                SetMutation(ref.key, value)
            },
        )
    }

    fun commit(): Task<Void?> {
        verifyNotCommitted()
        committed = true
        return if (mutations.isEmpty()) Tasks.forResult(null) else firestore.k.v0().write(mutations)
    }
}
