package tasks

import bundle.NamedQuery
import java.util.concurrent.Callable
import local.LocalStore

/** Call 12: the saved named query of that name, or null. */
class IndexedCall(val index: Int, private val localStore: LocalStore, private val name: String?) : Callable<NamedQuery?> {
    override fun call() = localStore.namedQueries[name]
}
