/*
 * Copies an entry into the target's map, replacing an equal key.
 */
package mapping

import session.EntryTarget

class EntryProcessor {
    fun process(target: EntryTarget?, entry: Map.Entry<*, *>?) {
        target!!.entries[entry!!.key] = entry.value
    }
}
