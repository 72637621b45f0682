/*
 * Exercises dispatch kinds 24 to 28 and the default kind on audio sources, streams, observer
 * registries and shadowed media encoders. Each encoder comes from a Robolectric shadow codec and
 * is forced into a given state; a shared callback records start events and errors in order.
 */
package app.dispatch

import android.media.MediaCodec
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import audio.AudioSource
import audio.AudioStream
import encoder.EncodeError
import encoder.EncoderEvents
import encoder.EncoderHandle
import encoder.MediaEncoder
import encoder.ObserverRegistry
import encoder.SurfaceInput
import executors.SequentialExecutor
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import quirks.QuirkRegistry
import runnables.IndexedJob
import session.VideoEncoderSession
import surfaces.StateCallback

@RunWith(RobolectricTestRunner::class)
class EncoderKindsTest {
    private val events = ArrayList<Any>()
    private val callback = object : EncoderEvents {
        override fun onEncodeStart() {
            events += "start"
        }

        override fun onEncodeError(error: EncodeError) {
            events += error
        }
    }

    private fun encoder(state: Int): MediaEncoder {
        // Registers a fake AVC encoder so createEncoderByType can succeed under Robolectric.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { _, _ -> })
        return MediaEncoder("Encoder", SurfaceInput(null), MediaCodec.createEncoderByType("video/avc")).apply { setState(state) }
    }

    @Test
    fun kind24SetsTheCallbackOnlyWhileConfigured() {
        val source = AudioSource()
        // Kind 24 stores the executor while the source has its default state; once the state is 2
        // the same call fails an assertion.
        DispatchRunnable(source, direct, null, 24).run()
        assertEquals(direct, source.callbackExecutor)
        source.state = 2
        assertThrows(AssertionError::class.java) { DispatchRunnable(source, direct, null, 24).run() }
    }

    @Test
    fun kinds25And28RegisterObservers() {
        val stream = AudioStream()
        val job = IndexedJob(VideoEncoderSession({ _, _ -> error("unused") }, direct, direct), 16)
        val executor = SequentialExecutor(direct)
        DispatchRunnable(stream, job, executor, 25).run()
        assertEquals(mapOf(job to executor), stream.registry.observers)

        val registry = ObserverRegistry("current")
        val seen = ArrayList<Any?>()
        val observer = StateCallback { seen += it }
        DispatchRunnable(registry, observer, executor, 28).run()
        // Kind 28 also hands the registry's current value to the new observer at once.
        assertEquals(listOf("current"), seen)
        assertEquals(mapOf(observer to executor), registry.observers)
    }

    @Test
    fun kind26ReportsTheError() {
        val cause = RuntimeException()
        // This overload takes the callback, 0, a message and a cause; exactly one EncodeError must
        // carry both.
        DispatchRunnable(callback, 0, "failed", cause).run()
        val error = events.single() as EncodeError
        assertEquals("failed" to cause, error.message to error.cause)
    }

    @Test
    fun kind27StopsByState() {
        var releases = 0
        val release = Runnable { releases++ }
        val flushed = encoder(4)
        DispatchRunnable(flushed, emptyList<Any>(), release, 27).run()
        // From state 4 the codec is flushed and the encoder ends in state 1.
        assertEquals(true to 1, flushed.codecFlushed to flushed.state)

        val quirk = StopCodecAfterSurfaceRemovalCrashMediaServerQuirk()
        // With this quirk present the codec is not flushed; it is removed right after the call
        // because the registry instance is shared.
        QuirkRegistry.instance.quirks += quirk
        val stopped = encoder(4)
        DispatchRunnable(stopped, emptyList<Any>(), release, 27).run()
        QuirkRegistry.instance.quirks -= quirk
        assertEquals(false to 1, stopped.codecFlushed to stopped.state)

        // States 7 and 6 must move to 9 and 3.
        for ((state, expected) in listOf(7 to 9, 6 to 3)) {
            val encoder = encoder(state)
            DispatchRunnable(encoder, emptyList<Any>(), release, 27).run()
            assertEquals(expected, encoder.state)
        }
        // The release runnable runs once per kind 27 call, four in all.
        assertEquals(4, releases)
    }

    @Test
    fun defaultKindPostsTheStartUnlessInError() {
        // Only the first call posts a start: state 8 posts nothing, and a rejecting executor drops
        // the start without recording an error.
        DispatchRunnable(EncoderHandle(encoder(2)), direct, callback, 99).run()
        DispatchRunnable(EncoderHandle(encoder(8)), direct, callback, 99).run()
        DispatchRunnable(EncoderHandle(encoder(2)), Executor { throw RejectedExecutionException() }, callback, 99).run()
        assertEquals(listOf("start"), events)
    }
}
