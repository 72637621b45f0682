/*
 * Builds length-prefixed bundles in memory, loads them through kind 8 into a store client whose
 * work runs inline, and looks up their named queries through kind 7. It checks the final and
 * progress states, the decoded fields, a repeat load and the rejection of malformed bundles.
 */
package app.dispatch

import bundle.BundleReader
import com.google.android.gms.tasks.TaskCompletionSource
import model.DocumentKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StoreServer
import store.BundleLoadTask
import store.StoreErrorCode
import store.StoreException
import sync.QueryDefinition
import sync.StoreClient

@RunWith(RobolectricTestRunner::class)
class BundleKindsTest {
    private val client = StoreClient(direct, StoreServer())
    private val docs = "projects/p/databases/d/documents"
    private val query = """{"namedQuery":{"name":"q","bundledQuery":{"parent":"$docs","structuredQuery":""" +
        """{"from":[{"collectionId":"c"}],"limit":5},"limitType":"LAST"}}}"""
    private val documents = arrayOf(
        """{"documentMetadata":{"name":"$docs/c/a","exists":true}}""",
        """{"document":{"name":"$docs/c/a","fields":{"s":{"stringValue":"x"},"n":{"integerValue":"3"},""" +
            """"m":{"mapValue":{"fields":{"b":{"booleanValue":true}}}},"l":{"arrayValue":{"values":[{"doubleValue":1.5},{"nullValue":null}]}}}}}""",
        """{"documentMetadata":{"name":"$docs/c/b","exists":false}}""",
    )

    private fun metadata(totalDocuments: Int) =
        """{"metadata":{"id":"b","createTime":{"seconds":10},"totalDocuments":$totalDocuments,"totalBytes":900}}"""

    private fun load(vararg elements: String): BundleLoadTask {
        // Each element is prefixed with its UTF-8 byte length, so an element of 70 bytes becomes
        // 70 followed by the element.
        val bundle = elements.joinToString("") { "${it.toByteArray().size}$it" }.byteInputStream()
        return BundleLoadTask().also { DispatchRunnable(client, BundleReader(bundle), it, 8).run() }
    }

    private fun lookUp(name: String) = TaskCompletionSource<QueryDefinition?>().also { DispatchRunnable(client, name, it, 7).run() }.task.result

    @Test
    fun kind8LoadsABundleOnceAndKind7FindsItsQuery() {
        val loaded = load(metadata(2), query, *documents)
        // A finished load reports state 3, the two declared documents and the 900 bytes declared
        // in the metadata.
        assertEquals(listOf<Any>(3, 2, 900L), loaded.task.result.run { listOf(taskState, documentsLoaded, bytesLoaded) })
        assertEquals(listOf(2, 2), loaded.progress!!.run { listOf(taskState, documentsLoaded) })
        val fields = mapOf("s" to "x", "n" to 3L, "m" to mapOf("b" to true), "l" to listOf(1.5, null))
        // Only c/a is stored, since c/b's metadata marks it missing; the integer string becomes a
        // Long and nested maps and arrays become Kotlin maps and lists.
        assertEquals(mapOf(DocumentKey("c/a") to fields), client.localStore.documents)

        // Loading the same bundle id again finishes at state 3 with no progress report.
        val again = load(metadata(2))
        assertEquals(3, again.task.result.taskState)
        assertNull(again.progress)

        assertEquals(listOf("c", 5L, "LAST"), lookUp("q")!!.run { listOf(path, limit, limitType) })
        assertNull(lookUp("unknown"))
    }

    @Test
    fun kind8RejectsBadBundles() {
        // A bundle with no metadata, and one declaring 3 documents when only two are supplied,
        // both fail with INVALID_ARGUMENT.
        for (bad in listOf(load(query), load(metadata(3), *documents))) {
            assertEquals(StoreErrorCode.INVALID_ARGUMENT, (bad.task.exception as StoreException).code)
        }
    }
}
