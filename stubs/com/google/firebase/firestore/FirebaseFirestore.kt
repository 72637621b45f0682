// Stand-in for the Firestore SDK's entry class, with the members that the code calls.
package com.google.firebase.firestore

import appcore.AppInstance
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executors
import model.DocumentKey
import org.json.JSONException
import org.json.JSONObject
import server.StoreServer
import store.DocumentRef
import store.StoreErrorCode
import store.StoreException
import sync.StoreClient

class FirebaseFirestore(val app: AppInstance) {
    val k = ClientProvider()
    val h = UserDataReader()
    var indexConfiguration: JSONObject? = null
        private set

    fun d(path: String?): DocumentRef {
        require(path!!.split("/").size % 2 == 0) { "Invalid document reference: $path has an odd number of segments" }
        return DocumentRef(DocumentKey(path), this)
    }

    fun k(ref: DocumentRef) =
        require(ref.firestore === this) { "Provided document reference is from a different Cloud Firestore instance." }

    fun i(json: String?): Task<Void?> = try {
        indexConfiguration = JSONObject(json)
        Tasks.forResult(null)
    } catch (exception: JSONException) {
        Tasks.forException(StoreException("Failed to parse index configuration", StoreErrorCode.INVALID_ARGUMENT, exception))
    }

    /** Creates the client once, on a background thread of its own with its own server. */
    class ClientProvider {
        private var client: StoreClient? = null

        @Synchronized
        fun v0() = client ?: StoreClient(
            Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } },
            StoreServer(),
        ).also { client = it }
    }

    class UserDataReader {
        /** An update's dotted keys as nested maps, with the keys as its field mask. */
        fun u(data: Map<String, Any?>?): ParsedUpdate {
            val nested = HashMap<String, Any?>()
            for ((path, value) in data!!) {
                val segments = path.split(".")
                var into = nested
                for (segment in segments.dropLast(1)) {
                    @Suppress("UNCHECKED_CAST")
                    into = into.getOrPut(segment) { HashMap<String, Any?>() } as HashMap<String, Any?>
                }
                into[segments.last()] = value
            }
            // Field transforms are always empty in this stub, unlike the SDK's reader, which
            // collects one for each sentinel value such as a server timestamp or an increment.
            return ParsedUpdate(nested, data.keys.toList(), emptyList())
        }
    }

    class ParsedUpdate(val data: Map<String, Any?>, val fieldMask: List<String>, val fieldTransforms: List<Any?>)
}
