package storeplugin

import bundle.BundleMetadata
import local.LocalStore

/** Action 4: saves a loaded bundle's metadata. */
class IndexedAction(val index: Int, private val localStore: LocalStore, private val metadata: BundleMetadata) : Runnable {
    override fun run() {
        localStore.bundles[metadata.id] = metadata
    }
}
