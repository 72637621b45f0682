package session

/** Holds the entries that an EntryProcessor puts into it. */
class EntryTarget {
    val entries = HashMap<Any?, Any?>()
}
