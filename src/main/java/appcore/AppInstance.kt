/*
 * Registers each constructed app in a shared map keyed by its name, so a later app with the same
 * name replaces the earlier one; looking up a name that was never registered throws.
 */
package appcore

/** A named app; creating one registers it under its name. */
class AppInstance(
    val name: String,
    val options: Map<String, String?>,
    private val automaticDataCollection: Boolean = true,
) {
    var deleted = false

    init {
        synchronized(apps) { apps[name] = this }
    }

    fun checkNotDeleted() = check(!deleted) { "FirebaseApp was deleted" }

    fun dataCollectionEnabled() = automaticDataCollection

    companion object {
        private val apps = HashMap<String, AppInstance>()

        /**
         * A null name matches no key, so it throws as well.
         */
        fun getInstance(name: String?) = synchronized(apps) {
            apps[name] ?: throw IllegalStateException("FirebaseApp with name $name doesn't exist.")
        }
    }
}
