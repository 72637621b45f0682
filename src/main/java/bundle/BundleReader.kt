/*
 * Parses a stream of length-prefixed JSON elements into bundle metadata, named queries and
 * documents, one element per call. readLength consumes the decimal digits and the opening brace
 * that ends them, and readNextElement reads the rest of the JSON. The private helpers turn
 * Firestore's typed JSON values into plain maps, lists and primitives. bytesRead counts both the
 * digits and the JSON bytes, so after each element it equals the bytes consumed so far.
 */
package bundle

import common.CommonUtils
import java.io.ByteArrayOutputStream
import java.io.InputStream
import model.DocumentKey
import org.json.JSONArray
import org.json.JSONObject
import sync.TargetSpec

/** Reads a bundle: elements of a decimal byte length followed by that many bytes of JSON. */
class BundleReader(val inputStream: InputStream) {
    var metadata: BundleMetadata? = null
    var bytesRead = 0L

    /** The next element, or null at the end of the bundle. */
    fun readNextElement(): Any? {
        // The loop repeats only for documentMetadata of an existing document, which yields no
        // element; every other branch returns or throws.
        while (true) {
            val length = readLength() ?: return null
            // The length's digits end at the JSON's opening brace, which is already read.
            val bytes = byteArrayOf('{'.code.toByte()) + inputStream.readNBytes(length - 1)
            // readNBytes falls short only at the end of the stream, so a short result means a
            // truncated element; for example, length 120 with 50 bytes left gives 51 bytes and
            // throws.
            if (bytes.size < length) throw IllegalArgumentException("Reached the end of bundle when more is expected.")
            bytesRead += bytes.size
            val json = JSONObject(String(bytes, Charsets.UTF_8))
            when {
                json.has("metadata") -> return json.getJSONObject("metadata").run {
                    BundleMetadata(getString("id"), timestamp(getJSONObject("createTime")), getInt("totalDocuments"), getLong("totalBytes"))
                }
                json.has("namedQuery") -> return namedQuery(json.getJSONObject("namedQuery"))
                json.has("document") -> return json.getJSONObject("document").run {
                    BundleDocument(key(getString("name")), fields(optJSONObject("fields")))
                }
                // An existing document follows its metadata, so only a missing one is an element.
                json.has("documentMetadata") -> json.getJSONObject("documentMetadata").run {
                    if (!getBoolean("exists")) return BundleDocument(key(getString("name")), null)
                }
                else -> throw IllegalArgumentException("Cannot decode unknown bundle element: $json")
            }
        }
    }

    /** Closes the stream; the caller throws. */
    fun abort(message: String) {
        CommonUtils.warn("BundleReader", message)
        runCatching { inputStream.close() }
    }

    /**
     * Collects bytes up to the first '{' as the length. An end of stream with no digits is a clean
     * end, while one after some digits is a truncation. A non-digit byte, or a brace with no
     * digits before it, makes toInt throw NumberFormatException. Example: '1','2','3','{' returns
     * 123 and adds 3 to bytesRead.
     */
    private fun readLength(): Int? {
        val digits = ByteArrayOutputStream()
        while (true) {
            val next = inputStream.read()
            if (next == -1) {
                if (digits.size() == 0) return null
                throw IllegalArgumentException("Reached the end of bundle when a length was expected.")
            }
            if (next == '{'.code) {
                bytesRead += digits.size()
                return digits.toString().toInt()
            }
            digits.write(next)
        }
    }

    private fun namedQuery(json: JSONObject): NamedQuery {
        val bundled = json.getJSONObject("bundledQuery")
        val query = bundled.getJSONObject("structuredQuery")
        val from = query.getJSONArray("from").getJSONObject(0)
        // Keeps the path after '/documents' with its edge slashes trimmed;
        // 'projects/p/databases/d/documents/rooms/r1' gives 'rooms/r1', and a parent that ends at
        // '/documents' or lacks it gives ''.
        val parent = bundled.getString("parent").substringAfter("/documents", "").trim('/')
        val collectionId = from.getString("collectionId")
        val allDescendants = from.optBoolean("allDescendants")
        // Only the first from entry is used. A collection-group query keeps the parent as the path
        // and the id apart; otherwise the id is appended to a non-empty parent, so 'rooms/r1' and
        // 'messages' give 'rooms/r1/messages'. A missing limit becomes -1.
        val target = TargetSpec(
            if (allDescendants) parent else listOf(parent, collectionId).filter { it.isNotEmpty() }.joinToString("/"),
            if (allDescendants) collectionId else null,
            listOfNotNull(plain(query.opt("where"))),
            plain(query.optJSONArray("orderBy")) as List<*>? ?: emptyList<Any?>(),
            query.optLong("limit", -1),
            plain(query.opt("startAt")),
            plain(query.opt("endAt")),
        )
        return NamedQuery(json.getString("name"), BundledQuery(target, bundled.optString("limitType", "FIRST")))
    }

    /**
     * Keeps what follows '/documents/'; a name without it is kept whole.
     */
    private fun key(name: String) = DocumentKey(name.substringAfter("/documents/"))

    /**
     * Gives nanoseconds since the epoch, with missing parts counted as 0; for example, seconds 2
     * and nanos 5 give 2000000005.
     */
    private fun timestamp(json: JSONObject) = json.optLong("seconds") * 1_000_000_000 + json.optLong("nanos")

    private fun fields(json: JSONObject?): Map<String, Any?> =
        json?.keys()?.asSequence()?.associateWith { value(json.getJSONObject(it)) } ?: emptyMap()

    /** A value in Firestore's JSON value form. */
    private fun value(json: JSONObject): Any? = when {
        json.has("stringValue") -> json.getString("stringValue")
        // getLong also parses the decimal string form that int64 values take in this JSON.
        json.has("integerValue") -> json.getLong("integerValue")
        json.has("doubleValue") -> json.getDouble("doubleValue")
        json.has("booleanValue") -> json.getBoolean("booleanValue")
        json.has("nullValue") -> null
        json.has("mapValue") -> fields(json.getJSONObject("mapValue").optJSONObject("fields"))
        json.has("arrayValue") -> json.getJSONObject("arrayValue").optJSONArray("values")
            ?.let { values -> (0 until values.length()).map { value(values.getJSONObject(it)) } } ?: emptyList<Any?>()
        else -> throw IllegalArgumentException("Unsupported value: $json")
    }

    /** Plain JSON as maps and lists. */
    private fun plain(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { plain(json.get(it)) }
        is JSONArray -> (0 until json.length()).map { plain(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }
}
