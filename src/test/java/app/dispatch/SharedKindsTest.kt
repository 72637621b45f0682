/*
 * Checks small dispatch kinds, each run inline: dropping a finished future from a monitor,
 * swapping observers, choosing a runnable by state, putting a map entry, ending a view transition,
 * forwarding a callable's task and cancelling surfaces on the main thread only.
 */
package app.dispatch

import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import concurrent.FutureResult
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import mapping.EntryProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preview.PreviewState
import session.EntryTarget
import session.ToggleState
import surfaces.StateObserver
import surfaces.SurfaceEdgeImpl
import surfaces.SurfaceEntry
import transition.TransitionController

@RunWith(RobolectricTestRunner::class)
class SharedKindsTest {
    @Test
    fun kind0DropsTheDoneFuture() {
        val monitor = RequestMonitor()
        val done = FutureResult()
        val pending = FutureResult()
        monitor.listeners += listOf(done, pending)
        // Only the passed future is removed; the other stays listed.
        DispatchRunnable(monitor, RequestListener(), done, 0).run()
        assertEquals(listOf(pending), monitor.listeners)
    }

    @Test
    fun kind1SwapsTheObserver() {
        val holder = ObservableHolder()
        val seenOld = ArrayList<Any?>()
        val seenNew = ArrayList<Any?>()
        val old = StateObserver { seenOld += it }
        holder.observable.observeForever(old)
        holder.observable.value = "a"
        // The new observer receives the current value a at once and then b, while the old one
        // stops after a.
        DispatchRunnable(holder, old, StateObserver { seenNew += it }, 1).run()
        holder.observable.value = "b"
        assertEquals(listOf("a"), seenOld)
        assertEquals(listOf("a", "b"), seenNew)
    }

    @Test
    fun kinds12And15RunTheRunnableOfTheState() {
        val ran = ArrayList<String>()
        // A true toggle runs the first runnable and a false preview state runs the second.
        DispatchRunnable(ToggleState(true), Runnable { ran += "on" }, Runnable { ran += "off" }, 12).run()
        DispatchRunnable(PreviewState(false), Runnable { ran += "on" }, Runnable { ran += "off" }, 15).run()
        assertEquals(listOf("on", "off"), ran)
    }

    @Test
    fun kind13PutsTheEntry() {
        val target = EntryTarget()
        DispatchRunnable(EntryProcessor(), target, mapOf("k" to 1).entries.first(), 13).run()
        assertEquals(mapOf("k" to 1), target.entries)
    }

    @Test
    fun kind14EndsTheTransitionAndFinishesTheController() {
        val container = FrameLayout(RuntimeEnvironment.getApplication())
        val child = FrameLayout(container.context)
        container.addView(child)
        // The child is removed while a transition on it has started, so kind 14 must end that
        // transition for its parent to clear.
        container.startViewTransition(child)
        container.removeView(child)
        val controller = TransitionController()
        DispatchRunnable(container, child, controller, 14).run()
        assertNull(child.parent)
        assertTrue(controller.isComplete)
    }

    @Test
    fun kind16ForwardsTheTaskOrItsFailure() {
        val forwarded = TaskCompletionSource<Any?>()
        // Kind 16 calls the callable and forwards its task's result.
        DispatchRunnable(Callable { Tasks.forResult("r") }, direct, forwarded, 16).run()
        assertEquals("r", forwarded.task.result)

        val failed = TaskCompletionSource<Any?>()
        val exception = IllegalArgumentException()
        // An exception thrown by the callable fails the source with that same exception.
        DispatchRunnable(Callable<Any> { throw exception }, direct, failed, 16).run()
        assertEquals(exception, failed.task.exception)

        val wrapped = TaskCompletionSource<Any?>()
        val error = AssertionError()
        // A thrown Error is instead wrapped in an IllegalStateException with the Error as cause.
        DispatchRunnable(Callable<Any> { throw error }, direct, wrapped, 16).run()
        assertTrue(wrapped.task.exception is IllegalStateException)
        assertEquals(error, wrapped.task.exception!!.cause)
    }

    @Test
    fun kind23CancelsOnTheMainThreadOnly() {
        val edge = SurfaceEdgeImpl()
        val entry = SurfaceEntry()
        edge.config.surfaces += entry
        edge.pendingSurfaces += entry
        val cancelled = AtomicBoolean()
        // Off the main thread the call throws, the failure arrives as the cause of the future's
        // ExecutionException, and nothing is cancelled.
        val thrown = runCatching { offMain(DispatchRunnable(cancelled, edge, entry, 23)) }.exceptionOrNull()
        assertTrue(thrown?.cause is IllegalStateException)
        assertFalse(cancelled.get())

        // On the test's main thread it cancels and removes the entry from both the config and the
        // pending surfaces.
        DispatchRunnable(cancelled, edge, entry, 23).run()
        assertTrue(cancelled.get())
        assertTrue(edge.config.surfaces.isEmpty() && edge.pendingSurfaces.isEmpty())
    }
}
