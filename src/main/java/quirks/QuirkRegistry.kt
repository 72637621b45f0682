package quirks

/** This device's quirks: it starts empty and the app adds those that apply. */
class QuirkRegistry {
    val quirks: MutableList<Any> = java.util.concurrent.CopyOnWriteArrayList()

    fun <T> find(cls: Class<T>): T? = quirks.firstOrNull(cls::isInstance)?.let(cls::cast)

    companion object {
        val instance = QuirkRegistry()
    }
}
