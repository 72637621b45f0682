/*
 * Applies a field-masked update to a copy of the document, starting from an empty map when the
 * document is absent.
 */
package mutation

import model.DocumentKey

/** Writes the masked dotted field paths from data, and removes those that data lacks. */
class PatchMutation(
    key: DocumentKey,
    val data: Map<String, Any?>,
    val fieldMask: Collection<String>,
    precondition: Precondition,
    val fieldTransforms: List<Any?>,
) : Mutation(key, precondition) {
    override fun applyTo(document: Map<String, Any?>?): Map<String, Any?> {
        val result = copy(document ?: emptyMap<String, Any?>())
        for (path in fieldMask) {
            // Each mask path is walked segment by segment through both data and result, and any
            // missing or non-map step in the result gets a new map, even when only a removal
            // follows. Example: mask 'a.b' with data {a:{b:1}} sets result a.b to 1, while data
            // {a:{}} removes a.b.
            val segments = path.split(".")
            var from: Map<*, *>? = data
            var into = result
            for (segment in segments.dropLast(1)) {
                from = from?.get(segment) as? Map<*, *>
                @Suppress("UNCHECKED_CAST")
                into = into[segment] as? MutableMap<String, Any?> ?: HashMap<String, Any?>().also { into[segment] = it }
            }
            val last = segments.last()
            if (from != null && from.containsKey(last)) into[last] = from[last] else into.remove(last)
        }
        return result
    }

    /**
     * Nested maps are copied, so writing into them leaves the given document unchanged.
     */
    private fun copy(map: Map<*, *>): MutableMap<String, Any?> =
        map.entries.associateTo(HashMap()) { (key, value) -> key as String to if (value is Map<*, *>) copy(value) else value }
}
