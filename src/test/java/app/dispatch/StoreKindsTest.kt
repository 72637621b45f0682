/*
 * Covers the store kinds: muted event delivery, a local write that is emitted and acknowledged,
 * index configuration parsing, batched writes through the plugin arguments, and target allocation.
 * Replies records each void reply in call order, so results are checked by index.
 */
package app.dispatch

import appcore.AppInstance
import com.google.android.gms.tasks.TaskCompletionSource
import local.LocalStore
import local.QueryPurpose
import local.TargetAllocation
import model.DocumentKey
import mutation.SetMutation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pigeon.VoidReply
import server.StoreServer
import store.StoreErrorCode
import store.StoreException
import storeplugin.PigeonWrite
import storeplugin.PigeonWriteOptions
import storeplugin.StoreAppArgs
import storeplugin.StoreInstances
import sync.AsyncEventListener
import sync.StoreClient
import sync.TargetSpec

@RunWith(RobolectricTestRunner::class)
class StoreKindsTest {
    /** Each reply as "ok" or its error. */
    private class Replies : VoidReply, ArrayList<Any>() {
        override fun success(result: Void?) {
            add("ok")
        }

        override fun error(error: Throwable) {
            add(error)
        }
    }

    @Test
    fun kind5DeliversUnlessMuted() {
        val events = ArrayList<Any?>()
        val listener = AsyncEventListener(direct) { value, _ -> events += value }
        listener.onEvent("a", null)
        // Events sent after muting are not delivered.
        listener.muted = true
        listener.onEvent("b", null)
        assertEquals(listOf("a"), events)
    }

    @Test
    fun kind6WritesEmitsAndSends() {
        val client = StoreClient(direct, StoreServer())
        val changes = ArrayList<Any?>()
        client.listeners += AsyncEventListener(direct) { value, _ -> changes += value }
        val key = DocumentKey("c/d")
        val acknowledged = TaskCompletionSource<Void?>()
        // With inline executors the write is applied, emitted to listeners, committed and
        // acknowledged before run returns, leaving no pending batch.
        DispatchRunnable(client, listOf(SetMutation(key, mapOf("a" to 1))), acknowledged, 6).run()
        assertTrue(acknowledged.task.isSuccessful)
        assertEquals(listOf(mapOf(key to mapOf("a" to 1))), changes)
        assertTrue(client.localStore.pendingBatches.isEmpty())
    }

    @Test
    fun kind9ParsesTheIndexConfiguration() {
        AppInstance("indexes", emptyMap())
        val replies = Replies()
        // Valid JSON replies ok; a truncated document fails with INVALID_ARGUMENT.
        offMain(DispatchRunnable(StoreAppArgs("indexes"), """{"indexes":[]}""", replies, 9))
        offMain(DispatchRunnable(StoreAppArgs("indexes"), "{", replies, 9))
        assertEquals("ok", replies[0])
        assertEquals(StoreErrorCode.INVALID_ARGUMENT, (replies[1] as StoreException).code)
    }

    @Test
    fun kind10CommitsWholeBatchesOnly() {
        AppInstance("writes", emptyMap())
        val args = StoreAppArgs("writes")
        val replies = Replies()
        // The expected c/d below follows from these writes: a.x becomes 5 while a.y stays 2, b
        // becomes 3 but c is never written since only b is listed in mergeFields, m is merged in,
        // and c/e does not remain.
        val writes = listOf(
            PigeonWrite(3, "c/d", mapOf("a" to mapOf("x" to 1, "y" to 2), "b" to 1)),
            PigeonWrite(2, "c/d", mapOf("a.x" to 5)),
            PigeonWrite(3, "c/d", mapOf("b" to 3, "c" to 9), PigeonWriteOptions(mergeFields = listOf(listOf("b")))),
            PigeonWrite(3, "c/d", mapOf("m" to 1), PigeonWriteOptions(merge = true)),
            PigeonWrite(3, "c/e", mapOf("z" to 1)),
            PigeonWrite(4, "c/e", null),
        )
        offMain(DispatchRunnable(args, writes, replies, 10))
        // A lone write to a missing document fails with NOT_FOUND.
        offMain(DispatchRunnable(args, listOf(PigeonWrite(2, "c/none", mapOf("a" to 1))), replies, 10))
        // A batch whose second write has no data fails with a NullPointerException, and nothing of
        // it, c/f included, is stored.
        offMain(DispatchRunnable(args, listOf(PigeonWrite(3, "c/f", mapOf("a" to 1)), PigeonWrite(0, "c/f", null)), replies, 10))

        assertEquals("ok", replies[0])
        assertEquals(StoreErrorCode.NOT_FOUND, (replies[1] as StoreException).code)
        assertTrue(replies[2] is NullPointerException)
        val documents = StoreInstances.getFirestore(args).k.v0().localStore.documents
        assertEquals(mapOf(DocumentKey("c/d") to mapOf("a" to mapOf("x" to 5, "y" to 2), "b" to 3, "m" to 1)), documents)
    }

    @Test
    fun kind11AllocatesTargetsTwoApart() {
        val store = LocalStore()
        val spec = TargetSpec("c", null, emptyList(), emptyList(), -1, null, null)
        val first = TargetAllocation()
        val second = TargetAllocation()
        DispatchRunnable(store, first, spec, 11).run()
        // An empty transaction runs between the two allocations; the second target's sequence
        // number must be 1.
        store.persistence.runTransaction("next") {}
        DispatchRunnable(store, second, spec, 11).run()
        // Consecutive allocations give ids two apart, and both stay in the target cache.
        assertEquals(first.targetId + 2, second.targetId)
        assertEquals(1L, second.targetData!!.sequenceNumber)
        assertEquals(QueryPurpose.LISTEN, second.targetData!!.purpose)
        assertEquals(setOf(first.targetId, second.targetId), store.targetCache.targets.keys)
    }
}
